/*
 * Plain mutable holder of one session's id, address, port, name, flags and data.
 */
package com.hpplay.happyplay;

public final class SessionInfo
{
  public String sessionId;
  public String address;
  public short port;
  public String name;
  public boolean secure;
  public byte[] data;
  public boolean published;
}
