package com.renvatia.fahad_shah;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for the tabs' JSON lists and for downloads.
 */
public class HttpHandler {

    /**
     * Returns the response body, or null when the call fails.
     */
    public String makeServiceCall(String reqUrl) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            download(reqUrl, body);
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e("HttpHandler", "GET " + reqUrl + " failed: " + e);
            return null;
        }
    }

    /**
     * Copies the body at reqUrl into out; throws when the call fails.
     */
    public void download(String reqUrl, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
        conn.setRequestMethod("GET");
        // getInputStream throws for error statuses such as 404, so a missing file fails the call
        // instead of returning an error page's bytes.
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Runs even when reading or writing fails.
            conn.disconnect();
        }
    }
}
