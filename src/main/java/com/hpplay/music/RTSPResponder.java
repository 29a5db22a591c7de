package com.hpplay.music;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import com.hpplay.happyplay.PlayerConfig;
import com.hpplay.happyplay.aaceld;
import com.youku.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One AirPlay audio (RAOP) connection: the RTSP dialogue (OPTIONS, ANNOUNCE with the stream's
 * format and key, SETUP of the UDP ports, RECORD, SET_PARAMETER volume, FLUSH, TEARDOWN) that
 * drives an RtpSession. The stream stops on the broadcasts that hand the audio to another player.
 */
public final class RTSPResponder extends Thread {
    private final Context context;
    private final Socket socket;
    private final aaceld registry = aaceld.getInstance();
    private final PlayerConfig config = PlayerConfig.getInstance();
    private final RTSPResponderPlaybackReceiver receiver = new RTSPResponderPlaybackReceiver(this);
    private boolean receiverRegistered;
    private RtpSession session;
    private byte[] aesKey;
    private byte[] aesIv;
    private int[] format = new int[]{96};
    private int mode = 0;
    private double volume = 0.0;
    private volatile boolean closed = false;

    RTSPResponder(Context context, Socket socket) {
        this.context = context;
        this.socket = socket;
        setName("RTSPResponder");
    }

    /**
     * Another player takes the sound (mirroring, a DLNA or AirPlay video, a stop from the audio
     * screen): the stream ends.
     */
    void onPlaybackBroadcast(Intent intent) {
        Logger.info("Music", "RAOP stopped by " + intent.getAction());
        close();
    }

