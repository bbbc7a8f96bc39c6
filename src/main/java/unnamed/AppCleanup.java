package unnamed;

/**
 * Drops what the process set up for its server sessions when the app ends.
 */
public class AppCleanup
{
    public static void cleanup()
    {
        SessionObservable.getInstance().deleteObservers();
        SslUtilities.pinConfig = null;
        SslUtilities.serverCertificate = null;
    }
}
