/*
 * Abstract activity base that turns Android lifecycle callbacks into overridable do* hooks and
 * adds a shared progress dialog, analytics pause and resume calls, and debug tracking in
 * non-release builds. Other code drives the UI by posting message codes to baseHandler, an
 * ActivityHandler. That handler either acts on them or forwards them to handleMessage. The process
 * flag is cleared on pause and on destroy. onDestroy drops pending messages and recycles view
 * bitmaps, and onStop clears the MyPicasso cache.
 */
package com.android.ignite.framework.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.debug.DebugTracker;
import com.android.ignite.framework.widget.dialog.RotatingDialog;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.BitmapUtils;
import com.android.ignite.utils.MyPicasso;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description: Activity 基类
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {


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
     * CANCEL
     */
    public static final int CANCEL = 5555;
    /**
     * 处理状态标记
     */
    private boolean process;

    /**
     * Off by default. When on, ActivityHandler sends even unmatched codes to LOGIN while
     * UserSession.getToken() is null.
     */
    private boolean checkToken = false;


    /**
     * Created in onCreate, so it stays null until then.
     */
    public Gson gson = null;

    /**
     * Built lazily on the first showDialog and reused afterwards, so one dialog instance exists
     * per activity.
     */
    private RotatingDialog progressDialog;

    /**
     * @description 展示dialog
     */
    public void showDialog() {
        // context is set only in onCreate. Calls made before that, or once the activity is
        // finishing, do nothing, which avoids showing a window for a dead activity.
        if (context != null && !this.isFinishing()
                ) {
            if (progressDialog == null) {
                progressDialog = new RotatingDialog(context);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(R.string.wait));
            }

            progressDialog.show();
        }
    }

    /**
     * @description 如果dialog 处于show 状态，取消
     */
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Set to this in onCreate; showDialog uses it as its "already created" marker.
     */
    protected Context context = null;

    public boolean isCheckToken() {
        return checkToken;
    }

    public void setCheckToken(boolean checkToken) {
        this.checkToken = checkToken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Config.isRelease()) {
            // log the activity class name
            Log.i("className", this.getClass().getSimpleName());
        }
        context = this;
        gson = new Gson();
        // doCreate and debug tracking run only when the application instance exists. Otherwise the
        // subclass setup is skipped entirely, although the Gson instance and context are still
        // set.
        if (IgniteApplication.getInstance() != null) {
            IgniteApplication.setCurrentActivity(this);
            doCreate(savedInstanceState);
            if (!Config.isRelease()) {
                DebugTracker.getInstance(this).trackCreate(this);
            }
        }
    }

    protected abstract void doCreate(Bundle savedInstanceState);

    protected void doStart() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doDestroy();
        // A null token removes every pending callback and message, so no queued code can reach
        // this destroyed activity through ActivityHandler.
        baseHandler.removeCallbacksAndMessages(null);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        try {
            // Recycles the bitmaps under the content view. Any failure, including a missing window
            // or view, is ignored.
            BitmapUtils.recycleView(getWindow().getDecorView().findViewById(android.R.id.content));
        } catch (Exception e) {
        } finally {
            System.gc();
        }
        if (!Config.isRelease()) {
            DebugTracker.getInstance(this).trackDestroy(this);

        }
        System.gc();

    }

    protected void doDestroy() {
        // Subclasses that override this without calling super leave process unchanged, although
        // onPause still clears it.
        setProcess(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // process is cleared before doPause runs, so the override always sees it false.
        setProcess(false);
        doPause();
        MobclickAgent.onPause(this);
    }

    protected void doPause() {
        // The dismissal is posted as a message and not done directly, so it runs after the current
        // callback returns. An override that skips super leaves the dialog showing.
        baseHandler.sendEmptyMessage(DIALOG_DISMISS);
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

        if (!Config.isRelease()) {
            DebugTracker.getInstance(this).trackResume(this);
        }
    }

    protected void doResume() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        doStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only on destroy, so the MyPicasso cache empties whenever any
        // activity leaves the screen.
        if (MyPicasso.getCache() != null) {
            MyPicasso.getCache().clear();
        }
        System.gc();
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
     * Initialized while the activity object is constructed, before onCreate, so messages can be
     * posted as soon as the instance exists.
     */
    public Handler baseHandler = new ActivityHandler(this);

}
