/*
 * Shows the user's notification messages in a pull-to-refresh list and opens the matching feed or
 * post when a row is tapped. Pull-to-refresh and load-more both post message 30303 with an Item to
 * baseHandler, which starts an AsyncTask that downloads a page of up to 50 messages, filters it
 * and, after a refresh with new notices, may cut it down to those new messages plus a see-more
 * footer row. When the task finishes it posts 95095 or 97097 back to the same handler to stop the
 * spinner and clear the busy flag for that direction, then fills the adapter's list. The two busy
 * flags keep a second load in the same direction from starting while one is running, and
 * dataSetChange blocks touches while the list is being replaced.
 */
package com.android.ignite.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.activity.PostDetailActivity;
import com.android.ignite.customView.CommonListView;
import com.android.ignite.feed.activity.FeedDetailListActivity;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.base.ICursor;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.message.bo.MessageBean;
import com.android.ignite.message.bo.NoticeManager;
import com.android.ignite.message.server.MessageServer;
import com.android.ignite.message.view.MessageView;
import com.android.ignite.register.bo.Result;

import java.io.IOException;
import java.util.ArrayList;

public class MessageFragment extends BaseFragment {
	private CommonListView commonListView;
	private BaseAdapter adapter;

	/**
	 * False while a top refresh is running, so load() does nothing; set back to true by the 95095
	 * reply, or directly in onPostExecute when the fragment has no activity.
	 */
	private boolean isUp2DownComplete = true;
	private boolean isDown2UpComplete = true;

	/**
	 * Returned from the list's touch listener, so true swallows touches; set before a refresh
	 * clears the list and reset by a Runnable posted after notifyDataSetChanged.
	 */
	private boolean dataSetChange = false;

	/**
	 * Backs the adapter; messages keeps the whole filtered page when only the new ones plus a
	 * footer are shown, and the footer click copies it into list.
	 */
	private ArrayList<MessageBean> list = new ArrayList<MessageBean>();

	private ArrayList<MessageBean> messages = new ArrayList<MessageBean>();
	
	/**
	 * Sent to the server as the page size and compared with the raw page size to decide whether
	 * more pages may exist.
	 */
	private int page_size = 50;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		currentView = inflater.inflate(R.layout.fragment_privatechat, null);

		commonListView = (CommonListView)findView(R.id.listView);

		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only types 2, 16 and 32 are enabled by isEnabled, and getView builds those rows
				// as MessageView, so the cast and get() give the clicked bean.
				MessageView messageView = (MessageView) view;
				MessageBean messageBean = messageView.get();
				int type = messageBean.getType();
				
