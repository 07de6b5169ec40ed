/*
 * Loads the user's invite data with a signed GET to user/invite and fills the code, the short
 * title and the full description from it. The user can then open the share screen with that data.
 * The parsed InviteEntity is kept in a field, so sharing works only after a successful load;
 * before that, or if the response lacked data, a data-error toast appears instead.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.InviteEntity;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

/**
 * @ClassName: PromotionChanceActivity
 * @Description: 优惠的入口页面
 */
public class PromotionChanceActivity extends BaseActivity {

    /*******************推广界面***************************/
    String code;
    TextView tv_code, tv_youhui, tv_youhui_title;
    Spannable content;
    InviteEntity inviteEntity;

    /**
     * Builds the share request from the loaded entity: the intent carries the link, the title,
     * fixed content text, the entity's data object and an int array of view ids under "DELETE".
     * The screen then slides in from the bottom.
     */
    private void showShare() {
        if (inviteEntity != null && inviteEntity.data != null) {
            Intent intent = new Intent(baseAct, SharePostActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TYPE", 2);
            intent.putExtra("sharelink", inviteEntity.data.sharelink);
            intent.putExtra("FROM", "youhui");
            intent.putExtra("content", "伙伴们，快来领“燃！”红包啦~");
            intent.putExtra("title", inviteEntity.data.title);
            intent.putExtra("INVITE_ENTITY", inviteEntity.data);
            intent.putExtra(
                    "DELETE",
                    new int[]{R.id.qzone, R.id.essence, R.id.delete,
                            R.id.copy_link, R.id.edit_feed, R.id.report});
            startActivity(intent);
            overridePendingTransition(R.anim.push_bottom_in, 0);
        } else {
            showToast(R.string.data_error);
        }
    }

    @Override
    protected void findViews() {
        tv_youhui = (TextView) findView(R.id.youhui_content);
        tv_code = (TextView) findView(R.id.yaoqing_code);
        tv_youhui_title = (TextView) findView(R.id.youhui_title);
    }

    @Override
    protected void initDatas() {
        showProgressDialog("加载中...");
        String path = "user/invite";
        // The dialog shown here is cancelled in onSuccess. A response missing data or text_full
        // stops after the toast and leaves the views empty.
        SignedHttpClient.requestGet(path, new JsonResponseHandler() {

            @Override
            public void onSuccess(String response) {
                cancelDialog();
                inviteEntity = gson.fromJson(response, InviteEntity.class);
                if (inviteEntity == null || inviteEntity.data == null
                        || inviteEntity.data.text_full == null) {
                    showToast(R.string.data_error);
                    return;
                }
                tv_code.setText(inviteEntity.data.code);
                String content = inviteEntity.data.text_full;
                String description = inviteEntity.data.text_short;
                tv_youhui_title.setText(description);
                // Strips anchor tags but keeps their text, then renders as HTML only if any tag
                // remains. For example, "<a href='x'>Go</a> <b>now</b>" becomes "Go <b>now</b>"
                // and is parsed as HTML, while "Go now" is set as plain text.
                String filterContent = content.replaceAll("<a[^>]+>|</a>", "");
                if (filterContent.contains("<")) {
                    tv_youhui.setText(Html.fromHtml(filterContent));
                } else {
                    tv_youhui.setText(filterContent);
                }
            }
        });
    }

    @Override
    protected void setEvents() {
        findView(R.id.share_invite_code).setOnClickListener(this);
        findView(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.layout_promotion_chance);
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
            default:
                break;
        }
    }


}
