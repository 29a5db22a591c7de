/*
 * A minimal WebSocket client. The constructor opens a TCP socket, sends the HTTP upgrade request,
 * checks the reply and starts a reader thread, and it reports the outcome to the ConnectListener
 * before returning. The reader thread reads whole frames and answers ping frames with pong. It
 * hands text to the MessageListener and pong payloads to the PongListener, and it stops on a close
 * frame or end of stream. Outgoing text is sent as one masked frame per message. The connected
 * flag is shared by the reader loop and close; close clears it, shuts the socket and joins the
 * reader.
 */
package com.elderix.sdk.debug;

import com.elderix.sdk.device.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.UUID;

public class WebSocketClient {
	
	private String						protocol			= null;
	private String						url					= null;
	private String						host				= null;
	
	/**
	 * Set once the handshake succeeds. The reader loop runs while it is true and clears it on a
	 * close frame, end of stream or error.
	 */
	private boolean						connected			= false;
	/**
	 * While this is true, every outgoing frame is masked with a fresh random 4-byte key.
	 */
	private boolean						masking				= true;
	
	private int							port				= 0;
	
	private Socket						socket				= null;
	private OutputStream				outputStream		= null;
	private InputStream					inputStream			= null;
	
	private ConnectListener				listener			= null;
	private MessageListener				messageListener		= null;
	private PongListener				pongListener		= null;
	
	private ReaderThread				reader				= null;
	
	public WebSocketClient(String url, String protocol, ConnectListener listener){
		this.protocol = protocol;
		this.url = url;
		this.listener = listener;
		
		handshake();
	}
	
