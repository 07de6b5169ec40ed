/*
 * ArrayAdapter that shows each shop category as a name with an optional star rating and a numeric
 * score. Items are added through the inherited ArrayAdapter methods, since the constructor starts
 * with no data. A score of 0 hides both the rating and the score text.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.ResponseShopDetailEntity;
import com.android.ignite.ui.customView.RatingView;
import com.android.ignite.utils.ViewFinder;

public class ShopCategoryAdapter extends ArrayAdapter<ResponseShopDetailEntity.ShopCategory> {

	private LayoutInflater inflater;

	public ShopCategoryAdapter(Context context) {
		// Passing 0 as the resource is acceptable because getView inflates its own layout and
		// never uses the default one.
		super(context, 0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_shop_category_item,
					null);
		}
		ResponseShopDetailEntity.ShopCategory shopCategory = getItem(position);

		TextView tvName = (TextView) ViewFinder.findViewCached(convertView,
				R.id.tv_name);
		TextView tvScore = (TextView) ViewFinder.findViewCached(convertView,
				R.id.tv_score);
		RatingView ratingView = (RatingView) ViewFinder.findViewCached(
				convertView, R.id.ratingView);

		tvName.setText(shopCategory.name);
		// Zero is treated as "no score" and hides both views. Every other value shows both, which
		// also resets a recycled row that was hidden before.
		if (shopCategory.score == 0) {
			ratingView.setVisibility(View.GONE);
			tvScore.setVisibility(View.GONE);
		} else {
			ratingView.setVisibility(View.VISIBLE);
			tvScore.setVisibility(View.VISIBLE);
			ratingView.setRating(shopCategory.score);
			// The score is cut to one decimal place without rounding. For example, 4.57 times 10
			// gives 45.7, which truncates to 45, then 4.5, shown as "(4.5)".
			int score = (int) (shopCategory.score * 10);
			double finalScore = (double) score / 10;
			tvScore.setText("(" + finalScore + ")");
		}

		return convertView;
	}
}
