/*
 * Same base behaviour as BaseActivity, but built on the support FragmentActivity so that
 * subclasses can host support fragments. onCreate records the activity as current, hides the
 * title, gets the shared Gson and creates a non-dismissable progress dialog. It then runs
 * setLayout, findViews, setEvents and initDatas in that order. The helpers show toasts and the
 * dialog, the inner AHRHandler closes the dialog when a request ends, and onDestroy cleans up.
 */
package com.android.ignite.utils.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.widget.dialog.CustomProgressDialog;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.MyPicasso;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.Header;

/**
 * activity页面基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Null until onCreate builds it; touching outside does not dismiss it.
     */
    public CustomProgressDialog dialog = null;
    /**
     * Points to this activity after onCreate; helpers check it so early calls are silently
     * ignored.
     */
    public BaseFragmentActivity baseAct;
    public Gson gson = null;
    /**
     * The last toast shown through the helpers, kept so it can be cancelled on destroy.
     */
    public Toast toast = null;

    protected abstract void findViews();

    protected abstract void setLayout();

    protected abstract void setEvents();

    protected abstract void initDatas();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Config.isRelease()) {
            Log.i("className", this.getClass().getSimpleName());
        }
        IgniteApplication.setCurrentActivity(this);
        // Must come before content is added, hence before setLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        baseAct = this;
        gson = IgniteApplication.getGson();

        dialog = new CustomProgressDialog(baseAct);
        dialog.setCanceledOnTouchOutside(false);

        // setLayout must inflate content before findViews, and setEvents needs the views that
        // findViews assigns.
        setLayout();
        findViews();
        setEvents();
        initDatas();
    }

    /**
     * Generic unchecked cast; the caller's assignment type decides the cast, and a mismatch throws
     * ClassCastException.
     */
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * 显示短时间Toast
     */
    public void showToast(String msg) {
        if (baseAct != null) {
            toast = Toast.makeText(baseAct, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Toast居中显示
     */
    public void showCenterToast(String msg) {
        if (baseAct != null) {
            toast = Toast.makeText(baseAct, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Toast居中显示
     */
    public void showCenterToast(int id) {
        showCenterToast(getStr(id));
    }

    /**
     * 显示短时间Toast
     */
    public void showToast(int id) {
        showToast(getStr(id));
    }

    /**
     * Show the progress dialog with the given message
     *
     * @param text dialog message
     */
    public void showProgressDialog(String text) {
        // No dialog is shown once the activity is finishing, since its window may already be gone.
        if (baseAct != null && !isFinishing()) {
            dialog.setMessage(text);
            dialog.show();
        }
    }

    public void showLoadingDialog() {
        if (baseAct != null) {
            showProgressDialog(getStr(R.string.loading_data));
        }
    }

    public void cancelDialog() {
        // Safe to call twice; a dialog that is not showing is left alone.
        if (baseAct != null && dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public String getStr(int id) {
        return getResources().getString(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public int getResourceColor(int resId) {
        return getResources().getColor(resId);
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
        // Closes a dialog still open from a pending request and cancels the last toast before the
        // activity goes away.
        cancelDialog();
        if (toast != null) {
            toast.cancel();
        }

        // The cache is static and shared, so this clears images for every screen, not just this
        // one.
        if (MyPicasso.getCache() != null) {
            MyPicasso.getCache().clear();
        }
    }

    /**
     * http请求处理基类，主要是加载框处理了而已
     */
    public abstract class AHRHandler extends BaseAHRHandler {

        /**
         * Tied to the enclosing activity instance; the loading dialog is cancelled first, then
         * normal response handling runs.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            cancelDialog();
            super.onFailure(statusCode, headers, responseBody, error);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            cancelDialog();
            super.onSuccess(statusCode, headers, responseBody);
        }
    }
}
