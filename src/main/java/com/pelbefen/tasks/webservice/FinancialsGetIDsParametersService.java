/*
 * Fetches a configuration JSON from a host over HTTP GET and maps it with Gson into a
 * FinancialsGetIdsResponse. getFinancialsIDsParameters builds the endpoint with getUrl, and
 * executeConnection opens it through createUrlConnection and reads the body. A non-OK status and a
 * socket timeout are both replaced by the same small error object from createErrorParametersJSON
 * before mapping. The class keeps no state between calls.
 */
package com.pelbefen.tasks.webservice;

import com.pelbefen.tasks.entity.FinancialsGetIdsResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;
import com.google.gson.Gson;
import org.json.JSONException;

public class FinancialsGetIDsParametersService {
    private static final String sERROR_STATUS_KEY = "Status";
    private static final String sERROR_REASON_KEY = "ErrorReason";
    private static final String sERROR_TIMEOUT = "error_timeout";

    public FinancialsGetIdsResponse getFinancialsIDsParameters(String host) throws IOException, JSONException {
        // The result is null only when no connection object could be created.
        JSONObject jsonObject = executeConnection(getUrl(host));
        return jsonObject != null ? new Gson().fromJson(jsonObject.toString(),
                FinancialsGetIdsResponse.class) : null;
    }

    protected JSONObject executeConnection(String endpoint) throws IOException, JSONException {
        JSONObject jsonObject = null;
        try {
            HttpURLConnection urlConnection = createUrlConnection(endpoint);
            if (urlConnection != null) {
                // The request is actually sent here, so a timeout while connecting or waiting
                // surfaces from this call.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = urlConnection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line terminators, so the body is joined into one line, which
                    // JSON parsing tolerates.
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    jsonObject = new JSONObject(sb.toString());
                }
                else {
                    // Any non-200 status is reported with the same timeout status as a real
                    // timeout, so callers cannot tell the two apart.
                    jsonObject = createErrorParametersJSON();
                }
                urlConnection.disconnect();
            }
        }
        catch (SocketTimeoutException e) {
            jsonObject = createErrorParametersJSON();
        }
        return jsonObject;
    }

    private HttpURLConnection createUrlConnection(String endpoint) {
        HttpURLConnection urlConnection = null;
        try {
            // A malformed endpoint throws here, before any connection exists, so the method
            // returns null.
            URL url = new URL(endpoint);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "application/json,*/*;q=0.8");
        }
        catch (IOException e) {
            // a connection opened before the failure is still returned
        }
        return urlConnection;
    }

    private JSONObject createErrorParametersJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(sERROR_STATUS_KEY, sERROR_TIMEOUT);
            jsonObject.put(sERROR_REASON_KEY, sERROR_TIMEOUT);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private String getUrl(String host) {
        // The host must end with a slash, since nothing is inserted before "rest". A host ending
        // in "/services/common/mobile/workflowtasks-11.3-(wrapped)/" has that segment removed,
        // leaving its base followed by "/rest/.well-known/configuration".
        return String.format(Locale.getDefault(), "%srest/.well-known/configuration", host).replace("/services/common/mobile/workflowtasks-11.3-(wrapped)", "");
    }
}
