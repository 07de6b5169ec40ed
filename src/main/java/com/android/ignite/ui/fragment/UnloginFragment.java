/*
 * Shows the profile tab to a signed-out user. Tapping the photo, the appointment row or the
 * account row opens the login screen, while settings and feedback open their own screens. Dragging
 * the scroll view pushes the header frame down by half the drag distance.
 */
package com.android.ignite.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.ignite.R;
import com.android.ignite.ui.activity.HelpActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.activity.profile.SettingActivity;
import com.android.ignite.ui.customView.CustomScrollView;
import com.android.ignite.ui.fragment.feed.RanBaseFragment;
import com.android.ignite.utils.DensityUtils;

public class UnloginFragment extends RanBaseFragment {
	/**
	 * Header frame whose top margin follows the scroll drag.
	 */
	View topFrameView;// 头像背景这个图片框

	private void init() {
		getView().findViewById(R.id.photoImg).setOnClickListener(this);
		getView().findViewById(R.id.my_appointment_layout).setOnClickListener(this);
		getView().findViewById(R.id.my_account_layout).setOnClickListener(this);
		View feedbackView = getView().findViewById(R.id.feed_back);
		View settingView = getView().findViewById(R.id.setting_layout);
		feedbackView.setOnClickListener(this);
		settingView.setOnClickListener(this);

		topFrameView = getView().findViewById(R.id.rl_top);
		CustomScrollView srcoll = (CustomScrollView) getView().findViewById(R.id.scrollview);
		srcoll.setDragListener(new CustomScrollView.DragListener() {

			@Override
			public void drag(float yDistance) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topFrameView
						.getLayoutParams();
				// Float.MIN_VALUE is a reset signal that returns the frame to its resting
				// position.
				if (yDistance == Float.MIN_VALUE) {
					params.topMargin = 0;
				} else {
					// Moves the frame by half the drag, so a 40 px drag shifts it 20 px; the float
					// sum is narrowed back to the int margin.
					params.topMargin += yDistance / 2;
				}
				// Clamps the margin so the frame never rises above its resting position.
				params.topMargin = Math.max(params.topMargin, 0);
				topFrameView.setLayoutParams(params);
			}
		});
	}

	private void login() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// With CLEAR_TOP, if LoginActivity is already in the task, the activities above it are
		// removed instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.setting_layout) {
			startActivity(new Intent(getActivity(), SettingActivity.class));
		} else if (id == R.id.my_appointment_layout) {
			login();
		} else if (id == R.id.photoImg) {
			login();
		} else if (id == R.id.my_account_layout) {
			login();
		}else if (id == R.id.feed_back) {
			startActivity(new Intent(getActivity(), HelpActivity.class));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_unlogin_fragment, container, false);
		// 360 dp converted to pixels for the current screen density.
		topFrameDp = DensityUtils.dpToPx(mActivity, 360.0F);
		return view;
	}

	private float topFrameDp;
}
