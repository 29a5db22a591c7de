/*
 * Sets up one audio stream: two UDP sockets, receiver threads, an AudioBuffer feeding an
 * AudioPlayer, and a SyncThread. onRtpPacket parses the RTP header and pushes payloads into the
 * buffer, while onControlPacket handles timing reports and resent packets. Resend requests and
 * sync packets go out on controlSocket to the host of tcpSocket. In fallback mode an
 * AacAudioPlayer reads the RTP socket directly. stop() must run for teardown, because it closes
 * the sockets and nulls the thread and socket fields.
 */
package com.hpplay.music;

import android.content.Context;
import android.content.Intent;

import com.youku.util.log.Logger;
import com.hpplay.happyplay.PlayerConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * RTP传输会话管理类，用于管理RTSP建立后音频数据的传输会话
 * 
 */
public final class RtpSession implements DataListener, ControlListener {
	private RtpReceiver receiveThread;
	private AudioPlayer decoderThread;
	private UdpReceiveThread controlThread;
	private Context context;
	private int mode;
	DatagramSocket controlSocket;
	private DatagramSocket rtpSocket;
	StreamConfig stream;
	Socket tcpSocket;
	private AacAudioPlayer audioThread;
	boolean stopped;
	long lastTime;
	private long lastTimestamp;
	long timeOffset;
	private int syncThreshold;
	private byte[] bufA;
	private byte[] bufB;
	private Thread syncThread;
	byte[] syncPacket;
	/**
	 * False until the first data packet after start or a marker; that packet then sets expectedSeq
	 * to one below its own number.
	 */
	private boolean lossSeen;
	private long packetCount;
	private int seqNum;
	private int controlSeq;
	/**
	 * The last sequence number accepted in mode 1; later packets must exceed it, compared modulo
	 * 65536.
	 */
	private int expectedSeq;
	private int payloadCode;
	private int controlType;
	private PlayerConfig settings;
	private boolean fallbackMode;
	private AudioBuffer audioBuffer;

	/**
	 * Mode 1 with a decoder sets syncThreshold to 500 and, unless fallbackMode is set, initialises
	 * the FDK decoder; a failed init is only logged. Every other case uses 1000, turns fallback
	 * off and always creates the buffer and player. Mode 1 in fallback has no AudioBuffer.
	 */
	public RtpSession(StreamConfig stream, int mode, Socket tcpSocket, long startTime, boolean fallbackMode, Context context) {
		super();

		this.mode = 0;
		this.stopped = false;
		this.lastTime = 0;
		this.lastTimestamp = 0;
		this.timeOffset = 0;
		this.syncThreshold = 500;
		this.lossSeen = false;
		this.packetCount = 0;
		this.seqNum = 0;
		this.controlSeq = 0;
		this.expectedSeq = 0;
		this.payloadCode = 0;
		this.controlType = 0;
		this.settings = PlayerConfig.getInstance();
		this.syncPacket = new byte[32];
		this.syncPacket[0] = (byte) 0x80;
		this.syncPacket[1] = (byte) 0xd2;
		this.syncPacket[3] = 7;
		this.fallbackMode = true;
		this.context = context;
		this.tcpSocket = tcpSocket;
		this.stream = stream;
		this.fallbackMode = fallbackMode;
		this.mode = mode;
		this.stopped = false;
		this.bufA = new byte[2048];
		this.bufB = new byte[2048];
		this.stream.getFrameLength();
		this.context.sendBroadcast(new Intent("com.hpplay.jartest.JIMI_AIRPLAY_PLAYAUDIO"));
		if(this.mode == 1 && this.stream.decoder != null) {
			this.syncThreshold = 500;
			if(!this.fallbackMode) {
				if(this.stream.decoder.InitFdkAacDecoder() != 0) {
					Logger.d("Audio", "Error init audio decoder");
				}

				this.audioBuffer = new AudioBuffer(this.stream, this, mode);
				this.decoderThread = new AudioPlayer(this.stream, this.audioBuffer, this.mode, this.context);
				this.decoderThread.start();
			}
		}
		else {
			this.syncThreshold = 1000;
			this.fallbackMode = false;
			this.audioBuffer = new AudioBuffer(this.stream, this, mode);
			this.decoderThread = new AudioPlayer(this.stream, this.audioBuffer, this.mode, this.context);
			this.decoderThread.start();
		}

		this.openSockets();
		this.syncThread = new SyncThread(this);
		this.syncThread.start();
	}

