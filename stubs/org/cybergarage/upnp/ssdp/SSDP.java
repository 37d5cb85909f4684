// Stand-in for CyberLink UPnP's SSDP sockets (org.cybergarage.upnp.ssdp): the group 239.255.255.250:1900, joined and sent to
// on the interface of one host address. Multicast loopback is left on (the default), so instances on one host hear each other.
package org.cybergarage.upnp.ssdp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;

public class SSDP {

    public static final String ADDRESS = "239.255.255.250";
    public static final int PORT = 1900;
    private static final int TTL = 4;

    public interface Receiver {
        void received(SSDPPacket packet);
    }

    /** A socket that hears the group on the interface of bindAddr. */
    public static MulticastSocket openGroupSocket(InetAddress bindAddr) throws IOException {
        MulticastSocket socket = new MulticastSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(PORT));
        socket.joinGroup(new InetSocketAddress(InetAddress.getByName(ADDRESS), PORT), interfaceOf(bindAddr));
        return socket;
    }

    /** A socket that sends from bindAddr:port (0: any port) to the group on the interface of bindAddr. */
    public static MulticastSocket openSendSocket(InetAddress bindAddr, int port) throws IOException {
        MulticastSocket socket = new MulticastSocket(new InetSocketAddress(bindAddr, port));
        socket.setNetworkInterface(interfaceOf(bindAddr));
        socket.setTimeToLive(TTL);
        return socket;
    }

    private static NetworkInterface interfaceOf(InetAddress addr) throws SocketException {
        NetworkInterface ni = NetworkInterface.getByInetAddress(addr);
        // every 127.x address lives on the loopback interface, though only 127.0.0.1 is listed on it
        return ni != null || !addr.isLoopbackAddress() ? ni : NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
    }

    public static void send(DatagramSocket socket, String text, InetAddress to, int port) throws IOException {
        byte[] data = text.getBytes("UTF-8");
        socket.send(new DatagramPacket(data, data.length, to, port));
    }

    public static void sendToGroup(DatagramSocket socket, String text) throws IOException {
        send(socket, text, InetAddress.getByName(ADDRESS), PORT);
    }

    /** Hands each datagram the socket gets to receiver on a daemon thread, until the socket is closed. */
    public static void listen(final DatagramSocket socket, final String localAddress, final Receiver receiver) {
        Thread thread = new Thread("SSDP " + localAddress) {
            @Override
            public void run() {
                byte[] buf = new byte[4096];
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(packet);
                        receiver.received(new SSDPPacket(packet, localAddress));
                    } catch (IOException e) {
                        if (!socket.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }
}
