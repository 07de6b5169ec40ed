/*
 * Loads the user's invite information from "user/invite" and shows the invite code, a short title
 * and the full description, with anchor tags stripped from the description. The share button
 * passes the loaded invite data to SharePostActivity. inviteEntity links the two steps, so sharing
 * does nothing until a load has succeeded.
 */
package com.android.ignite.activity;

import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.entity.InviteEntity;

public class PromotionChanceActivity extends BaseActivity {

    TextView tv_youhui, tv_code,tv_youhui_title;

    Spannable content;

    InviteEntity inviteEntity;

    @Override
    protected void setLayout() {
        setContentView(R.layout.layout_promotion_chance);
    }

    String code;

    @Override
    protected void findViews() {
        tv_youhui = (TextView) findView(R.id.youhui_content);
        tv_code = (TextView) findView(R.id.yaoqing_code);
        tv_youhui_title=(TextView)findView(R.id.youhui_title);
    }

    @Override
    protected void setEvents() {
        findView(R.id.share_invite_code).setOnClickListener(this);
        findView(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        showProgressDialog("加载中...");
        MyAsyncHttpClient.get("user/invite", new BaseAHRHandler() {
            @Override
            public void onSuccess(String data) {
                cancelDialog();
                inviteEntity = gson.fromJson(data, InviteEntity.class);
                // Only text_full is required, because it is the only field the code below calls
                // methods on; a null code or text_short simply leaves that view empty.
                if (inviteEntity == null || inviteEntity.data == null
                        || inviteEntity.data.text_full == null) {
                    showToast(R.string.data_error);
                    return;
                }
                tv_code.setText(inviteEntity.data.code);
                String text = inviteEntity.data.text_full;
                String textTitle=inviteEntity.data.text_short;
                tv_youhui_title.setText(textTitle);
                // Removes opening "<a ...>" tags and closing "</a>" tags but keeps the text
                // between them, e.g. "see <a href=x>here</a>" becomes "see here". Any remaining
                // '<' is taken as other markup and rendered through Html.fromHtml; otherwise the
                // text is set as plain text.
                text = text.replaceAll("<a[^>]+>|</a>", "");
                if( text.contains("<")){
                    tv_youhui.setText(Html.fromHtml(text));
                }else {
                    tv_youhui.setText(text);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_invite_code:
                showShare();
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void showShare() {
        // Guards against a tap made before the invite data has loaded or after a rejected
        // response.
        if (inviteEntity == null || inviteEntity.data == null) {
            return;
        }
        Intent intent = new Intent(baseAct, SharePostActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TYPE", 2);
        intent.putExtra("sharelink", inviteEntity.data.sharelink);
        intent.putExtra("FROM", "yuhui");
        intent.putExtra("content", "伙伴们,快来领燃健身红包啦!");
        intent.putExtra("title", inviteEntity.data.title);
        // The invite data object goes into the Intent, so its type must be Serializable or
        // Parcelable for this putExtra call to compile.
        intent.putExtra("INVITE_ENTITY", inviteEntity.data);
        intent.putExtra("DELETE", new int[]{R.id.qzone, R.id.essence, R.id.delete, R.id.copy_link, R.id.report});
        startActivity(intent);
    }

}