	// 读取大端序的无符号32位整数
	private static long readUnsigned64(byte[] bytes, int offset) {
		long highByte = (long)(bytes[offset] & 0xff) << 24;
		long secondByte = (long)(bytes[offset + 1] & 0xff) << 16;
		return (bytes[offset + 3] & 0xff) + (highByte + secondByte + ((long)(bytes[offset + 2] & 0xff) << 8));
	}

	private long readNtpMillis(byte[] packet, int offset) {
		// Converts an NTP timestamp to Unix milliseconds: 2208988800 seconds separate the 1900 and
		// 1970 epochs, and the 32-bit fraction is scaled by 1000/2^32. For example, a fraction of
		// 0x80000000 adds 500.
		return (RtpSession.readUnsigned64(packet, offset) - 2208988800L) * 1000 + RtpSession.readUnsigned64(packet, offset + 4) * 1000 / 4294967296L;
	}

	/**
	 * Retries until both sockets are created, with no limit. It then publishes the RTP port into
	 * settings.audioPort and the control port into settings.bufferSize.
	 */
	private int openSockets() {
		while(true) {
			try {
				this.rtpSocket = new DatagramSocket();
				this.controlSocket = new DatagramSocket();
			}
			catch(IOException e) {
				e.printStackTrace();
				if(this.rtpSocket != null) {
					this.rtpSocket.close();
				}

				if(this.controlSocket != null) {
					this.controlSocket.close();
				}

				continue;
			}

			break;
		}

		if(this.fallbackMode) {
			this.audioThread = new AacAudioPlayer(this.rtpSocket, this.stream, this.context);
			this.audioThread.setPriority(Thread.MAX_PRIORITY);
		}
		else {
			this.receiveThread = new RtpReceiver(this.rtpSocket, this);
			this.receiveThread.setPriority(Thread.MAX_PRIORITY);
		}

		this.controlThread = new UdpReceiveThread(this.controlSocket, this);
		this.settings.audioPort = this.rtpSocket.getLocalPort();
		this.settings.bufferSize = this.controlSocket.getLocalPort();
		return 0;
	}

	public final void stop() {
		// Set first so that callbacks still running drop their packets and SyncThread's loop ends.
		this.stopped = true;
		if(this.syncThread != null) {
			this.syncThread.interrupt();
		}

		if(this.receiveThread != null) {
			this.receiveThread.shutdown();
		}

		if(this.controlThread != null) {
			this.controlThread.shutdown();
		}

		if(this.audioThread != null) {
			this.audioThread.shutdown();
		}

		if(this.rtpSocket != null && !this.rtpSocket.isClosed()) {
			this.rtpSocket.close();
		}

		if(this.controlSocket != null && !this.controlSocket.isClosed()) {
			this.controlSocket.close();
		}

		if(this.decoderThread != null) {
			this.decoderThread.shutdown();
		}

		if(this.audioBuffer != null) {
			this.audioBuffer.closeDump();
		}

		this.receiveThread = null;
		this.controlThread = null;
		this.audioThread = null;
		this.decoderThread = null;
		this.controlSocket = null;
		this.rtpSocket = null;
	}

	public final void setVolume(double volume) {
		if(this.decoderThread == null) {
			if(this.audioThread != null) {
				this.audioThread.setVolume(volume);
			}
		}
		else {
			this.decoderThread.setVolume(volume);
		}
	}

