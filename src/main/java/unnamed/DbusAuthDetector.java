/*
 * Probes a list of host and port pairs in order. Each one gets a D-Bus AUTH line preceded by a NUL
 * byte, and probing stops at the first whose first reply line lists the EXTERNAL, ANONYMOUS and
 * DBUS_COOKIE_SHA1 mechanisms as rejected. The outcome is kept in a flag that isAuthenticated
 * reads. Socket, writer and reader creation sit in overridable methods so a subclass can supply
 * its own streams.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Sends a D-Bus AUTH request to each connection and records whether one of them
 * answers with the rejection that lists the supported mechanisms.
 */
public class DbusAuthDetector {

    /**
     * Never goes back from true to false: the loop assigns it only while it is false and stops as
     * soon as it becomes true.
     */
    private boolean authenticated;

    public static final Companion companion = new Companion();
    public static final class Companion {
        private Companion() {
        }

        /**
         * Reads just the first reply line and then closes the reader, which closes the socket's
         * input stream; a null line at end of stream counts as no match.
         */
        private final boolean isRejected(BufferedReader reader) throws IOException {
            String response = reader.readLine();
            reader.close();
            return response != null && response.contains("REJECTED EXTERNAL ANONYMOUS DBUS_COOKIE_SHA1");
        }
    }

    public final boolean isAuthenticated() {
        return this.authenticated;
    }

    public final void authenticate(ArrayList<ConnectionInfo> connections) throws IOException {
        int i = 0;
        Socket socket = new Socket();
        PrintWriter writer;
        while (connections.size() > i && !this.authenticated) {
            try {
                socket = openSocket(connections.get(i).getHost(), connections.get(i).getPort());
                writer = createWriter(socket);
                // A D-Bus client sends a single NUL byte before its first command, and commands
                // end in CRLF.
                writer.print("\0AUTH\r\n");
                writer.flush();
                this.authenticated = companion.isRejected(createReader(socket));
                writer.close();
            } catch (IOException ex) {
                AppLog.error(getClass().getName(), ex.toString());
            } finally {
                socket.close();
            }
            i++;
        }
    }

    protected Socket openSocket(String host, int port) throws IOException {
        return new Socket(host, port);
    }

    protected PrintWriter createWriter(Socket socket) throws IOException {
        return new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
    }

    protected BufferedReader createReader(Socket socket) throws IOException {
        return new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }
}
