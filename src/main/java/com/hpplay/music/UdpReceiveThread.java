/*
 * Reads UDP datagrams on its own thread, which the constructor starts, and passes each datagram's
 * backing array and length to ControlListener.onControlPacket. The same 2048-byte array is reused
 * for every packet, so a listener must copy any bytes it keeps past the callback. shutdown() sets
 * stopped and interrupts. The loop ends on that flag or on any I/O error other than a timeout,
 * then closes the socket and drops the listener.
 */
package com.hpplay.music;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.channels.ClosedByInterruptException;

public final class UdpReceiveThread extends Thread {
    public UdpReceiveThread(final DatagramSocket udpSocket, final ControlListener udpReceiveCallback) {
        this.socket = udpSocket;
        this.listener = udpReceiveCallback;
        start();
    }

    private DatagramSocket socket;
    private boolean stopped = false;
    private ControlListener listener;

    public final synchronized void shutdown() {
        stopped = true;
        interrupt();
    }

    @Override
    public final void run() {
        final byte[] udpBuffer = new byte[2048];
        final DatagramPacket pkt = new DatagramPacket(udpBuffer, udpBuffer.length);
        while (!stopped) {
            try {
                synchronized (socket) {
                    if (socket != null) {
                        // Restores full capacity, since each receive shrinks the length to the
                        // last datagram's size.
                        pkt.setLength(udpBuffer.length);
                        socket.receive(pkt);
                        listener.onControlPacket(pkt.getData(), pkt.getLength());
                    }
                }
            } catch (final SocketTimeoutException e) {
                e.printStackTrace();
            } catch (final ClosedByInterruptException e1) {
                break;
            } catch (final IOException e2) {
                break;
            }
        }
        if (socket != null) {
            socket.close();
        }
        socket = null;
        listener = null;
    }
}
