/*
 * Opens the teacher's profile when the appointment has a teacher, and otherwise the shop's detail
 * page.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.model.entity.AppointListEntity.AppointEntity;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;

class AppointTargetClickListener implements View.OnClickListener {
    final AppointListAdapter adapter;
    final AppointEntity entity;

    AppointTargetClickListener(AppointListAdapter adapter, AppointEntity entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        if (entity.teacher_user != null) {
            // uid is a string; a non-numeric value makes parseInt throw NumberFormatException,
            // which is not caught here.
            int uid = Integer.parseInt(entity.teacher_user.uid);

            Intent intent = new Intent(adapter.context,
                    FollowProfileActivity.class);
            intent.putExtra("U_ID", uid);
            // This path sends 3 under "FROM", while the chat avatar listener sends 1 under the
            // same key.
            intent.putExtra("FROM", 3);
            adapter.context.startActivity(intent);
        } else {
            Intent intent = new Intent(adapter.context,
                    ShopDetailActivity.class);
            // The shop is identified by shop_id, not by the appointment id.
            intent.putExtra("ID", entity.shop_id);
            adapter.context.startActivity(intent);
        }
    }
}
