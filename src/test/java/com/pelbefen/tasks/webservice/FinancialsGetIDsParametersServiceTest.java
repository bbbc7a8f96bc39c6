package com.pelbefen.tasks.webservice;

import static org.junit.Assert.assertEquals;

import com.pelbefen.tasks.entity.FinancialsGetIdsResponse;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinancialsGetIDsParametersServiceTest {
    @Test
    public void parsesConfigurationAndGivesErrorObjectOnFailure() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rest/.well-known/configuration", exchange -> {
            byte[] body = "{\"Status\":\"OK\",\"IdsUrl\":\"https://ids.test/\",\"Tenant\":\"t1\",\"ClientId\":\"c1\"}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders("GET".equals(exchange.getRequestMethod()) ? 200 : 405, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            FinancialsGetIdsResponse ok = new FinancialsGetIDsParametersService().getFinancialsIDsParameters(host);
            assertEquals("OK", ok.status);
            assertEquals("https://ids.test/", ok.idsUrl);
            assertEquals("c1", ok.clientId);
            FinancialsGetIdsResponse error = new FinancialsGetIDsParametersService().getFinancialsIDsParameters(host + "missing/");
            assertEquals("error_timeout", error.status);
            assertEquals("error_timeout", error.errorReason);
        } finally {
            server.stop(0);
        }
    }
}
