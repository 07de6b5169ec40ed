/*
 * Feeds a pinned-header list from a flat list of course entries, in which itemViewType 0 marks a
 * course row and 1 marks a section title. getItemViewType maps these to two view types, so getView
 * inflates and recycles each layout separately, and title rows cannot be clicked. The
 * pinned-header methods look at the entry just before the given position. getPinnedHeaderState
 * chooses between a hidden header, a shown header and a header pushed up by the next section
 * title, and configurePinnedHeader fills the header with that entry's viewGroupName.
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
import com.android.ignite.model.entity.CourseListEntity;
import com.android.ignite.ui.customView.PinnedHeaderListView;
import com.android.ignite.ui.customView.RatingView;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.ViewFinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShopCategoryCourseAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter {
	private List<CourseListEntity.CourseEntity> courseList;
	/**
	 * The list requires view type values between 0 and getViewTypeCount() - 1, so these must stay
	 * 0 and 1.
	 */
	private static final int TYPE_1 = 0;
	private static final int TYPE_2 = 1;
	private LayoutInflater inflater;

	public ShopCategoryCourseAdapter(Context context,
			List<CourseListEntity.CourseEntity> courseList) {
		this.inflater = LayoutInflater.from(context);
		this.courseList = courseList;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return courseList == null || courseList.size() == 0 ? 0 : courseList
				.size();
	}

	@Override
	public CourseListEntity.CourseEntity getItem(int position) {
		// Out-of-range positions give null rather than throwing. getItemViewType and isEnabled use
		// the result directly, so they expect valid positions.
		return getCount() > position ? courseList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Any itemViewType other than 0 is treated as a title row.
		return getItem(position).itemViewType == 0 ? TYPE_1 : TYPE_2;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// section titles are not clickable
		return getItem(position).itemViewType != 1;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each position.
		return false;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(getItemViewType(position) == TYPE_1){
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_shop_course_list_item,
						null);
			}
			CourseListEntity.CourseEntity entity = getItem(position);
			TextView tv_name = ViewFinder.findViewCached(convertView, R.id.tv_name);
			RatingView ratingView = ViewFinder.findViewCached(convertView, R.id.ratingView);
			TextView tv_score = ViewFinder.findViewCached(convertView, R.id.tv_score);
			ImageView img_private = ViewFinder.findViewCached(convertView, R.id.img_private);
			TextView tv_date = ViewFinder.findViewCached(convertView, R.id.tv_date);
			TextView tv_cellout = ViewFinder.findViewCached(convertView, R.id.tv_cellout);
			TextView tv_price = ViewFinder.findViewCached(convertView, R.id.tv_price);
			TextView originPriceTv = ViewFinder.findViewCached(convertView, R.id.originPriceTv);
			View line = ViewFinder.findViewCached(convertView, R.id.line);
			tv_name.setText(entity.name);
			// A score of 0 hides the rating. Otherwise the shown score is truncated to one
			// decimal: 4.67 becomes (int)46.7 = 46, then 4.6, shown as "(4.6)".
			if(entity.score == 0){
				ratingView.setVisibility(View.GONE);
				tv_score.setVisibility(View.GONE);
			}else{
				ratingView.setVisibility(View.VISIBLE);
				tv_score.setVisibility(View.VISIBLE);
				ratingView.setRating(entity.score);
				tv_score.setText("(" + (int)(entity.score * 10)/10.0 + ")");
			}
			tv_date.setText(formateDate(entity.time_from) + "-" + formateDate(entity.time_to));
			originPriceTv.setVisibility(View.GONE);
			if(TextUtils.isEmpty(entity.price)){
				tv_price.setVisibility(View.GONE);
			}else{
				tv_price.setVisibility(View.VISIBLE);
				// The cast truncates the price, and the original price appears only when its raw
				// string differs from the price.
				int price = (int) Double.parseDouble(entity.price);
				tv_price.setText("￥" + price);
				if (!TextUtils.isEmpty(entity.original_price) && !entity.original_price.equals(entity.price)) {
					originPriceTv.setVisibility(View.VISIBLE);
					AppUtils.setStrikeThrough(originPriceTv);
					int oPrice = (int) Double.parseDouble(entity.original_price);
					originPriceTv.setText("￥" + oPrice);
				}
			}
			// Type 1 hides the private badge; any other type shows it.
			if(entity.type == 1){
				img_private.setVisibility(View.GONE);
			}else{
				img_private.setVisibility(View.VISIBLE);
			}
			if(entity.apply_left == 0){
				tv_cellout.setVisibility(View.VISIBLE);
			}else{
				tv_cellout.setVisibility(View.GONE);
			}
			// Reset to visible because rows are recycled. The line is hidden when the next entry
			// is a section title, so the divider does not sit directly above the title.
			line.setVisibility(View.VISIBLE);
			if(getCount() > (position+1) && getItemViewType(position+1) == TYPE_2){
				line.setVisibility(View.GONE);
			}
		}else{
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_shop_category_title_item,
						null);
			}
			CourseListEntity.CourseEntity entity = getItem(position);
			TextView tv_title = ViewFinder.findViewCached(convertView, R.id.tv_title);
			tv_title.setText("" + entity.viewGroupName);
		}
		return convertView;
	}
	
	/**
	 * Parses with the shared DateUtil.sdf and keeps only HH:mm. On a parse failure it returns an
	 * empty string.
	 */
	private String formateDate(String date) {
		Date convertResult;
		try {
			convertResult = DateUtil.sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(convertResult);
	}
	
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// The header takes its title from the entry before position. A null entry, past the end,
		// leaves the header text as it was.
		CourseListEntity.CourseEntity entity = getItem(position-1);
		if(entity != null){
			TextView tv_title = (TextView) header.findViewById(R.id.tv_title);
			tv_title.setText(entity.viewGroupName);
		}
	}

	// 0: header hidden, 1: header visible, 2: header pushed up by the next section
	@Override
	public int getPinnedHeaderState(int position) {
		// Trace for [title, course, course, title]: position 0 gives 0 (hidden). Position 2 has
		// course 1 before course 2 and gives 1. Position 3 has course 2 before a title and gives
		// 2, so the header is pushed. A previous position past the end also gives 1.
		int prevPosition = position - 1;
		if (prevPosition < 0) {
			return 0;
		}
		if (getCount() > prevPosition) {
			CourseListEntity.CourseEntity entity = getItem(prevPosition);
			CourseListEntity.CourseEntity entityNext = getItem(prevPosition + 1);
			boolean isNextSection = false;
			if(null!=entityNext&&entityNext.itemViewType==1){
				isNextSection = true;
			}
			return entity.itemViewType == 0 && isNextSection ? 2
					: 1;
		}
		return 1;
	}
}
