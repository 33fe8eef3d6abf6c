package com.talmevio.library.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolClient {
    private final JSONObject mParams = new JSONObject();

    /**
     * Every request carries "key"; a later put("key", ...) replaces it.
     */
    public ProtocolClient(String key) {
        put("key", key);
    }

    /**
     * With org.json a null value removes the name instead of storing null. A value that makes put
     * throw is printed and then dropped.
     */
    public void put(String name, Object value) {
        try {
            mParams.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** POSTs the params as one JSON body and returns the answer's body; throws when the request fails. */
    public String synRequestContent(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The 10 s limits apply to connecting and to each read separately, so a whole request
            // can take longer.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is fully written and closed before the response is asked for.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(mParams.toString().getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            // Any code other than 200 throws, including other 2xx codes, and the error body is
            // never read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
            }
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including the throw above.
            conn.disconnect();
        }
    }
}
