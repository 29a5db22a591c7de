/*
 * Builds each timestamp as timeOffset, last set from the sender's report, plus the milliseconds
 * elapsed since lastTime. It writes that value into the shared syncPacket as NTP seconds and
 * fraction, then sends it on the session's controlSocket to the sender's control port.
 * onControlPacket writes lastTime and timeOffset with no lock, so each send uses whatever values
 * it last stored.
 */
package com.hpplay.music;

import java.io.IOException;
import java.net.DatagramPacket;

// 每隔3秒向发送端发送一次带NTP时间戳的时间同步包，直到会话停止或线程被中断。
final class SyncThread extends Thread {
	private RtpSession session;

	SyncThread(RtpSession session) {
		super();
		this.session = session;
	}

	@Override
	public final void run() {
		long fraction;
		System.currentTimeMillis();
		this.session.lastTime = System.currentTimeMillis();
		System.currentTimeMillis();
		this.session.timeOffset = 0;
		while(!this.session.stopped) {
			// Estimated sender time in milliseconds; it starts from 0 until a timing report
			// arrives.
			long now = System.currentTimeMillis() - this.session.lastTime + this.session.timeOffset;
			// Adds 2208988800 to shift Unix seconds to the NTP epoch, written big-endian into
			// bytes 24..27.
			this.session.syncPacket[24] = (byte) (((now / 1000) + 2208988800L) >> 24 & 0xff);
			this.session.syncPacket[25] = (byte) (((now / 1000) + 2208988800L) >> 16 & 0xff);
			this.session.syncPacket[26] = (byte) (((now / 1000) + 2208988800L) >> 8 & 0xff);
			this.session.syncPacket[27] = (byte) (((now / 1000) + 2208988800L) & 0xff);
			// Turns the millisecond remainder into a 32-bit fraction. For example, 1500 ms leaves
			// 500, which gives 2^31, so bytes 28..30 become 0x80, 0x00, 0x00.
			fraction = (long) ((now - (now / 1000 * 1000) << 32) / 1000);
			this.session.syncPacket[28] = (byte) (fraction >> 24 & 0xff);
			this.session.syncPacket[29] = (byte) (fraction >> 16 & 0xff);
			this.session.syncPacket[30] = (byte) (fraction >> 8 & 0xff);
			// The lowest fraction byte is filled with a random value from 0 to 254.
			this.session.syncPacket[31] = (byte) (255.0 * Math.random());
			try {
				DatagramPacket packet = new DatagramPacket(this.session.syncPacket, this.session.syncPacket.length,
						this.session.tcpSocket.getInetAddress(), this.session.stream.getControlPort());
				this.session.controlSocket.send(packet);
			}
			catch(IOException e) {
				e.printStackTrace();
				break;
			}
			catch(NullPointerException e) {
				// Happens after stop() nulls the socket, ending the loop.
				break;
			}

			try {
				Thread.sleep(3000);
			}
			catch(InterruptedException e) {
				break;
			}
		}
	}
}
