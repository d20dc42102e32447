/*
 * Makes blocking HTTP GET and form POST calls through HttpURLConnection, each on its own
 * connection that is disconnected in a finally block, and returns the response body as UTF-8 text.
 */
package com.lannelix.facemj.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP requests for the worker threads; any failure, including an error status, is thrown
 * to the caller.
 */
public class HttpSend {

    /**
     * In milliseconds, used both for connecting and for each single read, so a slow but steady
     * response is not cut off by it.
     */
    private static final int TIMEOUT = 5000;

    public static String get(String url) throws Exception {
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("GET");
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Posts params (e.g. "a=1&b=2", already encoded) as a form body; null sends an empty body.
     */
    public static String post(String url, String params) throws Exception {
        HttpURLConnection conn = open(url);
        try {
            // Encoded first so the exact byte count is known for setFixedLengthStreamingMode,
            // which sends a Content-Length header instead of buffering or chunking the body.
            byte[] body = params == null ? new byte[0] : params.getBytes("UTF-8");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private static String readBody(HttpURLConnection conn) throws Exception {
        // For an HTTP status of 400 or more getInputStream throws, which is how error statuses
        // reach the caller.
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads the whole body into memory in 4 KB chunks until the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
