/*
 * Calls FinancialsGetIDsParametersService against a local StubServer over HTTPS after SslUtilities
 * has set up the socket factory. At the server root the reply gives status OK, the same base URL
 * as idsUrl and a client id; under missing/ the service returns a response object with
 * error_timeout in both status and errorReason rather than letting an exception reach the test.
 */
package com.pelbefen.tasks.webservice;

import static org.junit.Assert.assertEquals;

import com.pelbefen.tasks.entity.FinancialsGetIdsResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;
import unnamed.SslUtilities;

@RunWith(RobolectricTestRunner.class)
public class FinancialsGetIDsParametersServiceTest {
    @Test
    public void parsesConfigurationAndGivesErrorObjectOnFailure() throws Exception {
        StubServer server = StubServer.start();
        SslUtilities.init(RuntimeEnvironment.getApplication());
        SslUtilities.installDefaultSocketFactory();
        try {
            String host = server.baseUrl();
            FinancialsGetIdsResponse ok = new FinancialsGetIDsParametersService().getFinancialsIDsParameters(host);
            assertEquals("OK", ok.status);
            assertEquals(host, ok.idsUrl);
            assertEquals("tasks-mobile", ok.clientId);
            FinancialsGetIdsResponse error = new FinancialsGetIDsParametersService().getFinancialsIDsParameters(host + "missing/");
            assertEquals("error_timeout", error.status);
            assertEquals("error_timeout", error.errorReason);
        } finally {
            server.stop();
        }
    }
}
