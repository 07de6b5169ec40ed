/*
 * Dialog-sized screen that, when the send image is tapped, parses the JSON passed as EXTRA, starts
 * a background receiveCoupon for its id and opens ShareActivity with the share link and fixed
 * title and description strings. Control runs from the sendImg click to a SHARE_SNS message
 * carrying the extra, whose handling posts SHARE_COUPON with the id and launches sharing.
 * isProcess and setProcess stop repeated taps from queueing duplicate shares until SHARE_SNS has
 * been handled.
 */
package com.android.ignite.ui.activity.appoint;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.api.CouponApi;
import com.android.ignite.share.WebpageShareContent;
import com.android.ignite.utils.Config;

import org.json.JSONObject;

public class CouponShareActivity extends BaseActivity {

    /**
     * Internal message codes for baseHandler: SHARE_SNS is sent on the send tap, SHARE_COUPON from
     * inside the SHARE_SNS handling.
     */
    private static final int SHARE_COUPON = 20;
    private static final int SHARE_SNS = 10;

    public static final String LINK = "LINK";
    public static final String AMOUNT = "AMOUNT";
    public static final String EXTRA = "EXTRA";


    /**
     * Read from the LINK and EXTRA intent extras in init; extra is the raw JSON later sent as the
     * SHARE_SNS payload.
     */
    private String share_link;
    private String extra;


    private void init() {
        share_link = getIntent().getStringExtra(LINK);
        extra = getIntent().getStringExtra(EXTRA);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.sendImg).setOnClickListener(this);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_send_coupon);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Starts from the current window attributes so only width and height change; a 1080 px
        // screen with a 200 px dimension gives an 880 px wide window.
        params.copyFrom(getWindow().getAttributes());
        int px = (int) getResources().getDimension(R.dimen.item_image_height);
        params.width = Config.getScreenWidth() - px;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        init();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SHARE_COUPON:

                // arg1 carries the transaction id parsed in the SHARE_SNS branch.
                final int id = msg.arg1;
                new AsyncTask<Void, Void, Result>() {
                    @Override
                    protected Result doInBackground(Void... params) {
                        Result result = new Result();
                        try {
                            CouponApi.receiveCoupon(id);
                        } catch (Exception e) {
                            // The task has no onPostExecute, so failures are only printed and the
                            // share flow continues regardless.
                            result.setSuccess(false);
                            e.printStackTrace();
                        }
                        return result;
                    }
                }.execute();
                break;
            case SHARE_SNS:
                String json = (String) msg.obj;
                // Releases the tap guard before parsing, so it is cleared even if the JSON is
                // invalid.
                setProcess(false);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optInt yields 0 when "id" is absent, and that value is still posted to
                    // SHARE_COUPON.
                    int transaction_log_id = jsonObject.optInt("id");
                    baseHandler.obtainMessage(SHARE_COUPON, transaction_log_id, 0).sendToTarget();

                    String title = getString(R.string.coupon_share_title);
                    String description = getString(R.string.coupon_share_desc);

                    String image = "2130838000";
                    WebpageShareContent content = new WebpageShareContent(title, description, share_link, image);
                    content.setTransaction(json);

                    Intent intent = new Intent(this, ShareActivity.class);
                    intent.putExtra("LINK", share_link);
                    intent.putExtra("IMAGE_URL", image);

                    intent.putExtra("SESSTION_CONTENT", description);
                    intent.putExtra("SESSTION_TITLE", title);
                    intent.putExtra("TIMELINE_TITLE", title);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_bottom_in, 0);
                    // Finishes after launching the share screen so this dialog does not stay
                    // beneath it.
                    finish();
                } catch (Exception e) {

                }

                break;
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.sendImg:
                // Ignores taps while a previous share is still being handled.
                if (!isProcess()) {
                    setProcess(true);
                    Message message = baseHandler.obtainMessage(SHARE_SNS, 1, 0);
                    message.obj = extra;
                    message.sendToTarget();
                }
                break;
        }

    }
}
