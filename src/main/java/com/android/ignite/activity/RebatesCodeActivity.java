/*
 * Screen where the user types a promotion code and posts it as "code" to
 * "trade/promotion/conversion". On success the server's message is shown and the input is cleared.
 * The clear icon becomes visible when the input is pressed, and tapping it empties the field.
 */
package com.android.ignite.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.entity.BaseResponseEntity;
import com.android.ignite.util.JsonUtil;

import java.util.HashMap;

/**
 * 优惠码兑换页
 */

public class RebatesCodeActivity extends BaseActivity implements View.OnTouchListener {

    EditText et_clear;
    ImageView iv_clear;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.submit_youhui:
                submitInfo();
                break;
            case R.id.clear_code:
                et_clear.setText("");
                break;
        }
    }

    /**
     * The text is sent exactly as typed, with no trimming or empty check.
     */
    private void submitInfo() {
        showLoadingDialog();
        String submit_content = et_clear.getText().toString();
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", submit_content);
        MyAsyncHttpClient.post("trade/promotion/conversion", params, new BaseAHRHandler() {
            @Override
            public void onSuccess(String data) {
                // The response's msg is shown as-is, then the field is cleared and the clear icon
                // hidden until the next touch.
                BaseResponseEntity entity = JsonUtil.fromJson(data, BaseResponseEntity.class);
                showCenterToast(entity.msg);
                et_clear.setText("");
                iv_clear.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int code) {
                showCenterToast("请输入正确的优惠码");
            }

            @Override
            public void onFinish() {
                cancelDialog();
            }
        });
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.rebates_code_activity);
    }

    @Override
    protected void findViews() {
        findView(R.id.cancel).setOnClickListener(this);
        findView(R.id.submit_youhui).setOnClickListener(this);
        et_clear = (EditText) findView(R.id.et_import);
        iv_clear = (ImageView) findView(R.id.clear_code);
    }

    @Override
    protected void setEvents() {
        iv_clear.setOnClickListener(this);
        et_clear.setOnTouchListener(this);
    }

    @Override
    protected void initDatas() {
        ((TextView) findView(R.id.setting_title)).setText(R.string.youhui_code);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                iv_clear.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return false;
    }
}