    @Override
    public final void run() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hpplaysdk.happyplay.MIRROR_START");
        filter.addAction("com.hpplaysdk.happyplay.STOPAUDIOPLAYER_FROMAUDIO");
        filter.addAction("com.hpplay.happyplay.aw.disconectairplay");
        filter.addAction("stopmusic");
        context.registerReceiver(receiver, filter);
        receiverRegistered = true;
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (!closed) {
                String requestLine = readLine(in);
                if (requestLine == null) {
                    break;
                }
                if (requestLine.length() == 0) {
                    continue;
                }
                Map<String, String> headers = new HashMap<>();
                String line;
                while ((line = readLine(in)) != null && line.length() > 0) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                    }
                }
                String length = headers.get("content-length");
                byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
                int read = 0;
                while (read < body.length) {
                    int n = in.read(body, read, body.length - read);
                    if (n < 0) {
                        throw new IOException("connection closed in the body");
                    }
                    read += n;
                }
                byte[] reply = handle(requestLine.split(" ")[0], headers, body);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            Logger.debug("Music", "RAOP connection ended: " + e.getMessage());
        } finally {
            close();
        }
    }

    private byte[] handle(String method, Map<String, String> headers, byte[] body) {
        StringBuilder reply = new StringBuilder();
        byte[] replyBody = new byte[0];
        String status = "200 OK";
        if (method.equals("OPTIONS")) {
            reply.append("Public: ANNOUNCE, SETUP, RECORD, PAUSE, FLUSH, TEARDOWN, OPTIONS, GET_PARAMETER, SET_PARAMETER, POST, GET\r\n");
        } else if (method.equals("ANNOUNCE")) {
            announce(new String(body));
        } else if (method.equals("SETUP")) {
            String transport = setup(headers.get("transport"));
            if (transport == null) {
                status = "400 Bad Request";
            } else {
                reply.append("Transport: ").append(transport).append("\r\n");
                reply.append("Session: 1\r\n");
            }
        } else if (method.equals("RECORD")) {
            reply.append("Audio-Latency: 11025\r\n");
            context.sendBroadcast(new Intent("com.hpplaysdk.music.AIRPLAY_START_MUSIC"));
        } else if (method.equals("SET_PARAMETER")) {
            setParameter(new String(body));
        } else if (method.equals("GET_PARAMETER")) {
            replyBody = String.format(Locale.US, "volume: %.6f\r\n", volume).getBytes();
            reply.append("Content-Type: text/parameters\r\n");
        } else if (method.equals("FLUSH")) {
            if (session != null) {
                session.resetSync();
            }
        } else if (method.equals("TEARDOWN")) {
            stopSession();
            reply.append("Connection: close\r\n");
            closed = true;
        } else if (method.equals("POST") && body.length > 0 && (body.length == 16 || body.length == 164)) {
            // FairPlay setup (POST /fp-setup), answered by the native library
            replyBody = fairPlayReply(registry, body);
            reply.append("Content-Type: application/octet-stream\r\n");
        } else {
            status = "404 Not Found";
        }
        String challenge = headers.get("apple-challenge");
        if (challenge != null) {
            reply.append("Apple-Response: ").append(appleResponse(challenge)).append("\r\n");
        }
        String head = "RTSP/1.0 " + status + "\r\n" + "CSeq: " + headers.get("cseq") + "\r\n"
                + "Server: AirTunes/220.68\r\n" + "Audio-Jack-Status: connected; type=analog\r\n" + reply
                + "Content-Length: " + replyBody.length + "\r\n\r\n";
        byte[] headBytes = head.getBytes();
        byte[] all = new byte[headBytes.length + replyBody.length];
        System.arraycopy(headBytes, 0, all, 0, headBytes.length);
        System.arraycopy(replyBody, 0, all, headBytes.length, replyBody.length);
        return all;
    }

    /**
     * The SDP of ANNOUNCE: AppleLossless (mode 0) or AAC (mode 1), its fmtp parameters, and the
     * AES key (RSA- or FairPlay-encrypted, opened by the native library) with its IV.
     */
    private void announce(String sdp) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=rtpmap:")) {
                mode = line.contains("AppleLossless") ? 0 : 1;
            } else if (line.startsWith("a=fmtp:")) {
                String[] fields = line.substring(7).trim().split("\\s+");
                int[] values = new int[fields.length];
                try {
                    for (int i = 0; i < fields.length; i++) {
                        values[i] = Integer.parseInt(fields[i]);
                    }
                    format = values.length == 12 ? values : new int[]{96};
                } catch (NumberFormatException e) {
                    format = new int[]{96};
                }
            } else if (line.startsWith("a=rsaaeskey:")) {
                aesKey = openKey(Base64.decode(line.substring(12).trim(), Base64.DEFAULT), false);
            } else if (line.startsWith("a=fpaeskey:")) {
                aesKey = openKey(Base64.decode(line.substring(11).trim(), Base64.DEFAULT), true);
            } else if (line.startsWith("a=aesiv:")) {
                aesIv = Base64.decode(line.substring(8).trim(), Base64.DEFAULT);
            }
        }
    }

    private byte[] openKey(byte[] encrypted, boolean fairPlay) {
        byte[] key = new byte[16];
        int[] outLength = new int[]{key.length};
        if (fairPlay) {
            registry.FdkDecodeAudioFun2(encrypted, encrypted.length, key, outLength);
        } else {
            registry.FdkDecodeAudioFun3(encrypted, encrypted.length, key, outLength);
        }
        return key;
    }

    /**
     * Opens the session's UDP sockets; the sender's control port takes resend requests and its
     * timing port the sync packets.
     */
    private String setup(String transport) {
        if (transport == null) {
            return null;
        }
        int controlPort = 0;
        int timingPort = 0;
        for (String part : transport.split(";")) {
            if (part.startsWith("control_port=")) {
                controlPort = Integer.parseInt(part.substring(13));
            } else if (part.startsWith("timing_port=")) {
                timingPort = Integer.parseInt(part.substring(12));
            }
        }
        stopSession();
        boolean fallback = mode == 1 && !nativeAudio();
        StreamConfig stream = new StreamConfig(aesKey, aesIv, format, controlPort, timingPort, registry);
        session = new RtpSession(stream, mode, socket, System.currentTimeMillis(), fallback, context);
        session.setVolume(volume);
        config.isStarted = true;
        return "RTP/AVP/UDP;unicast;mode=record;server_port=" + session.getRtpPort() + ";control_port=" + session.getControlPort()
                + ";timing_port=" + session.getControlPort();
    }

    private void setParameter(String text) {
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("volume:")) {
                try {
                    volume = Double.parseDouble(line.substring(7).trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                if (session != null) {
                    session.setVolume(volume);
                }
            } else if (line.startsWith("progress:")) {
                Intent intent = new Intent("com.hpplaysdk.music.AIRPLAY_MUSIC_PROGRESS");
                intent.putExtra("progress", line.substring(9).trim());
                context.sendBroadcast(intent);
            }
        }
    }

    // The signature of the sender's challenge, made by the native library.
    private String appleResponse(String challenge) {
        byte[] data = Base64.decode(challenge, Base64.DEFAULT);
        byte[] address = socket.getLocalAddress().getAddress();
        byte[] message = new byte[data.length + address.length];
        System.arraycopy(data, 0, message, 0, data.length);
        System.arraycopy(address, 0, message, data.length, address.length);
        byte[] signature = new byte[256];
        registry.FdkDecodeAudioFun11(message, message.length, signature, new int[]{signature.length});
        return Base64.encodeToString(signature, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * The reply to a FairPlay setup message (POST /fp-setup, here and on the AirPlay and mirror
     * ports): 142 bytes to the 16-byte first one, 32 to the 164-byte second one.
     */
    public static byte[] fairPlayReply(aaceld registry, byte[] message) {
        int[] lengths = new int[]{message.length};
        if (message.length == 16) {
            byte[] out = new byte[142];
            registry.FdkDecodeAudioFun8(message, out.length, out, lengths, 0);
            return out;
        }
        byte[] out = new byte[32];
        registry.FdkDecodeAudioFun9(message, out.length, out, lengths, 1);
        return out;
    }

    private boolean nativeAudio() {
        try {
            registry.Wait(0);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    private void stopSession() {
        if (session != null) {
            session.stop();
            session = null;
            config.isStarted = false;
        }
    }

    private synchronized void close() {
        stopSession();
        closed = true;
        if (receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(receiver);
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One line of an RTSP or HTTP head without its CR LF; null at the end of the stream.
     */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                byte[] bytes = line.toByteArray();
                int end = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                return new String(bytes, 0, end, "UTF-8");
            }
            line.write(c);
        }
        return line.size() == 0 ? null : line.toString("UTF-8");
    }
}
