/*
 * Works out the device's current connection, its IP and MAC address, and a type label, shared
 * through one process-wide instance. getInstance creates that instance under a lock, and
 * construction already calls updateNetworkState. That method tries Ethernet mode first, then P2P
 * soft-AP mode, then the Wi-Fi hotspot state, and finally ordinary Wi-Fi. It fills the fields from
 * the first case that applies. Callers read the results back through getConnectionType and
 * isConnected.
 */
package com.hpplay.happyplay;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.conn.util.InetAddressUtils;

public final class NetworkInfoHelper
{
  /**
   * Created lazily in getInstance and never replaced afterwards.
   */
  private static NetworkInfoHelper instance = null;
  private static final Lock lock = new ReentrantLock();
  /**
   * Keeps the context from the first getInstance call that finds it null; later contexts are
   * ignored.
   */
  private static Context context = null;
  private String macAddress = null;
  private String ipAddress = "";
  private boolean connected = false;
  private String connectionType = "";
  private boolean ethernetMode = false;
  private boolean p2pMode = false;
  private boolean running = false;
  private WifiInfo wifiInfo;
  /**
   * This initializer runs before the constructor body, so the static context must already be set.
   * A constructor call without one throws NullPointerException.
   */
  private WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");

  public NetworkInfoHelper()
  {
    updateNetworkState();
  }

  public static int getApState(WifiManager paramWifiManager)
  {
    // Returned when the reflective lookup is blocked or fails; updateNetworkState treats it as no
    // active hotspot.
    int i = 14;
    try
    {
      // This call is only a probe: a SecurityException here returns the default at once.
      paramWifiManager.getClass().getDeclaredMethods();
    }
    catch (SecurityException localSecurityException)
    {
      return i;
    }
    // getWifiApState is a hidden API, so it is looked up by reflection
    try
    {
      i = ((Integer)paramWifiManager.getClass().getMethod("getWifiApState").invoke(paramWifiManager)).intValue();
    }
    catch (Exception localException)
    {
    }
    return i;
  }

  public static NetworkInfoHelper getInstance(Context paramContext)
  {
    if (context == null)
      context = paramContext;
    // Only the creation is locked; the context check above and the return below run without the
    // lock.
    lock.lock();
    if (instance == null)
      instance = new NetworkInfoHelper();
    lock.unlock();
    return instance;
  }

  static String getLocalIpAddress()
  {
    // When several interfaces carry a non-loopback IPv4 address, the last one enumerated wins. No
    // match, or an exception, gives "".
    Object localObject = "";
    try
    {
      Enumeration localEnumeration1 = NetworkInterface.getNetworkInterfaces();
      while (localEnumeration1.hasMoreElements())
      {
        Enumeration localEnumeration2 = ((NetworkInterface)localEnumeration1.nextElement()).getInetAddresses();
        while (localEnumeration2.hasMoreElements())
        {
          InetAddress localInetAddress = (InetAddress)localEnumeration2.nextElement();
          if ((!localInetAddress.isLoopbackAddress()) && (InetAddressUtils.isIPv4Address(localInetAddress.getHostAddress())))
            localObject = localInetAddress.getHostAddress().toString();
        }
      }
    }
    catch (SocketException localSocketException)
    {
    }
    catch (NullPointerException localNullPointerException)
    {
    }
    return (String)localObject;
  }

  /**
   * Returns the hardware address of the interface that owns the last non-loopback IPv4 address, as
   * uppercase hex pairs joined by colons, such as "0A:1B:2C:3D:4E:5F". It returns "" when none is
   * found.
   */
  private String getLocalMacAddress()
  {
    byte[] arrayOfByte = null;
    try
    {
      Enumeration localEnumeration1 = NetworkInterface.getNetworkInterfaces();
      arrayOfByte = null;
      while (localEnumeration1.hasMoreElements())
      {
        NetworkInterface localNetworkInterface = (NetworkInterface)localEnumeration1.nextElement();
        Enumeration localEnumeration2 = localNetworkInterface.getInetAddresses();
        while (localEnumeration2.hasMoreElements())
        {
          InetAddress localInetAddress = (InetAddress)localEnumeration2.nextElement();
          if ((!localInetAddress.isLoopbackAddress()) && (InetAddressUtils.isIPv4Address(localInetAddress.getHostAddress())))
            arrayOfByte = localNetworkInterface.getHardwareAddress();
        }
      }
    }
    catch (SocketException localSocketException)
    {
    }
    catch (NullPointerException localNullPointerException)
    {
    }
    if (arrayOfByte != null)
    {
      String str2 = "";
      for (int i = 0; i < arrayOfByte.length; i++)
      {
        // A colon comes before every byte except the first one.
        if (!str2.equals(""))
          str2 = new StringBuilder(String.valueOf(str2)).append(":").toString();
        str2 = new StringBuilder(String.valueOf(str2)).append(String.format("%02X", new Object[] { Byte.valueOf(arrayOfByte[i]) })).toString();
      }
      return str2;
    }
    return "";
  }

