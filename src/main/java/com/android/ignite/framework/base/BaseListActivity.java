/*
 * Abstract ListActivity base with do* lifecycle hooks, a shared progress dialog, analytics pause
 * and resume calls, and bitmap recycling on destroy. Messages posted to baseHandler are handled by
 * ListActivityHandler. That handler uses the package-visible process flag so the dialog is shown
 * only once until it is dismissed. When checkToken is on, it redirects even codes to login if
 * there is no session token.
 */
package com.android.ignite.framework.base;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.widget.dialog.RotatingDialog;
import com.android.ignite.utils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description: Activity 基类
 */
public abstract class BaseListActivity extends ListActivity implements View.OnClickListener {


    /**
     * 显示dialog
     */
    public static final int DIALOG_SHOW = 1111;
    /**
     * 隐藏dialog
     */
    public static final int DIALOG_DISMISS = 2223;
    /**
     * 跳转登录界面
     */
    public static final int LOGIN = 1221;
    /**
     * toast
     */
    public static final int TOAST = 3333;
    /**
     * ALERT_DIALOG
     */
    public static final int ALERT_DIALOG = 4443;
    /**
     * 处理状态标记，防止重复显示dialog
     */
    boolean process;

    /**
     * Read by ListActivityHandler to decide whether even message codes need a session token.
     */
    private boolean checkToken = false;

    private RotatingDialog progressDialog;

    /**
     * @description 展示dialog
     */
    public void showDialog() {
        // Built once on first use. The process guard in ListActivityHandler keeps repeated
        // DIALOG_SHOW messages from calling this again.
        if (progressDialog == null) {
            progressDialog = new RotatingDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.wait));
        }
        progressDialog.show();
    }

    /**
     * @description 如果dialog 处于show 状态，取消
     */
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    public boolean isCheckToken() {
        return checkToken;
    }

    public void setCheckToken(boolean checkToken) {
        this.checkToken = checkToken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IgniteApplication.setCurrentActivity(this);
        doCreate(savedInstanceState);
    }

    protected abstract void doCreate(Bundle savedInstanceState);

    protected void doStart() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doDestroy();

    }

    /**
     * All bitmap cleanup lives in this hook, so an override that doesn't call super skips it.
     * Errors are ignored, and a GC request always follows.
     */
    protected void doDestroy() {
        try {
            BitmapUtils.recycleView(getWindow().getDecorView().findViewById(android.R.id.content));
        } catch (Exception e) {
        } finally {
            System.gc();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing process on pause means the next DIALOG_SHOW after a resume shows the dialog
        // again.
        setProcess(false);
        doPause();
        MobclickAgent.onPause(this);
    }

    protected void doPause() {
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        doRestart();
    }

    protected void doRestart() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        doResume();
        MobclickAgent.onResume(this);

    }

    protected void doResume() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        doStart();
    }


    @Override
    public void onClick(View v) {

    }

    public void setProcess(boolean b) {
        this.process = b;
    }

    public boolean isProcess() {
        return process;
    }

    protected void handleMessage(Message msg) {

    }

    /**
     * Created at construction; the ListActivity alert listeners post through it.
     */
    public Handler baseHandler = new ListActivityHandler(this);

}
