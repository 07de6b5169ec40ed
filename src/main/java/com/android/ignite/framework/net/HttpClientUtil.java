/*
 * Sends signed GET and POST requests through Webb and returns the parsed JSON response. Each
 * request builds a canonical string from the path without the API host, the body or the key-sorted
 * parameters, the method, a timestamp in seconds and the session's secret key. It hashes that
 * string with MD5 and sends the hash in an Authorization header together with the access token and
 * the same timestamp, along with a User-Agent. Transport failures and non-2xx statuses come back
 * as IOException. A 403 status, or a body code of 403, opens the login screen and throws
 * AuthorizationException, and a body code of -1 throws APPException carrying the body's msg.
 */
package com.android.ignite.framework.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.base.AuthorizationException;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.goebl.david.Webb;
import com.android.ignite.goebl.david.WebbException;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.Md5Utils;
import com.android.ignite.utils.ApiUrls;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 类名: HttpClientUtil <br/>
 * 功能: Http请求工具类,基于webb. <br/>  
 */   
public class HttpClientUtil {
    
    /** 默认请求超时时间10秒 */
    public static final int DEFAULT_TIME_OUT = 10*1000;
    
    public static final String AUTHORIZATION = "Authorization";
    static{
        //设置默认连接超时时间
        System.setProperty("sun.net.client.defaultConnectTimeout", String.valueOf(DEFAULT_TIME_OUT));
        //设置默认读取超时时间
        System.setProperty("sun.net.client.defaultReadTimeout", String.valueOf(DEFAULT_TIME_OUT));
        //关掉keepAlive
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // These system properties set process-wide defaults; keep-alive is turned off only
            // below API level 8.
            System.setProperty("http.keepAlive", "false");
        }
    }
    /**
     * post:(发送post请求). <br/>  
     * @param url 请求地址
     * @return JSONObject
     * @throws Exception
     */
    public static Response<JSONObject> post(String url) throws Exception {
        // An empty postData makes the signed content queryString(null), which is "", and no body
        // stream is sent.
        return post(url,"");
    }
    
    /**
     * post:(发送post请求). <br/>  
     * @param url 请求地址
     * @param param 请求参数
     * @return JSONObject
     * @throws Exception
     */
    public static Response<JSONObject> post(String url, Map<String, Object> param) throws Exception {
        // With an empty postData, the signed content is the key-sorted query string of param.
        return post(url, param, "");
    }

    /**
     * post:(post方式提交). <br/>  
     * @param url 请求地址
     * @param param 请求参数
     * @param file 上传文件
     * @return JSONObject
     * @throws Exception
     */
    public static Response<JSONObject> post(String url, Map<String , Object> param, File file) throws Exception {
        // Goes straight to the stream overload with a null header map, so no Authorization header
        // is built for file uploads. A missing file throws before any request is made.
        return post(url, param, new FileInputStream(file), null);
    }
    
    /**
     * post:(post方式提交). <br/>
     *
     * @param url        请求地址
     * @param param      请求参数
     * @param postData   请求参数
     * @return JSONObject
     * @throws Exception
     */
    public static Response<JSONObject> post(String url, Map<String, Object> param, String postData) throws Exception {
        if (param != null) {
            // Sorting by key gives both the signed content and the sent parameters one fixed
            // order; for example {b=2, a=1} signs as "a=1&b=2".
            param = new TreeMap<String, Object>(param);
        }
        HashMap<String, String> header = new HashMap<String, String>();
        // Any exception while signing is swallowed, and the request is then sent without an
        // Authorization header.
        try{
            StringBuffer signature = new StringBuffer();
            // Removes every occurrence of the API host, so only the path takes part in the
            // signature.
            String uri = url.replace(ApiUrls.getApiHost(), "");
            // Seconds, not milliseconds; the same value goes into both the signature and the
            // header, so the two must stay the same.
            long currentTimeMillis = System.currentTimeMillis() / 1000;
            String content = "";
            // A non-empty raw postData takes precedence over param as the signed content.
            if(!TextUtils.isEmpty(postData)){
                content = postData;
            } else {
                content = queryString(param);
            }
            String secret_key = "";
            String access_token = "";
            Token token = Session.getToken();
            // Without a session token, the secret key and access token stay empty strings and the
            // request is still signed.
            if(token != null) {
                secret_key = token.getSecret_key();
                access_token = token.getAccess_token();
            }
            // Field order and names are part of the format:
            // REQUEST_URI=...&content=...&request_method=POST&timestamp=...&secret_key=...
            signature.append("REQUEST_URI=")
                    .append(uri)
                    .append("&")
                    .append("content=")
                    .append(content)
                    .append("&")
                    .append("request_method=")
                    .append("POST")
                    .append("&")
                    .append("timestamp=")
                    .append(currentTimeMillis)
                    .append("&")
                    .append("secret_key=")
                    .append(secret_key);
            //-- Authorization
            StringBuffer authorization_header = new StringBuffer();
            // Header value shape: token=<access_token>;signature=<md5>;timestamp=<seconds>.
            authorization_header.append("token=")
                    .append(access_token)
                    .append(";")
                    .append("signature=")
                    .append(Md5Utils.md5(signature.toString()))
                    .append(";")
                    .append("timestamp=")
                    .append(currentTimeMillis);
            header.put(AUTHORIZATION, authorization_header.toString());
        } catch(Exception ex){
        }
        // A body stream is opened only for non-empty postData; otherwise the parameters travel
        // through Webb's param.
        return post(url, param, (postData == null || postData.length() == 0) ? null : new ByteArrayInputStream(
                postData.getBytes())
                , header
        );
    }
    
    /**
     * 获取请求query_string串
     * @param values 请求参数
     * @return query_string串
     */
    public static String queryString(Map<String, Object> values) {
        // Null parameters sign as an empty content string.
        if (values == null) {
            return "";
        }

        StringBuilder sbuf = new StringBuilder();
        String separator = "";
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Null values become empty strings, and values are not URL-encoded here, unlike in
            // get; {a=1, b=null} gives "a=1&b=".
            String val = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            sbuf.append(separator).append(entry.getKey()).append('=').append(val);
            // The separator starts empty and becomes "&" after the first entry, so there is no
            // leading or trailing "&".
            separator = "&";
        }
        return sbuf.toString();
    }
    
    /**
     * post:(发送post请求). <br/>  
     * @param url 请求地址
     * @param postData 请求参数
     * @return JSONObject
     * @throws Exception
     */
    public static Response<JSONObject> post(String url, String postData) throws Exception {
        return post(url, null, postData);
    }
    
    /**
     * post方法.
     * @param url
     * @param param
     * @param in 输入流
     * @return JSONObject
     * @throws Exception
     */
    public static Response<JSONObject> post(String url, Map<String, Object> param, InputStream in, HashMap<String, String> header)
            throws Exception {
        // The map is null when called from the file overload; otherwise the caller's map is filled
        // in with the User-Agent.
        if(header == null){
            header = new HashMap<String, String>();
        }
        Response<JSONObject> response = null;
        try {
            Webb webb = Webb.create();

            header.put("User-Agent", getUserAgent());

            webb.setDefaultHeader(header);
            response = webb.post(url).param(param).body(in).asJsonObject();
            ensureSuccessOrForbidden(response);

        } catch (Exception e) {
            e.printStackTrace();
            // Both I/O and Webb failures become an IOException whose message is the decimal text
            // of the net_error resource id, so callers must parse it back to an int to show the
            // text. Any other exception is rethrown unchanged.
            if (e instanceof IOException) {
                throw new IOException(String.valueOf(R.string.net_error), e);
            } else if (e instanceof WebbException) {// 访问出错
                throw new IOException(String.valueOf(R.string.net_error), e);
            } else {
                throw e;
            }
        }
        // Runs only after the transport succeeded, and it turns 403 or error codes in the body
        // into thrown exceptions.
        APPException handleResponse = handleResponse(response);
        if (handleResponse != null) {
            throw handleResponse;
        }
        return response;
        
    }

    /**
     * get:(get方式提交). <br/>  
     * @param url 请求地址
     * @return JSONObject
     * @throws Exception
     */
    public static Response<JSONObject> get(String url) throws Exception {
        return get(url, null);
    }

    /**
     * get:(get方式提交). <br/>  
     * @param url 请求地址
     * @param param 请求参数
     * @return JSONObject
     * @throws Exception
     */
    public static Response<JSONObject> get(String url, Map<String,Object> param) throws Exception {
        return get(url, param, null);
    }
    
    /**
     * Same signing scheme as post, except the content is empty and the sorted, URL-encoded query
     * string is signed as part of REQUEST_URI. Every parameter value must be non-null, because
     * toString is called on it.
     */
    public static Response<JSONObject> get(String url, Map<String,Object> param, HashMap<String, String> header) throws Exception {
        if (param != null) {
            param = new TreeMap<String, Object>(param);
        }

        if(header == null){
            header = new HashMap<String, String>();
        }
        StringBuffer sb_param = new StringBuffer();
        if (param != null) {
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                /**签名需要对参数值url-encode后进行计算**/
                sb_param.append(entry.getKey())
                        .append("=")
                        .append(AppUtils.urlEncode(entry.getValue().toString()))
                        .append("&");
            }
        }

        try{

            // Drops the trailing "&" and prefixes "?" when anything is left, so {b=2, a=1} gives
            // "?a=1&b=2" and no parameters gives "".
            String url_param = sb_param.toString().replaceAll("&$", "");
            if (TextUtils.isEmpty(url_param)) {
                url_param = "";
            } else {
                url_param = "?" + url_param;
            }
            String uri = url.replace(ApiUrls.getApiHost(), "");
            header.put(AUTHORIZATION, getAuthorization(url_param, uri).toString());
        } catch(Exception ex){
        }

        Response<JSONObject> response = null;

        try {

            Webb webb = Webb.create();
            header.put("User-Agent", getUserAgent());
            webb.setDefaultHeader(header);
            // Webb builds the sent query from param itself, while the signature used the encoding
            // built above.
            response = webb.get(url).param(param).asJsonObject();
            ensureSuccessOrForbidden(response);

        } catch(Exception e) {
            e.printStackTrace();
            if(e instanceof IOException) {
                throw new IOException(String.valueOf(R.string.net_error),e);
            } else if(e instanceof WebbException){//调用webb方法异常
                throw new IOException(String.valueOf(R.string.net_error),e);
            } else {
                throw e;
            }
        }

        APPException handleResponse = handleResponse(response);
        if(handleResponse != null) {
            throw handleResponse;
        }
        return response;
    }

    @NonNull
    public static StringBuffer getAuthorization(String url_param, String uri) {
        // Builds a GET Authorization header value for a path and an already prefixed query string,
        // for example "/v1/list" and "?a=1". A null session token signs with empty key and token.
        long currentTime = System.currentTimeMillis()/1000;
        String secret_key = "";
        String access_token = "";
        Token token = Session.getToken();
        if(token != null) {
            secret_key = token.getSecret_key();
            access_token = token.getAccess_token();
        }

        //-- signature
        StringBuffer signature = new StringBuffer();
        // content= is left empty because a GET has no body.
        signature.append("REQUEST_URI=")
                .append(uri+url_param)
                .append("&")
                .append("content=")
                .append("&")
                .append("request_method=")
                .append("GET")
                .append("&")
                .append("timestamp=")
                .append(currentTime)
                .append("&")
                .append("secret_key=")
                .append(secret_key);
        //-- Authorization
        StringBuffer authorization_header = new StringBuffer();
        authorization_header.append("token=")
                .append(access_token)
                .append(";")
                .append("signature=")
                .append(Md5Utils.md5(signature.toString()))
                .append(";")
                .append("timestamp=")
                .append(currentTime);
        return authorization_header;
    }


    /** Fails on a status other than 2xx, except 403, which handleResponse turns into a login. */
    private static void ensureSuccessOrForbidden(Response<JSONObject> response) throws IOException {
        int statusCode = response.getStatusCode();
        // Example: 404 throws IOException("404"), which the caller's catch rewraps as the
        // net_error IOException; 204 and 403 pass through.
        if (statusCode != HttpURLConnection.HTTP_FORBIDDEN && statusCode / 100 != 2) {
            throw new IOException(String.valueOf(statusCode));
        }
    }

    private static APPException handleResponse(Response<JSONObject> response){
        Exception exception = null;
        // A 403 status is handled before the body is looked at, so its body codes are never
        // checked.
        if(response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
            login();
            exception = new AuthorizationException(response.toString());
        } else {
            exception = handleResponse(response.getBody());

        }
        return (APPException) exception;
    }

    // 检测到没登录的时候 跳转到登录页
    private static void login() {
        ThreadLocal<Boolean> mIsOpenLoginThread = new ThreadLocal<Boolean>();
        if (mIsOpenLoginThread.get() == Boolean.FALSE) {
            return;
        }
        // Reuses the current activity's own intent, retargets it at LoginActivity with CLEAR_TOP,
        // and passes the caller's canonical class name as the "CLASS" extra.
        Activity context = IgniteApplication.getCurrentActivity();

        Intent intent = context.getIntent();
        intent.setClass(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String className = context.getClass().getCanonicalName();
        intent.putExtra("CLASS", className);
        context.startActivity(intent);
    }

    private static APPException handleResponse(JSONObject jsonObject){

        APPException exception = null;

        // optInt returns 0 when "code" is missing, and 0 produces no exception.
        Integer status_code = jsonObject.optInt("code");

        // -1 is a business error whose message the server sends in "msg"; 403 means the session is
        // no longer authorized.
        if(status_code == -1) {
            exception = new APPException(jsonObject.optString("msg"));
        } else if(status_code == 403) {
            login();
            exception = new AuthorizationException(jsonObject.toString());
        }

        return exception;
    }

    /**
     *
     * map2String:(将KV拼接成一个字符串). <br/>
     * @param map
     * @param symbol
     * @return
     */
    private static String map2String(Map<String, String> map,String symbol) {
        if(map == null){
            return "";
        }
        StringBuffer sb = new StringBuffer();

        for(Map.Entry<String, String> entry : map.entrySet()){
            sb.append(entry.getKey()).append("=")
                    .append(entry.getValue())
                    .append(symbol);
        }

        return sb.toString().replaceAll(symbol+"$","");
    }
    
    /**
     * Format: "USER/<uid> android ran!/<versionName> (<device>)".
     */
    public static String getUserAgent() {
        StringBuffer sb = new StringBuffer();
        String version = IgniteApplication.getVersionName();
        sb.append("USER/")
                .append(Session.getUid())
                .append(" android ran!/"+version)
                .append(" ("+ Config.getDevice()+")");
        return sb.toString();
    }

}
