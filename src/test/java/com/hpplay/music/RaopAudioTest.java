package com.hpplay.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.util.Base64;

import com.hpplay.happyplay.BehindGate;
import com.hpplay.happyplay.aaceld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AirPlay audio on a connection handed to RTSPResponder as LaunchThread's accept loop hands it:
 * after ANNOUNCE and SETUP, RTP packets on the session's UDP port are AES-CBC decrypted, decoded
 * by the native ALAC decoder and played by AudioPlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RaopAudioTest.RecordingTrack.class)
public class RaopAudioTest {
    private static final int PACKETS = 110; // the player starts once more than 101 frames wait
    private final List<byte[]> decoded = Collections.synchronizedList(new ArrayList<byte[]>());
    private aaceld nativeDecoder;
    private Field instance;
    private Socket sender;

    /** The AudioTrack the player writes to, recording the samples. */
    @Implements(AudioTrack.class)
    public static class RecordingTrack extends ShadowAudioTrack {
        static final List<short[]> written = Collections.synchronizedList(new ArrayList<short[]>());

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            written.add(Arrays.copyOfRange(data, offset, offset + size));
            return size;
        }
    }

    @Before
    public void setUp() throws Exception {
        // the native decoder (aaceld's one instance) records each ALAC frame and decodes it to its first byte
        instance = aaceld.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        nativeDecoder = aaceld.getInstance();
        instance.set(null, new aaceld() {
            @Override
            public int alacDecode(short[] out, Integer outLength, byte[] in, int length) {
                decoded.add(Arrays.copyOf(in, length));
                Arrays.fill(out, in[0]);
                return out.length;
            }
        });
        RecordingTrack.written.clear();
    }

    @After
    public void tearDown() throws Exception {
        if (sender != null) {
            sender.close();
        }
        instance.set(null, nativeDecoder);
    }

    @Test
    public void rtpPacketIsDecryptedDecodedAndPlayed() throws Exception {
        try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            sender = BehindGate.connect(s -> new RTSPResponder(RuntimeEnvironment.getApplication(), s));
            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte) 0x3c);
            byte[] sdp = ("v=0\r\nm=audio 0 RTP/AVP 96\r\na=rtpmap:96 AppleLossless\r\na=fmtp:96 352 0 16 40 10 14 2 255 0 0 44100\r\n"
                    + "a=rsaaeskey:" + Base64.encodeToString(new byte[256], Base64.NO_WRAP) + "\r\n" // the native stand-in opens it to zeros
                    + "a=aesiv:" + Base64.encodeToString(iv, Base64.NO_WRAP) + "\r\n").getBytes();
            String reply = BehindGate.exchange(sender, "ANNOUNCE rtsp://127.0.0.1/1 RTSP/1.0\r\nCSeq: 1\r\nContent-Length: " + sdp.length + "\r\n\r\n", sdp);
            assertTrue(reply, reply.startsWith("RTSP/1.0 200 OK"));
            reply = BehindGate.exchange(sender, "SETUP rtsp://127.0.0.1/1 RTSP/1.0\r\nCSeq: 2\r\nTransport: RTP/AVP/UDP;unicast;mode=record;control_port="
                    + udp.getLocalPort() + ";timing_port=" + udp.getLocalPort() + "\r\n\r\n", new byte[0]);
            Matcher port = Pattern.compile("server_port=(\\d+)").matcher(reply);
            assertTrue(reply, port.find());

            Cipher cbc = Cipher.getInstance("AES/CBC/NoPadding");
            for (int i = 0; i < PACKETS; i++) {
                byte[] rtp = new byte[12 + 35];
                rtp[0] = (byte) 0x80;
                rtp[1] = 96;
                rtp[2] = (byte) ((1000 + i) >> 8);
                rtp[3] = (byte) (1000 + i);
                cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(iv));
                cbc.doFinal(plain(i), 0, 32, rtp, 12);
                System.arraycopy(plain(i), 32, rtp, 44, 3);
                udp.send(new DatagramPacket(rtp, rtp.length, InetAddress.getLoopbackAddress(), Integer.parseInt(port.group(1))));
            }

            assertTrue("nothing played", BehindGate.await(() -> !RecordingTrack.written.isEmpty()));
            for (int i = 0; i < decoded.size(); i++) {
                assertArrayEquals("packet " + i, plain(i), decoded.get(i));
            }
            short[] played = RecordingTrack.written.get(0);
            assertEquals(352 * 2, played.length);
            assertEquals(plain(0)[0], played[0]);
            assertEquals(plain(0)[0], played[played.length - 1]);
        }
    }

    // Packet i's ALAC frame: two AES blocks, then 3 bytes sent in the clear.
    private static byte[] plain(int i) {
        byte[] plain = new byte[35];
        for (int k = 0; k < plain.length; k++) {
            plain[k] = (byte) (i + 1 + k * 3);
        }
        return plain;
    }
}
