/*
 * Channel id detail response that exposes only a target URL.
 */
package com.tv.ui.model;

/**
 * 频道ID详情接口
 */
public class NewChannelId {
  public Target target;
  public static class Target{
      public String url;
  }
}