  public final void setEthernetMode(boolean paramBoolean)
  {
    this.ethernetMode = paramBoolean;
  }

  public final String getConnectionType()
  {
    return this.connectionType;
  }
  public final void setP2pMode(boolean mode)
  {
    this.p2pMode = mode;
  }
  
  public final boolean isConnected()
  {
    return this.connected;
  }

  /**
   * Whether start() has run, so the helper keeps the network state for the mDNS side.
   */
  public final boolean isRunning()
  {
    return this.running;
  }

  /**
   * Reads the network state once more and marks the helper as in use for publishing.
   */
  public final void start()
  {
    updateNetworkState();
    this.running = true;
  }

  public final boolean updateNetworkState()
  {
    if (this.ethernetMode)
    {
      this.ipAddress = getLocalIpAddress();
      this.macAddress = getLocalMacAddress();
      if ((this.ipAddress.equals("")) || (this.ipAddress.equals("127.0.0.1")))
      {
        this.connectionType = "";
        this.ipAddress = "";
        this.connected = false;
       
        return false;
      }
      this.macAddress.toUpperCase().replace(":", "");
      this.connectionType = "ETHERNET";
      this.connected = true;
      return true;
    }
    // In P2P mode the soft-AP MAC and IP come from GetFun50. The literal "NULL" in either value
    // means not connected and clears all three fields.
    if(p2pMode)
    {
    	macAddress=JDNS.getInstance().GetFun50("net.p2p.softap.mac");
    	ipAddress=JDNS.getInstance().GetFun50("net.p2p.softap.ip");
    	if ((this.macAddress.equals("NULL")) || (this.ipAddress.equals("NULL")))
        {
    		this.connectionType = "";
            this.ipAddress = "";
            this.macAddress = "";
            this.connected = false;
           
            return false;
          }
    	
    	this.connectionType = "P2PAP";
        this.connected = true;
        return true;
      	
    }
    this.wifiManager = ((WifiManager)context.getSystemService("wifi"));
    int apState = getApState(this.wifiManager);
    // 12 and 13 are the hotspot enabling and enabled states. In either state the addresses are
    // read from the interfaces, as in Ethernet mode.
    if ((apState == 12) || (apState == 13))
    {
      this.ipAddress = getLocalIpAddress();
      this.macAddress = getLocalMacAddress();
      if ((this.ipAddress.equals("")) || (this.ipAddress.equals("127.0.0.1")))
      {
        this.connectionType = "";
        this.ipAddress = "";
        this.connected = false;
        
        return false;
      }
      this.macAddress.toUpperCase().replace(":", "");
      this.connectionType = "AP";
      this.connected = true;
      return true;
    }
    // 3 is WifiManager.WIFI_STATE_ENABLED.
    if (this.wifiManager.getWifiState() == 3)
    {
      this.wifiInfo = this.wifiManager.getConnectionInfo();
      int i = this.wifiInfo.getIpAddress();
      // the address is stored little-endian: lowest byte first
      this.ipAddress = i == 0 ? "127.0.0.1"
          : String.valueOf(i & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i >> 16 & 0xFF) + "." + (i >>> 24);
      this.macAddress = this.wifiInfo.getMacAddress();
      if ((this.ipAddress.equals("")) || (this.ipAddress.equals("127.0.0.1")))
      {
        this.connectionType = "";
        this.ipAddress = "";
        this.connected = false;
        return false;
      }
      // A null MAC from WifiInfo also counts as not connected.
      if (this.macAddress == null)
      {
        this.connectionType = "";
        this.ipAddress = "";
        this.connected = false;
        return false;
      }
      this.macAddress.toUpperCase().replace(":", "");
      this.connectionType = "WIFI";
      this.connected = true;
      return true;
    }
    // Any other Wi-Fi state means not connected, and macAddress keeps its previous value.
    this.ipAddress = "";
    this.connectionType = "";
    this.connected = false;
    return false;
  }
}
