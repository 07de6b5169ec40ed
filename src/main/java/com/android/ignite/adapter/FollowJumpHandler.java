/*
 * Handles span taps posted with what 111 and opens the profile of the user a comment replies to.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.ignite.framework.widget.SpanInfo;
import com.android.ignite.model.entity.CommentListResponseEntity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.KeyboardUtils;

class FollowJumpHandler extends Handler {
    final PostDetailAdapter adapter;

    FollowJumpHandler(PostDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message message) {
        // Other message codes are ignored, and so is a message that arrives when the adapter has
        // no context.
        if (message.what == 111 && adapter.context != null) {
            AppUtils.loggingEnabled = true;
            // The flag is stored in the shared Config cache for other screens to read after
            // returning.
            Config.putCache("is_jump_to_userinfo", Boolean.valueOf(true));
            if (adapter.commentInput != null) {
                // The keyboard is hidden before leaving, so it does not stay open over the profile
                // screen.
                KeyboardUtils.hideKeyboard(adapter.commentInput, adapter.context);
            }
            // obj must be a SpanInfo whose tag is a CommentEntity with a reply_to uid, or this
            // cast throws.
            CommentListResponseEntity.CommentEntity commentEntity = (CommentListResponseEntity.CommentEntity) ((SpanInfo) message.obj).getTag();
            Intent intent = new Intent(adapter.context, FollowProfileActivity.class);
            intent.putExtra("U_ID", Integer.parseInt(commentEntity.content.reply_to.uid));
            adapter.context.startActivity(intent);
        }
    }
}
