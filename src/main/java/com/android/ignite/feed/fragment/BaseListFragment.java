/*
 * Base list fragment that runs each lifecycle callback's super call and then an empty do* hook,
 * and sends UI work through one main-thread Handler. The built-in message codes show or hide a
 * shared progress dialog, show a toast, open a yes/no alert whose buttons post follow-up messages,
 * or open the login screen. Any other code goes to the overridable handleMessage, optionally gated
 * on a session token. Resume and pause report page start and end to MobclickAgent under getName().
 * Teardown removes pending handler messages.
 */
package com.android.ignite.feed.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.framework.widget.dialog.CustomProgressDialog;
import com.android.ignite.login.activity.LoginActivity;
import com.android.ignite.util.Session;
import com.umeng.analytics.MobclickAgent;

public class BaseListFragment extends ListFragment implements View.OnClickListener {
    /**
     * These are the message codes the base handler consumes itself. All are odd, so the even-code
     * token check never applies to them.
     */
    public static final int DIALOG_SHOW = 1111;
    public static final int DIALOG_DISMISS = 2223;
    public static final int LOGIN = 1221;
    public static final int TOAST = 3333;
    public static final int ALERT_DIALOG = 4443;

    /**
     * Created lazily on the first showDialog and reused afterwards.
     */
    private CustomProgressDialog progressDialog;
    /**
     * Busy flag for subclasses; the base class only clears it, on DIALOG_DISMISS and in onPause.
     */
    private boolean process;
    /**
     * When true, even-numbered subclass messages require a session token.
     */
    private boolean checkToken = false;

    protected Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == LOGIN) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // CLEAR_TOP closes any activities above an existing LoginActivity in the task
                // instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (what == DIALOG_SHOW) {
                showDialog();
            } else if (what == DIALOG_DISMISS) {
                setProcess(false);
                dismissDialog();
            } else if (what == TOAST) {
                String text = (String) msg.obj;
                // The text goes through TextViewUtil.getString and is shown with the application
                // context rather than the activity.
                text = TextViewUtil.getString(IgniteApplication.getInstance(), text);
                Toast.makeText(IgniteApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
            } else if (what == ALERT_DIALOG) {
                // arg1 is the code posted on Yes and arg2 the code posted on No, where 0 means No
                // posts nothing. obj is either the message string or an array of message, Yes
                // payload, No payload, then optional positive, negative and title texts; the array
                // needs at least three items.
                final int yes_what = msg.arg1;
                final int no_what = msg.arg2;
                Object yes_obj = null, no_obj = null;
                String message = null, positive_text = null, negative_text = null, title_text = null;
                if (msg.obj instanceof Object[]) {
                    message = ((Object[]) msg.obj)[0].toString();
                    yes_obj = ((Object[]) msg.obj)[1];
                    no_obj = ((Object[]) msg.obj)[2];
                    // The trailing texts are optional. With a four-item array the positive text is
                    // set, reading index 4 throws and is caught, and the negative and title texts
                    // fall back to their defaults below.
                    try {
                        positive_text = ((Object[]) msg.obj)[3].toString();
                        negative_text = ((Object[]) msg.obj)[4].toString();
                        title_text = ((Object[]) msg.obj)[5].toString();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    message = (String) msg.obj;
                }
                // A missing or empty text falls back to the yes, no or alert_title string.
                if (TextUtils.isEmpty(positive_text)) {
                    positive_text = getString(R.string.yes);
                }
                if (TextUtils.isEmpty(negative_text)) {
                    negative_text = getString(R.string.no);
                }
                if (TextUtils.isEmpty(title_text)) {
                    title_text = getString(R.string.alert_title);
                }
                CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(), CustomAlertDialog.DialogStyle.ALERT);
                final Object finalYes_obj = yes_obj;
                final Object finalNo_obj = no_obj;
                alertDialog.setMessage(message)
                        .setCustomTitle(title_text)
                        .setPositiveButton(positive_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Yes always posts yes_what, even when it is 0, and carries the
                                // Yes payload back through this same handler.
                                baseHandler.obtainMessage(yes_what, finalYes_obj).sendToTarget();
                            }
                        })
                        .setNegativeButton(negative_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (no_what != 0) {
                                    baseHandler.obtainMessage(no_what, finalNo_obj).sendToTarget();
                                }
                            }
                        })
                        .show();

            } else {
                try {
                    // With checkToken on and Session.getToken() null, an even code such as 1000
                    // redirects to login instead of reaching the subclass. An odd code such as
                    // 1001 always passes through. Exceptions from the subclass handler are printed
                    // and swallowed.
                    if (isCheckToken() && what % 2 == 0
                            && Session.getToken() == null) {
                        baseHandler.sendEmptyMessage(LOGIN);
                    } else {
                        BaseListFragment.this.handleMessage(msg);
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
        // The message is set only once, at creation. Being cancelable lets the back key close the
        // dialog.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getActivity());
            progressDialog.setCancelable(true);

            progressDialog.setMessage(getString(R.string.loading_data));
        }
        progressDialog.show();
    }

    /**
     * Hook for subclass message codes, reached only from baseHandler's last branch.
     */
    protected void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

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
        // If doCreateView returns null, ListFragment's default list view is used.
        View view = doCreateView(inflater, container, savedInstanceState);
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

    public void doStop() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued messages so none run against a destroyed view.
        baseHandler.removeCallbacksAndMessages(null);
        doDestroyView();

    }

    public void doDestroyView() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        doDestroy();
        // This runs after doDestroy, so messages a subclass posts in doDestroy are removed too. A
        // progress dialog still showing is then cancelled.
        baseHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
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

    /**
     * Used as the analytics page key; override it for a different label.
     */
    protected String getName() {
        return this.getClass().getName();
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
