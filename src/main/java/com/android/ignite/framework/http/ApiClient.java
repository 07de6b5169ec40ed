/*
 * Sends signed HTTP POST and GET requests to the server API through Webb and turns the JSON
 * replies into ApiResponse objects or exceptions. Each call sorts its parameters and MD5-signs the
 * request path, content, method, a Unix-seconds timestamp and the session's secret key. It sends
 * the result as an Authorization header alongside a User-Agent header. Transport failures and
 * non-2xx statuses other than 403 are rethrown as IOException. A 403 status, or a body code of
 * 403, opens the login screen and throws AuthorizationException; a body code of -1 throws
 * APPException with the server's msg.
 */
package com.android.ignite.framework.http;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.base.AuthorizationException;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.goebl.david.Webb;
import com.android.ignite.goebl.david.WebbException;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.Md5Utils;
import com.android.ignite.utils.UserSession;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * API客户端接口：用于访问服务器端API接口
 */
public class ApiClient {
    
    static {
        // Sets system-wide connect and read timeout properties of 10000 ms for the built-in HTTP
        // client; keep-alive is switched off only below API level 8.
        System.setProperty("sun.net.client.defaultConnectTimeout", String.valueOf(10000));
        System.setProperty("sun.net.client.defaultReadTimeout", String.valueOf(10000));
        
        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }
    
    /** Fails on a status other than 2xx, except 403, which toException turns into a login. */
    private static void ensureSuccessOrForbidden(Response<JSONObject> response) {
        if (response.getStatusCode() != 403 && response.getStatusCode() / 100 != 2) {
            throw new WebbException(String.valueOf(response.getStatusCode()));
        }
    }
    
    /**
     * A 403 status takes precedence over the body; otherwise the JSON body decides, and null means
     * the call succeeded.
     */
    private static APPException toException(Response<JSONObject> response) {
        APPException exception = null;
        if (response.getStatusCode() == 403) {
            redirectToLogin();
            exception = new AuthorizationException(response.toString());
        } else {
            exception = toException(response.getBody());
        }
        return exception;
    }
    
    private static APPException toException(JSONObject jsonResult) {
        
        APPException exception = null;
        // optInt yields 0 when code is absent or not numeric, so such bodies count as success;
        // only -1 and 403 produce an exception.
        int code = jsonResult.optInt("code");
        if (code == -1) {
            exception = new APPException(jsonResult.optString("msg"));
        }
        if (code == 403) {
            redirectToLogin();
            exception = new AuthorizationException(jsonResult.toString());
        }
        return exception;
    }
    
    /**
     * Sends a signed POST with an empty body and no parameters.
     */
    public static ApiResponse post(String url) throws APPException {
        return postWithBody(url, "");
    }
    
    public static ApiResponse postWithParams(String url, Map<String, Object> params)
            throws APPException {
        return signedPost(url, params, "");
    }
    
    public static ApiResponse postWithBody(String url, String body) throws APPException {
        return signedPost(url, null, body);
    }
    
    /**
     * Adds User-Agent to the caller's own headerMap before installing it as Webb's default
     * headers. Parameters and body are both handed to Webb; signedPost passes a null stream when
     * there is no body.
     */
    public static ApiResponse executeRequest(String url, Map<String, Object> paramMap, InputStream input,
            HashMap<String, String> headerMap) throws APPException {
        ApiResponse response = null;
        try {
            Webb request = Webb.create();
            headerMap.put("User-Agent", userAgent());
            request.setDefaultHeader(headerMap);
            
            response = new ApiResponse(request.post(url).param(paramMap).body(input).asJsonObject());
            ensureSuccessOrForbidden(response);
        } catch (Exception e) {
            e.printStackTrace();
            // IOException and WebbException, including the one ensureSuccessOrForbidden raises for
            // a bad status, are rewrapped as an IOException with an empty message and the original
            // as its cause. Anything else propagates unchanged.
            if (e instanceof IOException) {
                throw sneakyThrow(new IOException("", e)); //$NON-NLS-1$
            } else if (e instanceof WebbException) {
                throw sneakyThrow(new IOException("", e)); //$NON-NLS-1$
            } else {
                throw e;
            }
        }
        
        // Transport succeeded; a 403 or an error code in the body can still fail the call here.
        APPException exception = toException(response);
        if (exception != null) {
            throw exception;
        }
        
        return response;
    }
    
