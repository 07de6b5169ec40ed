/*
 * Static helpers that send signed POST and GET requests to the API. Each call builds a fresh
 * AsyncHttpClient and prefixes the path with the API version path. It then builds a signing string
 * from that URI, the sorted form content (empty for GET), the method, a timestamp in seconds and
 * the session secret key. The MD5 of that string goes in the Authorization header, together with
 * the access token when a session token exists. The GET overloads that take params append them to
 * the url and funnel into the three-argument get; the defaults use a 10 second timeout.
 */
package com.android.ignite.utils.base;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.ignite.IgniteApplication;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.Md5Utils;
import com.android.ignite.utils.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MyAsyncHttpClient extends AsyncHttpClient {

    private static final String AUTHORIZATION = "Authorization";
    /**
     * post异步请求
     *
     * @param url 请求路径
     *
     * @param params 请求参数
     */
    public static void post(String url, HashMap<String, Object> params, BaseAHRHandler ahrHandler) {
        AsyncHttpClient client = getAsyncHttpClient();

        RequestParams requestParams = new RequestParams();

        // Every entry becomes a form field; the same map is later flattened for the signature.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            requestParams.put(entry.getKey(), entry.getValue());
        }

        StringBuffer authValue = new StringBuffer();

        String requestUri = ApiUrls.getApiVersionPath() + url;

        long timestamp = System.currentTimeMillis() / 1000L;
        // Drops the leading "?": for example {b=2, a=1} gives "?a=1&b=2", which becomes "a=1&b=2",
        // and an empty map gives "?", which becomes "".
        String urlParams = MyAsyncHttpClient.getUrlParamsByMap(params).substring(1);

        // Produces, for example,
        // "REQUEST_URI=/v/x&content=a=1&b=2&request_method=POST&timestamp=1700&secret_key="
        // followed by the key; the content values are not URL-encoded here.
        authValue.append("REQUEST_URI=" + requestUri + "&").append("content=" + urlParams + "&").append("request_method=POST" + "&").append("timestamp=" + timestamp + "&").append("secret_key=");

        // Without a token or with an empty secret, the string simply ends in "secret_key=".
        if (Session.getToken() != null && !TextUtils.isEmpty(Session.getToken().getSecret_key())) {
            authValue.append(Session.getToken().getSecret_key());
        } else {
            authValue.append("");
        }

        StringBuffer value = new StringBuffer();

        // The header is "signature=...;timestamp=..." without a token and
        // "token=...;signature=...;timestamp=..." with one; the server must see the same timestamp
        // that was signed.
        if (Session.getToken() == null) {
            value.append("signature=" + Md5Utils.md5(authValue.toString()) + ";").append("timestamp=" + timestamp);
        } else {
            value.append("token=" + Session.getToken().getAccess_token() + ";").append("signature=" + Md5Utils.md5(authValue.toString()) + ";").append("timestamp=" + timestamp);
        }
        // The client is new for each call, so headers never accumulate across requests.
        client.addHeader(AUTHORIZATION, value.toString());
        client.addHeader("User-Agent", getUserAgent());
        client.post(ApiUrls.getApiHost() + requestUri, requestParams, ahrHandler);
    }

    @NonNull
    private static AsyncHttpClient getAsyncHttpClient() {
        // 10 * 1000 milliseconds, i.e. 10 seconds.
        return getAsyncHttpClient(10 * 1000);
    }

    @NonNull
    private static AsyncHttpClient getAsyncHttpClient(int timeout) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(timeout);
        return asyncHttpClient;
    }

    public static void get(String url, BaseAHRHandler ahrHandler) {
        get(url, ahrHandler, 10 * 1000);
    }

    /**
     * GET signs an empty content part, so any query string counts only as part of REQUEST_URI.
     */
    public static void get(String url, BaseAHRHandler ahrHandler, int time) {
        AsyncHttpClient client = getAsyncHttpClient(time);

        String requestUri = ApiUrls.getApiVersionPath() + url;

        StringBuffer authValue = new StringBuffer();


        long timestamp = System.currentTimeMillis() / 1000L;
        authValue.append("REQUEST_URI=" + requestUri + "&").append("content=&").append("request_method=GET" + "&").append("timestamp=" + timestamp + "&").append("secret_key=");

        if (Session.getToken() != null && !TextUtils.isEmpty(Session.getToken().getSecret_key())) {
            authValue.append(Session.getToken().getSecret_key());
        } else {
            authValue.append("");
        }

        StringBuffer value = new StringBuffer();

        if (Session.getToken() == null) {
            value.append("signature=" + Md5Utils.md5(authValue.toString()) + ";").append("timestamp=" + timestamp);
        } else {
            value.append("token=" + Session.getToken().getAccess_token() + ";").append("signature=" + Md5Utils.md5(authValue.toString()) + ";").append("timestamp=" + timestamp);
        }
        client.addHeader(AUTHORIZATION, value.toString());

        client.addHeader("User-Agent", getUserAgent());
        // With encoding off, the URL is sent exactly as built, matching the REQUEST_URI text that
        // was signed.
        client.setURLEncodingEnabled(false);// 关闭转义字符
        client.get(ApiUrls.getApiHost() + requestUri, ahrHandler);
    }

    public static void get(String url, HashMap<String, Object> params, BaseAHRHandler ahrHandler) {
        get(url, params, ahrHandler, 10 * 1000);
    }

    public static void get(String url, HashMap<String, Object> params, BaseAHRHandler ahrHandler, int timeout) {
        if(params == null){
            get(url, ahrHandler, timeout);
        }else{
            // A null map skips the query string entirely; otherwise whatever buildQueryString
            // returns is appended to the path before signing.
            String requestUrl = url + AppUtils.buildQueryString(params);
            get(requestUrl, ahrHandler, timeout);
        }
    }

    /**
     * 获取用户代理信息
     */
    public static String getUserAgent() {
        StringBuffer sb = new StringBuffer();
        String versionName = IgniteApplication.getVersionName();
        // Yields "USER/<uid> android ran!/<version> (<device>)".
        sb.append("USER/").append(Session.getUid()).append(" android ran!/" + versionName).append(" (" + Config.getDevice() + ")");
        return sb.toString();
    }


    /**
     * 将map参数转换成url字符串参数
     */
    public static String getUrlParamsByMap(Map<String, Object> map) {
        // Null gives "", but an empty map gives "?" because there is no trailing "&" to strip.
        if (map == null) {
            return "";
        }
        // The TreeMap sorts keys by natural order, so the signature does not depend on HashMap
        // iteration order; keys are trimmed only after sorting.
        TreeMap<String, Object> params = new TreeMap<String, Object>(map);
        StringBuffer sb = new StringBuffer();
        sb.append("?");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object v = entry.getValue();
            // Null values become empty strings, giving "key=".
            sb.append(entry.getKey().trim() + "=" + (v == null ? "" : v.toString()));
            sb.append("&");
        }
        String s = sb.toString();
        // Removes only the final "&" left by the loop.
        if (s.endsWith("&")) {
            int lastIndexOf = s.lastIndexOf("&");
            s = s.substring(0, lastIndexOf);
        }
        return s;
    }
}
