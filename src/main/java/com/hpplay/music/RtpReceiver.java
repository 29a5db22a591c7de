package com.hpplay.music;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

/**
 * Receives the RTP audio packets on the session's data port and hands each to the listener. It
 * starts itself in the constructor, like UdpReceiveThread.
 */
final class RtpReceiver extends Thread {
    private DatagramSocket socket;
    private DataListener listener;
    private volatile boolean stopped = false;

    RtpReceiver(DatagramSocket socket, DataListener listener) {
        this.socket = socket;
        this.listener = listener;
        setName("RtpReceiver");
        start();
    }

    /**
     * Closing the socket unblocks a waiting receive.
     */
    final synchronized void shutdown() {
        stopped = true;
        if (socket != null) {
            socket.close();
        }
        interrupt();
    }

    @Override
    public final void run() {
        final byte[] buffer = new byte[2048];
        final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (!stopped) {
            try {
                packet.setLength(buffer.length);
                socket.receive(packet);
                listener.onRtpPacket(packet.getData(), packet.getLength());
            } catch (SocketTimeoutException e) {
                // wait on
            } catch (IOException e) {
                break;
            }
        }
        listener = null;
    }
}