    /**
     * Copying into a TreeMap sorts the keys in ascending order, so buildBody yields the same
     * content string for the signature whatever map the caller passed.
     */
    public static ApiResponse signedPost(String url, Map<String, Object> paramMap, String body)
            throws APPException {
        HashMap<String, String> headerMap = new HashMap<String, String>();
        if (paramMap != null) {
            paramMap = new TreeMap<String, Object>(paramMap);
        }
        
        try {
            StringBuffer orderPara = new StringBuffer();
            String request_uri = url.replace(ApiUrls.getApiHost(), "");
            // Unix time in seconds, used both in the signed string and in the header.
            long timestamp = (long) (System.currentTimeMillis() / 1000L);
            // A non-empty body is signed as is; otherwise the sorted parameters, e.g. {b=2, a=1},
            // are signed as a=1&b=2.
            String content = TextUtils.isEmpty(body) ? buildBody(paramMap) : body;
            String secret_key = "";
            String token = "";
            
            // Without a session token, the secret key and token both stay empty and the request is
            // still signed.
            Token passport = UserSession.getToken();
            if (passport != null) {
                secret_key = passport.getSecret_key();
                token = passport.getAccess_token();
            }
            // For a url of API host + /v1/x, the signed text is
            // REQUEST_URI=/v1/x&content=a=1&b=2&request_method=POST&timestamp=T&secret_key=K,
            // hashed with Md5Utils.md5.
            orderPara.append("REQUEST_URI=").append(request_uri).append("&").append("content=").append(content)
                    .append("&").append("request_method=POST").append("&").append("timestamp=").append(timestamp)
                    .append("&").append("secret_key=").append(secret_key);
            String signature = Md5Utils.md5(orderPara.toString());
            StringBuffer authorization = new StringBuffer();
            authorization.append("token=").append(token).append(";").append("signature=").append(signature).append(";")
                    .append("timestamp=").append(timestamp);
            headerMap.put("Authorization", authorization.toString());
        } catch (Exception e) {
        }
        // If signing threw, the request goes out without an Authorization header. The body is sent
        // only when non-empty, as bytes in the platform default charset.
        ByteArrayInputStream byteArrayInputStream = null;
        if (body != null && body.length() != 0) {
            byteArrayInputStream = new ByteArrayInputStream(body.getBytes());
        }
        return executeRequest(url, paramMap, byteArrayInputStream, headerMap);
    }
    
    public static ApiResponse signedGet(String url, Map<String, Object> paramMap,
            HashMap<String, String> headerMap) throws APPException {
        ApiResponse response = null;
        if (paramMap != null) {
            paramMap = new TreeMap<String, Object>(paramMap);
        }
        if (headerMap == null) {
            headerMap = new HashMap<String, String>();
        }
        
        // Builds the sorted query string key=value&... with URL-encoded values, for signing only.
        StringBuffer parama = new StringBuffer();
        if (paramMap != null) {
            // 升序排列
            Set<Entry<String, Object>> paramSet = paramMap.entrySet();
            for (Entry<String, Object> param : paramSet) {
                parama.append(param.getKey()).append("=")
                        .append(AppUtils.urlEncode(param.getValue().toString())).append("&");
            }
        }
        String params = parama.toString();
        // The regex strips the trailing &, so {size=10, page=2} becomes page=2&size=10 and then
        // ?page=2&size=10 below.
        params = params.replaceAll("&$", ""); //$NON-NLS-1$  //$NON-NLS-2$
        try {
            if (!TextUtils.isEmpty(params)) {
                params = "?" + params;
            }
            String requestUri = url.replace(ApiUrls.getApiHost(), "");
            // The signed path includes the query string, while the parameters themselves are
            // passed to Webb separately.
            StringBuffer authorization = buildSignature(params, requestUri);
            headerMap.put("Authorization", authorization.toString());
        } catch (Exception e) {
        }
        
        try {
            Webb request = Webb.create();
            headerMap.put("User-Agent", userAgent());
            
            request.setDefaultHeader(headerMap);
            
            response = new ApiResponse(request.get(url).param(paramMap).asJsonObject());
            ensureSuccessOrForbidden(response);
        } catch (Exception e) {
            // Error handling mirrors executeRequest.
            e.printStackTrace();
            if (e instanceof IOException) {
                throw sneakyThrow(new IOException("", e)); //$NON-NLS-1$
            } else if (e instanceof WebbException) {
                throw sneakyThrow(new IOException("", e)); //$NON-NLS-1$
            } else {
                throw e;
            }
        }
        APPException exception = toException(response);
        if (exception != null) {
            throw exception;
        }
        return response;
    }
    
