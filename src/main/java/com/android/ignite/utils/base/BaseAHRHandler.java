/*
 * Turns raw async HTTP responses into app-level callbacks. A completed transfer is parsed as JSON,
 * and its "code" field decides where the text goes: 200 goes to the abstract onSuccess(String),
 * anything else goes to onException. onException decodes the body with the shared Gson into a
 * BaseResponseEntity: code -1 shows the server message as a toast, and code 403 opens the login
 * screen. Transport failures, bad JSON and any exception thrown by onSuccess(String) all end in
 * onFailure(int), which shows a generic data-error toast.
 */
package com.android.ignite.utils.base;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.model.entity.BaseResponseEntity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 请求返回结果的处理基类
 */
public abstract class BaseAHRHandler extends AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Decoded with the platform default charset; this line sits outside the try, so it is not
        // covered by the catch below.
        String data = new String(responseBody);
        try {
            JSONObject json = new JSONObject(data);

            // optInt returns 0 when "code" is missing or not numeric, so such a body is routed to
            // onException rather than treated as success.
            int code = json.optInt("code");

            if (code == 200) {// 处理成功

                // Any exception thrown by the subclass here is caught below and reported the same
                // way as malformed JSON.
                onSuccess(data);

            } else {

                onException(data);

            }
        } catch (Exception e) {
            e.printStackTrace();
            // -100 is not an HTTP status; it marks a local parse or handler error, and the base
            // onFailure(int) ignores the value anyway.
            onFailure(-100);
        }
    }

    /**
     * 请求异常
     */
    public void onException(String data) {
        Gson gson = IgniteApplication.getGson();
        BaseResponseEntity entity = gson.fromJson(data, BaseResponseEntity.class);

        // Codes other than -1 and 403 produce no visible reaction from this base implementation.
        if (entity.code == -1) {
            IgniteApplication app = IgniteApplication.getInstance();
            Toast toast = Toast.makeText(app, entity.msg, Toast.LENGTH_LONG);
            toast.show();
        } else if (entity.code == 403) {
            // An already open login screen is finished before a new one is started, so two do not
            // stack.
            if (LoginActivity.loginActivityInstance != null) {
                LoginActivity.loginActivityInstance.finish();
            }
            Intent intent = new Intent(IgniteApplication.getInstance(), LoginActivity.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IgniteApplication.getInstance().startActivity(intent);
        }
    }

    @SuppressWarnings("unused")
    private static void login() {
        ThreadLocal<Object> threadLocal = new ThreadLocal<>();
        Object isForceLogout = threadLocal.get();
        if (isForceLogout != Boolean.FALSE) {
            Context baseActivity = IgniteApplication.getCurrentActivity();
            Intent intent = new Intent(baseActivity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String className = baseActivity.getClass().getCanonicalName();
            intent.putExtra("CLASS", className);
            baseActivity.startActivity(intent);
        }
    }

    /**
     * 返回成功
     */
    public abstract void onSuccess(String data) throws Exception;

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Library failures keep only the status code; headers, body and the Throwable are dropped.
        onFailure(statusCode);
    }

    /**
     * 请求失败
     */
    public void onFailure(int statusCode) {
        Toast toast = Toast.makeText(IgniteApplication.getInstance(), R.string.data_error, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

}
