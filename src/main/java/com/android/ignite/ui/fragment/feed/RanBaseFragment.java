/*
 * Base fragment that turns the support Fragment lifecycle callbacks into overridable do* hooks and
 * routes UI work through one Handler. Callers post messages to baseHandler: reserved codes show or
 * hide a shared progress dialog, show a toast, open a yes/no alert or go to login. Every other
 * code is passed to handleMessage, after a token check when checkToken is on. onResume and onPause
 * also report page start and end to the Umeng analytics agent under getName().
 */
package com.android.ignite.ui.fragment.feed;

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
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.framework.widget.dialog.RotatingDialog;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.ExtraUtil;
import com.umeng.analytics.MobclickAgent;

public class RanBaseFragment extends Fragment implements View.OnClickListener {

  /**
   * Reserved message codes are matched in baseHandler before any subclass code, so subclasses must
   * pick other values for their own messages.
   */
  public static final int DIALOG_SHOW = 1111;

  public static final int DIALOG_DISMISS = 2223;

  public static final int TOAST = 3333;

  public static final int ALERT_DIALOG = 4443;

  public static final int LOGIN = 1221;

  private RotatingDialog progressDialog;

  /**
   * When true, baseHandler treats every even, unreserved message code as needing a login token; it
   * is off by default.
   */
  private boolean checkToken = false;

  /**
   * Flag for subclasses; onPause always clears it, and nothing in this class sets it to true.
   */
  private boolean process;

  /**
   * Set from super.getActivity() in onAttach before doAttach runs, so doAttach and every later
   * hook can use it.
   */
  public Activity mActivity;

  @Override
  public void onClick(View v) {

  }

  /**
   * Created without a Looper argument, so it posts to the thread that constructs the fragment;
   * alert answers are sent back through this same handler and are dispatched like any other
   * message.
   */
  public Handler baseHandler = new Handler() {
    @SuppressWarnings({ "unchecked", "rawtypes" })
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
        String msgStr = (String) msg.obj;
        msgStr = TextViewUtil.getString(getActivity(), msgStr);
        Toast.makeText(getActivity(), msgStr, Toast.LENGTH_SHORT).show();

      } else if (what == ALERT_DIALOG) {
        // For ALERT_DIALOG, obj is either the message String or an Object[] of {message, yes
        // payload, no payload}, and arg1 and arg2 are the codes posted when yes or no is pressed.
        String msgStr = null;
        Object okObj = null;
        Object noObj = null;
        final int yesTag = msg.arg1;
        final int noTag = msg.arg2;
        if (msg.obj instanceof Object[]) {
          msgStr = ((Object[]) msg.obj)[0].toString();
          okObj = ((Object[]) msg.obj)[1];
          noObj = ((Object[]) msg.obj)[2];
        } else {
          msgStr = (String) msg.obj;
        }
        final Object yesObj = okObj;
        final Object noObj_f = noObj;
        new CustomAlertDialog(getActivity(), CustomAlertDialog.DialogStyle.ALERT).setMessage(msgStr)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Yes always posts yesTag, even when it is 0, in which case the message falls
                // through to the token check and handleMessage.
                baseHandler.obtainMessage(yesTag, yesObj).sendToTarget();
              }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A no code of 0 means nothing is posted when the user declines.
                if (noTag != 0) {
                  baseHandler.obtainMessage(noTag, noObj_f).sendToTarget();
                }
              }
            }).show();

      } else {
        try {
          // Example: with checkToken on and no token, code 10 (even) posts LOGIN instead of
          // reaching handleMessage, while code 11 (odd) goes through; exceptions from the subclass
          // handler are printed, not rethrown.
          if (isCheckToken() && what % 2 == 0 && UserSession.getToken() == null) {
            baseHandler.sendEmptyMessage(LOGIN);
          } else {
            RanBaseFragment.this.handleMessage(msg);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  };

  /**
   * Override to handle app-specific codes; it runs on the handler's thread.
   */
  protected void handleMessage(Message msg) {

  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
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
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A subclass that returns null from doCreateView gets the default view from super.
    View view = doCreateView(inflater, container, savedInstanceState);
    if (view == null) {
      view = super.onCreateView(inflater, container, savedInstanceState);
    }

    return view;
  }

  public View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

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
  public void onStop() {
    super.onStop();
    doStop();
  }

  public void doStop() {

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    doDestroy();
  }

  public void doDestroy() {

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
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
    // Cleared before doPause, so subclass hooks already see process as false.
    setProcess(false);
    doPause();
    MobclickAgent.onPageEnd(getName());

    ExtraUtil.stopAllExcept("-1");
  }

  public void doPause() {

  }

  @Override
  public void onResume() {
    super.onResume();
    doResume();
    // Paired with onPageEnd in onPause under the same getName(), so the analytics page start and
    // end match.
    MobclickAgent.onPageStart(getName());
  }

  public void doResume() {

  }

  /**
   * Page name for analytics; it defaults to the full class name, and subclasses can override it to
   * report another name.
   */
  protected String getName() {
    return getClass().getName();
  }

  /**
   * 显示弹出框
   */
  protected void showDialog() {
    // The dialog is built once on the first show, cancelable and with the wait text, and is reused
    // afterwards.
    if (progressDialog == null) {
      progressDialog = new RotatingDialog(getActivity());
      progressDialog.setCancelable(true);
      progressDialog.setMessage(getString(R.string.wait));
    }

    progressDialog.show();
  }

  /**
   * 弹出框消失
   */
  protected void dismissDialog() {
    // Does nothing when no dialog has been created yet or it is already hidden.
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

  public boolean isProcess() {
    return process;
  }

  public void setProcess(boolean process) {
    this.process = process;
  }

}
