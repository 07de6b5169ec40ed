/*
 * Renders one flat list that mixes category header rows with course rows, and drives a pinned
 * header that follows the category being scrolled. Each entity's itemViewType picks the kind of
 * row: 0 is a course, and any other value is drawn as a header showing viewGroupName. The
 * pinned-header methods receive positions one higher than indexes into the list and subtract 1
 * before looking up entities. Course rows are bound the same way as in CourseArrayAdapter, and
 * they also hide their divider when the next row starts a new category.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.CourseListEntity.CourseEntity;
import com.android.ignite.ui.customView.PinnedHeaderListView;
import com.android.ignite.ui.customView.RatingView;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.ViewFinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CourseListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
  private LayoutInflater inflater;
  /**
   * The list is kept by reference, so callers that change it must notify the adapter.
   */
  private List<CourseEntity> courses;

  public CourseListAdapter(Context context, List<CourseEntity> _courses) {
    inflater = LayoutInflater.from(context);
    courses = _courses;
  }

  private String formatTime(String time) {
    Date date = null;
    try {
      date = DateUtil.sdf.parse(time);
    } catch (ParseException e) {
      e.printStackTrace();
      return "";
    }
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    return sdf.format(date);
  }

  public CourseEntity getCourse(int position) {
    // A position at or past the end yields null instead of throwing.
    return (getCount() > position ? (CourseEntity) courses.get(position) : null);
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  /**
   * Entries with itemViewType 1 are headers and are not clickable. areAllItemsEnabled returning
   * false is what makes the list consult this method.
   */
  @Override
  public boolean isEnabled(int position) {
    return (getCourse(position).itemViewType != 1);
  }

  @Override
  public void configurePinnedHeader(View header, int position, int alpha) {
    // Uses the entity before the given position, matching the shift in getPinnedHeaderState; the
    // header shows that entity's category name.
    CourseEntity course = getCourse(position - 1);
    if (course != null) {
      TextView headerText = (TextView) header.findViewById(R.id.tv_title);
      headerText.setText(course.viewGroupName);
    }
  }

  @Override
  public int getCount() {
    // A null list and an empty list both count as zero rows.
    return ((courses == null || courses.size() == 0) ? 0 : courses.size());
  }

  @Override
  public Object getItem(int position) {
    return getCourse(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // Collapses every nonzero itemViewType to 1, so the type count of 2 stays valid.
    return (getCourse(position).itemViewType == 0 ? 0 : 1);
  }

  @Override
  public int getPinnedHeaderState(int position) {
    // For example, with entries [header, course, course, header], position 3 maps to index 2, a
    // course followed by a header, so the result is 2 and the header is pushed up. Position 2 maps
    // to index 1, a course followed by a course, so the result is 1.
    position = position - 1;

    // 0: header gone, 1: header visible, 2: header pushed up
    if (position < 0) {
      return 0;
    }
    // Past the end there is no next category to push against, so the header stays fully visible.
    if (getCount() > position) {
      CourseEntity course = getCourse(position);
      CourseEntity nextCourse = getCourse(position + 1);
      boolean isNextCourseHeader = nextCourse != null && nextCourse.itemViewType == 1;
      boolean endOfCategory = (course.itemViewType == 0 && isNextCourseHeader);

      return endOfCategory ? 2 : 1;
    } else {
      return 1;
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The two layouts are recycled separately, because the view type decides which convertView the
    // list hands back.
    int type = getItemViewType(position);
    if (type == 0) {
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.adapter_shop_course_list_item, null);
      }
      CourseEntity course = getCourse(position);
      TextView tv_name = ViewFinder.findViewCached(convertView, R.id.tv_name);
      RatingView ratingView = ViewFinder.findViewCached(convertView, R.id.ratingView);
      TextView tv_score = ViewFinder.findViewCached(convertView, R.id.tv_score);
      ImageView img_private = ViewFinder.findViewCached(convertView, R.id.img_private);
      TextView tv_date = ViewFinder.findViewCached(convertView, R.id.tv_date);
      TextView tv_cellout = ViewFinder.findViewCached(convertView, R.id.tv_cellout);
      TextView tv_price = ViewFinder.findViewCached(convertView, R.id.tv_price);
      TextView originPriceTv = ViewFinder.findViewCached(convertView, R.id.originPriceTv);
      View line = ViewFinder.findViewCached(convertView, R.id.line);

      tv_name.setText(course.name);
      if (course.score == 0) {
        ratingView.setVisibility(View.GONE);
        tv_score.setVisibility(View.GONE);
      } else {
        ratingView.setVisibility(View.VISIBLE);
        tv_score.setVisibility(View.VISIBLE);
        ratingView.setRating(course.score);
        tv_score.setText("(" + (double)((int) (course.score * 10.0)) / 10.0f + ")");
      }
      tv_date.setText(formatTime(course.time_from) + "-" + formatTime(course.time_to));
      originPriceTv.setVisibility(View.GONE);

      if (TextUtils.isEmpty(course.price)) {
        tv_price.setVisibility(View.GONE);
      } else {
        tv_price.setVisibility(View.VISIBLE);
        tv_price.setText("￥" + (int)Double.parseDouble(course.price));
        if (!TextUtils.isEmpty(course.original_price)
            && !course.original_price.equals(course.price)) {
          originPriceTv.setVisibility(View.VISIBLE);
          AppUtils.setStrikeThrough(originPriceTv);
          originPriceTv.setText("￥" + (int)Double.parseDouble(course.original_price));
        }
      }

      if (course.type == 1) {
        img_private.setVisibility(View.GONE);
      } else {
        img_private.setVisibility(View.VISIBLE);
      }
      if (course.apply_left == 0) {
        tv_cellout.setVisibility(View.VISIBLE);
      } else {
        tv_cellout.setVisibility(View.GONE);
      }

      // Set to visible first, then hidden when the next row is a header. The last course of a
      // category therefore has no divider above the next title, while the very last row keeps it.
      line.setVisibility(View.VISIBLE);
      if (getCount() > position + 1 && getItemViewType(position + 1) == 1) {
        line.setVisibility(View.GONE);
      }
    } else {
      if (convertView == null) {
        // Header rows use the category title layout and show only the group name.
        convertView = inflater.inflate(R.layout.adapter_shop_category_title_item, null);
      }
      CourseEntity course = getCourse(position);
      TextView category_title = ViewFinder.findViewCached(convertView, R.id.tv_title);
      category_title.setText(course.viewGroupName + "");
    }
    return convertView;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }
}
