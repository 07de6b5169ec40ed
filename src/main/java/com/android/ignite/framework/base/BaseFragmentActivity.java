/*
 * Fragment-capable version of the activity base, offering the same do* lifecycle hooks and
 * progress dialog. Its FragmentHandler covers only dialog show and hide, toast and alert codes,
 * and passes every other code straight to handleMessage. Unlike BaseActivity it has no login
 * redirect, token check, analytics, bitmap cleanup, or message purge on destroy.
 */
package com.android.ignite.framework.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.widget.dialog.RotatingDialog;

/**
 * @description Activity 基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * 显示dialog
     */
    public static final int DIALOG_SHOW = 1111;
    /**
     * 隐藏dialog
     */
    public static final int DIALOG_DISMISS = 2223;
    /**
     * toast
     */
    public static final int TOAST = 3333;
    /**
     * ALERT_DIALOG
     */
    public static final int ALERT_DIALOG = 4443;
    /**
     * 处理状态标记
     */
    private boolean process;

    /**
     * Built on the first showDialog and reused after that.
     */
    private RotatingDialog progressDialog;

    /**
     * @description 展示dialog
     */
    protected void showDialog() {
        // There is no finishing or created check, so a call after the activity has started
        // finishing still tries to show the dialog.
        if(progressDialog == null) {
            progressDialog = new RotatingDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.wait));
        }
        progressDialog.show();
    }

    /**
     * @description 如果dialog 处于show 状态，取消
     */
    protected void dismissDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity as current before the subclass setup in doCreate runs.
        IgniteApplication.setCurrentActivity(this);
        doCreate(savedInstanceState);
    }

    /**
     * Subclasses do their setup here instead of overriding onCreate, so the registration above
     * always happens first.
     */
    protected abstract void doCreate(Bundle savedInstanceState);

    protected void doStart() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending baseHandler messages are not removed here, so FragmentHandler can still deliver
        // them after destroy.
        doDestroy();

    }

    protected void doDestroy() {
        setProcess(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        doPause();
    }

    protected void doPause() {
        // process is reset only through this hook, so an override that skips super keeps it set
        // across pauses.
        setProcess(false);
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
     * Built during construction; FragmentPositiveListener and FragmentNegativeListener reach it
     * through their handler's activity.
     */
    protected Handler baseHandler = new FragmentHandler(this);
}
