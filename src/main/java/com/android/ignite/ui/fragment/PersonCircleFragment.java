/*
 * Shows one user's feeds, with the user id taken from the fragment arguments, in a recycler view
 * with swipe-to-refresh and a load-more footer. addItemToContainer sends a signed GET request. Its
 * onSuccess parses the response into feedImagesList, and onFinish either replaces the adapter's
 * contents (type 1) or appends to them (type 2). isLoading holds the server's has_next flag and
 * decides whether scrolling to the bottom asks for the next page, using the last feed's cursor.
 */
package com.android.ignite.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;
import cn.iwgang.familiarrecyclerview.FamiliarRecyclerViewOnScrollListener;

import com.android.ignite.R;
import com.android.ignite.adapter.FeedAdapter;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.customView.NoScrollRecyclerView;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.base.lib.network.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonCircleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


	/**
	 * 尾部加载更多的View
	 */
	View mFooterLoadMoreView;

	/**
	 * Set only by onRefresh, so the swipe spinner is stopped only for a swipe refresh and not for
	 * the first load.
	 */
	boolean isRefresh = false;

	/**
	 * True when the last response had has_next == 1. It is cleared before a bottom request is
	 * sent, which stops a second one, and a false value after an append removes the footer.
	 */
	boolean isLoading;

	ProgressBar mPbLoadMoreProgressBar;

	TextView mTvLoadMoreText;

	FeedAdapter mFeedRecycleAdapter;

	NoScrollRecyclerView mRecycler;

	SwipeRefreshLayout mSwipe_refresh;

	/**
	 * Recreated by each addItemToContainer call; onSuccess fills it and onFinish hands it to the
	 * adapter.
	 */
	List<Feed> feedImagesList;

	View imageEmptyViews;

	/**
	 * Set to the adapter's item count just before an append. Used as the start of the range
	 * notified after an append.
	 */
	int startPos;

	private int uid;

	/**
	 * Stores uid in the arguments, where onCreateView reads it back.
	 */
	public static PersonCircleFragment newInstance(int uid){
		Bundle bundle = new Bundle();
		PersonCircleFragment personCircleFragment = new PersonCircleFragment();

		bundle.putInt("uid", uid);
		personCircleFragment.setArguments(bundle);
		return personCircleFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.scroll_gridview, null);
		mFooterLoadMoreView = getActivity().getLayoutInflater().inflate(R.layout.pull_to_refresh_load_more, null);
		mPbLoadMoreProgressBar = (ProgressBar)mFooterLoadMoreView.findViewById(R.id.pull_to_refresh_progress);
		mTvLoadMoreText = (TextView)mFooterLoadMoreView.findViewById(R.id.load_more);


		imageEmptyViews = contentView.findViewById(R.id.emptyLayout);
		mRecycler = (NoScrollRecyclerView)contentView.findViewById(R.id.grid_view);
		mSwipe_refresh = (SwipeRefreshLayout)contentView.findViewById(R.id.swipe_refresh);

		// uid has to be read before initData, because the first request sends it.
		uid = getArguments().getInt("uid");

		initData();
		return contentView;
	}

	@Override
	public void onClick(View view) {

	}




	/**
	 * Sends the first request as type 1 with cursor 0, so no cursor parameter is sent, and then
	 * wires up the adapter, footer and listeners.
	 */
	private void initData() {
		// 开启Loading
		showLoadingDialog();
		//请求数据
		addItemToContainer(15, 0, 1);

		mFeedRecycleAdapter = new FeedAdapter(getActivity());
		mRecycler.setAdapter(mFeedRecycleAdapter);
		mRecycler.addFooterView(mFooterLoadMoreView);
		mRecycler.setItemAnimator(null);
		mSwipe_refresh.setOnRefreshListener(this);
		mSwipe_refresh.setColorSchemeResources(R.color.orange, R.color.name_blue, R.color.green);

		mRecycler.setOnScrollListener(new FamiliarRecyclerViewOnScrollListener(mRecycler.getLayoutManager()) {
			@Override
			public void onScrolledToTop() {

			}

			@Override
			public void onScrolledToBottom() {
				// Uses the last feed's cursor; an empty adapter leaves it at 0, which asks for the
				// first page again.
				int cursor = 0;
				if(mFeedRecycleAdapter.getItemCount()>0){
					int position = mFeedRecycleAdapter.getItemCount()-1;
					cursor = mFeedRecycleAdapter.getFeed(position).getFeed().getCursor();
				}
				boolean isHave = NetworkUtils.isNetworkAvailable(getActivity());
				if(isHave){
					// A false value means the server reported no more pages, or a bottom request
					// is already running.
					if(isLoading){
						isLoading=false;
						mPbLoadMoreProgressBar.setVisibility(View.VISIBLE);
						mTvLoadMoreText.setText("正在加载数据...");
						addItemToContainer(15, cursor,  2);
					}
				}else{
					mRecycler.removeFooterView(mFooterLoadMoreView);
				}
			}
		});

		mRecycler.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
			@Override
			public void onItemClick(final FamiliarRecyclerView parent, final View view, final int position) {
				//跳转动弹详情页面
				Feed feed = mFeedRecycleAdapter.getFeed(position);
				int mFeedType = feed.getType();
				Intent intent = new Intent();
				// Types 1 and 2 open the feed detail screen and type 11 opens the post detail
				// screen; any other type leaves the intent without a target class.
				switch (mFeedType) {
					case 1:
					case 2:
						intent.setClass(getActivity(), FeedDetailListActivity.class);
						intent.putExtra("FEED_ID", feed.getFeed_id());
						intent.putExtra("isJump", true);
						break;
					case 11:
						intent.setClass(getActivity(), PostDetailActivity.class);
						intent.putExtra("ID", feed.getFeed_id());
						break;
				}
				getActivity().startActivity(intent);
			}
		});


	}

	/**
	 * count and cursor are sent only when positive; type 1 replaces the list and type 2 appends to
	 * it.
	 */
	final void addItemToContainer(int mPageSize, final int cursor, final int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		feedImagesList = new ArrayList<Feed>();
		if (mPageSize > 0) {
			params.put("count", mPageSize);
		}
		if (cursor > 0) {
			params.put("cursor", cursor);
		}
		params.put("uid", uid);
		params.put("types", AppUtils.defaultCategoryIds);
		SignedHttpClient.requestGetWithParamsDefault("feed/user/feeds", params, new JsonResponseHandler() {
			@Override
			public void onFailure(int errorCode) {
				//请求失败时，删除Footer
				super.onFailure(errorCode);
				mRecycler.removeFooterView(mFooterLoadMoreView);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (type == 1) {
					mFeedRecycleAdapter.clear();
					mFeedRecycleAdapter.addFeedsAndRefresh(feedImagesList);
					if (isRefresh) {
						isRefresh = false;
						mSwipe_refresh.setRefreshing(false);
					}
					// An empty first page hides the recycler and shows the empty layout.
					if (feedImagesList == null || feedImagesList.size() <= 0) {
						mRecycler.setVisibility(View.GONE);
						imageEmptyViews.setVisibility(View.VISIBLE);
					}
				} else if (type == 2) {
					mPbLoadMoreProgressBar.setVisibility(View.GONE);
					mTvLoadMoreText.setText("松开加载更多");
					// The adapter's count before the append is where the inserted range notice
					// starts.
					startPos = mFeedRecycleAdapter.getItemCount();
					mFeedRecycleAdapter.addFeeds(feedImagesList);
					mFeedRecycleAdapter.notifyItemRangeInserted(startPos, feedImagesList.size());
					if (!isLoading) {
						mRecycler.removeFooterView(mFooterLoadMoreView);
					}
				}
				cancelDialog();
			}

			@Override
			public void onSuccess(final String response) throws JSONException {
				// Each entry's outer id is written into its feed content as cursor, along with
				// has_next, before Feed is built; that is where getCursor gets its value for the
				// next page.
				JSONObject origin = new JSONObject(response);
				JSONObject data = origin.getJSONObject("data");
				int feedHasNext = data.optInt("has_next");

				JSONArray jsonArray = data.getJSONArray("data");
				int resultSize = jsonArray.length();

				//判断有没有更多数据加载
				for (int i = 0; i < resultSize; i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					int newsFeedsCursor = json.optInt("id");
					JSONObject jsonObject = json.getJSONObject("feed");
					jsonObject.getJSONObject("content").put("cursor", newsFeedsCursor);
					jsonObject.getJSONObject("content").put("has_next", feedHasNext);
					Feed feed = new Feed(jsonObject);
					feedImagesList.add(feed);
				}

				isLoading = feedHasNext == 1 ? true : false;
			}
		});
	}

	@Override
	public void onRefresh() {
		// With no network the spinner stops at once and no request is sent.
		isRefresh = true;
		boolean isHave = NetworkUtils.isNetworkAvailable(baseAct);
		if (isHave) {
			addItemToContainer(15, 0, 1);
		} else {
			mSwipe_refresh.setRefreshing(false);
		}
	}
}