	/**
	 * Asks the sender to resend an inclusive range, with the first number and the count each
	 * written as two big-endian bytes. For example, 1000..1002 gives 0x03 0xE8 0x00 0x03. Nothing
	 * is sent when lastSeq is below firstSeq, as happens across a wrap. The NullPointerException
	 * catch covers sockets that stop() has nulled.
	 */
	public final void requestResend(int firstSeq, int lastSeq) {
		if(lastSeq >= firstSeq) {
			int count = lastSeq - firstSeq + 1;
			byte[] request = new byte[]{(byte) 0x80, (byte) 0xd5, 1, 0, (byte)(firstSeq >> 8 & 0xff), (byte)firstSeq, (byte)(count >> 8 & 0xff), (byte)count};
			try {
				this.controlSocket.send(new DatagramPacket(request, request.length, this.tcpSocket.getInetAddress(), this.stream.getPort()));
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			catch(NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onRtpPacket(byte[] packet, int length) {
		if(!this.stopped) {
			this.settings.frameCount += length;
			// The low 7 bits of byte 1 select the packet kind. Code 86 carries 4 extra bytes
			// before the 12-byte header, which shifts every header offset by index.
			this.payloadCode = packet[1] & 127;
			if((this.payloadCode == 96) || (this.payloadCode == 86)) {
				int index = 0;
				if(this.payloadCode == 86) {
					index = 4;
				}

				// Rejects packets shorter than the header and payloads larger than bufA, which
				// also keeps them within AudioBuffer's 2048-byte scratch.
				if(length < index + 12 || length - 12 - index > this.bufA.length) {
					return;
				}

				this.seqNum = (packet[index + 2] & 0xff) << 8;
				this.seqNum += packet[index + 3] & 0xff;
				// The timestamp is always read from bytes 4..7, regardless of index.
				this.lastTimestamp = RtpSession.readUnsigned64(packet, 4);
				// A 4-byte payload matching this fixed pattern restarts tracking instead of being
				// played. If the reader is waiting, the buffer is re-anchored on the next packet.
				if((length - 12 - index == 4) && (packet[12] == 0)
						&& (packet[13] == 104) && (packet[14] == 52) && (packet[15] == 0)) {
					if(this.audioBuffer.isWaiting()) {
						this.audioBuffer.resetStarted();
					}

					this.expectedSeq = this.seqNum;
					this.lossSeen = false;
				}
				else {
					if(!this.lossSeen) {
						this.expectedSeq = this.seqNum - 1;
						this.lossSeen = true;
					}

					if(this.mode == 0) {
						// Zeroing first means no bytes from a longer earlier packet remain past
						// this payload.
						Arrays.fill(this.bufA, (byte) 0);
						System.arraycopy(packet, index + 12, this.bufA, 0, length - 12 - index);
						this.audioBuffer.putPacket(this.seqNum, this.bufA, length - 12 - index);
						this.audioBuffer.setTimestamp(this.seqNum, this.lastTimestamp);
					}
					else {
						// Both sides are masked to 16 bits. With expectedSeq 100, seq 99 is late
						// and seq 101 is accepted; with expectedSeq 65535, the limit wraps to 0,
						// so seq 0 is accepted.
						if((this.seqNum & 65535) < (this.expectedSeq + 1 & 65535)) {
							// A late packet is stored only when its number is non-zero,
							// settings.maxConnections is below 14 and its slot is still empty.
							if(((this.seqNum & 65535) != 0) && (this.settings.maxConnections < 14)) {
								if(!this.audioBuffer.frames[this.seqNum % 512].valid) {
									Logger.d("Music", "Frame " + this.seqNum + " not ready, pushed");
									Arrays.fill(this.bufA, (byte) 0);
									System.arraycopy(packet, index + 12, this.bufA, 0, length - 12 - index);
									this.audioBuffer.putDecodedPacket(this.seqNum, this.bufA, length - 12 - index);
									this.audioBuffer.setTimestamp(this.seqNum, this.lastTimestamp);
								}
							}
						}
						else {
							Arrays.fill(this.bufA, (byte) 0);
							System.arraycopy(packet, index + 12, this.bufA, 0, length - 12 - index);
							this.audioBuffer.putDecodedPacket(this.seqNum, this.bufA, length - 12 - index);
							this.audioBuffer.setTimestamp(this.seqNum, this.lastTimestamp);
							++this.packetCount;
							this.expectedSeq = this.seqNum;
						}
					}
				}
			}
		}
	}

	public final double getLatency() {
		// Prefers the decoder thread's latency, then the AAC player's delay, and returns a fixed
		// constant when neither exists.
		return (this.decoderThread == null) ? (this.audioThread == null ? 1048591.0 : this.audioThread.getDelay()) : this.decoderThread.getLatency();
	}

	@Override
	public final void onControlPacket(byte[] packet, int length) {
		if(!this.stopped) {
			this.controlType = packet[1] & 127;
			if(this.controlType == 83) {
				// A timing report: its NTP time at offset 24 becomes the new time base for
				// SyncThread.
				this.timeOffset = this.readNtpMillis(packet, 24);
				this.lastTime = System.currentTimeMillis();
				if(this.audioBuffer != null) {
					// The gap between the newest RTP timestamp and the reader's slot is scaled by
					// 10/441, so a gap of 44100 becomes 1000. That exceeds a threshold of 500 but
					// not 1000, so only mode 1 with a decoder would re-anchor at that gap.
					if((this.lastTimestamp - this.audioBuffer.getTimestamp()) * 10 / 441 > this.syncThreshold) {
						Logger.warn("Music", "Sync Audio ...");
						this.audioBuffer.resetStarted();
					}
				}
			}
			else if(this.controlType == 84) {
				this.controlSeq = (packet[2] & 0xff) << 8;
				this.controlSeq += packet[3] & 0xff;
				this.timeOffset = this.readNtpMillis(packet, 8);
				this.lastTime = System.currentTimeMillis();
				System.currentTimeMillis();
				if(this.audioBuffer != null) {
					this.audioBuffer.getTimestamp();
				}
			}
			else if(this.controlType == 86) {
				// A resent packet: a 16-byte prefix, with its sequence number at bytes 6..7,
				// followed by the payload of length - 16 bytes.
				this.controlSeq = (packet[6] & 0xff) << 8;
				this.controlSeq += packet[7] & 0xff;
				if(length > 16 && length - 16 <= this.bufB.length) {
					Arrays.fill(this.bufB, (byte) 0);
					System.arraycopy(packet, 16, this.bufB, 0, length - 12 - 4);
					// Resent audio goes through putPacket only outside mode 1, where an
					// AudioBuffer always exists.
					if(this.mode != 1) {
						this.audioBuffer.putPacket(this.controlSeq, this.bufB, length - 16);
						this.audioBuffer.setTimestamp(this.controlSeq, RtpSession.readUnsigned64(packet, 4));
					}
					return;
				}
			}
			else {
				Logger.d("AS", "type=" + this.controlType + "-->unkown\n");
				// The cast to short sign-extends, so values of 32768 and above are stored as
				// negative numbers.
				this.controlSeq = (short) (((packet[2] & 0xff) << 8) + (packet[3] & 0xff));
			}
		}
	}

	public final int getRtpPort() {
		// Valid only before stop(), which nulls both sockets.
		return this.rtpSocket.getLocalPort();
	}

	public final int getControlPort() {
		return this.controlSocket.getLocalPort();
	}

	/**
	 * Clears every buffered frame and zeroes lastTimestamp, so the next sync report starts
	 * comparing from fresh data.
	 */
	public final void resetSync() {
		if(this.decoderThread != null) {
			AudioPlayer.reset();
		}

		if(this.audioBuffer != null) {
			this.audioBuffer.clearValid();
		}

		this.lastTimestamp = 0;
	}
}
