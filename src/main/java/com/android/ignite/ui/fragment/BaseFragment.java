/*
 * Shared fragment base. On attach it stores the host activity and creates a signed HTTP client, a
 * Gson instance, a rotating loading dialog and a toast. It also offers helpers for dialogs,
 * toasts, resource lookups and view lookup inside currentView.
 */
package com.android.ignite.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.framework.widget.dialog.RotatingDialog;
import com.android.ignite.utils.http.SignedHttpClient;
import com.google.gson.Gson;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public Activity baseAct;
    public View currentView;
    public SignedHttpClient client;
    public RotatingDialog dialog = null;
    public Gson gson;
    protected Activity mActivity;
    private Toast toast;

    public void cancelDialog() {
        if (mActivity != null && dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }

    /**
     * The result is cast to whatever view type the caller assigns it to, so a wrong type fails
     * with ClassCastException at the call site; currentView must already be inflated.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) currentView.findViewById(id);
    }

    /**
     * Returns -1 instead of reading resources while the fragment has no activity.
     */
    public int getColor(int resId) {
        int color = -1;
        if (mActivity != null) {
            color = mActivity.getResources().getColor(resId);
        }
        return color;
    }

    /**
     * Returns an empty string while the fragment has no activity, so callers get no null.
     */
    public String getStr(int resId) {
        String string = "";
        if (mActivity != null) {
            string = mActivity.getResources().getString(resId);
        }
        return string;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = super.getActivity();
        baseAct = activity;
        client = new SignedHttpClient();
        gson = new Gson();
        dialog = new RotatingDialog(baseAct);
        toast = new Toast(baseAct);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cancelDialog();
        toast.cancel();
    }


    /**
     * Relies on onAttach having run, because the dialog is created there and is null before that.
     */
    public void showLoadingDialog() {
        dialog.setMessage(getStr(R.string.loading_data));
        dialog.show();
    }

    public void showProgressDialog(String message) {
        dialog.setMessage(message);
        dialog.show();
    }

    public void showToast(int reId) {
        showToast(getStr(reId));
    }

    /**
     * Does nothing before attach; each call builds a fresh short toast instead of reusing the
     * toast field.
     */
    public void showToast(String content) {
        if (baseAct != null) {
            Toast.makeText(baseAct, content, Toast.LENGTH_SHORT).show();
        }
    }


}
