/*
 * Builds and runs one HTTP request over HttpURLConnection and reads the reply as JSON. Webb.get or
 * post creates it, and param, body and ensureSuccess set options in any order before asJsonObject
 * runs it. send opens the connection, puts the parameters in the query string or a form body,
 * copies Webb's default headers and writes any POST body. asJsonObject then reads the success or
 * error stream and wraps the status, status message and parsed object in a Response. The
 * connection is always disconnected before asJsonObject returns or throws.
 */
package com.android.ignite.goebl.david;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request started by {@link Webb}. GET parameters go into the query string; POST
 * parameters are sent form-encoded as the body, unless a body stream is given, in which case
 * the stream is the body and the parameters go into the query string.
 */
public class Request {

    private static final String CHARSET = "UTF-8";

    private final Webb webb;

    private final String method;

    private final String url;

    /**
     * Kept by reference; null means no parameters, and queryString then gives an empty string.
     */
    private Map<String, ?> params;

    /**
     * Used only for POST, where send reads it to its end and closes it.
     */
    private InputStream body;

    private boolean ensureSuccess;

    Request(Webb webb, String method, String url) {
        this.webb = webb;
        this.method = method;
        this.url = url;
    }

    public Request param(Map<String, ?> params) {
        this.params = params;
        return this;
    }

    public Request body(InputStream body) {
        this.body = body;
        return this;
    }

    /**
     * A response must be readable: with this set, a non-2xx response whose body is not of the
     * requested type fails with WebbException instead of giving a Response without a body.
     * A non-2xx response with a readable body is still returned, so the caller can act on its
     * status (403 = not logged in) and on the body's code.
     */
    public Request ensureSuccess() {
        this.ensureSuccess = true;
        return this;
    }

    /**
     * Runs the request and reads the body (of the error stream too for non-2xx statuses) as a
     * JSON object. A 2xx body that is not a JSON object fails with WebbException.
     */
    public Response<JSONObject> asJsonObject() {
        HttpURLConnection connection = null;
        try {
            connection = send();
            int status = connection.getResponseCode();
            // Statuses below 400 read the normal stream and 400 and above read getErrorStream,
            // which can be null and then gives empty text.
            InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream()
                    : connection.getErrorStream();
            String text = in == null ? "" : new String(readAll(in), CHARSET);
            JSONObject json = null;
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                // The body stays null only for a non-2xx status with ensureSuccess off; for
                // example, a 403 with an HTML page returns Response(403, message, null).
                if (status / 100 == 2 || ensureSuccess) {
                    throw new WebbException("HTTP " + status + ", body is not a JSON object: " + text, e);
                }
            }
            return new Response<JSONObject>(status, connection.getResponseMessage(), json);
        } catch (IOException e) {
            // Connection, timeout and read failures surface unchecked, so callers need no throws
            // clause.
            throw new WebbException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection send() throws IOException {
        // A POST without a body stream sends the parameters as the form body; every other case
        // puts them in the URL.
        boolean formBody = "POST".equals(method) && body == null;
        String query = queryString(params);
        String target = url;
        if (!formBody && query.length() > 0) {
            target = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setRequestMethod(method);
        // the timeouts the callers set as the JVM's defaults (10 s)
        connection.setConnectTimeout(Integer.getInteger("sun.net.client.defaultConnectTimeout", 10000));
        connection.setReadTimeout(Integer.getInteger("sun.net.client.defaultReadTimeout", 10000));
        connection.setUseCaches(false);
        connection.setRequestProperty("Accept", "application/json");
        // Defaults are applied after Accept, so a default Accept header replaces it. A default
        // Content-Type survives for stream bodies through the null check below but is overwritten
        // for form bodies.
        for (Map.Entry<String, Object> header : webb.defaultHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
        }
        if ("POST".equals(method)) {
            connection.setDoOutput(true);
            byte[] content;
            if (formBody) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                content = query.getBytes(CHARSET);
            } else {
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                }
                content = readAll(body);
            }
            // The whole body is buffered first so its exact length is known and sent as
            // Content-Length.
            connection.setFixedLengthStreamingMode(content.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(content);
            } finally {
                out.close();
            }
        }
        return connection;
    }

    /**
     * k1=v1&k2=v2 in the map's order, names and values URL-encoded (UTF-8), a null value as "".
     */
    static String queryString(Map<String, ?> params) throws UnsupportedEncodingException {
        // {a=1, b=null, c="x y"} gives a=1&b=&c=x+y, since URLEncoder turns a space into +.
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                Object value = entry.getValue();
                query.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), CHARSET));
            }
        }
        return query.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // The stream is closed in finally even when reading fails, so a body stream is used up and
        // closed after one send.
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }
}
