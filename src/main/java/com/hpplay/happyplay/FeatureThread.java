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
    this.handler.service.playerConfig.maxBrightness = daemonService.access$8300(this.handler.service, "main", "feature");
    if (this.handler.service.playerConfig.rotationMode != 1)
    {
      this.handler.service.playerConfig.maxContrast = daemonService.access$8300(this.handler.service, "sub", "feature");
      PlayerConfig localPlayerConfig = this.handler.service.playerConfig;
      localPlayerConfig.maxBrightness |= this.handler.service.playerConfig.maxContrast;
    }
    else
    {
      this.handler.service.playerConfig.maxContrast = 0;
    }
    this.handler.service.featureLoading = false;
  }
}
