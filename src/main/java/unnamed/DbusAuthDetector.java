package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Sends a D-Bus AUTH request to each connection and records whether one of them
 * answers with the rejection that lists the supported mechanisms.
 */
public class DbusAuthDetector {

    private boolean authenticated;

    public static final Companion companion = new Companion();
    public static final class Companion {
        private Companion() {
        }

        private final boolean isRejected(BufferedReader reader) throws IOException {
            String response = reader.readLine();
            reader.close();
            return response != null && response.contains("REJECTED EXTERNAL ANONYMOUS DBUS_COOKIE_SHA1");
        }
    }

    public final boolean isAuthenticated() {
        return this.authenticated;
    }

    public final void authenticate(ArrayList<ConnectionInfo> arrayList) throws IOException {
        int i = 0;
        Socket socket = new Socket();
        PrintWriter writer;
        while (arrayList.size() > i && !this.authenticated) {
            try {
                socket = openSocket(arrayList.get(i).getHost(), arrayList.get(i).getPort());
                writer = createWriter(socket);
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

    protected Socket openSocket(String str, int i) throws IOException {
        return new Socket(str, i);
    }

    protected PrintWriter createWriter(Socket socket) throws IOException {
        return new PrintWriter((Writer) new OutputStreamWriter(socket.getOutputStream()));
    }

    protected BufferedReader createReader(Socket socket) throws IOException {
        return new BufferedReader((Reader) new InputStreamReader(socket.getInputStream()));
    }
}
