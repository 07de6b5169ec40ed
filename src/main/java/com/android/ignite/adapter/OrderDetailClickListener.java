/*
 * Opens the order detail screen for an appointment, sending its id, class name and type.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.model.entity.AppointListEntity.AppointEntity;
import com.android.ignite.ui.activity.OrderDetailActivity;

class OrderDetailClickListener implements View.OnClickListener {
    final AppointListAdapter adapter;
    final AppointEntity entity;

    OrderDetailClickListener(AppointListAdapter adapter, AppointEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        Intent intent ;
        // A teacher-led class sends ISCOACH 1 plus the teacher's nickname under "TEACH"; otherwise
        // ISCOACH is 2 and no teacher name is sent.
        if (entity.teacher_user != null) {
            intent = new Intent(adapter.context,
                    OrderDetailActivity.class);
            intent.putExtra("TEACH", entity.teacher_user.nickname);
            intent.putExtra("ISCOACH", 1);
        } else {
            intent = new Intent(adapter.context,
                    OrderDetailActivity.class);
            intent.putExtra("ISCOACH", 2);
        }

        // These extras are added after the branch, so both kinds of order carry the same id, name
        // and type keys.
        intent.putExtra("ID", entity.id);
        intent.putExtra("NAME", entity.class_name);
        intent.putExtra("TYPE", entity.type);
        adapter.context.startActivity(intent);
    }
}
