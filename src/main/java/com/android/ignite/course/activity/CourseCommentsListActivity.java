/*
 * A paged list of course comments built on PullListActivity. getData fetches one page from
 * CourseServer using filters read from intent extras, advances page_index, and posts to a handler
 * that writes the total count into the title. A pull-down refresh resets the page to 1.
 * CommentAdapter draws each row with avatar, coach badge, name, date, text and a five-slot star
 * rating, and a tap on the avatar opens that user's profile.
 */
package com.android.ignite.course.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.course.bo.AllCommentResponseEntity;
import com.android.ignite.course.bo.CourseComment;
import com.android.ignite.course.server.CourseServer;
import com.android.ignite.framework.base.PullListActivity;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.profile.activity.FollowProfileActivity;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.URLConfig;
import com.android.ignite.util.ViewHolder;

import java.util.ArrayList;

/**
 * 课程评论列表页面
 */
public class CourseCommentsListActivity extends PullListActivity {

  /**
   * Intent extra keys. SHOP_ID, CATEGORY_ID, COURSE_IDS, FROM and COACHID are read in
   * initListView.
   */
  public static final String SHOP_ID = "SHOP_ID";
  
	public static final String CATEGORY_ID = "CATEGORY_ID";
	
	public static final String COURSE_IDS = "COURSE_IDS";
	
	public static final String IMAGE = "IMAGE";

	public static final String SHOP_NAME = "SHOP_NAME";
	
	public static final String FROM = "from";
	
	public static final String COACH = "coach";
	
	public static final String COACHID = "coach_id";
	
	private TextView titleTv;
	
	/**
	 * Page number starting at 1. getData increments it after each fetch, and a pull-down resets it
	 * to 1.
	 */
	private int page_index = 1;
	
	private int shop_id;
	
	private int category_id;
	
	private String course_ids;
	
	private String from;
	
	private String coachId;
	
	/**
	 * Latest server response, written by getData and read by the handler to show the count.
	 */
	private AllCommentResponseEntity entity;

