/*
 * Wraps HttpURLConnection for form-encoded POSTs and plain GETs; both read the reply through
 * readReply, and any exception is logged and turned into an empty string instead of being thrown.
 */
package com.jaldalix.user.myapplication;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's requests to the web API and returns the reply body, or an empty reply when the
 * request fails, which callers' JSON parsing then treats as a failed request.
 */
public class HttpHandler {

    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        try {
            StringBuilder form = new StringBuilder();
            // Keys and values are UTF-8 URL-encoded and joined with &, in the map's iteration
            // order; a null value becomes the text null through String.valueOf.
            for (Map.Entry<String, String> entry : postDataParams.entrySet()) {
                if (form.length() > 0) form.append("&");
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream so the body can be written.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(form.toString().getBytes("UTF-8"));
            os.close();
            return readReply(conn);
        } catch (Exception e) {
            Log.e("HttpHandler", "POST " + requestURL + " failed: " + e);
            return "";
        }
    }

    public String sendGetRequest(String requestURL) {
        try {
            return readReply((HttpURLConnection) new URL(requestURL).openConnection());
        } catch (Exception e) {
            Log.e("HttpHandler", "GET " + requestURL + " failed: " + e);
            return "";
        }
    }

    private String readReply(HttpURLConnection conn) throws Exception {
        // Codes 400 and up are read from the error stream, so a server's error body, such as a 404
        // page, still reaches the caller.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Each line is re-terminated with a newline, so the result ends in one even if the
            // reply did not.
            sb.append(line).append('\n');
        }
        reader.close();
        return sb.toString();
    }
}
