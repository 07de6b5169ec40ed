/*
 * Click handler for one course row that opens the course detail screen. It passes the course's
 * class_id under the "ID" extra and uses the owning adapter's context.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.model.entity.ShopAndCourseListEntity;
import com.android.ignite.ui.activity.course.CourseDetailActivity;

class CourseClickListener2 implements View.OnClickListener {

    final ShopCourseListAdapter owner;

    final ShopAndCourseListEntity.SingleCourseEntity entity;

    CourseClickListener2(ShopCourseListAdapter owner, ShopAndCourseListEntity.SingleCourseEntity entity) {

        this.owner = owner;
        this.entity = entity;

    }

    @Override
    public void onClick(View v) {
        // The screen is started from the adapter's context, so that context must be able to start
        // activities.
        Intent intent = new Intent(owner.context, CourseDetailActivity.class);
        intent.putExtra("ID", entity.class_id);
        owner.context.startActivity(intent);
    }

}