	@Override
	protected void initListView() {
		super.initListView();		
		// Set after super.initListView, so it replaces whatever page size the base class set
		// there.
		page_size = 50;
    // Missing int extras default to 0 and missing string extras to null; these values are passed
    // to the query unchanged.
    shop_id = getIntent().getIntExtra(SHOP_ID, 0);
		category_id = getIntent().getIntExtra(CATEGORY_ID, 0);
		course_ids = getIntent().getStringExtra(COURSE_IDS);
		from = getIntent().getStringExtra(FROM);
		coachId = getIntent().getStringExtra(COACHID);
		titleTv = (TextView) findView(R.id.titleTv);
		findViewById(R.id.cancel).setOnClickListener(this);
		setPullListener(new PullListener() {

			@Override
			public void onRefreshUp() {

			}

			@Override
			public void onRefreshDown() {
				page_index = 1;
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		// Only the cancel button is handled here; the base class's click handling is not called.
		switch(v.getId()){
			case R.id.cancel:
				finish();
				break;
		}
	}

	/**
	 * Bound to the thread that created the activity, so the title text is set there rather than on
	 * whatever thread runs getData.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (entity != null) {
				titleTv.setText("评论("+entity.count+")");
			}
		};
	};

	@Override
	public ArrayList getData(Item item) throws Exception {
		// Example: the first call requests page 1 with 50 rows and leaves page_index at 2 for the
		// next load.
		entity = CourseServer.getTradeDianpingQuery(shop_id, course_ids, page_size, page_index, category_id, from, coachId);
		page_index++;
		ArrayList list = entity.list;
		// The title update is sent after entity is assigned, so the handler reads this page's
		// count.
		handler.obtainMessage().sendToTarget();
		return list;
	}

	@Override
	public BaseAdapter getAdapter() {
		return new CommentAdapter();
	}
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_course_comments);
	}
	
	class CommentAdapter extends BaseAdapter {
		/**
		 * Star size comes from a dimension resource, and one params object is shared by every star
		 * view in every row.
		 */
		int starSize = (int) getResources().getDimension(R.dimen.course_list_star_width);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(starSize,starSize);
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.course_comment_item, parent, false);
			}
			CircularImageView photoImg = (CircularImageView) ViewHolder.get(convertView, R.id.photoImg);
			TextView nameTv = (TextView) ViewHolder.get(convertView, R.id.nameTv);
			TextView dateTv = (TextView) ViewHolder.get(convertView, R.id.dateTv);
			TextView contentTv = (TextView) ViewHolder.get(convertView, R.id.contentTv);
			LinearLayout starLayout = (LinearLayout) ViewHolder.get(convertView, R.id.starLayout);
			// This local name hides the activity's entity field inside getView.
			final CourseComment entity = (CourseComment) getItem(position);
			final int size = DisplayUtil.dip2px(CourseCommentsListActivity.this, 40);
      // The avatar is requested at 40dp square in pixels, matching the size used to build the URL.
      String url = URLConfig.getUrlDownloadAvatarImage(entity.getAvatar(), size, size);
      // Tagging the load with the activity groups all of this screen's image requests under one
      // tag.
      MyPicasso.with(CourseCommentsListActivity.this).load(url).placeholder(R.drawable.default_portrait)
              .error(R.drawable.default_portrait).fit().tag(CourseCommentsListActivity.this).into(photoImg);
			View authImg = (View) ViewHolder.get(convertView, R.id.authImg);
			
			if (entity.is_coach == 1) {
				authImg.setVisibility(View.VISIBLE);
			} else {
				authImg.setVisibility(View.GONE);
			}
			nameTv.setText(entity.getNickname());
			contentTv.setText(entity.getContent());
			params.rightMargin = 10;
			dateTv.setText(DateUtil.formateDate(entity.getCreated_time(), "yyyy-MM-dd"));
			// A score of 0 hides the star row instead of showing five empty stars.
			if (entity.getScore() == 0) {
				starLayout.setVisibility(View.GONE);
			}else{
				// Recycled rows still hold the previous comment's stars, so they are cleared
				// before new ones are added.
				starLayout.removeAllViews();
				starLayout.setVisibility(View.VISIBLE);
				// Any fractional part gives one half star. Example: 3.5 gives 3 full, ceil(0.5)=1
				// half and 1 empty; 5 gives 5 full, 0 half, 0 empty. Above 5 the empty count goes
				// negative and that loop adds nothing.
				int fullStarSize = (int) Math.floor(entity.getScore());
				int halfStarSize = (int) Math.ceil(entity.getScore()-fullStarSize);
				int emptyStarSize = 5 - fullStarSize - halfStarSize;
				for (int i = 0; i < fullStarSize; i++) {
					ImageView img = new ImageView(CourseCommentsListActivity.this);
					img.setBackgroundResource(R.drawable.courselist_star_full);
					starLayout.addView(img,params);
				}
				for (int i = 0; i < halfStarSize; i++) {
					ImageView img = new ImageView(CourseCommentsListActivity.this);
					img.setBackgroundResource(R.drawable.courselist_star_half);
					starLayout.addView(img,params);
				}
				for (int i = 0; i < emptyStarSize; i++) {
					ImageView img = new ImageView(CourseCommentsListActivity.this);
					img.setBackgroundResource(R.drawable.courselist_star_empty);
					starLayout.addView(img,params);
				}
			}
			// A new listener is set on every bind and captures this row's comment, so a recycled
			// row opens the right profile.
			photoImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(baseAct,FollowProfileActivity.class);
	        intent.putExtra("U_ID", entity.getUid());
	        intent.putExtra("FROM", 2);
	        startActivity(intent);
				}
			});
			return convertView;
		}

	}
}
