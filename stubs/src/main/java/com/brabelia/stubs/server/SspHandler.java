// Part of the stand-in SequeLink server (replaces a SequeLink server's protocol engine).
package com.brabelia.stubs.server;

import com.brabelia.sequelink.net.NetCrypto;
import com.brabelia.sequelink.ssp.Ssp;
import com.brabelia.sequelink.ssp.SspInputStream;
import com.brabelia.sequelink.ssp.SspOutputStream;
import com.brabelia.sequelink.ssp.SspStreamFactory;
import com.brabelia.slutil.UtilTransliterator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SSP half of the stand-in server: answers the connect exchange, then decodes each request
 * chain with the project's SspInputStream and answers every codec in order with SspOutputStream,
 * from an H2 in-memory database. Each SSP call is answered by the {@link CallHandler} registered
 * for its id ({@link #handle}); a call that fails goes back as the diagnostic block, with the
 * SQLState and vendor code of its SQLException.
 * <p>
 * Settings, also as system properties for the command line: {@code standin.sspVersion} (7, 8 or 9,
 * default 9), {@code standin.encryption} (a NetCrypto type, default 0 = none),
 * {@code standin.anonymousUser} and {@code standin.anonymousPassword} (the H2 account of Anonymous
 * logons; without it they are refused).
 */
public class SspHandler implements RequestHandler {

    /** Answers one SSP call; an SQLException fails the call with a diagnostic. */
    public interface CallHandler {
        void answer(SspCall call) throws Exception;
    }

    private static final AtomicInteger databases = new AtomicInteger();

    private final Map<Integer, CallHandler> handlers = new HashMap<>();
    final Map<Connection, SspSession> sessions = new ConcurrentHashMap<>();
    private final java.sql.Connection admin;
    final XaHandler xa;
    final String url;
    int sspVersion = Integer.getInteger("standin.sspVersion", 9);
    int serverVersion = 0x05050000;
    /** Character set of the session's strings, sent at connect and with the SSP 9 logon. */
    String encoding = "UTF-8";
    private int cryptoType = Integer.getInteger("standin.encryption", 0);
    String anonymousUser = System.getProperty("standin.anonymousUser");
    String anonymousPassword = System.getProperty("standin.anonymousPassword", "");

    /**
     * Serves a new H2 in-memory database; its admin account is "sa" with an empty password. The
     * handler keeps an admin connection open, so the database lives as long as it.
     */
    public SspHandler() throws SQLException {
        url = "jdbc:h2:mem:standin" + databases.incrementAndGet();
        admin = DriverManager.getConnection(url, "sa", "");
        new SessionCalls(this).register();
        new ConnectionCalls(this).register();
        new StatementCalls(this).register();
        xa = new XaHandler(this);
        new ParameterCalls(this).register();
        new MetaDataCalls(this).register();
        new LobCalls(this).register();
    }

    /** Registers the handler of an SSP call id, replacing any earlier one. */
    public void handle(int sspCall, CallHandler handler) {
        handlers.put(sspCall, handler);
    }

    public String getUrl() {
        return url;
    }

    /** The highest SSP version this server speaks (7, 8 or 9). */
    public void setSspVersion(int sspVersion) {
        this.sspVersion = sspVersion;
    }

    /** The NetCrypto type of the sessions opened from now on; 0 for none. */
    public void setEncryption(int cryptoType) {
        this.cryptoType = cryptoType;
    }

    /** The H2 account Anonymous logons use; null refuses them. */
    public void setAnonymousUser(String user, String password) {
        anonymousUser = user;
        anonymousPassword = password;
    }

    /**
     * Reads the client's attributes (the SSP versions it speaks) and answers with the version to
     * use, the server version, the encoding and, when set, the crypto type and a fresh key.
     */
    public byte[] connect(Connection connection, byte[] userData) throws Exception {
        SspInputStream in = SspStreamFactory.GetInputStream();
        in.setInputStream(new ByteArrayInputStream(userData));
        int clientVersion = 7;
        int count = in.readSSPFullInt32();
        for (int i = 0; i < count; i++) {
            int id = in.readSSPFullInt32();
            int length = in.readSSPFullInt32();
            if (id == Ssp.ATTR_SSPVERSION) {
                clientVersion = in.readSSPFullInt32();
            } else {
                in.skipBytes(length);
            }
        }
        ByteOutput bytes = new ByteOutput();
        SspOutputStream out = SspStreamFactory.GetOutputStream();
        out.setOutputStream(bytes);
        out.writeSSPFullInt32(cryptoType == 0 ? 3 : 5);
        writeIntAttribute(out, Ssp.ATTR_SSPVERSION, Math.min(sspVersion, clientVersion));
        writeIntAttribute(out, Ssp.ATTR_VERSION, serverVersion);
        out.writeSSPFullInt32(Ssp.ATTR_ENCODING);
        out.writeSSPFullInt32(encoding.length() + 4);
        out.writeSSPASCIIString(encoding);
        if (cryptoType != 0) {
            byte[] key = new byte[cryptoType == NetCrypto.BYTESWAP ? 2 : cryptoType == NetCrypto.DES ? 8 : 24];
            new SecureRandom().nextBytes(key);
            writeIntAttribute(out, Ssp.ATTR_CRYPTOTYPE, cryptoType);
            out.writeSSPFullInt32(Ssp.ATTR_CRYPTOKEY);
            out.writeSSPFullInt32(key.length + 4);
            out.writeSSPBinaryType(key);
            connection.setEncryption(cryptoType, key);
        }
        sessions.put(connection, new SspSession(Math.min(sspVersion, clientVersion),
            UtilTransliterator.GetNewTransliterator(encoding)));
        return bytes.toByteArray();
    }

    private static void writeIntAttribute(SspOutputStream out, int id, int value) throws IOException {
        out.writeSSPFullInt32(id);
        out.writeSSPFullInt32(4);
        out.writeSSPFullInt32(value);
    }

    /**
     * Answers the codecs of one request in order. The first that fails ends the reply: its entry
     * carries only the part that goes back on error, followed by its diagnostic.
     */
    public byte[] request(Connection connection, byte[] payload) throws Exception {
        SspSession session = sessions.get(connection);
        SspInputStream in = SspStreamFactory.GetInputStream();
        in.setInputStream(new ByteArrayInputStream(payload));
        in.readSSPFullInt32();
        if (in.readSSPFullInt32() != 2) {
            throw new IOException("not an SSP request");
        }
        int count = in.readSSPFullInt32();
        int entries = 0;
        session.lastOpened = 0;
        ByteOutput bytes = new ByteOutput();
        SspOutputStream out = SspStreamFactory.GetOutputStream();
        out.setOutputStream(bytes);
        out.writeSSPFullInt32(session.sspVersion);
        out.writeSSPFullInt32(0);
        out.writeSSPFullInt32(count);
        out.writeSSPFullInt32(0);
        for (int i = 1; i <= count; i++) {
            int sspCall = in.readSSPUInt32();
            byte[] body = new byte[in.readSSPFullInt32()];
            in.readFully(body);
            if (in.readSSPEnum() != -52) {
                throw new IOException("codec delimiter missing");
            }
            SspCall call = new SspCall(sspCall, session, body);
            SQLException failure = null;
            try {
                CallHandler handler = handlers.get(sspCall);
                if (handler == null) {
                    throw new SQLException("SSP call " + sspCall + " is not supported", "HYC00");
                }
                handler.answer(call);
            } catch (SQLException e) {
                failure = e;
            } catch (Exception e) {
                failure = new SQLException(e.toString(), "HY000");
            }
            for (SQLWarning warning : call.warnings) {
                out.setTransliterator(session.transliterator);
                writeDiagnostic(out, warning, sspCall, 2);
                entries++;
            }
            entries++;
            byte[] minus = call.minusBytes.toByteArray();
            byte[] plus = failure == null ? call.plusBytes.toByteArray() : new byte[0];
            out.writeSSPUInt32(sspCall);
            out.writeSSPFullInt32(minus.length + plus.length);
            out.write(minus);
            out.write(plus);
            out.writeSSPEnum(-52);
            if (failure != null) {
                out.setTransliterator(session.transliterator);
                writeDiagnostic(out, failure, sspCall, 1);
                out.writeSSPFullInt32(4, 2);
                out.writeSSPFullInt32(8, entries);
                out.writeSSPFullInt32(12, entries);
                return bytes.toByteArray();
            }
        }
        out.writeSSPFullInt32(8, entries);
        return bytes.toByteArray();
    }

    /**
     * The diagnostic block (call 11): one server error (type 1) or warning (type 2) for each
     * exception of the chain.
     */
    private static void writeDiagnostic(SspOutputStream out, SQLException failure, int sspCall, int type) throws Exception {
        out.writeSSPUInt32(11);
        int lengthAt = out.getPosition();
        out.writeSSPFullInt32(0);
        int count = 0;
        for (SQLException e = failure; e != null; e = e.getNextException()) {
            count++;
        }
        out.writeSSPInt32(count);
        for (SQLException e = failure; e != null; e = e.getNextException()) {
            String state = e.getSQLState() == null ? "HY000" : e.getSQLState();
            out.writeSSPString("[" + state + "]" + (e.getMessage() == null ? "" : e.getMessage()));
            out.writeSSPInt32(e.getErrorCode());
            out.writeSSPEnum(type);
            out.writeSSPEnum(3);
            out.writeSSPUInt32(sspCall);
            out.writeSSPInt32(0);
            out.writeSSPInt32(0);
        }
        out.writeSSPFullInt32(lengthAt, out.getPosition() - lengthAt - 4);
        out.writeSSPEnum(-52);
    }

    /**
     * Cancels what the session's statements run; a session runs one request at a time.
     */
    public void cancel(Connection connection, int requestId) {
        SspSession session = sessions.get(connection);
        if (session == null) {
            return;
        }
        for (Object context : session.contexts.values().toArray()) {
            if (context instanceof ServerStatement) {
                try {
                    ((ServerStatement) context).cancel();
                } catch (SQLException e) {
                    // nothing runs there
                }
            }
        }
    }

    public void closed(Connection connection) {
        SspSession session = sessions.remove(connection);
        if (session != null) {
            session.close();
        }
    }
}
