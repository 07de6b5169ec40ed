/*
 * Shows one clan feed post with its comments split into pages, and lets a logged-in member
 * comment, reply, delete their own comments, copy the post text, join the clan or open the share
 * panel. initDatas either loads page one directly, or first asks the server where a target comment
 * sits and jumps to that page. getFeedInfoData fills the post header through initFeedInfoView.
 * getCommentData fills the comment list for curPage. Each page change builds a fresh XListView
 * with its own list and adapter, pushes it into the ViewFlipper and drops the oldest child. Row
 * clicks come back from the adapter as handler messages.
 */
package com.android.ignite.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.adapter.PostDetailAdapter;
import com.android.ignite.adapter.quickadapter.BaseAdapterHelper;
import com.android.ignite.adapter.quickadapter.QuickAdapter;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.customView.stretchlistview.XListView;
import com.android.ignite.dialog.CancelAndYesDialog;
import com.android.ignite.entity.CmtQueryIndexResponseEntity;
import com.android.ignite.entity.CommentListResponseEntity;
import com.android.ignite.entity.CommentListResponseEntity.CommentEntity;
import com.android.ignite.entity.FeedInfoResponseEntity;
import com.android.ignite.entity.PageEntity;
import com.android.ignite.entity.ReplyPostResponseEntity;
import com.android.ignite.entity.UpdateEntity;
import com.android.ignite.entity.UpdateEntity.VersionEntity;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.login.activity.LoginActivity;
import com.android.ignite.util.Config;
import com.android.ignite.util.ConfigUtil;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.JsonUtil;
import com.android.ignite.util.KeyBoardUtils;
import com.android.ignite.util.SafeHandler;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class PostDetailActivity extends BaseActivity {

	/**
	 * Recreated in setLayout and handed to every PostDetailAdapter, which posts CLICKMSG and
	 * LONGCLICKMSG messages through it; MyHandler routes them back to this activity.
	 */
	private static Handler handler;
	/**
	 * Set in setLayout and cleared in onDestroy, so it points at the live screen only between
	 * those two calls.
	 */
	public  static PostDetailActivity instance ;

	private LayoutInflater inflater;

	private XListView listView;

	private PostDetailAdapter adapter;

	private PopupWindow pop;

	private GridView pageGrid;

	private ArrayList<PageEntity> pageList;
	private QuickAdapter pageAdapter;

	private ViewFlipper flipper;

	/**
	 * True from the moment a comment request starts until its onFinish runs. A page-one pull
	 * refresh is ignored while it is set, and onDestroy leaves the flipper's views in place while
	 * it is set.
	 */
	private boolean isLoading;

	/**
	 * Set only by a page-one pull refresh, so that the comment request's onFinish knows to close
	 * the refresh header.
	 */
	private boolean isRefresh;

	private View replyTv, replyLayout;

	private EditText replyEt;

	private TextView sendTv, pageTv;

	private CancelAndYesDialog joinTribeDialog, noticeDialog;

	private View mainLayout;

	private View emptyView;

	/**
	 * Message codes that MyHandler switches on; code 299 is also handled there and reloads the
	 * post info.
	 */
	public static final int CLICKMSG = 0, LONGCLICKMSG = 1;

	/**
	 * Page size sent to the server and used to work out totalPage; getCmtIndex and the scroll
	 * positions in getCommentData use a literal 20, so both must change together.
	 */
	private final int COUNT = 20;

	/**
	 * Backing list of the adapter now on screen; it is cleared for every new page. On page one,
	 * index 0 holds a placeholder entity with viewType 1 that stands for the post itself.
	 */
	private ArrayList<CommentEntity> list = new ArrayList<CommentEntity>();

	private String id;

	private FeedInfoResponseEntity feedEntity;

	/**
	 * Records whether a token existed when the screen was built; onResume flips it after a later
	 * login and refetches the post once.
	 */
	private boolean isOriginLogin = false;

	// 复制到粘贴板
	private ClipboardManager cm = null;
	private android.text.ClipboardManager cm2 = null;

	private ImageView tribeImg;

	private TextView tribeNameTv;

	/**
	 * Zero-based index of the highlighted entry in pageList, resynced to curPage - 1 on every
	 * successful comment load.
	 */
	private int lastSelectPageIndex = 0;

	/**
	 * One-based number of the page being shown or requested.
	 */
	private int curPage = 1;

	private int totalPage = 1;

	/**
	 * After moving forward a page the list scrolls to the top; after moving back it scrolls to the
	 * last row.
	 */
	private boolean needSelectFirst = true;
	
	/**
	 * Comment to jump to. The intent default of 0 means no jump, so initDatas loads page one
	 * normally.
	 */
	private int cmt_id = -1;
	
	/**
	 * One-based position of the target comment within its page, or -1 once it has been used or
	 * when there is none.
	 */
	private int cmtSelectIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_clan_feed_detail");
	}

	@Override
	protected void setLayout() {

		setContentView(R.layout.layout_post_detail);

		// The feed id drives every request here, and getFeedInfoData refuses to run with an empty
		// id.
		id = getIntent().getStringExtra("ID");
		cmt_id = getIntent().getIntExtra("cmt_id", 0);

		handler = new MyHandler(this);

		instance = this;

		// Snapshot of the login state, compared again in onResume.
		if (Session.getToken() != null) {
			isOriginLogin = true;
		} else {
			isOriginLogin = false;
		}

		cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm2 = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		inflater = LayoutInflater.from(baseAct);
	}
	
	@Override
	protected void findViews() {

		mainLayout = findView(R.id.mainLayout);

		tribeImg = (ImageView) findView(R.id.tribeImg);
		tribeNameTv = (TextView) findView(R.id.tribeNameTv);

		replyEt = (EditText) findView(R.id.replyEt);

		replyTv = findView(R.id.replyTv);

		sendTv = (TextView) findView(R.id.sendTv);

		replyLayout = findView(R.id.replyLayout);

		pageTv = (TextView) findView(R.id.pageTv);

		flipper = (ViewFlipper) findView(R.id.flipper);

		emptyView = findView(R.id.emptyView);

		initPop();
	}

	/**
	 * Builds the page-picker popup once. getCommentData later refills pageList and swaps in a new
	 * adapter on the same grid.
	 */
	private void initPop() {
		pop = new PopupWindow(baseAct);
		pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		pop.setAnimationStyle(R.style.dialogWindowShareAnim);
		pop.setFocusable(true);
		// Without a background drawable, touches outside the popup do not dismiss it on older
		// platform versions.
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setOutsideTouchable(true);
		pop.setTouchable(true);
		View popView = LayoutInflater.from(baseAct).inflate(R.layout.layout_pop_page, null);
		pageGrid = (GridView) popView.findViewById(R.id.pageGrid);
		pop.setContentView(popView);
		// emptyView is shown as a backdrop when the popup opens from pageTv, and it is hidden
		// again here however the popup closes.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				emptyView.setVisibility(View.GONE);
			}
		});

		pageList = new ArrayList<PageEntity>();
		pageAdapter = new QuickAdapter<PageEntity>(baseAct, R.layout.adapter_pagegrid_item, pageList) {
			@Override
			protected void convert(BaseAdapterHelper helper, PageEntity item) {
				if (item.isSelect) {
					helper.setTextColorRes(R.id.tv, R.color.orange);
					helper.setBackgroundRes(R.id.tv, R.drawable.circle_page_select);
				} else {
					helper.setTextColorRes(R.id.tv, R.color.darkgray);
					helper.setBackgroundRes(R.id.tv, R.color.white);
				}
				helper.setText(R.id.tv, item.page);
			}
		};
		pageGrid.setAdapter(pageAdapter);
		pageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Guards against a tap on a grid cell whose entry has already been removed by a
				// refill.
				if (pageList != null && i < pageList.size()) {
					setSelectPage(i);
				}
			}
		});

		popView.findViewById(R.id.firstPageTv).setOnClickListener(this);
		popView.findViewById(R.id.lastPageTv).setOnClickListener(this);
	}

	/**
	 * Takes a zero-based index. Choosing the page already shown only closes the popup. Otherwise
	 * it flips to a new list and loads that page. For example, from page 3 picking index 4 sets
	 * curPage to 5, counts as forward, and slides the new list in from the bottom.
	 */
	private void setSelectPage(int i) {
		if (curPage - 1 == i) {
			pop.dismiss();
		} else {
			curPage = i + 1;
			if (i > lastSelectPageIndex) {
				needSelectFirst = true;
				flipper.setInAnimation(baseAct, R.anim.slide_in_from_bottom);
				flipper.setOutAnimation(baseAct, R.anim.slide_out_to_top);
			} else {
				needSelectFirst = false;
				flipper.setInAnimation(baseAct, R.anim.slide_in_from_top);
				flipper.setOutAnimation(baseAct, R.anim.slide_out_to_bottom);
			}
			// addListView replaces listView, list and adapter, so the stop calls and the request
			// below all act on the new page's view.
			addListView();
			listView.stopLoadMore();
			listView.stopRefresh();
			flipper.showNext();
			// Keeping two children lets the outgoing list finish its animation while older lists
			// are released.
			if (flipper.getChildCount() > 2) {
				flipper.removeViewAt(0);
			}

			getCommentData();

			// lastSelectPageIndex still holds the old page here; the comment load resets it once
			// the data arrives.
			pageList.get(lastSelectPageIndex).isSelect = false;
			pageList.get(i).isSelect = true;
			if (pageList.size() > 1) {
				pageTv.setVisibility(View.VISIBLE);
				pageTv.setText((i + 1) + "/" + pageList.size());
			} else {
				pageTv.setVisibility(View.GONE);
			}

			pop.dismiss();
		}
	}

	/**
	 * Creates a new list view for curPage and adds it to the flipper. Its listeners read the
	 * listView field when they fire, so they always act on the newest list.
	 */
	private void addListView() {

		listView = (XListView) inflater.inflate(R.layout.stretchlistview, null);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// On page one, a pull reloads the post and the first page; on any later page, a
				// pull steps back one page instead.
				if (curPage == 1) {
					if (isLoading) {
						listView.stopRefresh();
					} else {
						list.clear();
						// Rebuilds the post placeholder row and resets the reply target so that a
						// send makes a top-level comment.
						CommentEntity ce = new CommentEntity();
						ce.viewType = 1;
						list.add(ce);
						replyToEntity = ce;
						getFeedInfoData();
						isRefresh = true;
						curPage = 1;
						getCommentData();
					}
				} else {
					curPage--;
					flipper.setInAnimation(baseAct, R.anim.slide_in_from_top);
					flipper.setOutAnimation(baseAct, R.anim.slide_out_to_bottom);
					addListView();
					listView.stopLoadMore();
					listView.stopRefresh();
					flipper.showNext();
					if (flipper.getChildCount() > 2) {
						flipper.removeViewAt(0);
					}
					needSelectFirst = false;
					getCommentData();
				}
			}

			@Override
			public void onLoadMore() {
				// At the last known page the gesture is simply closed; otherwise it advances a
				// page the same way a forward pick in setSelectPage does.
				if (curPage >= totalPage) {
					listView.stopLoadMore();
				} else {
					curPage++;
					flipper.setInAnimation(baseAct, R.anim.slide_in_from_bottom);
					flipper.setOutAnimation(baseAct, R.anim.slide_out_to_top);
					addListView();
					listView.stopLoadMore();
					listView.stopRefresh();
					flipper.showNext();
					if (flipper.getChildCount() > 2) {
						flipper.removeViewAt(0);
					}
					needSelectFirst = true;
					getCommentData();
				}
			}
		});
		listView.setPullRefreshEnable(true);
		// Load-more stays off until getCommentData learns that more pages exist.
		listView.setPullLoadEnable(false);

		// Only page one carries the post placeholder at index 0; later pages hold comments only.
		if (curPage == 1) {
			list.clear();
			CommentEntity contentEntity = new CommentEntity();
			contentEntity.viewType = 1;
			list.add(contentEntity);
			replyToEntity = contentEntity;
			listView.setIsFirstPage(true);
		} else {
			list.clear();
			listView.setIsFirstPage(false);
		}

		adapter = new PostDetailAdapter(baseAct, list, handler, replyEt);
		listView.setAdapter(adapter);
		// When moving back to page one, the post info is already known and is not refetched, so
		// the header is filled straight away.
		if (curPage == 1 && feedEntity != null && feedEntity.data != null) {
			initFeedInfoView();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of list indexes, so position 0 is skipped and
				// position 1 maps to list.get(0).
				if (position >= 1 && (position - 1) < list.size()) {
					onListItemClick(list.get(position - 1));
				}
			}
		});

		flipper.addView(listView);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starting a finger scroll drops any half-typed reply, its target and the
				// keyboard.
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					replyEt.setHint("评论");
					replyEt.setText("");
					replyToEntity = null;
					KeyBoardUtils.closeKeybord(replyEt, baseAct);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void setEvents() {

		findView(R.id.backLayout).setOnClickListener(this);
		findView(R.id.moreLayout).setOnClickListener(this);
		findView(R.id.tribeLayout).setOnClickListener(this);
		pageTv.setOnClickListener(this);
		replyTv.setOnClickListener(this);
		sendTv.setOnClickListener(this);
	}

	/**
	 * For logged-out users it only clears the is_jump_to_userinfo cache entry. A pending name-tap
	 * flag swallows one click. Non-members are asked to join. Otherwise the tapped row becomes the
	 * reply target: the post row starts a comment, and another user's comment starts a reply,
	 * while tapping your own comment does nothing.
	 */
	private void onListItemClick(final CommentEntity entity) {
		//判断是否登录
		if (Session.getToken() == null) {
			if (Config.removeCache("is_jump_to_userinfo") != null) {
			}
		} else {
			if (ConfigUtil.ISCLICKNAME) {
				ConfigUtil.ISCLICKNAME = false;
			} else {
				//帖子需要加入部落，才能回帖
				if (feedEntity != null && feedEntity.data != null && feedEntity.data.clan != null
						&& feedEntity.data.clan.relation == 0) {
					joinInit();
				} else {
					//回帖，设置传入的评论实体
					if (entity.viewType == 1) {
						replyEt.setHint("评论");
						KeyBoardUtils.openKeybord(replyEt, baseAct);
						replyEt.requestFocus();
						replyToEntity = entity;
					} else {
						// 判断是否是自己这条评论，若是自己点击则不做操作
						if (Session.getToken() == null || !entity.uid.equals(Session.getUid() + "")) {
							replyEt.setHint(Html.fromHtml("回复  " + entity.user.nickname + ":"));
							KeyBoardUtils.openKeybord(replyEt, baseAct);
							replyEt.requestFocus();
							replyToEntity = entity;
						}
					}
				}
			}
		}

	}

	/**
	 * Long press on the post row offers to copy the post text; long press on your own comment
	 * offers to delete it. Logged-out users get nothing.
	 */
	private void onListItemLongClick(final CommentEntity entity) {
		if (Session.getToken() != null) {
			//回帖的长按，复制回帖内容
			if (entity.viewType == 1) {
				if (feedEntity != null && feedEntity.data != null && feedEntity.data.content != null) {
					AlertDialog.Builder aDialog = new AlertDialog.Builder(baseAct);
					String[] items = new String[] { "复制内容" };
					aDialog.setItems(items, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								int sdkInt = Build.VERSION.SDK_INT;
								// Both clipboard fields come from the same system service; the
								// version check only decides which clipboard interface is used to
								// set the text.
								if (sdkInt > 11) {
									// 大于11时系统使用粘贴板
									cm.setText(feedEntity.data.content.text);
									showToast("内容已复制");
								} else if (sdkInt <= 11) {
									// 小于12使用文本板
									cm2.setText(feedEntity.data.content.text);
									showToast("内容已复制");
								}
							}
						}
					});

					// 显示列表
					aDialog.show();
				}
			}
			//回复的长按，若是自己的回复，则提供删除选项
			else {
				//判断是否是本人回复
				if (entity.uid.equals(Session.getUid() + "")) {
					AlertDialog.Builder aDialog = new AlertDialog.Builder(baseAct);
					String[] items = new String[] { "删除该评论" };
					aDialog.setItems(items, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								deleteComment(entity);
							}
						}
					});
					aDialog.show();
				}
			}
		}
	}

	/**
	 * Removes the comment locally only when the server answers msg "ok", then sets cache flags for
	 * other screens to refresh this post. A different msg is shown as a toast, and parse errors
	 * are ignored.
	 */
	private void deleteComment(final CommentEntity entity) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cmt_id", entity.id);
		showProgressDialog("正在删除...");
		MyAsyncHttpClient.post("clan/cmt/delete", map, new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
				try {
					JSONObject jo = new JSONObject(data);
					String msg = jo.optString("msg");
					if (!TextUtils.isEmpty(msg)) {
						if (msg.equals("ok")) {
							list.remove(entity);
							adapter.notifyDataSetChanged();
							Config.putCache("refresh_single_post", id);
							Config.putCache("MY_CLAN_FEED_REFRESH", id);
						} else {
							showToast(msg);
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the progress dialog opened above always
				// closes.
				cancelDialog();
			}
		});
	}

	@Override
	protected void initDatas() {
		showLoadingDialog();

		// Without a target comment, page one loads directly; otherwise getCmtIndex first works out
		// which page to open.
		if(cmt_id==0){
			addListView();
			getFeedInfoData();
			getCommentData();
		}else{
			getCmtIndex();
		}
	}
	
	/**
	 * 跳转到相应的评论
	 * */
	private void getCmtIndex(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cmt_id", cmt_id);
		MyAsyncHttpClient.get("feed/cmt/query_index", map, new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
				// Converts the comment's overall index into a page and a position. Index 45 gives
				// 45/20 = 2 with remainder 5, so page 3 and position 5; index 40 gives page 2 and
				// position 20, because a zero remainder means the last row of the previous page.
				CmtQueryIndexResponseEntity cqre=gson.fromJson(data, CmtQueryIndexResponseEntity.class);
				if(cqre!=null&&cqre.data!=null){
					int jumpIndex=cqre.data.index;
					curPage=jumpIndex/20;
					if(jumpIndex%20!=0){
						curPage=curPage+1;
					}
					//修正索引位置
					cmtSelectIndex=(jumpIndex%20==0?20:jumpIndex%20);
					// Provisional value until the comment list reports the real count.
					totalPage=curPage;
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs even when the lookup fails, in which case curPage stays 1 and no jump
				// happens.
				addListView();
				getFeedInfoData();
				getCommentData(true);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 根据是否登录决定回帖按钮的显示
		if (Session.getToken() == null) {
			replyEt.setVisibility(View.GONE);
			replyTv.setVisibility(View.VISIBLE);
		} else {
			replyEt.setVisibility(View.VISIBLE);
			replyTv.setVisibility(View.GONE);
			if (feedEntity != null && feedEntity.data != null && feedEntity.data.clan != null
					&& feedEntity.data.clan.relation == 0) {
				replyEt.setVisibility(View.GONE);
				replyTv.setVisibility(View.VISIBLE);
			}
			if (!isOriginLogin) {
				isOriginLogin = true;
				getFeedInfoData();
			}
		}

		// 存在刷新标记时重新刷新feed详情
		if (Config.removeCache("clan_feed_info_refresh") != null) {
			getFeedInfoData();
		}

		// 判断是否是从通知跳转过来
		String from = getIntent().getStringExtra("from");
		if (!TextUtils.isEmpty(from) && from.equals("notify")) {
			MobclickAgent.onEvent(this, "push_open_clandetail");
		}
	}

	private void getFeedInfoData() {
		//异常判断
		if (TextUtils.isEmpty(id)) {
			showToast(R.string.data_error);
		} else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			MyAsyncHttpClient.get("clan/feed/info", map, new BaseAHRHandler() {
				@Override
				public void onSuccess(String data) {
					feedEntity = JsonUtil.fromJson(data, FeedInfoResponseEntity.class);
					if (feedEntity != null && feedEntity.data != null) {
						// A post with no clan is not shown at all: the screen closes.
						if (feedEntity.data.clan == null) {
							showToast("该篝火暂时不可显示");
							baseAct.finish();
						} else {
							initFeedInfoView();
						}
					}
				}

				@Override
				public void onExcepton(String data) {
					super.onExcepton(data);
					// Any error response closes the screen as well.
					baseAct.finish();
				}
			});
		}
	}

	private void getCommentData() {
		getCommentData(false);
	}
	
	private void getCommentData(boolean smoothScrollToPosition) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("count", COUNT);
		map.put("feed_id", id);
		map.put("page", curPage);
		// The page this request was made for, compared on arrival with the page shown by then.
		final int page = curPage;
		isLoading = true;
		MyAsyncHttpClient.get("clan/cmt/list", map, new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
				// A page left before its comments arrived leaves the shown page's list alone.
				if (page != curPage) {
					// onFinish still runs after this return, so isLoading and the loading dialog
					// are cleared anyway.
					return;
				}
				CommentListResponseEntity entity = JsonUtil.fromJson(data, CommentListResponseEntity.class);

				// 总页数计算
				int count = (entity != null && entity.data != null) ? entity.data.count : 0;
				// Ceiling division by hand: count 45 gives 2 + 1 = 3 pages; count 40 gives 2 + 1 -
				// 1 = 2; count 0 gives 0 and is raised to 1 on page one.
				totalPage = count / COUNT;
				totalPage++;
				if (count % COUNT == 0) {
					totalPage--;
				}
				if (count == 0 && curPage == 1) {
					totalPage = 1;
				}

				lastSelectPageIndex = curPage - 1;

				if (totalPage > 1) {
					pageTv.setVisibility(View.VISIBLE);
					pageTv.setText(curPage + "/" + totalPage);
				} else {
					pageTv.setVisibility(View.GONE);
				}

				// 初始化pageGrid
				pageList.clear();
				PageEntity pe;
				for (int i = 0; i < totalPage; i++) {
					pe = new PageEntity();
					pe.isSelect = false;
					pe.index = i;
					pe.page = String.valueOf(i + 1);
					if (i == lastSelectPageIndex) {
						pe.isSelect = true;
					}
					pageList.add(pe);
				}
				pageAdapter = new QuickAdapter<PageEntity>(baseAct, R.layout.adapter_pagegrid_item, pageList) {
					@Override
					protected void convert(BaseAdapterHelper helper, PageEntity item) {
						if (item.isSelect) {
							helper.setTextColorRes(R.id.tv, R.color.orange);
							helper.setBackgroundRes(R.id.tv, R.drawable.circle_page_select);
						} else {
							helper.setTextColorRes(R.id.tv, R.color.darkgray);
							helper.setBackgroundRes(R.id.tv, R.color.white);
						}
						helper.setText(R.id.tv, item.page);
					}
				};
				pageGrid.setAdapter(pageAdapter);

				// More than 50 page entries cap the popup at 407dp; otherwise it keeps its
				// wrap-content height.
				if (pageList.size() > 50) {
					pop.setHeight(DisplayUtil.dip2px(baseAct, 407));
				}

				if (entity != null && entity.data != null) {
					if (curPage < totalPage) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}

					if (entity.data.data != null) {
						list.addAll(entity.data.data);
						adapter.notifyDataSetChanged();
						// Posted so that the selection is applied after the list has taken in the
						// new rows.
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(cmtSelectIndex!=-1){
									// On page one the post placeholder sits before the comments,
									// so the target shifts down by one row.
									if(curPage==1){
										cmtSelectIndex=cmtSelectIndex+1;
									}
									listView.setSelection(cmtSelectIndex);
									cmtSelectIndex=-1;
								}else{
									// Position 0 is the top. Going back to page one selects 21,
									// because the post row comes before the 20 comments; later
									// pages select 20.
									if (needSelectFirst) {
										listView.setSelection(0);
									} else {
										if (curPage == 1) {
											listView.setSelection(21);
										} else {
											listView.setSelection(20);
										}
									}
								}
							}
						}, 0);
					}
				} else {
					listView.stopLoadMore();
					listView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onExcepton(String data) {
				super.onExcepton(data);
				listView.stopLoadMore();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				listView.stopLoadMore();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				isLoading = false;
				cancelDialog();

				if (isRefresh) {
					isRefresh = false;
					listView.stopRefresh();
				}
			}
		});
	}

	/**
	 * 初始化篝火详情
	 */
	private void initFeedInfoView() {
		// 类型不为11时弹出更新提示窗
		if (feedEntity.data.type != 11) {
			showNoticeDialog();
		}
		// 刷新帖子
		if (curPage == 1) {
			adapter.setFeedInfo(feedEntity.data);
			adapter.setAuthorId(feedEntity.data.uid);
			adapter.notifyDataSetChanged();
		}
		// 部落设置
		tribeNameTv.setText(feedEntity.data.clan.name);
		String avatar = feedEntity.data.clan.avatar;
		if (TextUtils.isEmpty(avatar)) {
			tribeImg.setImageResource(R.drawable.tribe_default_img);
		} else {
			int width = DisplayUtil.dip2px(baseAct, 25);
			avatar = URLConfig.getUrlDownloadAvatarImage(avatar, width, width);
			MyPicasso.with(baseAct).load(avatar).placeholder(R.drawable.tribe_default_img)
					.error(R.drawable.tribe_default_img).into(tribeImg);
		}
		// 根据是否加入该部落显示方式“评论”or“加入部落”
		if (feedEntity.data.clan.relation == 0) {
			replyEt.setVisibility(View.GONE);
			replyTv.setVisibility(View.VISIBLE);
		} else {
			replyEt.setVisibility(View.VISIBLE);
			replyTv.setVisibility(View.GONE);
			replyEt.setFocusable(false);
			replyEt.setFocusableInTouchMode(true);
		}
	}

	/**
	 * Null, or the placeholder row with viewType 1, means a top-level comment; any other entity
	 * sends its id as cmt_id, which makes the text a reply.
	 */
	private CommentEntity replyToEntity;

	/**
	 * The empty-text toast matches the current target. The send button is disabled until the
	 * request finishes, which blocks duplicate posts.
	 */
	private void reply() {
		final String reply = replyEt.getText().toString().trim();
		//异常判断
		if (TextUtils.isEmpty(reply)) {
			if (replyToEntity != null && replyToEntity.viewType != 1) {
				showToast("请输入回复内容");
			} else {
				showToast("请输入评论内容");
			}
		} else {
			sendTv.setEnabled(false);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("feed_id", id);
			map.put("text", reply);
			if (replyToEntity != null && replyToEntity.viewType != 1) {
				map.put("cmt_id", replyToEntity.id);
			}
			MyAsyncHttpClient.post("clan/cmt/create", map, new BaseAHRHandler() {
				@Override
				public void onSuccess(String data) {
					ReplyPostResponseEntity entity = JsonUtil.fromJson(data, ReplyPostResponseEntity.class);

					if (replyToEntity != null && replyToEntity.viewType != 1) {
						MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_reply_clan_feed");
					} else {
						MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_comment_clan_feed");
					}

					if (entity != null) {
						replyEt.setText("");
						// The new comment is appended to the page on screen and scrolled into
						// view; pages are not re-fetched.
						list.add(entity.data);
						adapter.notifyDataSetChanged();
						listView.setSelection(list.size() -1);
						Config.putCache("refresh_single_post", id);
						Config.putCache("MY_CLAN_FEED_REFRESH", id);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					sendTv.setEnabled(true);
					KeyBoardUtils.closeKeybord(replyEt, baseAct);
				}
			});

		}
	}

	private void showNoticeDialog() {
		noticeDialog = new CancelAndYesDialog(baseAct, new CancelAndYesDialog.Callback() {
			@Override
			public void excLeft() {
				noticeDialog.dismiss();
			}

			@Override
			public void excRight() {
				checkForUpdate();
				noticeDialog.dismiss();
			}
		}, "请下载更新，以体验完整功能", "");
		noticeDialog.setLeftBtString("取消");
		noticeDialog.setRightBtString("立即更新");
		noticeDialog.show();
	}

	/**
	 * Asks the server for the latest version; os is sent as 2. A version_number above the
	 * installed version code opens UpdateActivity, otherwise an up-to-date toast is shown.
	 */
	private void checkForUpdate() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("os", 2);
		MyAsyncHttpClient.get("default/check_version", map, new BaseAHRHandler() {

			@Override
			public void onSuccess(String data) {
				UpdateEntity entity = gson.fromJson(data, UpdateEntity.class);
				if (entity != null && entity.code == 200) {
					VersionEntity versionEntity = entity.data;
					if (versionEntity.version_number > IgniteApplication.getVersionCode()) {
						Intent intent = new Intent(baseAct, UpdateActivity.class);
						intent.putExtra("versionEntity", versionEntity);
						startActivity(intent);
					} else {
						showToast("当前版本已是最新版");
					}
				}
			}
		});
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		// The window alpha runs from 0 (transparent) to 1 (opaque).
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.backLayout:
			onBack();
			break;
		case R.id.firstPageTv:
			setSelectPage(0);
			break;
		case R.id.lastPageTv:
			// Jumps to the last entry of the picker, whose size equals totalPage after the last
			// load.
			setSelectPage(pageList == null ? 0 : (pageList.size() - 1));
			break;
		case R.id.moreLayout:
			if (feedEntity != null && feedEntity.data != null) {
				intent = new Intent(baseAct, SharePostActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("title", feedEntity.data.content.title);
				intent.putExtra("FROM", "clan_feed");
				intent.putExtra("content", feedEntity.data.content.text);
				intent.putExtra("sharelink", feedEntity.data.sharelink);
				intent.putExtra("feedId", feedEntity.data.id);
				// The share panel opens only when the post belongs to a clan.
				if (feedEntity.data.clan != null) {
					if (feedEntity.data.content.images != null && feedEntity.data.content.images.size() > 0) {
						intent.putExtra("imageEntity", feedEntity.data.content.images.get(0));
					}
					//判断分享面板显示何种操作
					//删除
					if (Session.getToken() == null) {
						intent.putExtra("canDelete", false);
						//精华
						intent.putExtra("canCream", false);
					} else {
						// Delete is offered to the post's author and to users whose clan relation
						// is 1; setting a post as highlighted is offered only for relation 1.
						if (feedEntity.data.uid.equals(Session.getUid() + "") || feedEntity.data.clan.relation == 1) {
							intent.putExtra("canDelete", true);
						} else {
							intent.putExtra("canDelete", false);
						}
						// relation 为 1 时才能设置精华
						if (feedEntity.data.clan.relation == 1) {
							intent.putExtra("canCream", true);
						} else {
							intent.putExtra("canCream", false);
						}
						intent.putExtra("is_essence", feedEntity.data.is_essence);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.push_bottom_in, 0);
				}
			}
			break;
		case R.id.tribeLayout:
			if (feedEntity != null && feedEntity.data != null) {
				intent = new Intent(baseAct, ClanDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ID", feedEntity.data.clan_id);
				startActivity(intent);
			}
			break;

		case R.id.pageTv:
			// emptyView acts as a backdrop while the popup is open; the popup's dismiss listener
			// hides it again.
			pop.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			emptyView.setVisibility(View.VISIBLE);
			break;
		case R.id.replyTv:
			// Logged-out users go to login; members with relation 0 get the join prompt. Other
			// members already see the editor, so nothing happens.
			if (Session.getToken() == null) {
				intent = new Intent(baseAct, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				if (feedEntity != null && feedEntity.data != null && feedEntity.data.clan != null
						&& feedEntity.data.clan.relation == 0) {
					joinInit();
				}
			}

			break;
		case R.id.sendTv:
			if (Session.getToken() == null) {
				intent = new Intent(baseAct, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				// Sending needs a loaded post with a clan. Non-members are asked to join instead
				// of posting.
				if (feedEntity != null && feedEntity.data != null && feedEntity.data.clan != null) {
					if (feedEntity.data.clan.relation == 0) {
						joinInit();
					} else {
						reply();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes later reads of "from" in onResume and onBack see the new
		// launch. Only the post info is reloaded; the comment list stays as it was.
		setIntent(intent);
		id = intent.getStringExtra("ID");
		getFeedInfoData();
	}

	/**
	 * content is the dialog text, and toast is shown only after a successful join.
	 */
	public void joinInit(final String content, final String toast) {
		joinTribeDialog = new CancelAndYesDialog(baseAct, new CancelAndYesDialog.Callback() {
			@Override
			public void excRight() { // 加入部落
				joinTribeDialog.cancel();
				joinTribe(toast);
			}

			@Override
			public void excLeft() { // 取消
				joinTribeDialog.cancel();
			}
		}, content, "");
		joinTribeDialog.setLeftBtString("取消");
		joinTribeDialog.setRightBtString("加入部落");
		joinTribeDialog.show();
	}

	public void joinInit() {
		joinInit("需要加入该部落后才可以进行评论哦~", "加入部落成功，可以发表评论啦");
	}

	private void joinTribe(final String toast) {
		if (feedEntity != null && feedEntity.data != null) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("clan_id", feedEntity.data.clan_id);
			showProgressDialog("正在加入部落...");
			MyAsyncHttpClient.post("clan/clan/join", map, new BaseAHRHandler() {
				@Override
				public void onSuccess(String data) {
					try {
						JSONObject jo = new JSONObject(data);
						int code = jo.optInt("code");
						if (code == 200) {
							showToast(toast);
							// The relation is set to 2 locally, a non-zero value, so later checks
							// enable the editor without a refetch. The cache flags ask clan
							// screens to refresh.
							feedEntity.data.clan.relation = 2;
							replyEt.setVisibility(View.VISIBLE);
							replyTv.setVisibility(View.GONE);

							Config.putCache("CLAN_DETAIL_REFRESH", true);
							Config.putCache("my_tribe_refresh", true);
						} else {
							showToast(jo.optString("msg"));
						}
					} catch (Exception e) {
						showToast(R.string.data_error);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					cancelDialog();
				}
			});
		}
	}

	/**
	 * A touch that starts outside the reply bar's on-screen rectangle closes the keyboard. The
	 * event is always passed on, so normal handling continues.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = MotionEventCompat.getActionMasked(ev);

		int[] location = new int[2];
		replyLayout.getLocationOnScreen(location);
		Rect mRect = new Rect();
		mRect.left = location[0];
		mRect.top = location[1];
		mRect.right = location[0] + replyLayout.getWidth();
		mRect.bottom = location[1] + replyLayout.getHeight();
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		if (action == MotionEvent.ACTION_DOWN) {
			if (!mRect.contains(x, y)) {
				KeyBoardUtils.closeKeybord(replyEt, baseAct);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		// Drops pending row-click messages so they are not delivered after teardown.
		handler.removeCallbacksAndMessages(null);
		// Views are removed only when no comment request is in flight.
		if (!isLoading) {
			flipper.removeAllViews();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through onBack; every other key takes the default handling.
		boolean b = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			onBack();
			b = false;
			break;
		}

		default: {
			b = super.onKeyDown(keyCode, event);
		}
		}
		return b;
	}

	/**
	 * The webview flag is consumed and the screen just closes. When the screen was opened from a
	 * notification, the main activity is brought up before closing.
	 */
	public void onBack() {
		if (ConfigUtil.ISJUMPFROMWEBVIEW) {
			ConfigUtil.ISJUMPFROMWEBVIEW = false;
			finish();
		} else {
			String from = getIntent().getStringExtra("from");
			if (!TextUtils.isEmpty(from) && from.equals("notify")) {
				Intent intent = new Intent(this, FragmentMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
		}
	}

	/**
	 * Reaches the activity through SafeHandler's outer reference instead of holding it directly.
	 */
	private static class MyHandler extends SafeHandler<PostDetailActivity> {

		public MyHandler(PostDetailActivity outer) {
			super(outer);
		}

		@Override
		public void handleMessage(Message msg) {
			PostDetailActivity act = outer.get();
			switch (msg.what) {
			case CLICKMSG: {
				CommentEntity entity = (CommentEntity) msg.obj;
				act.onListItemClick(entity);
				break;
			}

			case LONGCLICKMSG: {
				CommentEntity entity = (CommentEntity) msg.obj;
				act.onListItemLongClick(entity);
				break;
			}
			case 299:
				act.getFeedInfoData();
				break;
			default:
				break;
			}
		}
	}
}
