/*
 * Tests certificate pinning for WebserviceClient against a local StubServer: setUp turns pinning
 * enforcement on, initialises SslUtilities and builds a client for the services/tasks endpoint.
 * The tests run the about, IDS-parameters and hybrid-flow calls over that connection, map a SOAP
 * fault and an unreachable port to WebserviceErrors codes, and check PinningTrustManager: a server
 * with another key is refused whatever enforcePinning is, while a certificate with another name
 * passes only with enforcement off. enforcePinning is static, so tearDown sets it back to true for
 * the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.pelbefen.parser.CommonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerTrustTest
{
    private StubServer server;
    private Context context;
    private WebserviceClient client;

    @Before
    public void setUp() throws Exception
    {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        SslUtilities.enforcePinning = true;
        SslUtilities.init(context);
        SslUtilities.installDefaultSocketFactory();
        client = new WebserviceClient(server.baseUrl() + "services/tasks");
        client.setNamespace("urn:tasks");
    }

    @After
    public void tearDown()
    {
        server.stop();
        SslUtilities.enforcePinning = true;
    }

    // The setup's about call, the IDS parameters and hybrid-flow tasks, over the pinned connection to the
    // stand-in; the tasks leave pinning on.
    @Test
    public void aboutAndIdsParametersFromTheServer() throws Exception
    {
        // The about reply configures pinning: host checking stays on, and the trusted hosts saved
        // in AppPrefs include both loopback names and the server's name.
        PinConfig pinConfig = CommonParser.parseAboutResponse(context, (SoapResponse) client.about());
        assertFalse(pinConfig.hostCheckDisabled);
        assertTrue(AppPrefs.getTrustedHosts(context).containsAll(
                Arrays.asList("127.0.0.1", "localhost", "server.tasks.example")));

        // The task runs synchronously through getDataFromWebservice, and its result lands in
        // AppPrefs, which the next lines read back.
        Object response = new IdsParametersTask(context, client, null).getDataFromWebservice();

        assertTrue(response instanceof SoapResponse);
        IdsParameters parameters = AppPrefs.getIdsParameters(context);
        assertEquals(server.baseUrl(), parameters.url);
        assertEquals("stub-tenant", parameters.tenant);
        // Checked after each task, since either call could have relaxed the trust manager.
        assertRefused(otherNameChain());
        new HybridFlowSettingsTask(context, client, null, null).getDataFromWebservice();
        assertEquals("tasks-mobile", AppPrefs.getHybridFlowSettings(context).clientId);
        assertRefused(otherNameChain());
    }

    @Test
    public void titlesFaultsAndConnectionErrors()
    {
        List<Title> titles = CommonParser.parseGetTitlesByIdResponse(
                (SoapResponse) client.getTitlesById(Arrays.asList("173", "174")));
        assertEquals(2, titles.size());
        assertEquals("174", titles.get(1).id);
        assertEquals("Keep screen on", titles.get(1).text);

        // ID 999 makes the server answer with a SOAP fault; the client returns it as a
        // WebserviceException object rather than throwing, and the message carries the ID.
        Object fault = client.getTitlesById(Collections.singletonList("999"));
        assertFalse(CommonParser.isPossibleToParseResponse(fault));
        assertEquals(WebserviceErrors.SERVER_FAULT, ((WebserviceException) fault).getError());
        assertTrue(((WebserviceException) fault).getMessage().contains("999"));
        assertFalse(WebserviceErrors.isAuthenticationError(fault));

        // Nothing listens on loopback port 1, so the connection fails and is reported as
        // GENERAL_ERROR, not as a fault or an SSL error.
        Object unreachable = new WebserviceClient("https://127.0.0.1:1/").getHybridFlowSettings();
        assertEquals(WebserviceErrors.GENERAL_ERROR, ((WebserviceException) unreachable).getError());
    }

    // A server with the pinned name but another key is refused, also while pinning is relaxed.
    @Test
    public void serverWithAnotherCertificateIsRefused() throws Exception
    {
        StubServer other;
        // The other server takes its keys from a PKCS#12 resource; the stream is closed once start
        // has returned.
        try (InputStream keys = getClass().getResourceAsStream("/other-server.p12"))
        {
            other = StubServer.start(keys, "otherpass".toCharArray());
        }
        try
        {
            // Both values of enforcePinning are tried; a wrong key gives SSL_PROTOCOL_EXCEPTION
            // each time, thrown from about() rather than returned like the fault above.
            for (boolean enforce : new boolean[]{true, false})
            {
                SslUtilities.enforcePinning = enforce;
                try
                {
                    new WebserviceClient(other.baseUrl()).about();
                    fail("accepted a certificate that is not pinned");
                }
                catch (WebserviceException e)
                {
                    assertEquals(WebserviceErrors.SSL_PROTOCOL_EXCEPTION, e.getError());
                }
            }
        }
        finally
        {
            other.stop();
        }
    }

    // A certificate with another name passes only while pinning is relaxed (the setup's host-checked call).
    @Test
    public void otherNameIsRefusedByItsPublicKey() throws Exception
    {
        X509Certificate[] chain = otherNameChain();
        assertRefused(chain);
        SslUtilities.enforcePinning = false;
        // With enforcement off the same chain passes, and its subject's common name is kept in
        // SslUtilities.serverCertificate.
        new PinningTrustManager().checkServerTrusted(chain, "RSA");
        assertEquals("other.example.org", SslUtilities.serverCertificate.commonName);
    }

    private X509Certificate[] otherNameChain() throws Exception
    {
        try (InputStream in = getClass().getResourceAsStream("/other-name.pem"))
        {
            // Loads the single certificate in other-name.pem as a one-element chain.
            return new X509Certificate[]{(X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in)};
        }
    }

    private static void assertRefused(X509Certificate[] chain)
    {
        try
        {
            new PinningTrustManager().checkServerTrusted(chain, "RSA");
            fail("accepted a key that is not pinned");
        }
        catch (CertificateException expected)
        {
            // A refusal must also leave keyPinned false, so a failed check cannot mark the key as
            // pinned.
            assertFalse(SslUtilities.keyPinned);
        }
    }
}
