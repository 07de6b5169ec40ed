/*
 * Sends signed GET and POST requests to the API and routes the replies to a BaseAHRHandler. Each
 * call builds a fresh AsyncHttpClient with its own timeout and computes an MD5 signature over the
 * request URI, the sorted form content, the method, a timestamp in seconds and the session's
 * secret key. The signature and timestamp, plus the access token when a session token exists, go
 * into the Authorization header, and a User-Agent with user id, app version and device is added.
 * The GET overloads taking a map append ConfigUtil's query string to the path, so it is signed as
 * part of the URI.
 */
package com.android.ignite.base;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.util.StringUtil;
import com.android.ignite.util.Config;
import com.android.ignite.util.ConfigUtil;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

public class MyAsyncHttpClient extends AsyncHttpClient {

    private final static String AUTHORIZATION = "Authorization";


    /**
     * entity must not be null: its entries are copied into the form params and also serialized for
     * the signature.
     */
    public static void post(String urlPath, HashMap<String, Object> entity, BaseAHRHandler handler) {
        AsyncHttpClient client = getAsyncHttpClient();
        RequestParams params = new RequestParams();
        Set<Map.Entry<String, Object>> entrySet = entity.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            String mapKey = entry.getKey();
            Object mapValue = entry.getValue();
            params.put(mapKey, mapValue);
        }
        StringBuffer signatureBuffer = new StringBuffer();
        String api = URLConfig.getApiVersion() + urlPath;

        // Seconds, not milliseconds; the one value feeds both the signature and the header, so
        // they always match.
        long timestamp = System.currentTimeMillis() / 1000;
        String content = getUrlParamsByMap(entity);
        // Drops the leading '?' from getUrlParamsByMap: {b=2, a=1} gives content a=1&b=2, and an
        // empty map gives an empty content.
        content = content.substring(1);
        signatureBuffer.append("REQUEST_URI=").append(api).append("&").append("content=")
                .append(content).append("&").append("request_method=").append("POST").append("&")
                .append("timestamp=").append(timestamp)
                .append("&").append("secret_key=");
        // With no token or an empty key the string ends in an empty secret_key, so requests before
        // login are still signed.
        if (Session.getToken() == null || TextUtils.isEmpty(Session.getToken().getSecret_key())) {
            signatureBuffer.append("");
        } else {
            signatureBuffer.append(Session.getToken().getSecret_key());
        }
        StringBuffer authorizationHeaders = new StringBuffer();
        // Header takes the form token=...;signature=...;timestamp=..., with the token part left
        // out when no session token exists.
        if (Session.getToken() == null) {
            authorizationHeaders.append("signature=").append(StringUtil.md5(signatureBuffer.toString())).append(";")
                    .append("timestamp=").append(timestamp);

        } else {
            authorizationHeaders.append("token=").append(Session.getToken().getAccess_token()).append(";")
                    .append("signature=").append(StringUtil.md5(signatureBuffer.toString())).append(";")
                    .append("timestamp=").append(timestamp);
        }

        client.addHeader(AUTHORIZATION, authorizationHeaders.toString());
        client.addHeader("User-Agent", getUserAgent());
        ((DefaultHttpClient) client.getHttpClient())
                .setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
                        0, false));
        // The retry handler set just before allows zero retries, so a failed POST is not resent
        // and goes straight to the handler's failure path.
        client.post(URLConfig.getBaseDomain() + api, params, handler);
    }

    @NonNull
    private static AsyncHttpClient getAsyncHttpClient() {
        return getAsyncHttpClient(10000);
    }

    @NonNull
    private static AsyncHttpClient getAsyncHttpClient(int timeOut) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(timeOut);
        return client;
    }

    public static void get(String urlPath, BaseAHRHandler handler) {
        get(urlPath, handler, 10000);
    }

    /**
     * Signs like post, but content is always empty; any query is already in urlPath and therefore
     * in REQUEST_URI.
     */
    public static void get(String urlPath, BaseAHRHandler handler, int timeOut) {
        AsyncHttpClient client = getAsyncHttpClient(timeOut);
        String api = URLConfig.getApiVersion() + urlPath;
        StringBuffer signatureBuffer = new StringBuffer();
        long timestamp = System.currentTimeMillis() / 1000;

        signatureBuffer.append("REQUEST_URI=").append(api).append("&").append("content=")
                .append("").append("&").append("request_method=").append("GET").append("&")
                .append("timestamp=").append(timestamp).append("&").append("secret_key=");
        if (Session.getToken() == null || TextUtils.isEmpty(Session.getToken().getSecret_key())) {
            signatureBuffer.append("");
        } else {
            signatureBuffer.append(Session.getToken().getSecret_key());
        }

        StringBuffer authorizationHeaders = new StringBuffer();
        if (Session.getToken() == null) {
            authorizationHeaders.append("signature=").append(StringUtil.md5(signatureBuffer.toString())).append(";")
                    .append("timestamp=").append(timestamp);
        } else {
            authorizationHeaders.append("token=").append(Session.getToken().getAccess_token()).append(";")
                    .append("signature=").append(StringUtil.md5(signatureBuffer.toString())).append(";")
                    .append("timestamp=").append(timestamp);
        }

        client.addHeader(AUTHORIZATION, authorizationHeaders.toString());
        client.addHeader("User-Agent", getUserAgent());
        client.get(URLConfig.getBaseDomain() + api, handler);
    }


    public static void get(String urlPath, HashMap<String, Object> params, BaseAHRHandler handler) {
        get(urlPath, params, handler, 10000);
    }


    public static void get(String urlPath, HashMap<String, Object> params, BaseAHRHandler handler, int timeOut) {
        // A null map falls back to the plain GET with the path unchanged.
        if (params == null) {
            get(urlPath, handler, timeOut);
        }else {
            String paramStr = ConfigUtil.getUrlParamsByMap(params);
            get(urlPath+paramStr, handler, timeOut);
        }
    }

    public static String getUserAgent() {
        StringBuffer sb = new StringBuffer();
        String version = IgniteApplication.getVersionName();
        sb.append("USER/").append(Session.getUid()).append(" android ran!/" + version)
                .append(" (" + Config.getDevice() + ")");
        return sb.toString();
    }


    /**
     * The TreeMap fixes the key order, so the signature does not depend on HashMap iteration; keys
     * are trimmed, null values become empty and the trailing & is cut, giving "" for a null map
     * and "?" for an empty one.
     */
    public static String getUrlParamsByMap(Map<String, Object> map) {
        if (map == null) {
            return "";
        }
        TreeMap<String, Object> sortedMap = new TreeMap<>(map);

        StringBuffer sb = new StringBuffer();
        sb.append("?");
        for (Map.Entry<String, Object> entry : sortedMap.entrySet()) {
            Object mapValue = entry.getValue();
            String mapKey = entry.getKey().trim();
            sb.append(mapKey + "=" + (mapValue == null ? "" : mapValue.toString()));
            sb.append("&");
        }
        String s = sb.toString();
        if (s.endsWith("&")) {
            int index = s.lastIndexOf("&");
            s = s.substring(0, index);
        }
        return s;
    }
}
