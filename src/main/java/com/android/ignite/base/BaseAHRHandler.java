/*
 * Base response handler for the async HTTP client that sorts each reply into one of three
 * outcomes. A body whose JSON code is 200 goes to the subclass's onSuccess(String); any other code
 * goes to onExcepton; a body that is not JSON, or an HTTP failure, ends in onFailure(int), which
 * by default shows the generic data_error toast.
 */
package com.android.ignite.base;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.entity.BaseResponseEntity;
import com.android.ignite.login.activity.LoginActivity;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class BaseAHRHandler extends AsyncHttpResponseHandler {
    public BaseAHRHandler() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    public abstract void onSuccess(String responseData);

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        // Decoded with the platform default charset before being parsed as JSON.
        String responseData = new String(bytes);
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            int code = jsonObject.optInt("code");
            if (code == 200) {
                onSuccess(responseData);
            } else {
                onExcepton(responseData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // -100 marks a body that could not be parsed; the default onFailure ignores the code,
            // but overrides can tell it apart from HTTP status codes.
            onFailure(-100);
        }
    }

    /**
     * Code -1 shows the server's msg as a toast and 403 opens the login screen; every other
     * non-200 code is silently dropped.
     */
    public void onExcepton(String data) {
        Gson gson = IgniteApplication.getGson();
        BaseResponseEntity result = gson.fromJson(data, BaseResponseEntity.class);
        if (result.code == -1) {
            IgniteApplication context = IgniteApplication.getInstance();
            Toast toast = Toast.makeText(context, result.msg, Toast.LENGTH_SHORT);
            toast.show();
        } else if (result.code == 403) {
            login();
        }
    }

    private static void login() {
        ThreadLocal<Boolean> loginDialogIsShowing = new ThreadLocal<>();
        if (loginDialogIsShowing.get() != Boolean.FALSE) {
            Context context = IgniteApplication.getTopActivity();
            Intent intent = new Intent(context,
                    LoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing LoginActivity in the
            // task instead of stacking a new one; the top activity's class name travels in the
            // CLASS extra.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String messageObj = context.getClass().getCanonicalName();
            intent.putExtra("CLASS", messageObj);
            context.startActivity(intent);
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        onFailure(i);
    }

    public void onFailure(int requestCode) {
        Context context = IgniteApplication.getInstance();
        Toast toast = Toast.makeText(context, R.string.data_error, Toast.LENGTH_SHORT);
        toast.show();
    }

}
