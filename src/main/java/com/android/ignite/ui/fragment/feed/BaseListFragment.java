/*
 * A ListFragment base that forwards each lifecycle callback to an empty do* hook for subclasses to
 * override, and routes UI work through one shared Handler. Reserved what codes show or hide a
 * loading dialog, show a toast, open a two-button alert or start login. Any other code goes to
 * handleMessage(Message), unless token checking is on, the code is even and there is no session
 * token, in which case login is started instead. Pending messages are cleared in onDestroyView and
 * onDestroy. Analytics page start and end are reported from onResume and onPause under getName().
 */
package com.android.ignite.ui.fragment.feed;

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
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.framework.widget.dialog.RotatingDialog;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.UserSession;
import com.umeng.analytics.MobclickAgent;

public class BaseListFragment extends ListFragment implements View.OnClickListener {
    public static final int TOAST = 3333;
    public static final int DIALOG_SHOW = 1111;
    public static final int DIALOG_DISMISS = 2223;
    public static final int ALERT_DIALOG = 4443;
    public static final int LOGIN = 1221;
    /**
     * When true, custom message codes that are even need a session token before they reach
     * handleMessage; it defaults to false, so no check is made.
     */
    private boolean checkToken = false;
    private RotatingDialog progressDialog;
    /**
     * Cleared by DIALOG_DISMISS and by onPause; subclasses read and set it through isProcess and
     * setProcess.
     */
    boolean process;

    protected Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == LOGIN) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // CLEAR_TOP brings an existing LoginActivity in the task forward and finishes the
                // activities above it, rather than stacking a second login screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (what == DIALOG_SHOW) {
                showDialog();
            } else if (what == DIALOG_DISMISS) {
                process = false;
                dismissDialog();

            } else if (what == TOAST) {
                // Toast
                String msgInfo = (String) msg.obj;
                // The text is resolved through TextViewUtil and shown with the application
                // context, so the toast does not depend on the fragment's activity.
                String localizeStr = TextViewUtil.getString(
                        IgniteApplication.getInstance(), msgInfo);
                Toast.makeText(IgniteApplication.getInstance(), localizeStr,
                        Toast.LENGTH_SHORT).show();
            } else if (what == ALERT_DIALOG) {
                String msgInfo;
                String positiveInfo = null;
                String negativeInfo = null;
                String title = null;
                // arg1 is the code posted back when the positive button is pressed; arg2 is the
                // code for the negative button, where 0 means nothing is posted.
                final int positiveWhat = msg.arg1;
                final int negativeWhat = msg.arg2;
                final Object positiveObject;
                final Object negativeObject;
                // obj: message, positive obj, negative obj, positive text, negative text, title
                if (msg.obj instanceof Object[]) {
                    msgInfo = ((Object[]) msg.obj)[0].toString();
                    positiveObject = ((Object[]) msg.obj)[1];
                    negativeObject = ((Object[]) msg.obj)[2];
                    try {
                        positiveInfo = ((Object[]) msg.obj)[3].toString();
                        negativeInfo = ((Object[]) msg.obj)[4].toString();
                        title = ((Object[]) msg.obj)[5].toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    positiveObject = null;
                    negativeObject = null;
                    // A plain String obj gives the alert no payload objects for either button.
                    msgInfo = (String) msg.obj;
                }
                // Missing or empty labels fall back to the yes, no and alert_title resources.
                if (TextUtils.isEmpty(positiveInfo)) {
                    positiveInfo = getString(R.string.yes);
                }
                if (TextUtils.isEmpty(negativeInfo)) {
                    negativeInfo = getString(R.string.no);
                }
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.alert_title);
                }
                new CustomAlertDialog(getActivity(), CustomAlertDialog.DialogStyle.ALERT)
                        .setMessage(msgInfo).setCustomTitle(title)
                        .setPositiveButton(positiveInfo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The positive code is always posted, even when it is 0. It
                                // re-enters this same handler, so it can target a reserved code
                                // such as LOGIN as well as a subclass code.
                                baseHandler.obtainMessage(positiveWhat,
                                        positiveObject).sendToTarget();
                            }
                        }).setNegativeButton(negativeInfo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (negativeWhat != 0) {
                            baseHandler.obtainMessage(negativeWhat,
                                    negativeObject).sendToTarget();
                        }
                    }
                })
                        .show();
            } else {
                try {
                    // With checking on and no token, what 1000 is turned into LOGIN, while what
                    // 1001 still reaches handleMessage.
                    if (isCheckToken() && what % 2 == 0
                            && UserSession.getToken() == null) {
                        baseHandler.sendEmptyMessage(LOGIN);
                    } else {
                        // Exceptions thrown by the subclass handler are caught and printed here,
                        // so they do not escape the Handler.
                        BaseListFragment.this.handleMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doActivityCreated(savedInstanceState);
    }

    public void doActivityCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        doAttach(activity);
    }

    public void doAttach(Activity activity) {

    }

    @Override
    public void onClick(View v) {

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
        // If the hook returns null, ListFragment's default list layout is used instead.
        View v = doCreateView(inflater, container, savedInstanceState);
        if (v == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            return v;
        }
    }


    public View doCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        doDestroy();
        // A null token removes every pending message and runnable, so none of them run after the
        // fragment is destroyed.
        baseHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }

    public void doDestroy() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The queue is cleared before doDestroyView, so queued messages cannot touch views that
        // are being torn down.
        baseHandler.removeCallbacksAndMessages(null);
        doDestroyView();

    }

    public void doDestroyView() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        doDetach();
    }

    public void doDetach() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is reset before the subclass pause hook runs.
        setProcess(false);
        doPause();
        // This pairs with onPageStart in onResume; both use getName(), so the two page names
        // match.
        MobclickAgent.onPageEnd(getName());
    }

    public void doPause() {

    }

    @Override
    public void onResume() {
        super.onResume();
        doResume();
        MobclickAgent.onPageStart(getName());

    }

    public void doResume() {

    }

    @Override
    public void onStart() {
        super.onStart();
        doStart();
    }

    public void doStart() {

    }

    @Override
    public void onStop() {
        super.onStop();
        doStop();
    }

    public void doStop() {

    }

    public void setCheckToken(boolean checkToken) {
        this.checkToken = checkToken;
    }

    public boolean isCheckToken() {
        return checkToken;
    }

    /**
     * Receives only the codes the base handler does not reserve; the default does nothing.
     */
    protected void handleMessage(Message message) {
    }

    public boolean isProcess() {
        return process;
    }

    public void setProcess(boolean process) {
        this.process = process;
    }

    protected void showDialog() {
        if (progressDialog == null) {
            // The dialog is created on the first show and reused afterwards; because it is
            // cancelable, the user can dismiss it.
            progressDialog = new RotatingDialog(getActivity());
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.loading_data));
        }

        progressDialog.show();
    }

    protected void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns the fully qualified class name, which is used as the analytics page name; override
     * this to report a different name.
     */
    protected String getName() {
        return this.getClass().getName();
    }

}