				// Type 2 opens the feed detail with an int FEED_ID; types 16 and 32 open the post
				// detail with the id as a String plus the comment id; other types do nothing.
				if (type == 2) {
					int feed_id = messageBean.getFeed_id();
					Intent intent = new Intent(getActivity(), FeedDetailListActivity.class);
					intent.putExtra("FEED_ID", feed_id);
					startActivity(intent);
				}
				else if(type == 16 || type == 32){
					int feed_id = messageBean.getFeed_id();
					Intent intent = new Intent(getActivity(), PostDetailActivity.class);
					intent.putExtra("ID", ""+feed_id);
					intent.putExtra("cmt_id", messageBean.getCmt_id());
					startActivity(intent);
				}
			}
		});

		commonListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event, so the list cannot be scrolled or tapped
				// while its data is being swapped.
				return dataSetChange;
			}
		});

		commonListView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				load();
			}
		});

		commonListView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
			public void onLoadMore() {
				if (isDown2UpComplete) {
					isDown2UpComplete = false;

					// The offset for the next page is the position of the last shown bean, or 0
					// when the list is empty.
					int position = 0;
					if (adapter.getCount() > 0) {
						ICursor iCursor = (ICursor) adapter.getItem(adapter.getCount() - 1);
						
						position = iCursor.getPosition();
					}

					Item item = new Item();
					item.position = position;
					// 20202 marks load-more, so onPostExecute appends instead of clearing and
					// replies with 97097.
					item.direction = 20202;

					baseHandler.obtainMessage(30303, item).sendToTarget();
				}
			}
		});

		adapter = new MessageListAdapter();
		commonListView.setAdapter(adapter);

		return currentView;
	}

	class MessageListAdapter extends BaseAdapter {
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

		/**
		 * Keeps recycled views matched to their layout: footer (Integer.MIN_VALUE) is 0, types 4
		 * and 8 use message_item2 as 1, everything else uses message_item1 as 2; must stay in step
		 * with getView and getViewTypeCount.
		 */
		@Override
		public int getItemViewType(int position) {
			MessageBean messageBean = (MessageBean) getItem(position);
			int type = messageBean.getType();
			if(type == Integer.MIN_VALUE){
				return 0;
			}
			else if(type == 4 || type == 8){
				return 1;
			}
			else{
				return 2;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageBean messageBean = (MessageBean) getItem(position);
			int type = messageBean.getType();

			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(type == Integer.MIN_VALUE){
					convertView = mInflater.inflate(R.layout.see_more_footer, parent, false);
					// Clicking the footer replaces the shortened list with the full filtered page
					// and re-enables load-more, which onPostExecute turned off when it added the
					// footer.
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							list.clear();
							list.addAll(messages);
							commonListView.setAutoLoadMore(true);
							commonListView.setCanLoadMore(true);
							adapter.notifyDataSetChanged();
						}
					});
				}
				else if(type == 4 || type == 8){
					convertView = mInflater.inflate(R.layout.message_item2, parent, false);
				}
				else{
					convertView = mInflater.inflate(R.layout.message_item1, parent, false);
				}
			}
			
			// The footer has no data to bind; every other row is a MessageView filled from its
			// bean.
			if(type != Integer.MIN_VALUE){
				MessageView view = (MessageView) convertView;
				view.set(messageBean);
			}

			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			MessageBean messageBean = (MessageBean) getItem(position);
			int type = messageBean.getType();
			return type == 2 || type == 16 || type == 32;
		}
	}

	/**
	 * Reloads when nothing is shown yet or NoticeManager reports new messages.
	 */
	public void onDisplay() {
		int message_total = NoticeManager.getNoticeManager().getNewMessage();
		if(list == null || list.size() == 0 || message_total > 0){
			load();
		}
	}
	
	/**
	 * Starts a top refresh from offset 0 unless one is already running.
	 */
	public void load(){
		if(isUp2DownComplete){
			isUp2DownComplete = false;
			
			Item item = new Item();
			item.position = 0;
			item.direction = 10101;
			
			baseHandler.obtainMessage(30303, item).sendToTarget();
		}
	}

	/**
	 * Request passed through msg.obj: position is the server offset, direction 10101 for refresh
	 * or 20202 for load-more.
	 */
	public class Item {
		public int position;
		public int direction = 10101;
	}

	@Override
	public void onClick(View v) {

	}

    /**
     * Dispatches on msg.what: 95095 and 97097 end a refresh or load-more and free its busy flag,
     * 93093 triggers a manual pull, 30303 starts a load.
     */
    protected Handler baseHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // 下拉刷新返回处理
            if (what == 95095) {
            	CommonListView commonListView = (CommonListView)msg.obj;
				commonListView.onRefreshComplete();
                isUp2DownComplete = true;
            }
            // 上加载更多返回处理
            else if (what == 97097) {
                CommonListView commonListView = (CommonListView)msg.obj;
				commonListView.onLoadMoreComplete();
                isDown2UpComplete = true;
            }
            // 手动向下拉
            else if (what == 93093) {
            	CommonListView commonListView = (CommonListView)msg.obj;
				// With no list in msg.obj, the fragment's own list is pulled.
				if(commonListView == null){
					commonListView = MessageFragment.this.commonListView;
				}
				commonListView.pull2RefreshManually();
            }
            // 请求加载数据
            else if (what == 30303) {
            	Item it = null;
        		Object object = msg.obj;
        		if(object != null){
        			it = (Item) object;
        		}
        		else{
        			// A 30303 without an Item loads as a refresh from offset 0, the Item defaults.
        			it = new Item();
        		}
        		
        		final Item item = it;

        		new AsyncTask<Void, Void, Result>() {

					// Written in doInBackground and read in onPostExecute to choose how the list
					// and load-more state are updated.
					private boolean showSeeMore = false;
					private boolean fullPage = false;
        			
        			@Override
        			protected Result doInBackground(Void... params) {
        				Result result = new Result();

        				ArrayList<MessageBean> messageArrayList = null;
        				try {
        					int type = 63;
        					int page_size = MessageFragment.this.page_size;
        					int position = item.position;
        					
        					NoticeManager noticeManager = NoticeManager.getNoticeManager();
        					// The new-message count is read and then cleared before downloading,
        					// so the truncation below uses this snapshot.
        					int comment_total = noticeManager.getNewMessage();
        					noticeManager.clearNewMessage();
        					
            				messageArrayList = MessageServer.downloadMessage(type, page_size, position);
            				// Judged on the raw server page, before filtering: 50 rows with some
            				// filtered out still count as a full page.
            				fullPage = messageArrayList.size() >= page_size;

							ArrayList<MessageBean> tmp = new ArrayList<>();
							for (MessageBean messageBean : messageArrayList) {
								int messageType = messageBean.getType();
								// Keeps beans whose type divides 32, so types 1, 2, 4, 8, 16 and
								// 32 stay while, say, 3 or 64 are dropped.
								if(32 % messageType == 0){
									tmp.add(messageBean);
								}
							}

							// Only on a refresh with N new messages and at least N kept rows: with
							// N = 3 and 20 rows, messages keeps all 20 and the list gets the first
							// 3 plus a footer bean of type Integer.MIN_VALUE.
							if (item.direction == 10101 && comment_total > 0 && tmp.size() >= comment_total) {
								messages.clear();

								messages.addAll(tmp);
								tmp = new ArrayList<>(tmp.subList(0, comment_total));

								MessageBean messageBean8 = new MessageBean();
								messageBean8.setType(Integer.MIN_VALUE);

								tmp.add(messageBean8);

								showSeeMore = true;
							}

                            result.setResult(tmp);

        				} catch (Exception e) {
        					// On failure the result holds a display string: the network-error
        					// resource for IOException, otherwise text built from the exception
        					// message.
        					result.setSuccess(false);
        					if(e instanceof APPException){
        						APPException APPException = (APPException) e;
        						result.setShow(APPException.isShow());
        					}
        					
        					if (e instanceof IOException) {
        						String msgs = IgniteApplication.getInstance().getString(R.string.net_exception);
        						result.setResult(msgs);
        					} else {
        						String msgs = TextViewUtil.getString(getActivity(), e.getMessage());
        						result.setResult(msgs);
        					}
        				}
        				return result;
        			}
        			
        			@Override
        			protected void onPostExecute(Result result) {
        				super.onPostExecute(result);

						// Without an activity no UI is touched; only the busy flag for this
						// direction is freed.
						if (mActivity != null) {
							// Load-more is turned off so no page is appended under the see-more
							// footer.
							if (showSeeMore) {
								commonListView.closeFootView();
								commonListView.setAutoLoadMore(false);
								commonListView.setCanLoadMore(false);
							}

							NoticeManager noticeManager = NoticeManager.getNoticeManager();
							int messageTotal = noticeManager.getChatMessage();
							// With no unread chat messages, a broadcast asks for the main message
							// tab's dot to be hidden.
							if (messageTotal == 0) {
								Intent intent = new Intent("ACTION_MAIN_MESSAGE_TAB_GONE_POINT");
								mActivity.sendBroadcast(intent);
							}

							// The reply goes through the handler, which stops the spinner and
							// frees the busy flag for this direction.
							if (item.direction == 10101) {
								Message msg = baseHandler.obtainMessage(95095, commonListView);
								msg.sendToTarget();
							} else {
								Message msg = baseHandler.obtainMessage(97097, commonListView);
								msg.sendToTarget();
							}

							boolean isCanLoadMore = true;
							if (result.isSuccess()) {
								// A refresh replaces the list; load-more appends to it.
								if (item.direction == 10101) {
									dataSetChange = true;
									list.clear();
								}

								@SuppressWarnings("unchecked")
								ArrayList<MessageBean> messageArrayList = (ArrayList<MessageBean>) result.getResult();
								list.addAll(messageArrayList);

								// A short server page (under 50 rows) means nothing more to load.
								// The see-more case also lands here, keeping load-more off.
								if (showSeeMore || !fullPage) {
									isCanLoadMore = false;
									adapter.notifyDataSetChanged();

									baseHandler.post(new Runnable() {
										@Override
										public void run() {
											dataSetChange = false;
										}
									});
								} else {
									if (MessageFragment.this.list != null) {
										adapter.notifyDataSetChanged();

										baseHandler.post(new Runnable() {
											@Override
											public void run() {
												dataSetChange = false;
											}
										});

										// On a full page, the last bean's ICursor.next() decides
										// whether load-more stays on.
										int listSize = MessageFragment.this.list.size();
										if (listSize > 0) {
											ICursor iCursor = (ICursor) MessageFragment.this.list.get(listSize - 1);
											boolean hasNext = iCursor.next();
											if (!hasNext) {
												isCanLoadMore = false;
											}
										}
									}
								}
								
								commonListView.setAutoLoadMore(isCanLoadMore);
								commonListView.setCanLoadMore(isCanLoadMore);
							} else {
								// Errors are only shown as a toast when the result asks for it, as
								// set from an APPException.
								if (result.isShow()) {
									String msgs = (String) result.getResult();
									showToast(msgs);
								}
							}
						} else if (item.direction == 10101) {
							isUp2DownComplete = true;
						} else {
							isDown2UpComplete = true;
						}
        			}
        			
        		}.execute();
            }

        };
    };

}
