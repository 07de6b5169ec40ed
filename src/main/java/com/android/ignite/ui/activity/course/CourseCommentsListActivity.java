/*
 * Lists a course's comments page by page, under a title that shows the total comment count.
 * initListView reads the shop, category, course ids, source and coach filters from the intent and
 * sets a page size of 50. getData fetches the current page with these values, advances page_index
 * and signals handler to refresh the title. A pull-down refresh resets paging to page 1.
 * CommentAdapter draws each comment with its avatar, badge, date, text and a five-star rating.
 */
package com.android.ignite.ui.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.course.CourseService;
import com.android.ignite.framework.base.BaseRefreshListActivity;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.model.bo.course.AllCommentResponseEntity;
import com.android.ignite.model.bo.course.CourseComment;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;

import org.json.JSONException;

public class CourseCommentsListActivity extends BaseRefreshListActivity {
	public static final String SHOP_ID = "SHOP_ID";
	public static final String CATEGORY_ID = "CATEGORY_ID";
	public static final String COURSE_IDS = "COURSE_IDS";
	public static final String FROM = "from";
    public static final String COACH = "coach";
    public static final String COACHID = "coach_id";
	private int shop_id;
	private int category_id;
	private String course_ids;
	public static final String IMAGE = "IMAGE";
	/**
	 * The 1-based number of the next page to fetch. getData advances it and a pull-down refresh
	 * resets it.
	 */
	int page_index = 1;
	AllCommentResponseEntity entity;
	private String from;
	private String coachId;

	TextView titleTv;

	@Override
	public BaseAdapter getAdapter() {
		CommentAdapter adapter = new CommentAdapter();
		return adapter;
	}

	@Override
	public ArrayList getData(PageParams params) throws JSONException {
		entity = CourseService.getCourseComments(shop_id, course_ids, page_size, page_index, category_id,from,coachId);
		page_index++;
		ArrayList<CourseComment> list = entity.list;
		handler.obtainMessage().sendToTarget();
		return list;
	}

	// updates the title with the comment count on the UI thread
	Handler handler = new Handler() {
		// The handler is created along with the activity, so it runs on that thread and may touch
		// titleTv. A null entity leaves the title as it was.
		@Override
		public void handleMessage(Message msg) {
			if (entity != null) {
				titleTv.setText("评论(" + entity.count + ")");
			}
		}
	};

	@Override
	protected void initListView() {
		super.initListView();
		// Assigned after the base setup runs, so 50 is the page size that getData sends.
		page_size = 50;
		// Missing int extras fall back to 0. Missing string extras stay null and are passed to the
		// service as null.
		shop_id = getIntent().getIntExtra(SHOP_ID, 0);
		category_id = getIntent().getIntExtra(CATEGORY_ID, 0);
		course_ids = getIntent().getStringExtra(COURSE_IDS);
		from = getIntent().getStringExtra(FROM);
		coachId = getIntent().getStringExtra(COACHID);
		titleTv = (TextView) findView(R.id.titleTv);
		(findViewById(R.id.cancel)).setOnClickListener(this);
		setPullListener(new PullListener() {

			@Override
			public void onRefreshUp() {
			}

			// Restarts paging so the next getData fetches page 1 again. Pulling up changes nothing
			// here.
			@Override
			public void onRefreshDown() {
				page_index = 1;
			}
		});

	}

	class CommentAdapter extends BaseAdapter {
		
		/**
		 * Star size comes from a dimension resource in pixels. One LayoutParams object is shared
		 * by every star view in every row.
		 */
		int starSize=(int)(getResources().getDimension(R.dimen.course_list_star_width));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(starSize,
				starSize);
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = (( LayoutInflater) parent.getContext().getSystemService( 
			 Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.course_comment_item, parent, false);
			}
			CircularImageView photoImgView = (CircularImageView) ViewFinder.findViewCached(view, R.id.photoImg);
			TextView nameTv = (TextView) ViewFinder.findViewCached(view, R.id.nameTv);
			TextView dateTv = (TextView) ViewFinder.findViewCached(view, R.id.dateTv);
			TextView contentTv = (TextView) ViewFinder.findViewCached(view, R.id.contentTv);
			LinearLayout starLayout=(LinearLayout) ViewFinder.findViewCached(view, R.id.starLayout);
			final CourseComment i = (CourseComment) getItem(position);
			