    /**
     * Produces a string such as USER/<user id> android demoapp/<version name> (<device>).
     */
    public static String userAgent() {
        StringBuffer stringBuffer = new StringBuffer();
        
        String versionPrefix = IgniteApplication.getVersionName();
        stringBuffer.append("USER/").append(UserSession.getUserId()) //$NON-NLS-1$
                .append(" android demoapp/" + versionPrefix) //$NON-NLS-1$
                .append(" (" + Config.getDevice() + ")");//$NON-NLS-1$  //$NON-NLS-2$
        
        return stringBuffer.toString();
    }
    
    /**
     * Joins entries as key=value with & in the map's iteration order, without URL-encoding. A null
     * value becomes empty, so a sorted {a=null, b=2} gives a=&b=2, and a null map gives an empty
     * string.
     */
    public static String buildBody(final Map<String, Object> params) {
        if (params == null) {
            return "";
        }
        
        final StringBuilder query = new StringBuilder();
        String connector = "";
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue()); //$NON-NLS-1$
            query.append(connector).append(entry.getKey()).append('=').append(value);
            connector = "&"; //$NON-NLS-1$
        }
        return query.toString();
    }
    
    public static ApiResponse getSignedNoParams(String url) throws APPException {
        return getSigned(url, null);
    }
    
    public static ApiResponse getSigned(String url, Map<String, Object> params)
            throws APPException {
        // A null header map makes signedGet create its own.
        return signedGet(url, params, null);
    }
    
    // 构建签名
    public static StringBuffer buildSignature(String params, String request_uri) {
        // Same scheme as signedPost, but with empty content, method GET and the query string
        // appended to the path. For example, /v1/list with ?page=2 signs
        // REQUEST_URI=/v1/list?page=2&content=&request_method=GET&timestamp=T&secret_key=K.
        long timestamp = (long) (System.currentTimeMillis() / 1000L);
        String secret_key = "";
        String token = "";
        
        Token passport = UserSession.getToken();
        if (passport != null) {
            secret_key = passport.getSecret_key();
            token = passport.getAccess_token();
        }
        
        StringBuffer orderPara = new StringBuffer();
        orderPara.append("REQUEST_URI=").append(request_uri + params).append("&").append("content=&")
                .append("request_method=").append("GET").append("&").append("timestamp=").append(timestamp).append("&")
                .append("secret_key=").append(secret_key);
        String signature = Md5Utils.md5(orderPara.toString());
        StringBuffer authorization = new StringBuffer();
        authorization.append("token=").append(token).append(";").append("signature=").append(signature).append(";")
                .append("timestamp=").append(timestamp);
        return authorization;
    }
    
    /**
     * Throws the IOException of a failed transfer as it is, without a checked declaration: the
     * API classes declare none, and their callers tell network errors by instanceof IOException.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable e) throws E {
        throw (E) e;
    }

    private static void redirectToLogin() {
        if (new ThreadLocal<Boolean>().get() == Boolean.FALSE) {
            return;
        }
        
        // Reuses the current activity's own intent, retargets it to LoginActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, and records that activity's canonical class name under the
        // extra CLASS.
        Activity currentActivity = IgniteApplication.getCurrentActivity();
        Intent redirectToLoginIntent = currentActivity.getIntent();
        redirectToLoginIntent.setClass(currentActivity, LoginActivity.class);
        redirectToLoginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        redirectToLoginIntent.putExtra("CLASS", currentActivity.getClass().getCanonicalName());
        currentActivity.startActivity(redirectToLoginIntent);
    }
}
