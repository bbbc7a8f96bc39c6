// Stand-in for the task server (SOAP calls, rest/.well-known/configuration) and the sign-in server
// (connect/authorize, connect/token). HTTPS on 127.0.0.1, a free port, with the pinned certificate
// (key: stub-keystore.p12); answers come from the request and data.json.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves HTTPS on a loopback port with a free port number, where one handler routes the
 * configuration path, the authorize and token endpoints and any other POST, taken as a SOAP call,
 * answering from data.json after each "{base}" in it becomes this server's URL. Authorization
 * codes, refresh tokens and access-token expiries live in concurrent maps that the sign-in steps
 * fill and the SOAP check reads; call start first and stop when done.
 */
public final class StubServer {
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/", JSON = "application/json";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new Gson();
    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();
    private final HttpsServer server;
    private final JsonObject data;
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>(); // token -> expiry, in ms

    public static StubServer start() throws Exception {
        try (InputStream keys = Files.newInputStream(dir().resolve("stub-keystore.p12"))) {
            return start(keys, "stubpass".toCharArray());
        }
    }

    public static StubServer start(InputStream keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(keyStore, password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine(); // TLS set up before a test adds a provider
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return new StubServer(server);
    }

    private StubServer(HttpsServer server) throws IOException {
        this.server = server;
        String json = new String(Files.readAllBytes(dir().resolve("data.json")), UTF8);
        data = JsonParser.parseString(json.replace("{base}", baseUrl())).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    private static Path dir() {
        return Paths.get(System.getProperty("stubs.dir", "stubs"));
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The answers' data (from data.json), for a test to change. */
    public JsonObject data() {
        return data;
    }

    /** Lets the access tokens issued so far expire; with refreshTokensToo, forgets the refresh tokens too. */
    public void expireTokens(boolean refreshTokensToo) {
        accessTokens.replaceAll((token, expiry) -> 0L);
        if (refreshTokensToo) {
            refreshTokens.clear();
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/rest/.well-known/configuration")) {
                send(ex, 200, JSON, data.get("configuration").toString());
            } else if (path.endsWith("/connect/authorize")) {
                authorize(ex, form(ex.getRequestURI().getRawQuery()));
            } else if (path.endsWith("/connect/token")) {
                token(ex, form(new String(ex.getRequestBody().readAllBytes(), UTF8)));
            } else if ("POST".equals(ex.getRequestMethod())) {
                soap(ex);
            } else {
                send(ex, 404, "text/plain", path);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString());
        }
    }

    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri"), state = q.get("state"), code = newToken();
        // Only redirect_uri and response_type are checked; a missing client_id is accepted and
        // scope and code_challenge_method are ignored, unlike an OAuth 2.0 server, which requires
        // client_id.
        if (redirect == null || !q.getOrDefault("response_type", "").contains("code")) {
            send(ex, 400, JSON, "{\"error\":\"invalid_request\"}");
            return;
        }
        codes.put(code, q);
        ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (state == null ? "" : "&state=" + URLEncoder.encode(state, UTF8)));
        send(ex, 302, "text/plain", "");
    }

