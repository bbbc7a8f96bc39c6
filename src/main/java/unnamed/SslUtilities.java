/*
 * Sets process-wide HTTPS defaults: a TLSv1.2 socket factory whose trust comes from
 * PinningTrustManager and whose client keys come from ClientCertificateLoader. When settings ask
 * for it, it also installs a hostname verifier that tries the platform verifier first, then the
 * certificate's common name and a stored trusted-host list. init must run first, because it stores
 * the context and settings the other methods read. It installs both on a background thread and
 * uses a stored flag to mark completion. Outcomes of the latest checks sit in public static
 * fields.
 */
package unnamed;

import android.content.Context;

import com.pelbefen.parser.X509CertificateParser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SslUtilities
    {
        /**
         * When false, verifyPublicKey counts every key as pinned and never throws.
         */
        public static boolean enforcePinning = true;
        /**
         * Makes PinningTrustManager skip every pinning step and rely only on the platform trust
         * manager.
         */
        public static boolean pinningDisabled = false;

        protected static AppSettings settings;

        /**
         * Outcome of the latest trusted-host lookup in verifyHostname, shared by all connections.
         */
        public static boolean hostMatched;

        /**
         * Outcome of the latest key comparison, also set when enforcement is off.
         */
        public static boolean keyPinned;

        public static boolean clientTrusted;

        /**
         * Hex of the latest leaf public key seen by verifyPublicKey; null when the certificate has
         * no key.
         */
        public static String serverPublicKey;

        public static CertificateInfo serverCertificate;

        public static boolean skipHostnameCheck = false;

        protected static Context appContext;

        /**
         * Captured only once, so a second applyHostnameVerifier call does not take the custom
         * verifier as its own fallback and make verifyHostname call itself.
         */
        private static HostnameVerifier defaultHostnameVerifier;

        /**
         * A null value or hostCheckDisabled makes verifyHostname skip the common-name comparison.
         */
        public static PinConfig pinConfig;

        /**
         * A null context is ignored and nothing is installed. The sslInitialized flag is cleared
         * before the thread starts and set only after both the verifier and the socket factory are
         * installed, so a true value means both steps finished.
         */
        public static void init(final Context context)
        {
            if (context == null)
                return;

            appContext = context;
            settings = new AppSettings(appContext);
            pinConfig = AppPrefs.getPinConfig(context);
            AppPrefs.setSslInitialized(context, false);

            new Thread()
            {
                public void run()
                {
                    applyHostnameVerifier(context);
                    installDefaultSocketFactory();
                    AppPrefs.setSslInitialized(context, true);
                }
            }.start();
        }

        public static void installDefaultSocketFactory()
        {
            // The new default applies to HttpsURLConnection instances created after this call.
            HttpsURLConnection.setDefaultSSLSocketFactory(createSocketFactory());
        }

        public static void applyHostnameVerifier(Context context)
        {
            // Keep the platform verifier so the custom one can fall back to it.
            if (SslUtilities.settings.isCustomHostnameVerificationEnabled())
            {
                if (defaultHostnameVerifier==null) defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                HttpsURLConnection.setDefaultHostnameVerifier(createHostnameVerifier(context));
            }
        }

        public static SSLSocketFactory createSocketFactory()
        {
            SSLSocketFactory socketFactory = null;

            // Each factory gets a new PinningTrustManager, but its state lives in this class's
            // static fields, so every factory shares it.
            TrustManager[] trustManagers = new TrustManager[]{new PinningTrustManager()};

            KeyManager[] keyManagers = createKeyManagers();

            try
            {
                // If TLSv1.2 is unavailable or init fails, the error is logged and the method
                // returns null.
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(keyManagers, trustManagers, new SecureRandom());
                socketFactory = sslContext.getSocketFactory();
            }
            catch (NoSuchAlgorithmException | KeyManagementException e)
            {
                AppLog.error("SSLUtilities",e.toString());
            }

            return socketFactory;
        }

        /**
         * Pins are enforced only for a matching name. The first three characters of a pin's
         * subject, such as "CN=", and any "*." are removed, so "CN=*.example.com" becomes
         * "example.com", which "CN=api.example.com" contains. With no name match the method
         * returns; with one, the leaf must equal one of the pins.
         */
        public static void verifyPinnedCertificate(final X509Certificate[] pins, final X509Certificate[] chain) throws CertificateException
        {

            boolean foundName = false;

            for (X509Certificate pin : pins) {

                String serverSubject = chain[0].getSubjectDN().toString();
                String pinSubject = pin.getSubjectDN().toString();

                if (serverSubject.contains(pinSubject.substring(3).replace("*.", ""))) {
                    foundName = true;
                    break;
                }
            }

            if (!foundName) return;

            if (chain.length > 0)
            {
                final X509Certificate leaf = chain[0];
                for (X509Certificate pin : pins)
                {
                    // Certificate equality compares encoded forms, so the leaf must be
                    // byte-for-byte one of the bundled certificates.
                    if (pin.equals(leaf))
                    {
                        return;
                    }
                }
                throw new CertificateException("Certificate does not match the pinned certificates");
            }
        }

        /**
         * Parses each listed raw resource as one X.509 certificate, in order. appContext must
         * already be set by init, and a resource that is not a certificate throws
         * CertificateException. try-with-resources closes each stream even when parsing fails.
         */
        public static X509Certificate[] loadPinnedCertificates() throws IOException, CertificateException
        {
            // Load the pinned certificates from the raw resources
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            int res[] = new int[] {
                    R.raw.ubwunit4cloudcom
            };

            X509Certificate[] certificates = new X509Certificate[res.length];
            for (int i=0; i<certificates.length; i++)
            {
                try (InputStream caInput = appContext.getResources().openRawResource(res[i]))
                {
                    certificates[i] = (X509Certificate) cf.generateCertificate(caInput);
                }
            }

            return certificates;
        }


        /**
         * Stores the key hex and the comparison result in shared fields before deciding, so they
         * describe the latest handshake even when it throws.
         */
        static void verifyPublicKey(final X509Certificate[] chain) throws CertificateException
        {
            serverPublicKey = publicKeyHex(chain);
            keyPinned = !enforcePinning || isPublicKeyPinned(appContext, serverPublicKey);
            if (enforcePinning && !keyPinned)
                throw new CertificateException("CheckServerTrusted: Incorrect public key");
        }

        private static HostnameVerifier createHostnameVerifier(Context context)
        {
            return (hostname, session) -> SslUtilities.verifyHostname(context,hostname, session);
        }

        /**
         * The skip flag wins outright, and a name the platform verifier accepts passes at once.
         * Otherwise, with a pin config present and not disabled, every piece of the common name
         * around "*" must occur in the hostname: "*.example.com" splits into "" and
         * ".example.com", so "api.example.com" passes. Last, the hostname must be in the
         * trusted-host list, and that result is also stored in hostMatched.
         */
        private static boolean verifyHostname(Context context, String hostname, SSLSession session)
        {
            if (skipHostnameCheck)
                return true;

            if (defaultHostnameVerifier!=null)
            {
                if (defaultHostnameVerifier.verify(hostname, session))
                    return true;
            }

            CertificateInfo certificate = peerCertificate(session);
            if (pinConfig!=null && !pinConfig.hostCheckDisabled && certificate!=null)
            {
                String divided[] = certificate.commonName.split("\\*");
                for (String item : divided)
                {
                    if (!hostname.contains(item))
                        return false;
                }
            }
            hostMatched = AppPrefs.getTrustedHosts(context).contains(hostname);
            return hostMatched;
        }

        // The certificate of the connection being verified, whatever other connections' handshakes saw meanwhile
        private static CertificateInfo peerCertificate(SSLSession session)
        {
            try
            {
                // Index 0 is the peer's own certificate; an unverified peer gives null, which
                // skips the common-name check.
                return X509CertificateParser.parseX509Certificate((X509Certificate) session.getPeerCertificates()[0]);
            }
            catch (SSLPeerUnverifiedException e)
            {
                return null;
            }
        }

        /**
         * Any loading error is logged and gives null key managers, which SSLContext.init treats as
         * a request for its default key managers.
         */
        private static KeyManager[] createKeyManagers()
        {
            String clientCertificatePassword = settings.getClientCertificatePassword();

            KeyManager[] keyManagers = null;

            try
            {
                keyManagers = ClientCertificateLoader.loadKeyManagers(appContext, clientCertificatePassword);
            }
            catch (Exception e)
            {
                    AppLog.error("SSLUtilities",e.toString());
            }
            return keyManagers;
        }

        /**
         * Hex of the encoded public key, read as unsigned so no minus sign appears.
         */
        private static String publicKeyHex(final X509Certificate[] chain)
        {
            PublicKey key = chain[0].getPublicKey();
            if (key != null)
                return new BigInteger(1, key.getEncoded()).toString(16);
            return null;
        }

        /**
         * Compares ignoring case, so a stored pin in uppercase hex still matches the lowercase
         * string from publicKeyHex.
         */
        private static boolean isPublicKeyPinned(Context context, final String publicKey)
        {
            String pinnedKey = AppPrefs.getPinnedPublicKey(context);

            return pinnedKey.equalsIgnoreCase(publicKey);
        }


    }
