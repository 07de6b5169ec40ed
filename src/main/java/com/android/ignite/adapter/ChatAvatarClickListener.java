/*
 * Opens the profile of a chat message's sender when their avatar is tapped, passing avatar,
 * nickname and numeric user id.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.model.entity.ResponseChatMsgs.ChatMsgEntity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;

class ChatAvatarClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final ChatMsgEntity entity;

    ChatAvatarClickListener(ChatMessageAdapter adapter, ChatMsgEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        // Any exception, such as a null user or a non-numeric uid failing parseInt, is swallowed,
        // so the tap then does nothing.
        try {
            Intent intent = new Intent(adapter.context,
                    FollowProfileActivity.class);
            intent.putExtra("AVATAR", entity.user.avatar);
            // Sends 1 under "FROM", where the appointment list sends 3.
            intent.putExtra("FROM", 1);
            intent.putExtra("NICKNAME", entity.user.nickname);
            intent.putExtra("U_ID", Integer.parseInt(entity.user.uid));
            adapter.context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
