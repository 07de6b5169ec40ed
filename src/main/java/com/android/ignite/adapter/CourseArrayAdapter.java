/*
 * Binds course entities to rows of a plain list, showing name, rating, time range, price and two
 * status markers. Items enter through ArrayAdapter's own add methods, and getCourse casts each
 * stored item back to CourseEntity. getView resets every field and visibility on each call, so a
 * reused row never shows a previous course's state.
 */
package com.android.ignite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.CourseListEntity.CourseEntity;
import com.android.ignite.ui.customView.RatingView;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.ViewFinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The lint suppression covers the two formats in formatTime, which are built without an explicit
 * locale.
 */
@SuppressLint("SimpleDateFormat")
public class CourseArrayAdapter extends ArrayAdapter {
  LayoutInflater inflater;

  public CourseArrayAdapter(Context context) {
    // Resource id 0 is never used for inflation, because getView inflates its own layout.
    super(context, 0);
    inflater = LayoutInflater.from(context);
  }

  /**
   * Keeps only the hour and minute of a full timestamp, so a value whose time part is 18:30:00
   * becomes "18:30". Unparseable text yields an empty string, which leaves that side of the range
   * blank.
   */
  private String formatTime(String time) {
    SimpleDateFormat fdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date date = null;
    try {
      date = fdt.parse(time);
    } catch (ParseException e) {
      e.printStackTrace();
      return "";
    }
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    return sdf.format(date);
  }

  public CourseEntity getCourse(int position) {
    return (CourseEntity) super.getItem(position);
  }

  @Override
  public Object getItem(int position) {
    return getCourse(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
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

      tv_name.setText(course.name);
      // A score of exactly 0 hides both rating widgets instead of drawing an empty rating.
      if (course.score == 0) {
        ratingView.setVisibility(View.GONE);
        tv_score.setVisibility(View.GONE);
      } else {
        ratingView.setVisibility(View.VISIBLE);
        tv_score.setVisibility(View.VISIBLE);
        ratingView.setRating(course.score);
        // Truncates to one decimal rather than rounding: 4.37 becomes 43.7, then 43, then 4.3,
        // shown as "(4.3)".
        tv_score.setText("(" + (double)((int) (course.score * 10.0)) / 10.0f + ")");
      }
      tv_date.setText(formatTime(course.time_from) + "-" + formatTime(course.time_to));
      // Hidden first so a recycled row never keeps another course's struck price; it is shown
      // again only below.
      originPriceTv.setVisibility(View.GONE);

      if (TextUtils.isEmpty(course.price)) {
        tv_price.setVisibility(View.GONE);
      } else {
        tv_price.setVisibility(View.VISIBLE);
        // Prices are decimal strings cut to whole units, so "99.50" shows as "￥99".
        tv_price.setText("￥" + (int)Double.parseDouble(course.price));
        // The two prices are compared as strings, so the struck-through original appears whenever
        // the texts differ.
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
      // Zero remaining places shows the marker; any other value hides it.
      if (course.apply_left == 0) {
        tv_cellout.setVisibility(View.VISIBLE);
      } else {
        tv_cellout.setVisibility(View.GONE);
      }

    return convertView;
  }

}
