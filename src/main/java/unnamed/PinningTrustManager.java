/*
 * Decides server trust for the TLS connections SslUtilities builds. With pinning disabled it
 * defers entirely to the platform's default X509 trust manager. Otherwise it rejects null or empty
 * chains, stores the parsed leaf in SslUtilities.serverCertificate and checks the leaf against the
 * bundled pinned certificates. It then either defers to the platform for one named host or
 * compares the leaf's public key with the stored pin. Results go into static fields of
 * SslUtilities, so all handshakes share them.
 */
package unnamed;

import com.pelbefen.parser.X509CertificateParser;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PinningTrustManager implements X509TrustManager
    {
        @Override
        public void checkClientTrusted(
            final X509Certificate[] chain,
            final String authType)
        {
            // Only records in the shared flag that a client check took place; it throws for no
            // chain.
            SslUtilities.clientTrusted = true;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (SslUtilities.pinningDisabled)
            {
                platformTrustManager().checkServerTrusted(chain, authType);
                return;
            }

            // Check that the certificate is not null.
            if (chain == null)
            {
                throw new CertificateException("CheckServerTrusted: X509Certificate array is null");
            }

            // Check that the certificate is not empty.
            if (!(chain.length > 0))
            {
                throw new CertificateException("CheckServerTrusted: X509Certificate is empty");
            }

            // Stored before any check so the common-name test below reads this handshake's leaf;
            // it stays set even if a later check throws.
            SslUtilities.serverCertificate = X509CertificateParser.parseX509Certificate(chain[0]);

            // Verify that the certificate is the correct one.
            try {
                SslUtilities.verifyPinnedCertificate(SslUtilities.loadPinnedCertificates(), chain);
            } catch (IOException e) {
                // A failure reading the pinned certificate resources surfaces as an unchecked
                // exception, not a CertificateException.
                throw new RuntimeException(e);
            }

            // Crashlytics is not pinned, so check it against the platform's trusted CAs.
            if (SslUtilities.serverCertificate.commonName.equals("*.crashlytics.com"))
            {
                platformTrustManager().checkServerTrusted(chain, authType);
                return;
            }

            // Verify the public key in the certificate.
            SslUtilities.verifyPublicKey(chain);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            return new X509Certificate[0];
        }

        /**
         * Builds a new factory on each call, initialised with a null KeyStore so the system's
         * default trust store is used, and returns its first X509TrustManager. Failures surface as
         * CertificateException, the exception checkServerTrusted declares.
         */
        private static X509TrustManager platformTrustManager() throws CertificateException
        {
            try
            {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers())
                {
                    if (manager instanceof X509TrustManager)
                        return (X509TrustManager) manager;
                }
            }
            catch (GeneralSecurityException e)
            {
                throw new CertificateException(e);
            }
            throw new CertificateException("No platform X509TrustManager available");
        }
    }
