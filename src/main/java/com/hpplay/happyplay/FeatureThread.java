/*
 * Loads feature flags on a worker thread that ServiceHandler starts for message 41. It merges the
 * "sub" query into the "main" flags unless rotationMode is 1, where maxContrast becomes 0.
 * Clearing featureLoading last allows another load to start.
 */
package com.hpplay.happyplay;

final class FeatureThread extends Thread
{
  private ServiceHandler handler;

  FeatureThread(ServiceHandler paramServiceHandler)
  {
    this.handler = paramServiceHandler;
  }

  @Override
  public final void run()
  {
    this.handler.service.playerConfig.featureFlags = this.handler.service.queryFeature("main", "feature");
    if (this.handler.service.playerConfig.rotationMode != 1)
    {
      this.handler.service.playerConfig.maxContrast = this.handler.service.queryFeature("sub", "feature");
      PlayerConfig localPlayerConfig = this.handler.service.playerConfig;
      localPlayerConfig.featureFlags |= this.handler.service.playerConfig.maxContrast;
    }
    else
    {
      this.handler.service.playerConfig.maxContrast = 0;
    }
    this.handler.service.featureLoading = false;
  }
}
