/*
 * Shows the user's collected items in two fragment pages, a circle fragment and a shop fragment,
 * inside a ViewPager. It reuses a two-tab title layout whose view ids come from the message
 * screen. findViews takes the views, setEvents wires the clicks, and initDatas builds the
 * fragments and the pager. The tab styling follows the selected page through changeTabStatus.
 */
package com.android.ignite.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.FragmentListPagerAdapter;
import com.android.ignite.ui.fragment.CircleCollectFragment;
import com.android.ignite.ui.fragment.ShopCollectFragment;
import com.android.ignite.utils.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivityCopy extends BaseFragmentActivity{
	
	private View titleLayoutView;
	
	private TextView tv_circle, tv_shop;
	
	private View circle_view, shop_view;
	
	private ViewPager mCollectPager;
	
	private CircleCollectFragment mCircleFragment;
	
	private ShopCollectFragment mShopFragmetn;
	
	private FragmentListPagerAdapter adapter;
	/**
	 * Holds the pager's fragments; index 0 is the circle page and index 1 is the shop page.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>(2);

	@Override
	protected void setLayout() {
		this.setContentView(R.layout.layout_fragment_message);
	}

	@Override
	protected void findViews() {
		// The message layout's private-chat slot serves as the circle tab and its message slot as
		// the shop tab.
		tv_circle = (TextView) findView(R.id.tv_privatechat);
		tv_shop = (TextView) findView(R.id.tv_msg);

		circle_view = findView(R.id.rel_privatechat);
		shop_view = findView(R.id.rel_msg);

		mCollectPager = (ViewPager) findView(R.id.viewPager);
		titleLayoutView = findView(R.id.title_layout);
		

	}

	@Override
	protected void setEvents() {
		View cancel_view = this.findView(R.id.cancel);
		cancel_view.setVisibility(View.VISIBLE);
		cancel_view.setOnClickListener(this);

		circle_view.setOnClickListener(this);
		shop_view.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		tv_circle.setText("动态");
		tv_shop.setText("场馆");

		// The list is cleared first, so calling initDatas again cannot leave duplicate pages in
		// the adapter.
		fragments.clear();
		
		mCircleFragment = new CircleCollectFragment();
		mShopFragmetn = new ShopCollectFragment();
		
		fragments.add(mCircleFragment);
		fragments.add(mShopFragmetn);

		adapter = new FragmentListPagerAdapter(
				getSupportFragmentManager(),
				fragments);
		
		mCollectPager.setAdapter(adapter);
		// Only page selection is handled; the tab styling updates after a swipe or after a click
		// sets the current item.
		mCollectPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				changeTabStatus(position);
				
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * The selected tab gets white text and the other gets orange. The title background switches to
	 * the drawable for the left or right half being on.
	 */
	private void changeTabStatus(int checkedIndex){
		int orangeColor = getResources().getColor(R.color.orange);
		int whiteColor = getResources().getColor(R.color.white);
		
		if(checkedIndex == 0){
			tv_circle.setTextColor(whiteColor);
			tv_shop.setTextColor(orangeColor);
			
			titleLayoutView.setBackgroundResource(R.drawable.switch_left_on);
		}else{
			tv_circle.setTextColor(orangeColor);
			tv_shop.setTextColor(whiteColor);
			
			titleLayoutView.setBackgroundResource(R.drawable.switch_right_on);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.rel_privatechat:
			mCollectPager.setCurrentItem(0);
			break;
		case R.id.rel_msg:
			mCollectPager.setCurrentItem(1);
			break;

		}
	}

}
