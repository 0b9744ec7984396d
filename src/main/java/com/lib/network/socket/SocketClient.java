package com.lib.network.socket;

import com.lib.global.LOGS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * TCP connection to the camera, with the binary and text reads and writes that the protocol uses,
 * and the walk over "key=value" lines of a text answer (str, key, cont).
 */
public class SocketClient {
    private static final String CLASS_NAME = "SocketClient.class";
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    private Socket socket;
    protected InputStream inputStream;
    protected OutputStream outputStream;

    /** Text still to walk; splitKey and custom_splitKey take the next entry from it into key and cont. */
    protected String str;
    protected String key;
    protected String cont;

    /**
     * Opens the connection to the address and port of dvrPC, closing any earlier one.
     *
     * @param timeout read timeout in ms, 0 for the default
     * @return 0, or -1 when the camera cannot be reached
     */
    public int connection(Protocol.DVRPC dvrPC, int timeout) {
        disconnection();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(dvrPC.getParam().getIpaddr(), Integer.parseInt(dvrPC.getParam().getPort())), CONNECT_TIMEOUT);
            s.setSoTimeout(timeout > 0 ? timeout : READ_TIMEOUT);
            s.setTcpNoDelay(true);
            socket = s;
            inputStream = s.getInputStream();
            outputStream = s.getOutputStream();
            return 0;
        } catch (IOException | RuntimeException e) {
            LOGS.e(CLASS_NAME, "connection " + e);
            return -1;
        }
    }

    public void disconnection() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LOGS.e(CLASS_NAME, "disconnection " + e);
            }
        }
        socket = null;
        inputStream = null;
        outputStream = null;
    }

    /**
     * Reads size bytes into buf; with wait false only what one read returns.
     *
     * @return the bytes read, or -1 on a closed connection, timeout or error
     */
    public int recvBinary(byte[] buf, int size, boolean wait) {
        InputStream in = inputStream;
        if (in == null)
            return -1;
        int read = 0;
        try {
            while (read < size) {
                int n = in.read(buf, read, size - read);
                if (n < 0)
                    return -1;
                read += n;
                if (!wait)
                    break;
            }
            return read;
        } catch (IOException e) {
            LOGS.e(CLASS_NAME, "recvBinary " + e);
            return -1;
        }
    }

    /** Like recvBinary, waiting at most timeout seconds for the whole answer. */
    public int recvBinaryEx(byte[] buf, int size, int timeout) {
        Socket s = socket;
        if (s == null)
            return -1;
        try {
            int before = s.getSoTimeout();
            s.setSoTimeout(timeout * 1000);
            int read = recvBinary(buf, size, true);
            s.setSoTimeout(before);
            return read;
        } catch (IOException e) {
            LOGS.e(CLASS_NAME, "recvBinaryEx " + e);
            return -1;
        }
    }

    /** Reads a text of size bytes, without its trailing NULs; null on error. */
    public String recvText(int size) {
        if (size < 0)
            return null;
        byte[] buf = new byte[size];
        if (recvBinary(buf, size, true) < 0)
            return null;
        int len = size;
        while (len > 0 && buf[len - 1] == 0)
            len--;
        return new String(buf, 0, len);
    }

    /** @return 0, or -1 when the connection is closed or fails */
    public int sendBinary(byte[] data) {
        OutputStream out = outputStream;
        if (out == null)
            return -1;
        try {
            out.write(data);
            out.flush();
            return 0;
        } catch (IOException e) {
            LOGS.e(CLASS_NAME, "sendBinary " + e);
            return -1;
        }
    }

    /** Sends the text's bytes as they are. */
    public int sendText(String text) {
        return sendBinary(text.getBytes());
    }

    public int getInputstreamDataSize() {
        try {
            return inputStream == null ? -1 : inputStream.available();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Takes the next "key=value" line of str into key and cont (cont is empty for a line
     * without '=') and leaves the rest in str.
     *
     * @return 0, or -1 when no line is left
     */
    public int splitKey() {
        return nextEntry("\n");
    }

    /** Like splitKey for list answers, whose entries end at a line break or ','. */
    public int custom_splitKey() {
        return nextEntry("\n,");
    }

    private int nextEntry(String separators) {
        while (str != null && str.length() > 0) {
            int end = 0;
            while (end < str.length() && separators.indexOf(str.charAt(end)) < 0)
                end++;
            String entry = str.substring(0, end).trim();
            str = end < str.length() ? str.substring(end + 1) : "";
            if (entry.length() == 0)
                continue;
            int eq = entry.indexOf('=');
            key = eq < 0 ? entry : entry.substring(0, eq);
            cont = eq < 0 ? "" : entry.substring(eq + 1);
            return 0;
        }
        return -1;
    }
}
