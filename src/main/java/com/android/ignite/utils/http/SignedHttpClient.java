/*
 * Static helpers that send signed API requests. Each request uses a new AsyncHttpClient with its
 * own timeout and headers. The path gets the API version prefix, and the signature string joins
 * REQUEST_URI, content, request_method, a timestamp in seconds and the user's secret key, which is
 * then MD5-hashed. The Authorization header carries the signature and timestamp, plus the access
 * token when logged in. GET sends parameters in the URL, so they are signed as part of
 * REQUEST_URI. POST sends them as form fields and signs a sorted query string of them as content.
 */
package com.android.ignite.utils.http;

import com.android.ignite.IgniteApplication;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.Md5Utils;
import com.android.ignite.utils.UserSession;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 网络通讯客户端
 */
public class SignedHttpClient extends AsyncHttpClient {

    /**
     * A new client per call means headers added for one request never carry over to the next.
     */
    private static AsyncHttpClient createClient(int timeout) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(timeout);
        return client;
    }

    public static String buildUserAgent() {
        StringBuffer sbuf = new StringBuffer();
        String version = IgniteApplication.getVersionName();
        // For a logged-out user on version 2.0 this gives "USER/0 android ran!/2.0 (<device>)",
        // because getUserId falls back to 0.
        sbuf.append("USER/").append(UserSession.getUserId())
                .append(" android ran!/" + version)
                .append(" (" + Config.getDevice() + ")");
        return sbuf.toString();
    }

    /**
     * 生成?id=10&bid=10格式参数
     *
     * @param params
     * @return
     */
    public static String buildQueryString(Map<String, ?> params) {
        if (params == null) {
            return "";
        }

        // TreeMap sorts keys, so {b=2, a=1} gives "?a=1&b=2". Keys are trimmed, null values become
        // empty and nothing is URL-encoded. An empty map gives just "?".
        Map<String, Object> sortParam = new TreeMap<String, Object>(params);
        StringBuffer param = new StringBuffer();
        param.append("?");
        for (Map.Entry<String, Object> entry : sortParam.entrySet()) {
            Object value1 = entry.getValue();
            param.append(entry.getKey().trim()).append("=")
                    .append(value1 == null ? "" : value1.toString());
            param.append("&");
        }
        String sParam = param.toString();
        // Removes the "&" left after the last pair; with an empty map there is none to remove.
        if (sParam.endsWith("&")) {
            sParam = sParam.substring(0, sParam.lastIndexOf("&"));
        }

        return sParam;
    }

    public static void requestGet(String url, JsonResponseHandler handler) {
        requestGetWithTimeout(url, handler, 10 * 1000);
    }

    public static void requestGetWithTimeout(String url,
                                             JsonResponseHandler handler, int timeout) {
        AsyncHttpClient client = createClient(timeout);
        // The prefixed path, including any query string, is exactly the REQUEST_URI that gets
        // signed.
        url = ApiUrls.getApiVersionPath() + url;
        StringBuffer authGet = new StringBuffer();
        // Seconds, not milliseconds, and the same value goes into both the signed string and the
        // header.
        long timestamp = System.currentTimeMillis() / 1000;
        // GET always signs empty content. The secret key is empty when there is no token or the
        // token has no key.
        authGet.append("REQUEST_URI=").append(url).append("&")
                .append("content=").append("").append("&")
                .append("request_method=").append("GET").append("&")
                .append("timestamp=").append(timestamp).append("&")
                .append("secret_key=")
                .append(UserSession.getToken() == null ? "" : (UserSession.getToken().getSecret_key() == null ? "" : UserSession.getToken().getSecret_key()));

        StringBuffer authorizationVal = new StringBuffer();
        // The token is read from UserSession on every use. Without one, the header carries only
        // the signature and timestamp.
        if (UserSession.getToken() == null) {
            authorizationVal.append("signature=")
                    .append(Md5Utils.md5(authGet.toString())).append(";")
                    .append("timestamp=").append(timestamp);
        } else {
            authorizationVal.append("token=")
                    .append(UserSession.getToken().getAccess_token()).append(";")
                    .append("signature=").append(Md5Utils.md5(authGet.toString()))
                    .append(";").append("timestamp=").append(timestamp);
        }
        client.addHeader("Authorization", authorizationVal.toString());
        client.addHeader("User-Agent", buildUserAgent());
        // With encoding off, the library sends url exactly as built, which is the same text that
        // was signed.
        client.setURLEncodingEnabled(false);
        client.get(ApiUrls.getApiHost() + url, handler);
    }

    private static AsyncHttpClient createDefaultClient() {
        return createClient(10 * 1000);
    }

    public static void requestPost(String apiPath, Map<String, ?> params, JsonResponseHandler handler) {
        AsyncHttpClient client = createDefaultClient();
        RequestParams rp = new RequestParams();
        // Every map entry also becomes a form field of the POST body.
        for (Map.Entry<String, ?> entity : params.entrySet()) {
            rp.put(entity.getKey(), entity.getValue());
        }
        StringBuffer authPost = new StringBuffer();
        apiPath = ApiUrls.getApiVersionPath() + apiPath;
        long timestamp = System.currentTimeMillis() / 1000;
        // substring(1) drops the leading "?". For {a=1, b=2} content is "a=1&b=2", and for an
        // empty map it is "".
        String content = buildQueryString(params).substring(1);
        authPost.append("REQUEST_URI=").append(apiPath).append("&")
                .append("content=").append(content).append("&")
                .append("request_method=").append("POST").append("&")
                .append("timestamp=").append(timestamp).append("&")
                .append("secret_key=")
                .append(UserSession.getToken() == null ? "" : (UserSession.getToken().getSecret_key() == null ? "" : UserSession.getToken().getSecret_key()));

        StringBuffer authorizationVal = new StringBuffer();
        if (UserSession.getToken() == null) {
            authorizationVal.append("signature=")
                    .append(Md5Utils.md5(authPost.toString())).append(";")
                    .append("timestamp=").append(timestamp);
        } else {
            authorizationVal.append("token=")
                    .append(UserSession.getToken().getAccess_token()).append(";")
                    .append("signature=")
                    .append(Md5Utils.md5(authPost.toString())).append(";")
                    .append("timestamp=").append(timestamp);
        }

        client.addHeader("Authorization", authorizationVal.toString());
        client.addHeader("User-Agent", buildUserAgent());
        client.post(ApiUrls.getApiHost() + apiPath, rp, handler);
    }

    /**
     * 带参数的get请求
     *
     * @param url
     * @param params
     * @param handler
     * @param timeout
     */
    public static void requestGetWithParams(String url,
                                            Map<String, ?> params, JsonResponseHandler handler, int timeout) {
        if (params == null) {
            requestGetWithTimeout(url, handler, timeout);
        } else {
            // Null params send the bare url. Otherwise the AppUtils query string is appended and
            // so becomes part of the signed URI.
            requestGetWithTimeout(url + AppUtils.buildQueryString(params), handler, timeout);
        }
    }

    public static void requestGetWithParamsDefault(String url, Map<String, ?> params, JsonResponseHandler handler) {
        // Uses the same 10-second timeout as requestGet and requestPost.
        requestGetWithParams(url, params, handler, 10 * 1000);
    }
}
