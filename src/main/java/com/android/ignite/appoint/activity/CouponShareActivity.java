/*
 * Shows a coupon amount in a window sized to the screen and lets the user share a coupon link
 * through one of two share targets. Each tap posts a SHARE_SNS message carrying the target type
 * and the JSON extra passed in by the launcher. A background task parses the coupon id from that
 * JSON, posts a SHARE_COUPON message, builds the share content and hands it to the WeChat share
 * manager. SHARE_COUPON separately reports the share to the server and ignores the outcome. The
 * process flag blocks further taps until the share task ends, which either closes the screen or
 * shows the error.
 */
package com.android.ignite.appoint.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.appoint.server.CouponServer;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.util.Config;
import com.android.ignite.wechat.ShareContentLink;
import com.android.ignite.wechat.WechatShareManager;

import java.io.IOException;

import org.json.JSONObject;

public class CouponShareActivity extends BaseActivity {

    private static final int SHARE_SNS = 10;

    private static final int SHARE_COUPON = 20;

    private TextView moneyView;

    private double amount = 0.0;

    public static final String AMOUNT = "AMOUNT";

    public static final String LINK = "LINK";

    public static final String EXTRA = "EXTRA";

    private String share_link;

    private String extra;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_send_coupon);
        // Copies the current window attributes so only the width and height change: with a 1080 px
        // screen and a 120 px dimension the width becomes 960, and the height wraps the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        int d_60 = (int) getResources().getDimension(R.dimen.item_image_height);
        lp.width = Config.getScreenWidth() - d_60;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        init();

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SHARE_COUPON:
                // The coupon id comes from the SHARE_SNS task, carried in arg1.
                final int coupon_id = msg.arg1;
                new AsyncTask<Void, Void, com.android.ignite.register.bo.Result>() {

                    @Override
                    protected com.android.ignite.register.bo.Result doInBackground(Void... params) {
                        com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
                        try {
                            // There is no onPostExecute here, so a failed report is only printed
                            // and the user sees nothing.
                            CouponServer.getTradeEnvelopeShare(coupon_id);
                        } catch (Exception e) {
                            result.setSuccess(false);
                            e.printStackTrace();
                        }
                        return result;
                    }
                }.execute();
                break;
            case SHARE_SNS:
                // 1 comes from sns_layout and 0 from wechat_layout; the value is passed unchanged
                // to shareByWeixin.
                final int type = msg.arg1;
                final String extra = (String) msg.obj;
                new AsyncTask<Void, Void, com.android.ignite.register.bo.Result>() {

                    protected com.android.ignite.register.bo.Result doInBackground(Void... params) {
                        com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
                        try {
                            // A missing or malformed extra throws here and goes to the catch
                            // below, so the error text is shown and the screen stays open; optInt
                            // returns 0 when "id" is absent.
                            JSONObject jsonObject=new JSONObject(extra);
                            int coupon_id=jsonObject.optInt("id");
                            // The report is posted before the share attempt, so it is sent even if
                            // the share call below fails.
                            baseHandler.obtainMessage(SHARE_COUPON, coupon_id, 0).sendToTarget();//请求发送统计
                            String title = getString(R.string.coupon_share_title);
                            String content = getString(R.string.coupon_share_desc);
                            // The image is passed as the drawable's resource id written as a
                            // decimal string.
                            String image_url = R.drawable.qrcode_morecan + "";
                            ShareContentLink share_content = new ShareContentLink(title, content, share_link, image_url);
                            share_content.setExtra(extra);
                            WechatShareManager.getInstance(getBaseContext()).shareByWeixin(share_content, type);
                        } catch (Exception e) {
                            result.setSuccess(false);
                            if (e instanceof IOException) {
                                String message_text = getString(R.string.net_exception);
                                result.setResult(message_text);
                            } else {
                                String message_text = TextViewUtil.getString(CouponShareActivity.this,
                                        e.getMessage());
                                result.setResult(message_text);
                            }
                            e.printStackTrace();
                        }
                        return result;
                    }

                    protected void onPostExecute(com.android.ignite.register.bo.Result result) {
                        super.onPostExecute(result);
                        // Clearing the flag on both outcomes lets the user tap a share target
                        // again after an error.
                        setProcess(false);
                        if (result.isSuccess()) {
                            CouponShareActivity.this.finish();
                        } else {
                            String msg_text = (String) result.getResult();
                            baseHandler.obtainMessage(
                                    3333, msg_text).sendToTarget();
                        }
                    }

                }.execute();
                break;
        }
    }

    private void init() {
        amount = getIntent().getDoubleExtra(AMOUNT, 0d);
        share_link = getIntent().getStringExtra(LINK);
        extra = getIntent().getStringExtra(EXTRA);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.sns_layout).setOnClickListener(this);
        findViewById(R.id.wechat_layout).setOnClickListener(this);
        moneyView = (TextView) findViewById(R.id.money);
        // The amount is shown in Java's default double form, so 5 shows as "5.0".
        moneyView.setText(amount + "");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.close:
                this.finish();
                break;
            case R.id.sns_layout:
                // While a share is in progress, further taps on either share target are ignored.
                if (!isProcess()) {
                    setProcess(true);
                    Message msg = baseHandler.obtainMessage(SHARE_SNS, 1, 0);
                    // This is the extra from the intent read in init; handleMessage reads it from
                    // obj into a local of the same name.
                    msg.obj=extra;
                    msg.sendToTarget();
                }
                break;
            case R.id.wechat_layout:
                if (!isProcess()) {
                    setProcess(true);
                    Message msg = baseHandler.obtainMessage(SHARE_SNS, 0, 0);
                    msg.obj=extra;
                    msg.sendToTarget();
                }
                break;
        }
    }

}
