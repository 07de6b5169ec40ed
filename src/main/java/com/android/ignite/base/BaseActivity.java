/*
 * Common base for the app's activities: it fixes the setup order, registers each activity as the
 * top context and supplies toast, progress-dialog and resource helpers. onCreate hides the title,
 * creates the shared progress dialog and then calls setLayout, findViews, setEvents and initDatas
 * in that order, so views exist before events are bound and data loading may already show the
 * dialog. AHRHandler ties HTTP callbacks to the activity so its dialog closes when any response or
 * failure arrives.
 */
package com.android.ignite.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.framework.widget.dialog.CustomProgressDialog;
import com.android.ignite.util.Config;
import com.google.gson.Gson;

import org.apache.http.Header;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

    public BaseActivity baseAct;

    protected abstract void initDatas();

    protected abstract void setEvents();

    protected abstract void findViews();

    protected abstract void setLayout();

    /**
     * Unchecked cast: the type comes from the caller's variable, and a wrong one only surfaces as
     * a ClassCastException at the assignment.
     */
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public CustomProgressDialog dialog = null;

    public Gson gson = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Config.isRelease()) {
            Log.i("data", getClass().getSimpleName());
        }
        // Set on every create, so the most recently created activity is the registered one.
        IgniteApplication.setTopContext(this);

        // Must run before setLayout, because window features can only be requested before content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        baseAct = this;
        gson = IgniteApplication.getGson();

        // Built before the subclass hooks so initDatas can already call showLoadingDialog; a touch
        // outside does not dismiss it.
        dialog = new CustomProgressDialog(baseAct);
        dialog.setCanceledOnTouchOutside(false);
        setLayout();

        findViews();

        setEvents();

        initDatas();

    }

    /**
     * Only the last toast is kept, and onDestroy cancels just that one.
     */
    public Toast toast = null;

    public void showToast(String p) {
        if (baseAct != null) {
            toast = Toast.makeText(baseAct, p, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void showCenterToast(String p) {
        if (baseAct != null) {
            toast = Toast.makeText(baseAct, p, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
    public void showCenterToast(int res){
        showCenterToast(getStr(res));
    }

    public void showToast(int res) {
        showToast(getStr(res));
    }


    public void showProgressDialog(String p) {
        // Skips showing the dialog on an activity that is already finishing.
        if (baseAct != null && !isFinishing()) {
            dialog.setMessage(p);
            dialog.show();
        }
    }

    public void showLoadingDialog() {
        if (baseAct != null) {
            showProgressDialog(getStr(R.string.loading_data));
        }
    }

    public void cancelDialog() {
        if (baseAct != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }


    public String getStr(int resourceId) {
        return getResources().getString(resourceId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public int getResourceColor(int resourceId) {
        return getResources().getColor(resourceId);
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

        // On every activity destroy the dialog and last toast are dismissed and the shared picture
        // cache is emptied.
        cancelDialog();
        if (toast != null) {
            toast.cancel();
        }
        if (MyPicasso.getCache() != null) {
            MyPicasso.getCache().clear();
        }
        System.gc();
    }


    /**
     * Non-static inner class, so each handler holds its activity and closes that activity's dialog
     * before the base class dispatches the response.
     */
    public abstract class AHRHandler extends BaseAHRHandler {

        public AHRHandler() {

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            cancelDialog();
            super.onFailure(i, headers, bytes, throwable);
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] responseData) {
            cancelDialog();
            super.onSuccess(i, headers, responseData);
        }
    }

}
