/*
 * Each operation wraps its payload in a SOAP envelope for the current namespace, posts it on a
 * fresh connection with an optional bearer token, and flattens the reply into a SoapResponse of
 * leaf elements. Failures become a WebserviceException carrying a WebserviceErrors code. about and
 * getIDsParameters throw it, while getTitlesById and getHybridFlowSettings return it, so their
 * callers must check the type of the returned object. Each later call reads the current namespace
 * and token.
 */
package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * SOAP 1.1 client of the task server. HTTPS goes through HttpsURLConnection, so the socket factory and
 * hostname verifier that SslUtilities installs apply.
 */
public class WebserviceClient
{
    private static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * Applied to the connect and to each read separately, so one call can take more than 30 s in
     * total.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private final String serviceUrl;
    /**
     * When null, the operation element gets an empty default namespace and the SOAPAction is the
     * bare operation name.
     */
    private String namespace;
    private String accessToken;

    public WebserviceClient(String serviceUrl)
    {
        this.serviceUrl = serviceUrl;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public void setNamespace(String namespace)
    {
        this.namespace = namespace;
    }

    /** The signed-in account's access token, sent with each call; none before the sign-in. */
    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public Object about() throws WebserviceException
    {
        return call("About", "");
    }

    public Object getTitlesById(List<String> ids)
    {
        // For ids 171 and 173 the payload is <Ids><Id>171</Id><Id>173</Id></Ids>.
        StringBuilder content = new StringBuilder("<Ids>");
        for (String id : ids)
        {
            // Ids are escaped here because call inserts the content unescaped.
            content.append("<Id>").append(escape(id)).append("</Id>");
        }
        try
        {
            return call("GetTitlesById", content.append("</Ids>").toString());
        }
        catch (WebserviceException e)
        {
            // Returned instead of thrown, so the caller receives either a SoapResponse or the
            // exception.
            return e;
        }
    }

    public Object getIDsParameters() throws WebserviceException
    {
        return call("GetIDsParameters", "");
    }

    public Object getHybridFlowSettings()
    {
        try
        {
            return call("GetHybridFlowSettings", "");
        }
        catch (WebserviceException e)
        {
            return e;
        }
    }

    private SoapResponse call(String operation, String content) throws WebserviceException
    {
        String ns = namespace == null ? "" : namespace;
        // The content goes in as it is and only the namespace is escaped, so the content must
        // already be well-formed XML.
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENVELOPE
                + "\"><soap:Body><" + operation + " xmlns=\"" + escape(ns) + "\">" + content + "</" + operation
                + "></soap:Body></soap:Envelope>";
        // The slash is not doubled: both "urn:a" and "urn:a/" give "urn:a/About".
        String action = ns.isEmpty() || ns.endsWith("/") ? ns + operation : ns + "/" + operation;
        HttpURLConnection connection = null;
        try
        {
            // Any scheme other than http or https makes this cast throw ClassCastException.
            connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // SOAP 1.1 expects the action in quotes in this header.
            connection.setRequestProperty("SOAPAction", "\"" + action + "\"");
            connection.setRequestProperty("Connection", "close"); // each call is verified anew
            // An empty token is treated the same as no token.
            if (accessToken != null && !accessToken.isEmpty())
            {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            // Closing the stream finishes the request body before the status is read.
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(envelope.getBytes(StandardCharsets.UTF_8));
            }
            // Sends the request and blocks until the status line arrives.
            int status = connection.getResponseCode();
            // 401 and 403 end the call before any body is read.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN)
            {
                throw new WebserviceException(WebserviceErrors.AUTHENTICATION_ERROR, "HTTP " + status);
            }
            // From 400 up, the body is on the error stream, which can be null when the server sent
            // none.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null)
            {
                throw new WebserviceException(WebserviceErrors.GENERAL_ERROR, "HTTP " + status);
            }
            SoapResponse response;
            try (InputStream body = in)
            {
                // The stream is closed even when parsing throws.
                response = parse(body);
            }
            // A fault takes precedence over the status: 500 with a faultstring gives SERVER_FAULT,
            // while 500 without one gives GENERAL_ERROR.
            String fault = response.get("faultstring");
            if (fault != null)
            {
                throw new WebserviceException(WebserviceErrors.SERVER_FAULT, fault);
            }
            // Only statuses below 300 without a fault return normally.
            if (status >= 300)
            {
                throw new WebserviceException(WebserviceErrors.GENERAL_ERROR, "HTTP " + status);
            }
            return response;
        }
        catch (SSLException e)
        {
            // This catch must come before the IOException catch below, because SSLException is one
            // of its subclasses.
            throw new WebserviceException(WebserviceErrors.SSL_PROTOCOL_EXCEPTION, e.getMessage());
        }
        catch (IOException | XmlPullParserException e)
        {
            // The JVM's HttpsURLConnection refuses a host name with a plain IOException, Android with an SSLException
            boolean hostRefused = String.valueOf(e.getMessage()).startsWith("HTTPS hostname wrong");
            // Both platforms then report a refused host name as SSL_PROTOCOL_EXCEPTION;
            // String.valueOf turns a null message into "null" rather than throwing.
            throw new WebserviceException(hostRefused ? WebserviceErrors.SSL_PROTOCOL_EXCEPTION
                    : WebserviceErrors.GENERAL_ERROR, e.getMessage());
        }
        finally
        {
            if (connection != null)
            {
                // Runs on every path, including the exception paths.
                connection.disconnect();
            }
        }
    }

    /**
     * Only elements without child elements are recorded. For <a><b>x</b><c/></a> the result is b
     * to "x" and c to "", and nothing is recorded for a.
     */
    private static SoapResponse parse(InputStream in) throws XmlPullParserException, IOException
    {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces processed, getName gives the local name, so soap:faultstring is stored
        // as faultstring.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(in, null);
        SoapResponse response = new SoapResponse();
        StringBuilder text = new StringBuilder();
        boolean leaf = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
        {
            if (event == XmlPullParser.START_TAG)
            {
                text.setLength(0);
                leaf = true;
            }
            else if (event == XmlPullParser.TEXT)
            {
                // Text can arrive in several events, so the pieces are joined.
                text.append(parser.getText());
            }
            else if (event == XmlPullParser.END_TAG)
            {
                if (leaf)
                {
                    response.add(parser.getName(), text.toString());
                }
                // Cleared at every end tag, so an enclosing element whose child has just closed is
                // not recorded.
                leaf = false;
            }
        }
        return response;
    }

    private static String escape(String value)
    {
        // & is replaced first so that the entities added afterwards are not escaped again; "a<b"
        // becomes "a&lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
