/*
 * Plain-Fragment counterpart of BaseListFragment: each lifecycle callback runs super and then an
 * empty do* hook. One main-thread Handler serves the built-in progress dialog, toast, yes/no alert
 * and login codes, and passes any other code to the overridable handleMessage. It also keeps the
 * host activity in mActivity from onAttach. Unlike the list version, DIALOG_DISMISS leaves the
 * busy flag alone, the alert has fixed yes/no labels and no custom title, and toasts use the
 * activity context.
 */
package com.android.ignite.feed.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.framework.widget.dialog.CustomProgressDialog;
import com.android.ignite.login.activity.LoginActivity;
import com.android.ignite.util.Session;
import com.umeng.analytics.MobclickAgent;

public class RanBaseFragment extends Fragment implements View.OnClickListener {
    /**
     * These are the codes the handler consumes itself. All are odd, so the even-code token check
     * below never sees them.
     */
    public static final int DIALOG_SHOW = 1111;
    public static final int DIALOG_DISMISS = 2223;
    public static final int LOGIN = 1221;
    public static final int TOAST = 3333;
    public static final int ALERT_DIALOG = 4443;

    private CustomProgressDialog progressDialog;
    /**
     * Busy flag for subclasses; in this class only onPause clears it.
     */
    private boolean process;
    private boolean checkToken = false;

    /**
     * Set in onAttach; no code in this class resets it.
     */
    protected Activity mActivity;
    protected Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == LOGIN) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (what == DIALOG_SHOW) {
                showDialog();
            } else if (what == DIALOG_DISMISS) {
                dismissDialog();
            } else if (what == TOAST) {
                String text = (String) msg.obj;
                // The text goes through TextViewUtil.getString with the host activity as context.
                text = TextViewUtil.getString(getActivity(), text);
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
            } else if (what == ALERT_DIALOG) {
                // arg1 and arg2 are the codes posted for Yes and No, where 0 means No posts
                // nothing. obj is the message string or an array whose first three items are
                // message, Yes payload and No payload; any further items are ignored.
                final int yes_what = msg.arg1;
                final int no_what = msg.arg2;
                final Object yes_obj, no_obj;
                final String message;
                if (msg.obj instanceof Object[]) {
                    message = ((Object[]) msg.obj)[0].toString();
                    yes_obj = ((Object[]) msg.obj)[1];
                    no_obj = ((Object[]) msg.obj)[2];
                } else {
                    message = (String) msg.obj;
                    yes_obj = null;
                    no_obj = null;
                }
                CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CustomAlertDialog.DialogStyle.ALERT);
                alertDialog.setMessage(message)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Yes always posts yes_what, even when it is 0.
                                baseHandler.obtainMessage(yes_what, yes_obj).sendToTarget();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (no_what != 0) {
                                    baseHandler.obtainMessage(no_what, no_obj).sendToTarget();
                                }
                            }
                        })
                        .show();
            } else {
                try {
                    // With checkToken on and no session token, an even code such as 1000 opens
                    // login, while an odd code such as 1001 reaches the subclass. Exceptions from
                    // the subclass handler are printed and swallowed.
                    if (isCheckToken() && what % 2 == 0
                            && Session.getToken() == null) {
                        baseHandler.sendEmptyMessage(LOGIN);
                    } else {
                        RanBaseFragment.this.handleMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };


    protected void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showDialog() {
        // The dialog is built lazily, once, with the R.string.wait text, and then reused.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getActivity());
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.wait));
        }
        progressDialog.show();
    }

    protected void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read after super.onAttach, so it is the activity just attached.
        mActivity = super.getActivity();
        doAttach(activity);

    }

    public void doAttach(Activity activity) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doCreate(savedInstanceState);
    }

    public void doCreate(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = doCreateView(inflater, container, savedInstanceState);
        // If doCreateView returns null, Fragment's default is used.
        if (view == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    public View doCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        doActivityCreated(savedInstanceState);

    }

    public void doActivityCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
        super.onStart();

        doStart();

    }

    public void doStart() {

    }

    @Override
    public void onResume() {
        super.onResume();

        doResume();
        // getName() is the runtime class name, so each subclass is tracked as its own page.
        // onPause ends the same page name.
        MobclickAgent.onPageStart(getName());

    }

    public void doResume() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the busy flag on every pause, before doPause runs.
        setProcess(false);
        doPause();
        MobclickAgent.onPageEnd(getName());


    }

    public void doPause() {

    }

    @Override
    public void onStop() {
        super.onStop();
        doStop();
    }

    /**
     * Used as the analytics page key; override it for a different label.
     */
    protected String getName() {
        return this.getClass().getName();
    }

    public void doStop() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        doDestroyView();

    }

    public void doDestroyView() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        doDestroy();

    }

    public void doDestroy() {

    }

    @Override
    public void onDetach() {
        super.onDetach();

        doDetach();

    }

    public void doDetach() {

    }

    public boolean isProcess() {
        return process;
    }

    public void setProcess(boolean process) {
        this.process = process;
    }

    public boolean isCheckToken() {
        return checkToken;
    }

    public void setCheckToken(boolean checkToken) {
        this.checkToken = checkToken;
    }
}
