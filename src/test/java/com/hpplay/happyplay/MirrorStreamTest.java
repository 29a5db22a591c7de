package com.hpplay.happyplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.hpplay.player.Mirror;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A screen-mirroring stream on a connection handed to MirrorSocketHandler as mainServer's mirror
 * accept loop hands it (the native happyplay decoder path): the AES-CTR frames reach the decoder
 * decrypted, in Annex-B form.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorStreamTest {

    /** The native decoder, recording each access unit it is given. */
    static final class RecordingDecoder extends happyplay {
        final List<byte[]> units = Collections.synchronizedList(new ArrayList<byte[]>());

        @Override
        public int func3(byte[] data, int length, long pts) {
            units.add(Arrays.copyOf(data, length));
            return length;
        }
    }

    @Test
    public void encryptedFramesReachTheDecoderDecrypted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mainServer server = BehindGate.server(app);
        RecordingDecoder decoder = new RecordingDecoder();
        server.happyPlayCodec = decoder;
        Socket sender = BehindGate.connect(s -> new MirrorSocketHandler(server, s));
        OutputStream out = sender.getOutputStream();

        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 0x5a);
        NSDictionary stream = new NSDictionary();
        stream.put("param1", new NSData(new byte[72])); // the FairPlay-wrapped key; the native stand-in opens it to zeros
        stream.put("param2", new NSData(iv));
        byte[] plist = BinaryPropertyListWriter.writeToArray(stream);
        out.write(("POST /stream HTTP/1.1\r\nContent-Type: application/x-apple-binary-plist\r\nContent-Length: " + plist.length + "\r\n\r\n").getBytes());
        out.write(plist);

        byte[] avcc = {1, 0x64, 0, 0x28, (byte) 0xff, (byte) 0xe1, 0, 4, 0x67, 0x64, 0, 0x28, 1, 0, 3, 0x68, (byte) 0xee, 0x3c};
        out.write(packet(1, avcc));
        // an IDR frame and a P frame, one AES-CTR stream across both, neither a whole number of blocks
        byte[] idr = nal(0x65, 13);
        byte[] slice = nal(0x41, 20);
        Cipher ctr = Cipher.getInstance("AES/CTR/NoPadding");
        ctr.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(iv));
        out.write(packet(0, ctr.update(idr)));
        out.write(packet(0, ctr.update(slice)));
        out.flush();

        BehindGate.await(() -> decoder.units.size() >= 3);
        sender.close();
        assertEquals(3, decoder.units.size());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67, 0x64, 0, 0x28, 0, 0, 0, 1, 0x68, (byte) 0xee, 0x3c}, decoder.units.get(0));
        assertArrayEquals(annexB(idr), decoder.units.get(1));
        assertArrayEquals(annexB(slice), decoder.units.get(2));

        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(Mirror.class.getName(), screen.getComponent().getClassName());
        // the screen's Wi-Fi icon and its panel come from the app's assets (wifi1.png, wifiback.png)
        ImageView wifiIcon = Robolectric.buildActivity(Mirror.class, screen).create().get().findViewById(3);
        assertNotNull(((BitmapDrawable) wifiIcon.getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((View) wifiIcon.getParent()).getBackground()).getBitmap());
    }

    // A 128-byte header (payload size and type, little endian; width and height as floats at 56 and 60), then the payload.
    private static byte[] packet(int type, byte[] payload) {
        ByteBuffer p = ByteBuffer.allocate(128 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        p.putInt(0, payload.length).putShort(4, (short) type).putFloat(56, 1280f).putFloat(60, 720f);
        p.position(128);
        return p.put(payload).array();
    }

    // One NAL unit of the given header byte and size, behind its 4-byte big-endian length.
    private static byte[] nal(int header, int size) {
        byte[] unit = new byte[4 + size];
        unit[3] = (byte) size;
        unit[4] = (byte) header;
        for (int i = 5; i < unit.length; i++) {
            unit[i] = (byte) (i * 7);
        }
        return unit;
    }

    private static byte[] annexB(byte[] unit) {
        byte[] copy = unit.clone();
        copy[3] = 1;
        return copy;
    }
}
