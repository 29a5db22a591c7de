/*
 * Declares no methods; the TcpRemoteListener constructor accepts an instance of it.
 */
package com.hpplay.lelink;

public interface ConnectionListener
{
}
