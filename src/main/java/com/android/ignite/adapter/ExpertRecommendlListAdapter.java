/*
 * Renders a list of recommended users, each row showing a nickname, an avatar, a coach badge and a
 * follow toggle, from RecommendUserEntity items in the inherited list. getView binds a row and
 * attaches a click handler. A follow is posted at once, while an unfollow first asks for
 * confirmation in a dialog, and both go through changeCareState. That method posts to the server
 * and, only on a 200 response code, flips the entity's follow_status and calls
 * notifyDataSetChanged so getView redraws the row from the updated entity.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.model.entity.BaseResponseEntity;
import com.android.ignite.model.entity.RecommendResponseEntity;
import com.android.ignite.ui.customView.dialog.CancelAndYesDialog;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.ViewFinder;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.MyAsyncHttpClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpertRecommendlListAdapter extends BaseListAdapter {

	/**
	 * Holds the unfollow confirmation dialog now on screen so its callbacks can dismiss it; each
	 * tap that opens a dialog replaces this reference.
	 */
	private CancelAndYesDialog dialog;

	private int imgW;
	private int orange;
	private int lightGray;

	public ExpertRecommendlListAdapter(Context context, ArrayList<?> list) {
		super(context, list);
		// Avatar size in pixels for 60dp, passed as both width and height so the requested image
		// matches the view, e.g. 180px on a 3x-density screen.
		imgW = DensityUtils.dpToPx(context, 60);
		orange = IgniteApplication.getAppResources().getColor(R.color.orange);
		lightGray = IgniteApplication.getAppResources().getColor(R.color.light_gray);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_expert_recommend_item, parent, false);
		}

		// The list must hold RecommendUserEntity objects; any other element type fails this cast.
		final RecommendResponseEntity.RecommendUserEntity entity = (RecommendResponseEntity.RecommendUserEntity) list
				.get(position);

		TextView nameTv = (TextView) ViewFinder.findViewCached(convertView, R.id.nameTv);
		CircularImageView photoImg = (CircularImageView) ViewFinder.findViewCached(
				convertView, R.id.photoImg);

		nameTv.setText(entity.user.nickname);

		// An empty or null avatar key shows the default portrait without loading a URL; a real
		// load also uses that portrait as placeholder and on error.
		if(TextUtils.isEmpty(entity.user.avatar)) {
			photoImg.setImageResource(R.drawable.default_portrait);
		}else {

			String avatar = ApiUrls.getImageUrl(
					entity.user.avatar, imgW, imgW);
			MyPicasso.with(context.getApplicationContext())
					.load(avatar)
					.placeholder(R.drawable.default_portrait)
					.error(R.drawable.default_portrait).into(photoImg);
		}



		View authImg = ViewFinder.findViewCached(convertView, R.id.authImg);
		if (entity.user.is_coach == 1) {
			authImg.setVisibility(View.VISIBLE);
		} else {
			authImg.setVisibility(View.GONE);
		}

		ImageView careImg = (ImageView) ViewFinder.findViewCached(convertView, R.id.careImg);
		TextView careTv = (TextView) ViewFinder.findViewCached(convertView, R.id.careTv);



		// follow_status 0 means not followed and shows the orange "关注" label; any other value is
		// drawn as followed in light gray.
		if (entity.user.follow_status == 0) {
			careTv.setTextColor(orange);
			careTv.setText("关注");
			careImg.setBackgroundResource(R.drawable.add_follow);
		} else {
			careTv.setTextColor(lightGray);
			careTv.setText("已关注");
			careImg.setBackgroundResource(R.drawable.followed);
		}

		ViewFinder.findViewCached(convertView, R.id.careLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// Reads follow_status at click time, not bind time, so a row whose state
						// changed after a successful request acts on its current state.
						if (entity.user.follow_status == 0) {
							// 加关注
							changeCareState(true, entity);
						} else {
							// 取消关注
							dialog = new CancelAndYesDialog(
									context, new CancelAndYesDialog.Callback() {
										@Override
										public void excRight() {
											dialog.dismiss();
											changeCareState(false, entity);
										}

										@Override
										public void excLeft() {
											dialog.dismiss();
										}
									}, "您是否取消关注此用户？", "");
							dialog.setLeftBtString("否");
							dialog.setRightBtString("是");
							dialog.show();
						}
					}
				});

		return convertView;
	}



	/**
	 * isDoCare true follows and false unfollows the user whose uid is sent as target_id.
	 */
	private void changeCareState(final boolean isDoCare,
			final RecommendResponseEntity.RecommendUserEntity entity) {

		String url = "";
		if (isDoCare) {
			url = "friendships/create";
		} else {
			url = "friendships/destory";
		}

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("target_id", entity.uid);

		MyAsyncHttpClient.post(url, param, new BaseAHRHandler() {

			@Override
			public void onSuccess(String data) {

				BaseResponseEntity rentity = JsonUtils.fromJson(data,
						BaseResponseEntity.class);

				// Any non-200 code leaves follow_status unchanged, so the row keeps its old look.
				if (rentity.code == 200) {
					if (isDoCare) {
						// 已关注
						entity.user.follow_status = 1;
						// 关注
						MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_follow");
					} else {

						// 未关注
						entity.user.follow_status = 0;

					}

					notifyDataSetChanged();

				}

			}

		});
	}
}
