/*
 * Posts the tapped chat message to the adapter's handler as a Message with what 298 and the entity
 * as obj, leaving the handling to whoever owns the handler.
 */
package com.android.ignite.adapter;

import android.view.View;

import com.android.ignite.model.entity.ResponseChatMsgs.ChatMsgEntity;

class ResendClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final ChatMsgEntity entity;

    ResendClickListener(ChatMessageAdapter adapter, ChatMsgEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        adapter.handler.obtainMessage(
                298, entity).sendToTarget();
    }
}
