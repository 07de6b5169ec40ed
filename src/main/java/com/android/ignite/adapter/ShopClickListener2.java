/*
 * Click handler for the header of a shop-or-coach entry. It opens the coach's profile when the
 * entry has no shop, and the shop detail screen otherwise.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.model.entity.ShopAndCourseListEntity;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;

class ShopClickListener2 implements View.OnClickListener {

    final ShopCourseListAdapter owner;

    final ShopAndCourseListEntity.ShopAndCourseEntity entity;

    ShopClickListener2(ShopCourseListAdapter owner, ShopAndCourseListEntity.ShopAndCourseEntity entity) {

        this.owner = owner;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // A shop_id of 0 marks an entry led by a coach. The profile screen gets coach_uid under
        // "U_ID" and a FROM value of 3, while shop entries pass only their shop_id under "ID".
        if (entity.shop_id == 0) {
            intent.setClass(owner.context, FollowProfileActivity.class);
            intent.putExtra("U_ID", entity.coach_uid);
            intent.putExtra("FROM", 3);
        } else {
            intent.setClass(owner.context, ShopDetailActivity.class);
            intent.putExtra("ID", entity.shop_id);
        }
        owner.context.startActivity(intent);
    }
}
