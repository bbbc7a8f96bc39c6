/*
 * Builds key managers from a password-protected PKCS12 file with a fixed name in the app's files
 * directory, so a TLS setup can present that client certificate.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

public class ClientCertificateLoader
{
    public static final String CERTIFICATE_FILE = "client_certificate.p12";

    /**
     * Key managers for the PKCS12 client certificate in the app's files directory, or null when none is
     * configured.
     */
    public static KeyManager[] loadKeyManagers(Context context, String password)
            throws GeneralSecurityException, IOException
    {
        File file = new File(context.getFilesDir(), CERTIFICATE_FILE);
        // A null password counts as no configured certificate even when the file is there.
        if (password == null || !file.exists())
        {
            return null;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file))
        {
            // A wrong password or a damaged file makes load throw, and that propagates to the
            // caller.
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password opens the store and each private key in it.
        factory.init(keyStore, password.toCharArray());
        return factory.getKeyManagers();
    }
}
