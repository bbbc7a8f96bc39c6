/*
 * Runnable that fetches the connection list from a new ConnectionSource and hands it to the given
 * detector, so the socket probing runs on whichever thread executes it. I/O failures are logged,
 * not thrown.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Launch the authentication detection.
 */
public final class DetectionTask implements Runnable{

    private final DbusAuthDetector detector;

    public DetectionTask(DbusAuthDetector detector) {
        this.detector = detector;
    }

    public void run() {
        ConnectionSource source = new ConnectionSource();
        try {
            ArrayList<ConnectionInfo> list = source.getConnections();
            detector.authenticate(list);
        } catch (IOException e) {
            AppLog.error(getClass().getName(), e.toString());
        }
    }
}
