/*
 * Opens CourseDetailActivity for the tapped course, using the adapter's context.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.model.entity.CourseListEntity;
import com.android.ignite.ui.activity.course.CourseDetailActivity;

class CourseClickListener implements View.OnClickListener {
    final PostDetailAdapter adapter;
    final CourseListEntity.CourseEntity course;

    CourseClickListener(PostDetailAdapter adapter, CourseListEntity.CourseEntity courseEntity) {
        this.adapter = adapter;
        this.course = courseEntity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, CourseDetailActivity.class);
        // The "ID" extra carries course_class_id.
        intent.putExtra("ID", this.course.course_class_id);
        adapter.context.startActivity(intent);
    }
}
