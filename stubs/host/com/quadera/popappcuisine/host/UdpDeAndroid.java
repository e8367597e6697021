/*
 * Backs each DatagramSocket the app opens with the socket of a JDK DatagramChannel, once instalar
 * has set the factory, and passes each call straight on to it.
 */
package com.quadera.popappcuisine.host;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.DatagramChannel;

/**
 * Part of the stand-in for the device: the app's UDP sockets, on the JDK's own, with Android's
 * message when a bind fails ("bind failed: EADDRINUSE (Address already in use)"). The app reads
 * it to leave alone a listener that is already up; the JDK's message has no errno name, and the
 * app would close the listener and start another, again and again. Dispositivo.preparar installs it.
 */
class UdpDeAndroid extends DatagramSocketImpl {

    private DatagramSocket socket;

    @SuppressWarnings("deprecation")
    static void instalar() {
        try {
            DatagramSocket.setDatagramSocketImplFactory(UdpDeAndroid::new);
        } catch (IOException e) {
            // installed already in this JVM
        }
    }

    @Override
    protected void create() throws SocketException {
        try {
            socket = DatagramChannel.open().socket();
        } catch (IOException e) {
            throw new SocketException(e.getMessage());
        }
    }

    @Override
    protected void bind(int puerto, InetAddress direccion) throws SocketException {
        try {
            socket.bind(new InetSocketAddress(direccion, puerto));
        } catch (BindException e) {
            // Any failure whose JDK message lacks "already in use" is named EADDRNOTAVAIL here,
            // where Android names whatever errno the kernel returned.
            String errno = e.getMessage().contains("already in use") ? "EADDRINUSE" : "EADDRNOTAVAIL";
            throw new BindException("bind failed: " + errno + " (" + e.getMessage() + ")");
        }
        localPort = socket.getLocalPort();
    }

    @Override
    protected void send(DatagramPacket paquete) throws IOException {
        socket.send(paquete);
    }

    @Override
    protected void receive(DatagramPacket paquete) throws IOException {
        socket.receive(paquete);
    }

    @Override
    protected void close() {
        socket.close();
    }

    @Override
    public void setOption(int opcion, Object valor) throws SocketException {
        switch (opcion) {
            case SO_TIMEOUT: socket.setSoTimeout((Integer) valor); break;
            case SO_BROADCAST: socket.setBroadcast((Boolean) valor); break;
            case SO_REUSEADDR: socket.setReuseAddress((Boolean) valor); break;
            // Only these three options are handled; others, such as SO_RCVBUF, throw here, where
            // Android's sockets accept them.
            default: throw new SocketException("option " + opcion);
        }
    }

    @Override
    public Object getOption(int opcion) throws SocketException {
        switch (opcion) {
            case SO_TIMEOUT: return socket.getSoTimeout();
            case SO_BROADCAST: return socket.getBroadcast();
            case SO_REUSEADDR: return socket.getReuseAddress();
            case SO_BINDADDR: return socket.getLocalAddress();
            default: throw new SocketException("option " + opcion);
        }
    }

    // The app neither peeks nor uses multicast.
    @Override
    protected int peek(InetAddress direccion) throws IOException {
        throw new SocketException("peek");
    }

    @Override
    protected int peekData(DatagramPacket paquete) throws IOException {
        throw new SocketException("peek");
    }

    @Override
    @Deprecated
    protected void setTTL(byte ttl) throws IOException {
        throw new SocketException("multicast");
    }

    @Override
    @Deprecated
    protected byte getTTL() throws IOException {
        throw new SocketException("multicast");
    }

    @Override
    protected void setTimeToLive(int ttl) throws IOException {
        throw new SocketException("multicast");
    }

    @Override
    protected int getTimeToLive() throws IOException {
        throw new SocketException("multicast");
    }

    @Override
    protected void join(InetAddress grupo) throws IOException {
        throw new SocketException("multicast");
    }

    @Override
    protected void leave(InetAddress grupo) throws IOException {
        throw new SocketException("multicast");
    }

    @Override
    protected void joinGroup(SocketAddress grupo, NetworkInterface red) throws IOException {
        throw new SocketException("multicast");
    }

    @Override
    protected void leaveGroup(SocketAddress grupo, NetworkInterface red) throws IOException {
        throw new SocketException("multicast");
    }
}
