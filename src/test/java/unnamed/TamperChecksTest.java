/*
 * Tests three tamper checks under Robolectric. The signing test plants one signature in the
 * package manager's record for the app and expects TamperGuard with SignatureTamperChecker to
 * report tampering without logging under TamperDetector. detect opens a loopback server that
 * answers like a D-Bus daemon, checks that ConnectionSource lists its port and lets DetectionTask
 * run DbusAuthDetector over the ports. The last test signs a message with a fresh RSA key and
 * gives SignatureVerifier the public key as RSAKeyValue XML.
 */
package unnamed;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.SigningInfo;
import android.content.res.XmlResourceParser;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSigningInfo;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class TamperChecksTest
{
    @Test
    public void tamperGuardRejectsUnknownSigningCertificate()
    {
        Application app = RuntimeEnvironment.getApplication();
        // SigningInfo has no public setter for signatures, so the shadow's setter installs a
        // single signature that the checker is expected to reject.
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(signingInfo)).setSignatures(
                new android.content.pm.Signature[] {new android.content.pm.Signature("30820102")});
        // The record is edited in place, so package lookups for this app see the new signingInfo.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signingInfo;
        assertTrue(new TamperGuard(app, new SignatureTamperChecker()).isTampered());
        // the signer's hash was compared: no exception on the way
        assertTrue(ShadowLog.getLogsForTag("TamperDetector").isEmpty());
    }

    private static boolean detect(String reply) throws Exception
    {
        // Port 0 asks the system for a free port; binding to the loopback address keeps the socket
        // local.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
        {
            boolean listed = false;
            for (ConnectionInfo info : new ConnectionSource().getConnections())
            {
                // The |= keeps listed true once any connection has the server's port.
                listed |= info.getPort() == server.getLocalPort();
            }
            assertTrue(listed);
            Thread thread = new Thread(() ->
            {
                try (Socket s = server.accept())
                {
                    // Only a client whose first byte is 0 gets an answer; up to 16 further bytes
                    // of its request are read before the reply line, which ends in CRLF.
                    if (s.getInputStream().read() == 0) // as a daemon: a client's first byte is nul
                    {
                        s.getInputStream().read(new byte[16]);
                        s.getOutputStream().write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
                    }
                }
                catch (IOException ignored)
                {
                }
            });
            // Daemon thread, so a probe that never connects cannot keep the JVM alive while accept
            // blocks.
            thread.setDaemon(true);
            thread.start();
            // other local ports may never answer: bound each probe
            DbusAuthDetector detector = new DbusAuthDetector()
            {
                @Override
                protected Socket openSocket(String host, int port) throws IOException
                {
                    Socket socket = super.openSocket(host, port);
                    socket.setSoTimeout(1000);
                    return socket;
                }
            };
            new DetectionTask(detector).run();
            return detector.isAuthenticated();
        }
    }

    @Test
    public void detectionFindsPortAnsweringRejected() throws Exception
    {
        // A REJECTED reply listing mechanisms counts as a daemon answer; an ERROR reply does not.
        assertTrue(detect("REJECTED EXTERNAL ANONYMOUS DBUS_COOKIE_SHA1"));
        assertFalse(detect("ERROR unknown command"));
    }

    private static XmlResourceParser keyXml(RSAPublicKey key) throws Exception
    {
        XmlPullParser parser = Xml.newPullParser();
        // Exponent and modulus are written as Base64 of BigInteger.toByteArray, the big-endian
        // two's-complement bytes, which may carry a leading zero byte.
        parser.setInput(new StringReader("<RSAKeyValue><Exponent>"
                + Base64.encodeToString(key.getPublicExponent().toByteArray(), Base64.NO_WRAP) + "</Exponent><Modulus>"
                + Base64.encodeToString(key.getModulus().toByteArray(), Base64.NO_WRAP) + "</Modulus></RSAKeyValue>"));
        // XmlResourceParser is an interface, so a dynamic proxy forwards each call to the plain
        // pull parser and turns close, which XmlPullParser lacks, into a no-op.
        return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                new Class<?>[] {XmlResourceParser.class},
                (proxy, method, args) -> method.getName().equals("close") ? null : method.invoke(parser, args));
    }

    @Test
    public void verifySignatureAcceptsOnlySignedMessage() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA512withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("licence:tasks".getBytes(StandardCharsets.UTF_8));
        // Base64.DEFAULT wraps lines, unlike the NO_WRAP used for the key, so verification is
        // checked with wrapped input.
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        RSAPublicKey key = (RSAPublicKey) pair.getPublic();
        assertTrue(SignatureVerifier.verifySignature("licence:tasks", signature, keyXml(key)));
        // Same signature over another message must give false rather than an exception.
        assertFalse(SignatureVerifier.verifySignature("licence:other", signature, keyXml(key)));
    }
}
