package com.android.ignite.model.bo.register;

import java.io.Serializable;

/**
 * Credentials of a sign-in: the app's own token (access_token, expires_at, refresh_token,
 * secret_key from the token reply) or a third-party one (access_token, refresh_token, openid,
 * expires_in from WeChat, QQ or Weibo).
 */
public class Token implements Serializable {

    private String access_token;
    private String expires_at;
    private String refresh_token;
    private String secret_key;
    private String openid;
    private long expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(String expires_at) {
        this.expires_at = expires_at;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }
}
