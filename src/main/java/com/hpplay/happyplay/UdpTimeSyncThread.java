/*
 * Keeps a local clock aligned with a peer by exchanging 48-byte NTP-format packets over UDP from
 * local port 7011. The constructor binds and connects the socket. run sends one request to seed
 * the shared reference values in PlayerConfig, then repeats the exchange every three seconds and
 * updates the offset between local and peer elapsed time. shutdown sets the stop flag, closes the
 * socket and interrupts the thread to end the loop.
 */
package com.hpplay.happyplay;

import com.youku.util.log.Logger;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedByInterruptException;

public final class UdpTimeSyncThread extends Thread {
	private boolean stopped = false;
	private PlayerConfig sharedState = PlayerConfig.getInstance();
	private DatagramSocket socket;

	public UdpTimeSyncThread(InetAddress address, int listenerPort) {
		try {
			Logger.d("UDPListenerScreenTC", "creat socket!");
			socket = new DatagramSocket(null);
			// Address reuse must be set before bind to take effect, which is why the socket is
			// created unbound.
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(7011));
			socket.connect(address, listenerPort);
			// Published in PlayerConfig so that a later failed construction can close it.
			sharedState.datagramSocket = socket;
		} catch (SocketException e) {
			e.printStackTrace();
			// On failure, closes the socket published earlier, then retries on port 7011.
			if (sharedState.datagramSocket != null) {
				sharedState.datagramSocket.disconnect();
				sharedState.datagramSocket.close();
			}
			try {
				socket = new DatagramSocket(7011);
				socket.setReuseAddress(true);
				socket.connect(address, listenerPort);
			} catch (SocketException ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Converts the NTP timestamp at offs into milliseconds: seconds times 1000, plus the 32-bit
	 * fraction scaled by 1000/2^32. For seconds 1 and fraction 0x80000000 this gives 1000 + 500 =
	 * 1500.
	 */
	private long readTimestamp(byte b[], int offs) {
		long u32 = 0;
		u32 = readUint32(b, offs);
		u32 *= 1000;

		long l = readUint32(b, offs + 4);
		l *= 1000;
		l /= (1L << 32);
		u32 += l;
		return u32;
	}

	/**
	 * Writes a microsecond count as a 64-bit NTP timestamp at offset, with whole seconds in the
	 * high 32 bits and the remainder times 2^32/10^6 in the low 32. For 1,500,000 µs the seconds
	 * are 1, and the fraction 500000 becomes 0x80000000.
	 */
	private static void writeTimestamp(ByteBuffer buf, int offset, long ts) {

		long secs = ts / 1000000L;
		long frac = ts % 1000000L;
		double fracTemp = frac * 4294.967296D;// 2^32 / 10^6
		long fracl = (long) fracTemp;

		fracl = fracl & 0xFFFFFFFFL;
		buf.putLong(offset, secs << 32 | fracl);
	}

	/**
	 * Reads four bytes as an unsigned big-endian value, mapping each negative byte into 128..255;
	 * bytes 00 00 01 FF give 511.
	 */
	private static long readUint32(byte b[], int offs) {
		int b0 = ((b[offs] & 0x80) == 0x80) ? (b[offs] & 0x7F) + 128
				: b[offs];
		int b1 = ((b[offs + 1] & 0x80) == 0x80) ? (b[offs + 1] & 0x7F) + 128
				: b[offs + 1];
		int b2 = ((b[offs + 2] & 0x80) == 0x80) ? (b[offs + 2] & 0x7F) + 128
				: b[offs + 2];
		int b3 = ((b[offs + 3] & 0x80) == 0x80) ? (b[offs + 3] & 0x7F) + 128
				: b[offs + 3];
		return ((long) b0 << 24) + ((long) b1 << 16) + ((long) b2 << 8) + (b3);
	}

	public synchronized void shutdown() {
		stopped = true;
		try {
			if (socket != null) {
				socket.disconnect();
				socket.close();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		interrupt();
	}

	public void run() {
		long refTime = 0;

		// Seeds the shared values from the local clock first, so they are set even if the first
		// exchange fails.
		sharedState.receivedBytes = System.nanoTime() / 1000;
		sharedState.sentBytes = 0;
		sharedState.uiHandler = 0;
		sharedState.startOffset = System.nanoTime() / 1000;
		sharedState.lastPlayTime = 0;
		if (socket != null) {
			byte[] rbuf = new byte[2048];
			DatagramPacket rdp = new DatagramPacket(rbuf, rbuf.length);
			ByteBuffer buf = ByteBuffer.allocate(48);

			long startTime = System.nanoTime() / 1000;
			// packet
			buf.clear();
			buf.order(ByteOrder.BIG_ENDIAN);
			buf.put((byte) 35);// leap 0, version 4, client mode
			buf.put((byte) 0);
			buf.put((byte) 0);
			buf.put((byte) 0);
			buf.putInt(0);// Root Delay
			buf.putLong(0L);// Root Dispersion and Reference ID
			buf.putLong(0L);
			buf.putLong(0L);
			buf.putLong(0L);
			// The first transmit timestamp is the microseconds elapsed since startTime, close to
			// zero.
			writeTimestamp(buf, 40, System.nanoTime() / 1000 - startTime);
			buf.position(0);
			DatagramPacket sdp = new DatagramPacket(buf.array(),
					buf.capacity());
			try {
				socket.send(sdp);
				rdp.setLength(rbuf.length);
				socket.receive(rdp);
				// Offset 32 holds the peer's receive timestamp and offset 40 its transmit
				// timestamp, both converted to milliseconds.
				refTime = readTimestamp(rbuf, 32);

				// Init AV-Sync
				sharedState.uiHandler = readTimestamp(rbuf, 40);

				// These base values, together with uiHandler, form the reference point the loop
				// measures against.
				sharedState.receivedBytes = System.nanoTime() / 1000;

				sharedState.startOffset = System.nanoTime() / 1000;
				sharedState.lastPlayTime = 0;
			} catch (IOException e1) {
				// If the first exchange fails, the socket is closed and the thread ends without
				// entering the loop.
				e1.printStackTrace();
				socket.close();
				return;
			} catch (NullPointerException e) {
				return;
			}

			while (!stopped) {
				try {
					synchronized (socket) {
						if (socket == null) {
							break;
						} else {
							// packet
							buf.clear();
							buf.order(ByteOrder.BIG_ENDIAN);
							buf.put((byte) 35);
							buf.put((byte) 0);
							buf.put((byte) 0);
							buf.put((byte) 0);
							buf.putInt(0);// Root Delay
							buf.putLong(0);// Root Dispersion and Reference ID
							buf.putLong(0L);
							buf.putLong(0L);
							buf.putLong(0L);
							long l = 0L;
							int k;
							if (refTime < l)
								k = -1;
							else if (refTime == l) {
								k = 0;
							} else {
								k = 1;
							}
							// The transmit timestamp is refTime converted to microseconds plus the
							// time since the last reply; refTime is the peer's last receive time
							// in milliseconds.
							writeTimestamp(buf, 40,
									refTime * 1000 + (System.nanoTime() / 1000
											- startTime));
							buf.position(0);
							sdp = new DatagramPacket(buf.array(), buf.capacity());
							socket.send(sdp);
							rdp.setLength(rbuf.length);
							socket.receive(rdp);

							refTime = readTimestamp(rbuf, 32);
							long peerTime = readTimestamp(rbuf, 40);

							// startTime restarts at each reply, so the next request adds only the
							// time since this one.
							startTime = System.nanoTime() / 1000;
							sharedState.sentBytes = peerTime;
							sharedState.receivedBytes = System.nanoTime() / 1000;

							// Local elapsed milliseconds since the first exchange minus the peer's
							// elapsed milliseconds over the same span. For 10,000 ms local and
							// 9,990 ms on the peer, lastPlayTime is 10.
							sharedState.lastPlayTime = (sharedState.receivedBytes - sharedState.startOffset)
									/ 1000
									- (sharedState.sentBytes - sharedState.uiHandler);

							try {
								// Sleeps while holding the socket's monitor. shutdown locks the
								// thread object instead, so it is not blocked here, and its
								// interrupt ends the wait and the loop.
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								break;
							}
						}
					}
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					break;
				} catch (ClosedByInterruptException e) {
					e.printStackTrace();
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				} catch (NullPointerException e) {
					e.printStackTrace();
					break;
				}
			}
			// Closes and drops the socket once the loop ends.
			if (socket != null) {
				socket.disconnect();
				socket.close();
			}
			socket = null;
		}
	}
}
