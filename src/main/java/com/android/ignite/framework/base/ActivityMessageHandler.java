/*
 * Routes the list activity's messages by their code. 4443 unpacks a String or Object[] payload and
 * shows a two-button alert whose buttons post follow-up codes. 95095 and 97097 finish a refresh or
 * a load-more on a CommonListView and reopen the matching gate flag, and 93093 starts a
 * pull-to-refresh by hand. 30303 builds PageParams and runs a LoadDataTask. Any other code is
 * passed to the activity's own handleMessage. The task, the dialog listeners and the pull
 * listeners post their codes to activity.baseHandler, so these codes are the protocol they share.
 */
package com.android.ignite.framework.base;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.ignite.R;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.ui.customView.CommonListView;

class ActivityMessageHandler extends Handler {

    /**
     * Owning activity; its baseHandler, gate flags and default commonListView are read and written
     * directly from here.
     */
    final BaseRefreshListActivity activity;

    ActivityMessageHandler(BaseRefreshListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 and arg2 carry the codes the positive and negative buttons will post, and obj
        // carries the text or the Object[] described below.
        if (msg.what == 4443) {
            int posWhat = msg.arg1;
            int negWhat = msg.arg2;
            //dialog Positive、Negative Message相关数据,由于msg.obj原有类型无法扩充
            //采用了object数组的方式传参数
            //如下：
            /*
            //[0]:Message阐述
            //[1]:msg.arg1对应的Message的data,即msg.obj
            //[2]:msg.arg2对应的Message的data,即msg.obj
            //[3]:PositiveButton,若为空则使用默认值
            //[4]:NegativeButton,若为空则使用默认值
            //[5]:弹窗标题,若为空则使用默认标题
            */
            String message = null;
            String posBtn = null;
            String negBtn = null;
            String title = null;
            Object posObj = null;
            Object negObj = null;
            if (msg.obj instanceof Object[]) {
                // Elements 0 to 2 are required; a shorter array or a null message makes this throw
                // out of handleMessage.
                message = ((Object[]) msg.obj)[0].toString();
                posObj = ((Object[]) msg.obj)[1];
                negObj = ((Object[]) msg.obj)[2];
                // Labels and title are optional. An array shorter than 6 throws here, and the
                // values read before the throw are kept. Example: with a length-4 array posBtn is
                // set, the negBtn read throws, and negBtn and title stay null, so they take the
                // defaults below.
                try {
                    posBtn = ((Object[]) msg.obj)[3].toString();
                    negBtn = ((Object[]) msg.obj)[4].toString();
                    title = ((Object[]) msg.obj)[5].toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A plain payload must be a String or null, and no button payloads exist in that
                // case.
                message = (String) msg.obj;
            }
            //40044不弹窗,直接转发给baseHandler
            if (posWhat == 40044) {
                // posObj is null here when obj was a plain String.
                activity.baseHandler.obtainMessage(posWhat, posObj).sendToTarget();
            } else {
                // Null or empty labels and title fall back to the yes, no and alert_title string
                // resources.
                if (TextUtils.isEmpty(posBtn)) {
                    posBtn = activity.getString(R.string.yes);
                }
                if (TextUtils.isEmpty(negBtn)) {
                    negBtn = activity.getString(R.string.no);
                }
                if (TextUtils.isEmpty(title)) {
                    title = activity.getString(R.string.alert_title);
                }
                CustomAlertDialog alertDialog = new CustomAlertDialog(activity, CustomAlertDialog.DialogStyle.ALERT);
                // Each listener posts its code with the matching payload once pressed; the
                // negative listener posts nothing when its code is 0.
                alertDialog.setMessage(message)
                        .setCustomTitle(title)
                        .setPositiveButton(posBtn, new PositiveClickListener(this, posWhat, posObj))
                        .setNegativeButton(negBtn, new NegativeClickListener(this, negWhat, negObj))
                        .show();
            }
        } else if (msg.what == 95095) {
            ((CommonListView) msg.obj).onRefreshComplete();
            ((BaseRefreshListActivity) activity).isUp2DownComplete = true;
        } else if (msg.what == 97097) {
            ((CommonListView) msg.obj).onLoadMoreComplete();
            ((BaseRefreshListActivity) activity).isDown2UpComplete = true;
        } else if (msg.what == 93093) {
            // A null obj means the activity's default commonListView is refreshed.
            CommonListView clv = (CommonListView) msg.obj;
            if (clv == null) {
                clv = ((BaseRefreshListActivity) activity).commonListView;
            }
            clv.pull2RefreshManually();
        } else if (msg.what == 30303) {
            // 此处为公共请求数据操作
            if (!((BaseRefreshListActivity) activity).beforeLoading())
                return;

            // Reached only when beforeLoading() returned true; with no obj a fresh PageParams
            // carrying the class defaults is used.
            BaseRefreshListActivity.PageParams params = null;
            if (msg.obj != null)
                params = (BaseRefreshListActivity.PageParams) msg.obj;
            else
                params = ((BaseRefreshListActivity) activity).new PageParams();
            //参数中指定了CommonListView时使用指定的列表
            CommonListView listView = ((BaseRefreshListActivity) activity).commonListView;
            // extra overrides the target list only when it is a CommonListView.
            if (params.extra != null && params.extra instanceof CommonListView)
                listView = (CommonListView) params.extra;
            // The chosen list goes in as the task's single execute argument, and
            // params.defaultCode later decides whether rows replace or extend the data.
            new LoadDataTask(this, params).execute(listView); // 请求数据
        } else {
            ((BaseRefreshListActivity) activity).handleMessage(msg);
        }
    }

}