			// The avatar is requested at 40dp per side, converted to pixels. It shows the default
			// portrait while loading or on error.
			int imageSize = DensityUtils.dpToPx(CourseCommentsListActivity.this, 40.0F);
			String url = ApiUrls.getImageUrl(i.getAvatar(), imageSize, imageSize);
			MyPicasso.getInstance(CourseCommentsListActivity.this).load(url).placeholder(R.drawable.default_portrait)
					.error(R.drawable.default_portrait).fit().tag(CourseCommentsListActivity.this).into(photoImgView);

			View v = ViewFinder.findViewCached(view, R.id.authImg);
		   // A coach badge takes precedence over an expert badge, and the badge view is hidden
		   // when neither applies.
		   if(i.is_coach==1){
				v.setVisibility(View.VISIBLE);
				v.setBackgroundResource(R.drawable.icon_auth_coach);
			}
			else if(i.is_expert==1){
				v.setVisibility(View.VISIBLE);
				v.setBackgroundResource(R.drawable.daren);
			}
			else{
				v.setVisibility(View.GONE);
			}
			nameTv.setText(i.getNickname());
			contentTv.setText(i.getContent());
			
			// Sets a 10-pixel right margin between stars, reapplied to the shared params on each
			// call.
			params.rightMargin=10;
			dateTv.setText(DateUtil.formateDate(i.getCreated_time(), "yyyy-MM-dd"));
			
			// A score of exactly 0 hides the rating. Otherwise the old stars are removed first,
			// because a recycled row would still hold the stars of its previous comment.
			if(i.getScore()==0.0){
				starLayout.setVisibility(View.GONE);
			}else{
				starLayout.removeAllViews();
				starLayout.setVisibility(View.VISIBLE);
	
				// full, half and empty stars out of five
				int fullStar=(int) Math.floor(i.getScore());
				// Any fractional part adds one half star. For example, 3.5 gives 3 full, 1 half
				// and 1 empty; 4.2 gives 4, 1 and 0; 5.0 gives 5, 0 and 0.
				int halfStar=(int) Math.ceil(i.getScore()-fullStar);
				int emptyStar=5-fullStar-halfStar;
				for(int ii=0;ii<fullStar;ii++){
					ImageView imageView  = new ImageView(CourseCommentsListActivity.this);
					imageView.setBackgroundResource(R.drawable.courselist_star_full);
					starLayout.addView(imageView, params);
				}
				for(int ii=0;ii<halfStar;ii++){
					ImageView imageView  = new ImageView(CourseCommentsListActivity.this);
					imageView.setBackgroundResource(R.drawable.courselist_star_half);
					starLayout.addView(imageView, params);
				}
				for(int ii=0;ii<emptyStar;ii++){
					ImageView imageView  = new ImageView(CourseCommentsListActivity.this);
					imageView.setBackgroundResource(R.drawable.courselist_star_empty);
					starLayout.addView(imageView, params);
				}
			}

			
			// Tapping the avatar opens that commenter's profile, passing the uid as U_ID and 2 as
			// FROM.
			photoImgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(baseAct, FollowProfileActivity.class);
					intent.putExtra("U_ID", i.getUid());
					intent.putExtra("FROM", 2);
					startActivity(intent);
				}
			});
			return view;
		}
	}

	/**
	 * Only the cancel button is handled here, and it closes the screen.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel) {
			finish();
		}
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_course_comments);

	}

}
