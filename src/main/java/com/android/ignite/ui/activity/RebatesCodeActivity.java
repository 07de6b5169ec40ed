/*
 * Lets the user type a promotion code and redeem it with a signed POST to
 * trade/promotion/conversion. Touching the input reveals a clear button, and a successful submit
 * empties the field and hides that button again. The server's message appears as a centered toast,
 * a failure shows a fixed prompt, and onFinish closes the loading dialog.
 */
package com.android.ignite.ui.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.BaseResponseEntity;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.util.HashMap;

/**
 * @ClassName: RebatesCodeActivity
 * @Description: 优惠码
 */
public class RebatesCodeActivity extends BaseActivity implements View.OnTouchListener {

    EditText et_clear;
    ImageView iv_clear;

    /**
     * Sends the field's text as it is, under "code" and even when empty; the dialog opened here is
     * closed only in onFinish.
     */
    private void submitInfo(){
        showLoadingDialog();
        String codeContent = et_clear.getText().toString();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("code", codeContent);
        String path = "trade/promotion/conversion";
        SignedHttpClient.requestPost(path,params, new JsonResponseHandler(){
            @Override
            public void onSuccess(String response) {
                // Shows the server's msg, then resets the input so another code can be entered.
                BaseResponseEntity b = JsonUtils.fromJson(response,BaseResponseEntity.class);
                showCenterToast(b.msg);
                et_clear.setText("");
                iv_clear.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode) {
                showCenterToast("请输入正确的优惠码");
            }

            @Override
            public void onFinish() {
                cancelDialog();
            }


        });


    }
    @Override
    protected void findViews() {
        findView(R.id.cancel).setOnClickListener(this);
        findView(R.id.submit_youhui).setOnClickListener(this);
        et_clear = (EditText) findView(R.id.et_import);
        iv_clear = (ImageView) findView(R.id.clear_code);
    }

    @Override
    protected void initDatas() {
        ((TextView)findView(R.id.setting_title)).setText(R.string.youhui_code);
    }

    @Override
    protected void setEvents() {
        iv_clear.setOnClickListener(this);
        et_clear.setOnTouchListener(this);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.rebates_code_activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                finish();
                break;
            case R.id.submit_youhui:
                // 提交优惠码
                submitInfo();
                break;
            case R.id.clear_code:
                // Clears the text only; the clear button stays visible until the next successful
                // submit.
                et_clear.setText("");
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // 显示清除按钮
                iv_clear.setVisibility(View.VISIBLE);
                break;
        }
        // Returning false leaves the touch to the EditText, so focus and cursor placement still
        // work after the clear button appears.
        return false;
    }

}
