/*
 * Revokes the app's Weibo OAuth2 authorization by posting the app key to the revoke endpoint. The
 * request runs asynchronously through the inherited requestAsync, and the result is delivered to
 * the caller's listener.
 */
package com.android.ignite.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博退出授权接口。
 */
public class LogoutAPI extends AbsOpenAPI {

    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";

    public LogoutAPI(Context context, String appKey, Oauth2AccessToken oauth2) {
        super(context, appKey, oauth2);
    }

    /**
     * 退出授权。
     * @param listener 异步请求回调接口
     */
    public void logout(RequestListener listener){
        requestAsync(REVOKE_OAUTH_URL, new WeiboParameters(mAppKey), "POST", listener);
    }
}
