package com.hpplay.happyplay;

/**
 * 
 * Holds the fields of a packet.
 *
 */

public final class ServicePacket {
	
	/**
	 * Public fields with no checks. Callers must keep length consistent with payload.
	 */
	public byte version;
	public byte flags;
	public byte type;
	public short length;
	public byte[] payload;
	public short checksum;
	
	
	public byte[] body;
	

}