    private void token(HttpExchange ex, Map<String, String> f) throws Exception {
        String grant = f.getOrDefault("grant_type", "");
        boolean valid = false;
        if (grant.equals("authorization_code")) {
            // The code's client_id and redirect_uri are never compared with those of the authorize
            // request, which OAuth 2.0 requires; the challenge is always treated as S256, and a
            // code issued without a challenge accepts any verifier.
            Map<String, String> auth = codes.remove(f.getOrDefault("code", ""));
            String challenge = auth == null ? null : auth.get("code_challenge"); // PKCE, S256
            valid = auth != null && (challenge == null || challenge.equals(B64.encodeToString(MessageDigest
                    .getInstance("SHA-256").digest(f.getOrDefault("code_verifier", "").getBytes(UTF8)))));
        } else if (grant.equals("refresh_token")) {
            valid = refreshTokens.remove(f.getOrDefault("refresh_token", ""));
        }
        if (!valid) {
            send(ex, 400, JSON, "{\"error\":\"invalid_grant\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        var claims = Map.of("iss", baseUrl(), "sub", data.get("subject").getAsString(),
                "aud", f.getOrDefault("client_id", ""), "iat", now, "exp", now + 3600);
        String access = newToken(), refresh = newToken();
        // The ID token is unsigned, with alg "none" and an empty signature part, unlike an OpenID
        // Connect provider, which signs it.
        String idToken = b64("{\"alg\":\"none\"}") + "." + b64(GSON.toJson(claims)) + ".";
        refreshTokens.add(refresh);
        accessTokens.put(access, (now + 3600) * 1000);
        send(ex, 200, JSON, GSON.toJson(Map.of("access_token", access, "refresh_token", refresh,
                "id_token", idToken, "token_type", "Bearer", "expires_in", 3600)));
    }

    private void soap(HttpExchange ex) throws IOException {
        String authorization = ex.getRequestHeaders().getFirst("Authorization"); // none: answered without a token check
        if (authorization != null && accessTokens.getOrDefault(authorization.replaceFirst("^Bearer ", ""), 0L)
                < System.currentTimeMillis()) {
            send(ex, 401, "text/plain", "invalid_token");
            return;
        }
        Element op;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Element body = (Element) dbf.newDocumentBuilder().parse(ex.getRequestBody())
                    .getElementsByTagNameNS(SOAP, "Body").item(0);
            op = (Element) body.getElementsByTagName("*").item(0);
        } catch (Exception e) {
            fault(ex, e.toString());
            return;
        }
        String name = String.valueOf(op.getLocalName()), ns = Objects.toString(op.getNamespaceURI(), "");
        StringBuilder result = new StringBuilder();
        switch (name) {
            case "About": fields(result, "about"); break;
            case "GetIDsParameters": fields(result, "idsParameters"); break;
            case "GetHybridFlowSettings": fields(result, "hybridFlowSettings"); break;
            case "GetTitlesById":
                JsonObject titles = data.getAsJsonObject("titles");
                NodeList ids = op.getElementsByTagNameNS("*", "Id");
                for (int i = 0; i < ids.getLength(); i++) {
                    String id = ids.item(i).getTextContent().trim();
                    if (!titles.has(id)) {
                        fault(ex, "Unknown title id: " + id);
                        return;
                    }
                    result.append("<Title><Id>").append(esc(id)).append("</Id><Text>")
                            .append(esc(titles.get(id).getAsString())).append("</Text></Title>");
                }
                break;
            default:
                fault(ex, "Unknown operation: " + name);
                return;
        }
        envelope(ex, 200, "<" + name + "Response xmlns=\"" + esc(ns) + "\"><" + name + "Result>" + result
                + "</" + name + "Result></" + name + "Response>");
    }

    private void fields(StringBuilder out, String section) {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject(section).entrySet()) {
            JsonElement v = e.getValue();
            for (JsonElement item : v.isJsonArray() ? v.getAsJsonArray() : List.of(v)) {
                out.append('<').append(e.getKey()).append('>').append(esc(item.getAsString()))
                        .append("</").append(e.getKey()).append('>');
            }
        }
    }

    private void fault(HttpExchange ex, String message) throws IOException {
        envelope(ex, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(message)
                + "</faultstring></soap:Fault>");
    }

    private static void envelope(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope "
                + "xmlns:soap=\"" + SOAP + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) map.put(URLDecoder.decode(kv[0], UTF8), URLDecoder.decode(kv[1], UTF8));
        }
        return map;
    }

    private static String newToken() {
        return b64(UUID.randomUUID() + "." + UUID.randomUUID());
    }

    private static String b64(String s) {
        return B64.encodeToString(s.getBytes(UTF8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
