/*
 * Turns each HTTP response body into an app-level result. The body is read as JSON and its "code"
 * field picks the path. Code 200 hands the raw text to the subclass's onSuccess(String), and any
 * other code goes to onException. Unparsable bodies and HTTP-level failures both end in
 * onFailure(int), which shows a generic data-error toast.
 */
package com.android.ignite.utils.http;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.model.entity.BaseResponseEntity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求结果处理对象
 */
public abstract class JsonResponseHandler extends AsyncHttpResponseHandler {

  /**
   * Opens LoginActivity from the current activity and passes that activity's canonical class name
   * as extra "CLASS".
   */
  private static void login() {
    if (new ThreadLocal<Boolean>().get() != Boolean.FALSE) {
      Context context = IgniteApplication.getCurrentActivity();
      Intent intent = new Intent(context, LoginActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("CLASS", context.getClass()
              .getCanonicalName());
      context.startActivity(intent);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onFinish() {
    super.onFinish();
  }
  
  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    // Bytes are decoded with the platform default charset.
    String str = new String(responseBody);
    try {
      JSONObject json = new JSONObject(str);
      // optInt returns 0 when "code" is missing or not numeric, so such bodies go to onException.
      int responseCode = json.optInt("code");
      if (responseCode == 200) {
        onSuccess(str);
      } else {
        onException(str);
      }
    } catch (Exception e) {
      e.printStackTrace();
      onFailure(-100);
    }
  }

  public abstract void onSuccess(String content) throws JSONException;

  public void onException(String content) {
    // Parses the body again as BaseResponseEntity. For -1 the server's msg is shown. For 403, any
    // open login screen is finished and a new one is started from the application context, which
    // needs FLAG_ACTIVITY_NEW_TASK. Other codes are ignored.
    BaseResponseEntity rep = IgniteApplication.getGson().fromJson(content,
            BaseResponseEntity.class);
    if (rep.code == -1) {
      Toast.makeText(IgniteApplication.getInstance(), rep.msg,
              Toast.LENGTH_LONG).show();
    } else if (rep.code == 403) {
      if (LoginActivity.loginActivityInstance != null) {
        LoginActivity.loginActivityInstance.finish();
      }
      Intent intent = new Intent(IgniteApplication.getInstance(), LoginActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      IgniteApplication.getInstance().startActivity(intent);
    }
  }

  /**
   * 返回onFailure通知 code -100 数据解析失败
   */
  public void onFailure(int code) {
    Toast.makeText(IgniteApplication.getInstance(), R.string.data_error,
            Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error) {
    // The transport status code is passed on, so every HTTP failure shows the same toast unless a
    // subclass overrides onFailure(int).
    onFailure(statusCode);
  }

}