	private void handshake(){
		Exception failure = null;
		
		try{
			URI uri = new URI(this.url);
			this.host = uri.getHost();
			this.port = uri.getPort() != -1 ? uri.getPort() : ("wss".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
			
			// Makes at most two connection attempts. retries is decremented before the check, so 3
			// becomes 2, a retry passes 2 which becomes 1, and the next retry passes 1 which
			// becomes 0 and stops.
			connectSocket(3);
			
			// socket is null when every attempt failed, which falls through to the failure report
			// below.
			if(this.socket != null && this.socket.isConnected()){
				this.outputStream = this.socket.getOutputStream();
				this.inputStream = this.socket.getInputStream();
				
				boolean valid = readHandshakeResponse(this.socket, this.inputStream, 4096);
				if(valid){
					this.connected = true;
					// The reader starts only after the handshake reply has been consumed, so it
					// only ever sees frames.
					this.reader = new ReaderThread(this.socket);
					this.reader.start();
				
					if(this.listener != null){
						this.listener.onConnected(null, this);
					}
				}
			}
		}
		catch(Exception ex){
			Logger.error(ex);
			failure = ex;
		}

		// A failed handshake is reported too, so a caller waiting for the outcome is released.
		if(!this.connected && this.listener != null){
			this.listener.onConnected(failure != null ? failure : new IOException("WebSocket handshake failed: " + this.url), this);
		}
	}
	
	/**
	 * Writes the upgrade request and reads the reply with a single read of up to bufferSize bytes,
	 * so the whole header must arrive in that read. Lines are split on newline and upper-cased, so
	 * "HTTP/1.1 101 SWITCHING PROTOCOLS" yields status 101. The result is true only with status
	 * 101 plus both an Upgrade line and a Sec-WebSocket-Accept line. Parse errors are logged and
	 * give false.
	 */
	private boolean readHandshakeResponse(Socket socket, InputStream inputStream, int bufferSize) throws IOException{
		boolean result = false;
		int bytesRead = 0;
		byte[] buffer		= new byte[bufferSize];
		String accept = null;
		String upgrade = null;
		int statusCode = 0;
		
		writeHandshakeRequest();
		flushOutput();
		
		if(socket.isConnected()){
			
			bytesRead = inputStream.read(buffer);
			try{
				if(bytesRead != -1){
					String resp = new String(buffer, 0, bytesRead);
					
					String[] tokens = resp.split("\n");
					for(String token : tokens){
						token = token.toUpperCase();
						if(token.indexOf("HTTP/") == 0){
							statusCode = Integer.parseInt(token.split(" ")[1]);
						}
						else if(token.indexOf("UPGRADE") == 0){
							upgrade = token.split(" ")[1];
						}
						else if(token.indexOf("SEC-WEBSOCKET-ACCEPT") == 0){
							accept = token.split(" ")[1];
						}
					}
					
					if(statusCode == 101 && upgrade != null && accept != null){
						result = true;
					}
				}
			}
			catch(Exception ex){
				Logger.error(ex);
			}
		}
		
		return result;
	}
	
	/**
	 * Each attempt first calls close to drop any earlier socket and reader. After an IOException
	 * it waits 5 seconds and recurses with the already decremented count. An interrupt during the
	 * wait ends the attempts.
	 */
	private void connectSocket(int retries){
		if(--retries > 0){
			try{
				
				close();
				
				socket = new Socket();
				socket.setKeepAlive(true);
				socket.setReuseAddress(true);
				socket.setSoLinger(false, 0);
				// A read timeout of 0 makes reads block indefinitely, so the reader thread waits
				// between frames instead of timing out.
				socket.setSoTimeout(0);
				socket.setTcpNoDelay(true);
				
				InetSocketAddress socketAddress = new InetSocketAddress(this.host, this.port);
				socket.connect(socketAddress);
			}
			catch(IOException ex){
				Logger.error(ex);
				
				this.socket = null;
				
				try{
					Thread.sleep(5000);
					connectSocket(retries);
				}
				catch(InterruptedException interruptEx){
					Logger.error(interruptEx);
				}
			}
		}
	}
	
	public void close(){
		try{
			// Clearing connected first lets the reader loop end. Closing the socket unblocks its
			// pending read, so join can return.
			this.connected = false;
			
			if(this.socket != null){
				this.socket.close();
			}
			
			if(this.reader != null){
				this.reader.join();
				this.reader = null;
			}
		}
		catch(Exception ex){
			Logger.error(ex);
		}
	}

	private void writeHandshakeRequest() throws IOException {
		// The key is 32 hex characters taken from a random UUID with its dashes removed.
		String secWsKey = UUID.randomUUID().toString().replaceAll("-", "");
		URI uri = URI.create(this.url);
		// The request line keeps the URL's raw path and query, and the path defaults to / when
		// empty.
		String path = uri.getRawPath();
		if(path == null || path.isEmpty()){
			path = "/";
		}
		if(uri.getRawQuery() != null){
			path += "?" + uri.getRawQuery();
		}
		writeString("GET " + path + " HTTP/1.1\n");
		writeString("Host: " + this.host + ":" + this.port + "\n");
		writeString("User-Agent: Dalvik/1.6.0 (Linux; U; Android 4.2.2; HTC One X Build/JDQ39)\n");
		writeString("Accept-Encoding: gzip, deflate\n");
		writeString("Accept: */*\n");
		writeString("Pragma: no-cache\n");
		writeString("Cache-Control: no-cache\n");
		writeString("Sec-WebSocket-Version: 13\n");
		writeString("Sec-WebSocket-Key: " + secWsKey + "\n");
		writeString("Sec-WebSocket-Extensions: x-webkit-deflate-frame\n");
		writeString("Connection: Upgrade\n");
		writeString("Upgrade: websocket\n");
		
		if(this.protocol != null){
			writeString("Sec-WebSocket-Protocol: " + this.protocol + "\n");
		}
		
		// Header lines end with a bare newline, and this final blank line ends the header block.
		writeString("\r\n");
	}

	private void flushOutput() throws IOException {
		if(outputStream != null){
			this.outputStream.flush();
		}
	}

	private void writeString(String string) throws IOException {
		writeBytes(string.getBytes());
	}

	private void writeBytes(byte[] bytes) throws IOException {
		if(outputStream != null){
			this.outputStream.write(bytes);
		}
	}

	/**
	 * Parses one complete frame as returned by readFrameBytes. FIN and the opcode come from the
	 * first byte, then a 7-bit length where 126 means a 2-byte and 127 an 8-byte big-endian length
	 * follows. A masked payload is unmasked by XOR with its 4-byte key. Example: second byte 0x7E
	 * followed by 0x01 0x2C gives an unmasked payload of 300 bytes.
	 */
	public Frame parseFrame(byte[] msg) {
		ByteBuffer buffer = ByteBuffer.wrap(msg);
		Frame ret = new Frame();
		byte sample = buffer.get();
		ret.fin = (sample & 0x80) != 0;
		ret.opcode = (byte) (sample & 0x0F);
		byte sec = buffer.get();
		boolean masked = (sec & 0x80) != 0;
		long length = (byte) (sec & 0x7F);
		int bytecount = 0;
		if (length == 126)
			bytecount = 2;
		else if (length == 127)
			bytecount = 8;

		// the extended length bytes replace the 7-bit length marker
		if (bytecount > 0)
			length = 0;
		while (bytecount > 0) {
			length = (length << 8) | (0xff & buffer.get());
			bytecount--;
		}

		byte[] mask = null;
		if (masked) {
			mask = new byte[4];
			buffer.get(mask, 0, 4);
		}

		// Rejects a negative or out-of-buffer length, so the payload copy cannot read past the
		// frame.
		if (length < 0 || length > buffer.remaining())
			throw new BufferUnderflowException();

		ret.payload = new byte[(int) length];
		buffer.get(ret.payload, 0, (int) length);
		if (masked) {
			for (int i = 0; i < ret.payload.length; i++) {
				ret.payload[i] ^= mask[i % 4];
			}
		}

		return ret;
	}
	
	/**
	 * Sends the whole array as a single final frame. A code of -1 means no status code is
	 * prepended.
	 */
	private void sendFrame(int type, byte[] data) throws IOException {
		byte[] frame = buildFrame(type, data, -1, 0, data.length);
		writeBytes(frame);
		flushOutput();
	}
	
	public void sendText(String text) throws IOException {
		// Text goes out as opcode 1, encoded in the platform default charset.
		sendFrame(1, text.getBytes());
	}

	/**
	 * Layout: a first byte holding FIN plus type, then the length in 1, 3 or 9 header bytes, then
	 * the mask key when masking is on, then an optional 2-byte status code, then the payload.
	 * Example: a 200-byte text gets the 126 marker with length bytes 0x00 0xC8, a 4-byte header
	 * plus 4 mask bytes, and a 208-byte buffer.
	 */
	private byte[] buildFrame(int type, byte[] data, int code,
			int offset, int length) {

		int poffset = 0;
		if (code > 0)
			poffset = 2;
		// blen counts the payload bytes from offset to length, plus the two status code bytes when
		// a code is given.
		int blen = length + poffset - offset;
		int offset2 = 2;
		if (blen <= 125)
			offset2 = 2;
		else if (blen <= 65535)
			offset2 = 4;
		else
			offset2 = 10;

		if (masking)
			offset2 += 4;

		byte blen1 = (byte) (masking ? 0x80 : 0);
		byte[] buff = new byte[blen + offset2];
		buff[0] = (byte) (0x80 | (byte) type);
		if (blen <= 125)
			buff[1] = (byte) (blen1 | blen);
		else if (blen <= 65535) {
			buff[1] = (byte) (blen1 | 126);
			buff[2] = (byte) (blen / 256);
			buff[3] = (byte) (blen & 0xFF);
		} else {
			buff[1] = (byte) (blen1 | 127);
			long llen = blen;
			buff[2] = (byte) ((llen / (256L * 256 * 256 * 256 * 256 * 256 * 256)) & 0xFF);
			buff[3] = (byte) ((llen / (256L * 256 * 256 * 256 * 256 * 256)) & 0xFF);
			buff[4] = (byte) ((llen / (256L * 256 * 256 * 256 * 256)) & 0xFF);
			buff[5] = (byte) ((llen / (256L * 256 * 256 * 256)) & 0xFF);
			buff[6] = (byte) ((llen / (256L * 256 * 256)) & 0xFF);
			buff[7] = (byte) ((llen / (256L * 256)) & 0xFF);
			buff[8] = (byte) ((llen / (256L)) & 0xFF);
			buff[9] = (byte) (llen & 0xFF);
		}
		if (code > 0) {
			buff[offset2] = (byte) ((code / 256) & 0xFF);
			buff[offset2 + 1] = (byte) (code & 0xFF);
		}

		System.arraycopy(data, offset, buff, offset2 + poffset,
				length - offset);

		if (masking) {
			byte[] mask = new byte[4];
			mask[0] = (byte) (((int) Math.floor(Math.random() * 256)) & 0xFF);
			mask[1] = (byte) (((int) Math.floor(Math.random() * 256)) & 0xFF);
			mask[2] = (byte) (((int) Math.floor(Math.random() * 256)) & 0xFF);
			mask[3] = (byte) (((int) Math.floor(Math.random() * 256)) & 0xFF);
			// The key sits in the last four header bytes, right before the masked data.
			System.arraycopy(mask, 0, buff, offset2 - 4, mask.length);
			buff = applyMask(buff, mask, offset2);
		}

		return buff;
	}

	/**
	 * XORs every byte from offset to the end of the buffer, cycling through the 4-byte key. This
	 * covers the status code and payload but never the header.
	 */
	private byte[] applyMask(byte[] buff, byte[] mask, int offset) {
		if (mask.length == 0) {
			return buff;
		}

		for (int i = 0; i < buff.length - offset; i++) {
			buff[offset + i] = (byte) (buff[offset + i] ^ mask[i % 4]);
		}
		return buff;
	}

	/**
	 * Reads exactly one frame from the stream and returns its raw bytes, header included, for
	 * parseFrame. null means the stream ended before a frame began.
	 */
	private byte[] readFrameBytes(DataInputStream in) throws IOException {
		int b0 = in.read();
		if (b0 == -1)
			return null;
		int b1 = in.readUnsignedByte();
		int lenBytes = (b1 & 0x7F) == 126 ? 2 : ((b1 & 0x7F) == 127 ? 8 : 0);
		byte[] ext = new byte[lenBytes];
		in.readFully(ext);
		long length = b1 & 0x7F;
		if (lenBytes > 0) {
			length = 0;
			for (byte b : ext)
				length = (length << 8) | (b & 0xFF);
		}
		int maskLen = (b1 & 0x80) != 0 ? 4 : 0;
		// Keeps the total array size within int range before allocating.
		if (length < 0 || length > Integer.MAX_VALUE - (2 + lenBytes + maskLen))
			throw new IOException("Frame too large: " + length);
		byte[] msg = new byte[2 + lenBytes + maskLen + (int) length];
		msg[0] = (byte) b0;
		msg[1] = (byte) b1;
		System.arraycopy(ext, 0, msg, 2, lenBytes);
		in.readFully(msg, 2 + lenBytes, maskLen + (int) length);
		return msg;
	}
	
	/**
	 * DebugServer sets this after onConnected. Text frames arriving before then are read but not
	 * delivered.
	 */
	public void setMessageListener(MessageListener messageListener){
		this.messageListener = messageListener;
	}
	
	public void setPongListener(PongListener pongListener){
		this.pongListener = pongListener;
	}
	
	/**
	 * After the handshake this thread is the only reader of the socket, and it also writes pong
	 * replies.
	 */
	private class ReaderThread extends Thread{
		
		private Socket 			socket		= null;
		private InputStream		input		= null;
		private Frame			frame		= null;
		
		public ReaderThread(Socket socket){
			this.socket = socket;
		}
		
		@Override
		public void run(){
			try{
				input = this.socket.getInputStream();
				DataInputStream in = new DataInputStream(input);
				// Socket.isConnected stays true after a close, so the loop actually ends through
				// the connected flag.
				while(this.socket.isConnected() && connected){
					byte[] msg = readFrameBytes(in);
					if(msg == null){
						connected = false;
						break;
					}
					
					frame = parseFrame(msg);
					
					// Any other opcode, including continuation frames, is read and skipped.
					switch(frame.opcode){
					case 0x08:
						/**
						 * Close socket
						 */
						connected = false;
						break;
					case 0x09:
						/**
						 * Received ping, reply pong
						 */
						sendFrame(0x0A, frame.payload);
						break;
					case 0x1:
						/**
						 * Received text, deliver the message
						 */
						if(messageListener != null){
							messageListener.onMessage(new String(frame.payload));
						}
						break;
					case 0xA:
						/**
						 * Received pong, deliver the message
						 */
						if(pongListener != null){
							pongListener.onPong(new String(frame.payload));
						}
						break;
					}
				}
				
				// Reached after a close frame or end of stream; the socket is closed from this
				// side as well.
				if(this.socket != null){
					this.socket.close();
				}
			}
			catch(Exception ex){
				Logger.error(ex);
				connected = false;
				try{
					this.socket.close();
				}
				catch(IOException closeEx){
					Logger.error(closeEx);
				}
			}
		}
	}
	
	/**
	 * Called from handshake on the thread that builds the client, with a null exception on success
	 * or the failure cause otherwise.
	 */
	public interface ConnectListener{
		
		void onConnected(Exception e, WebSocketClient client);
	}
	
	public interface MessageListener{
		
		void onMessage(String msg);
	}
	
	public interface PongListener{
		
		void onPong(String msg);
	}
	
	/**
	 * Result of parseFrame: the FIN bit, the 4-bit opcode and the unmasked payload.
	 */
	public class Frame {

		boolean fin;
		byte opcode;
		byte[] payload;
	}
}
