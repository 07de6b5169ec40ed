/*
 * Base for plain activities. onCreate does the shared setup first and then calls the four hooks in
 * a fixed order: setLayout, findViews, setEvents, initDatas. Views are therefore looked up only
 * after the layout is set, and every hook can already use gson and the loading dialog. The toast
 * and dialog helpers share one RotatingDialog and the last Toast. The inner
 * ActivityResponseHandler closes that dialog on every HTTP result before JsonResponseHandler
 * dispatches it. onDestroy cancels the dialog and the last toast, then clears the MyPicasso cache.
 */
package com.android.ignite.utils.http;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.widget.dialog.RotatingDialog;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.MyPicasso;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;

/**
 * Activity基类
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

  /**
   * Set to this in onCreate. The helpers' null checks are false only before onCreate has run.
   */
  public BaseActivity baseAct;

  public RotatingDialog dialog = null;

  public Gson gson = null;

  /**
   * Only the latest toast is kept, so onDestroy can cancel that one but not earlier ones.
   */
  public Toast toast = null;
  
  /** 设置布局 */
  protected abstract void setLayout();

  /** 查找控件 */
  protected abstract void findViews();

  /** 设置监听 */
  protected abstract void setEvents();

  /** 初始化数据 */
  protected abstract void initDatas();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!Config.isRelease()) {
      Log.i("className", getClass().getSimpleName());
    }
    IgniteApplication.setCurrentActivity(this);
    // Android needs window features requested before content is set, so this must come before
    // setLayout().
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    baseAct = this;
    gson = IgniteApplication.getGson();

    // Created before the hooks run, so initDatas can already call showLoadingDialog.
    dialog = new RotatingDialog(baseAct);
    dialog.setCanceledOnTouchOutside(false);

    setLayout();
    findViews();
    setEvents();
    initDatas();
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T findView(int id) {
    return (T) this.findViewById(id);
  }

  public String getStr(int resId) {
    return getResources().getString(resId);
  }

  public int getResourceColor(int color) {
    return getResources().getColor(color);
  }

  public void showToast(int resId) {
    showToast(getStr(resId));
  }

  public void showToast(String text) {
    if (baseAct != null) {
      toast = Toast.makeText(baseAct, text, Toast.LENGTH_SHORT);
      toast.show();
    }
  }

  public void showCenterToast(int text) {
    showCenterToast(getStr(text));
  }

  public void showCenterToast(String text) {
    if (baseAct != null) {
      toast = Toast.makeText(baseAct, text, Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    }
  }

  public void showProgressDialog(String text) {
    // Does nothing once the activity is finishing, so no dialog opens on a window that is going
    // away.
    if (baseAct == null || isFinishing()) {
      return;
    }

    dialog.setMessage(text);
    dialog.show();
  }

  public void showLoadingDialog() {
    if (baseAct != null) {
      showProgressDialog(getStr(R.string.loading_data));
    }
  }

  public void cancelDialog() {
    if (baseAct != null && dialog != null) {
      if (dialog.isShowing()) {
        dialog.cancel();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    System.gc();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    cancelDialog();
    if (toast != null) {
      toast.cancel();
    }

    // Runs on every activity destroy, so the shared image cache is emptied even while other
    // activities remain.
    if(MyPicasso.getCache() != null){
      MyPicasso.getCache().clear();
    }
  }

  /**
   * Non-static inner class, so it holds its activity. The loading dialog is cancelled before the
   * parent's parsing runs, so it closes before any success, exception or failure callback reaches
   * the subclass.
   */
  public abstract class ActivityResponseHandler extends JsonResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
      cancelDialog();
      super.onSuccess(statusCode, headers, responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
	    byte[] responseBody, Throwable error) {
      cancelDialog();
      super.onFailure(statusCode, headers, responseBody, error);
    }

  }
}
