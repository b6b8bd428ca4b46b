// Part of the stand-in SequeLink server (replaces a SequeLink server's session layer).
package com.brabelia.stubs.server;

import com.brabelia.sequelink.net.EndPoint;
import com.brabelia.sequelink.net.IIOP;
import com.brabelia.sequelink.net.IIOPDecoder;
import com.brabelia.sequelink.net.IIOPFormat;
import com.brabelia.sequelink.net.NetCrypto;
import com.brabelia.sequelink.net.NetInputStream;
import com.brabelia.sequelink.net.NetworkException;
import com.brabelia.sequelink.net.SPDU;
import com.brabelia.sequelink.net.SPDUDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * The accepting side of one session: reads IIOP requests and their SPDUs with the project's
 * decoders and writes the replies. A connection whose first SPDU is expedited data is a cancel
 * connection of another session.
 */
public class Connection {

    // Wire tokens of the SPDUs the server writes.
    private static final int TOKEN_ACCEPT = 0x0E;
    private static final int TOKEN_DATA = 0xF7;
    private static final int TOKEN_DISC = 0x0A;
    private static final int TOKEN_TYPEDATA = 0x21;

    private final StandInServer server;
    private final EndPoint endPoint;
    private final byte[] sessionKey;
    private NetCrypto crypto;
    private NetCrypto pendingCrypto;
    private int requestId;

    Connection(StandInServer server, EndPoint endPoint, byte[] sessionKey) {
        this.server = server;
        this.endPoint = endPoint;
        this.sessionKey = sessionKey;
    }

    /**
     * Encrypts the payloads of the following requests and replies of this session with a
     * NetCrypto of this type and key; the answer being prepared is still sent as it is.
     */
    public void setEncryption(int type, byte[] key) throws NetworkException {
        pendingCrypto = new NetCrypto(type, key);
    }

    byte[] getSessionKey() {
        return sessionKey;
    }

    void run() throws Exception {
        InputStream in = endPoint.getInputStream();
        OutputStream out = endPoint.getOutputStream();
        RequestHandler handler = server.getHandler();
        try {
            while (true) {
                IIOPFormat format = new IIOPDecoder(in).getIIOPFormat();
                byte[] body = new byte[format.getMsgLen()];
                new DataInputStream(in).readFully(body);
                NetInputStream nis = new NetInputStream(body);
                IIOP iiop = new IIOPDecoder(nis, format.getIIOP()).getIIOP();
                SPDU spdu = new SPDUDecoder(nis).getSpdu();
                requestId = iiop.getRequestId();
                switch (spdu.getSpduType()) {
                    case SPDU.kCONNECT:
                        byte[] userData = readConnect(new DataInputStream(nis));
                        server.register(this);
                        writeAccept(out, handler.connect(this, userData));
                        break;
                    case SPDU.kSINGLE_GDT:
                        if (crypto != null) {
                            nis.decrypt(crypto);
                        }
                        byte[] answer = handler.request(this, nis.readAllBytes());
                        if (crypto != null) {
                            byte[] plain = answer;
                            answer = new byte[crypto.getEncryptionOutputSize(plain.length)];
                            answer = Arrays.copyOf(answer, crypto.encrypt(plain, 0, plain.length, answer, 0));
                        }
                        writeReply(out, TOKEN_DATA, sessionKey, answer);
                        break;
                    case SPDU.kTYPEDATA:
                        writeReply(out, TOKEN_TYPEDATA, sessionKey, new byte[0]);
                        break;
                    case SPDU.kEXPDATA:
                        cancel(out, spdu, nis);
                        return;
                    case SPDU.kFINISH:
                        writeReply(out, TOKEN_DISC, sessionKey, new byte[0]);
                        return;
                    default:
                        throw new IOException("unexpected SPDU type " + spdu.getSpduType());
                }
                if (pendingCrypto != null) {
                    crypto = pendingCrypto;
                    pendingCrypto = null;
                }
            }
        } finally {
            if (server.unregister(this)) {
                handler.closed(this);
            }
        }
    }

    /** Skips the CONNECT parameters and returns its user data. */
    private byte[] readConnect(DataInputStream in) throws IOException {
        while (in.readUnsignedByte() != 0x09) {
            in.skipBytes(in.readUnsignedByte());
        }
        byte[] userData = new byte[in.readUnsignedShort()];
        in.readFully(userData);
        return userData;
    }

    /**
     * ACCEPT: the session key, version 1, the client's defaults of options 0x0E and functional
     * units 0x35, unlimited TDU sizes, both selectors (this end's address and port) and the user data.
     */
    private void writeAccept(OutputStream out, byte[] userData) throws IOException, NetworkException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream params = new DataOutputStream(bytes);
        params.write(new byte[] { 0x05, 0x01, 0x01, 0x02, 0x01, 0x0E, 0x03, 0x02, 0x00, 0x35, 0x04, 0x08 });
        params.writeInt(Integer.MAX_VALUE);
        params.writeInt(Integer.MAX_VALUE);
        byte[] selector = selector(endPoint.getLocalAddress(), endPoint.getLocalPort());
        for (int tag = 0x07; tag <= 0x08; tag++) {
            params.writeByte(tag);
            params.writeByte(selector.length);
            params.write(selector);
        }
        params.writeByte(0x09);
        params.writeShort(userData.length);
        writeReply(out, TOKEN_ACCEPT, sessionKey, concat(bytes.toByteArray(), userData));
    }

    private static byte[] selector(InetAddress address, int port) {
        byte[] selector = new byte[6];
        byte[] ip = address.getAddress();
        System.arraycopy(ip, ip.length - 4, selector, 0, 4);
        selector[4] = (byte) (port >> 8);
        selector[5] = (byte) port;
        return selector;
    }

    /** Answers a cancel with the same expedited data after telling the handler of the session. */
    private void cancel(OutputStream out, SPDU spdu, NetInputStream nis) throws IOException, NetworkException {
        byte[] data = nis.readAllBytes();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        in.readUnsignedByte();
        in.readUnsignedByte();
        int cancelled = in.readInt();
        Connection target = server.find(spdu.getSessionKey());
        if (target != null) {
            server.getHandler().cancel(target, cancelled);
        }
        writeReply(out, 0x05, spdu.getSessionKey(), data);
    }

    /**
     * Writes an IIOP reply (status 0) for the current request id carrying the SPDU header
     * (session key and token) and what follows it.
     */
    private void writeReply(OutputStream out, int token, byte[] key, byte[] rest) throws IOException {
        int dataLen = 2 + key.length + rest.length;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(29 + dataLen);
        DataOutputStream msg = new DataOutputStream(bytes);
        msg.write(IIOP.protoId);
        msg.write(new byte[] { IIOP.majorVersion, IIOP.minorVersion, 0, IIOP.kMSG_REPLY });
        msg.writeInt(17 + dataLen);
        msg.writeInt(0);
        msg.writeInt(requestId);
        msg.writeInt(IIOP.kREPLY_NO_EXCEPTION);
        msg.writeInt(dataLen);
        msg.writeByte(0);
        msg.writeByte(key.length);
        msg.write(key);
        msg.writeByte(token);
        msg.write(rest);
        out.write(bytes.toByteArray());
        out.flush();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    void close() {
        try {
            endPoint.close();
        } catch (NetworkException e) {
            // already closed
        }
    }
}
