/*
 * Shows the profile screen for when nobody is logged in. Once the view exists, init wires the
 * click handlers. The portrait, appointment and account rows all open the login screen, while
 * settings and feedback open their own activities. A drag listener on the scroll view moves the
 * top header's top margin by half of each drag delta, never below zero, so the header stretches as
 * the content is pulled.
 */
package com.android.ignite.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.ignite.R;
import com.android.ignite.activity.HelpActivity;
import com.android.ignite.customView.MyScrollView;
import com.android.ignite.feed.fragment.RanBaseFragment;
import com.android.ignite.login.activity.LoginActivity;
import com.android.ignite.profile.activity.SettingActivity;
import com.android.ignite.util.DisplayUtil;

public class UnloginFragment extends RanBaseFragment {
	private View topFrameView;
	private float topHeightPx;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_unlogin_fragment, container, false);
		topHeightPx = DisplayUtil.dip2px(mActivity, 360.0F);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init has to run here, not in onCreateView, because it finds every view through
		// getView(), which is only set after onCreateView has returned.
		init();
	}
	
	private void init(){
		
		View portraitView = getView().findViewById(R.id.photoImg);
		portraitView.setOnClickListener(this);
		
		View my_appointment_layout = getView().findViewById(R.id.my_appointment_layout);
		my_appointment_layout.setOnClickListener(this);
		
		View my_account_layout = getView().findViewById(R.id.my_account_layout);
		my_account_layout.setOnClickListener(this);
		
		View feedbackView = getView().findViewById(R.id.feed_back);
		View settingView = getView().findViewById(R.id.setting_layout);
		feedbackView.setOnClickListener(this);
		settingView.setOnClickListener(this);
		
		topFrameView = getView().findViewById(R.id.rl_top);
		
		MyScrollView scrollView = (MyScrollView) getView().findViewById(R.id.scrollview);
		// Each delta is halved and added to the current margin. For example, margin 0 with hy 40
		// gives 20, and a following hy of -60 gives 20 - 30 = -10, which is clamped to 0. A value
		// equal to Float.MIN_VALUE snaps the header straight back to margin 0.
		scrollView.setDragListener(new MyScrollView.DragListener() {
			@Override
			public void drag(float hy) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topFrameView.getLayoutParams();
				
				if(hy == Float.MIN_VALUE){
					lp.topMargin = 0;
				} else {
					lp.topMargin = ((int)(lp.topMargin + hy/2.0f));
				}
				lp.topMargin = Math.max(lp.topMargin, 0);
				topFrameView.setLayoutParams(lp);
			}
		});
	}
	
	private void login() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, a LoginActivity already in the task is brought forward and
		// the activities above it are finished, instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.setting_layout) {
			Intent intent = new Intent(getActivity(),SettingActivity.class);
			startActivity(intent);
		} else if (id == R.id.my_appointment_layout) {
			login();
		} else if (id == R.id.photoImg) {
			login();
		} else if (id == R.id.my_account_layout) {
			login();
		} else if (id == R.id.feed_back) {
			Intent intent = new Intent(getActivity(),HelpActivity.class);
			startActivity(intent);
		} 
	}
}
