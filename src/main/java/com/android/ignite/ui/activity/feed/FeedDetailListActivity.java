/*
 * Shows one feed post with its comment list, and handles commenting on it, replying, liking,
 * following, reporting, sharing and deleting. The pull-list base class loads pages through
 * getData. Before a load, beforeLoading first queues a GET_FEED fetch of the post itself. Views
 * and clicks send Messages to baseHandler, and handleMessage dispatches on msg.what. Network work
 * runs in AsyncTasks whose onPostExecute updates the list and the feed field, then redraws through
 * the adapter. Successful edits write "FEED_CHANGE" to the Config cache, and finish reports
 * RESULT_OK from it.
 */
package com.android.ignite.ui.activity.feed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.SharePostActivity;
import com.android.ignite.model.entity.PostListResponseEntity;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.feed.FeedCommentImage;
import com.android.ignite.model.bo.feed.FeedReplyComment;
import com.android.ignite.server.feed.FeedServer;
import com.android.ignite.ui.view.feed.FeedDetailReplyCommentView;
import com.android.ignite.ui.view.feed.FeedItemLinearLayout;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.base.PullListActivity;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.framework.widget.SpanResult;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.ui.view.post.EditTextBackEvent;
import com.android.ignite.ui.view.post.TagView;
import com.android.ignite.ui.view.post.TagViewLeft;
import com.android.ignite.ui.view.post.TagViewRight;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.server.user.UserServer;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.Session;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedDetailListActivity extends PullListActivity {


	/**
	 * Message code for opening the image grid of a tag; handleMessage case 111 queues it with the
	 * tag text as obj.
	 */
	public static final int DOWNLOAD_TAG_FEED = 91;

	public static final int UPDATE_FEED = 90;
	/**
	 * The private message codes below are handled in handleMessage; COMMENT_INPUT_LIMIT is a
	 * character count, not a message code, and send() rejects longer input.
	 */
	private static final int SUBMIT_COMMENT = 202;
	private static final int GET_FEED = 303;
	private static final int DELETE_FEED = 404;
	private static final int COMMENT_INPUT_LIMIT = 1401;

	public static final String FEED_TYPE = "FEED_TYPE";
	public static final String FEED_ID = "FEED_ID";

	/**
	 * Message code that focuses the input box; arg1 selects TYPE_FEED (also used when arg1 is 0)
	 * or a reply to the comment in obj.
	 */
	public static final int INPUT = 2022;
	public static final int RESPONSE_CODE = 2135;
	public static int TYPE_FEED = 100;
	public static int TYPE_COMMENT = 200;

	private EditText inputEditText;
	private View inputLayout;

	/**
	 * Post id from the FEED_ID extra, used for comment paging, the GET_FEED fetch and the
	 * FEED_CHANGE cache.
	 */
	private int feed_id;
	/**
	 * Starts true so the first load also fetches the post; pulling down sets it again, and
	 * beforeLoading clears it.
	 */
	private boolean updateFeed = true;
	/**
	 * The post shown as list row 0; it comes from the DATA extra and is replaced by the GET_FEED
	 * result.
	 */
	private Feed feed;

	/** The open screen's handler, for the share sheet: message 200022 opens the report dialog. */
	public static Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this screen's handler in a static field so other screens can post messages to
		// it.
		mHandler = baseHandler;
		MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_feed_detail");
	}

	@Override
	protected void initListView() {
		super.initListView();
		// When the user starts dragging the list, any pending reply is dropped: the tag holding
		// the target comment id is cleared and the default hint comes back, so the next send is a
		// top-level comment.
		commonListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					inputEditText.setTag(null);
					inputEditText.setText("");
					inputEditText.setHint(getString(R.string.comment_hint));
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public void finish() {
		// The result is only reported when some handler has already put FEED_CHANGE during this or
		// an earlier screen; the cached value is then replaced with this post's id.
		if (Config.getCache("FEED_CHANGE") != null) {
			Config.putCache("FEED_CHANGE", feed_id);
			setResult(RESULT_OK);
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.cancel) {
			// 取消;
			onBack();
		} else if (id == R.id.send) {
			// 发送;
			send();
		} else if (id == R.id.delete) {
			// 删除;
			String text = getString(R.string.confirm_delete);
			// The array carries the confirm text and the post id, and its third slot stays null.
			// DELETE_FEED travels as arg1 of message 4443, which is not one of the cases in
			// handleMessage below. This needs feed to be non-null.
			Object[] obj = new Object[3];
			obj[0] = text;
			obj[1] = feed.getFeed_id();
			baseHandler.obtainMessage(4443, DELETE_FEED, -1, obj)
					.sendToTarget();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// 返回;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is fully handled by onBack, which finishes the screen, so the default key
			// handling is skipped.
			onBack();
			return false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * 返回;
	 */
	public void onBack() {
		// With the debug flag on, the flag is reset and the screen just closes.
		if(AppUtils.debugEnabled) {
			AppUtils.debugEnabled = false;
			finish();
		}else {
			String from = getIntent().getStringExtra("from");
			// When opened from a notification, the main screen is started with CLEAR_TOP first, so
			// closing this screen leaves the user there instead of leaving the app.
			if (!TextUtils.isEmpty(from) && from.equals("notify")) {
				Intent intent = new Intent(this, FragmentMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		// The superclass sees every message first; the chain below only acts on the codes it
		// names.
		super.handleMessage(msg);
		int what = msg.what;

		if (what == 11000) {
			// This local shadows the field; it is the post the like button belongs to, and its
			// like flag decides which request is sent.
			final Feed feed = (Feed) msg.obj;
			new AsyncTask<Integer, Void, Result>() {

				@Override
				protected Result doInBackground(Integer... params) {

					Integer feed_id = params[0];
					Result result = new Result();
					try {

						// The tool bar has already toggled the like state: the request reaches it.
						if (!feed.isLike()) {
							FeedServer.feedFavDestory(feed_id);
						} else {
							FeedServer.feedFavCreate(feed_id);
						}

					} catch (Exception e) {
						// All the network tasks below follow this pattern: an IOException gives
						// the generic network message, other errors are turned into text by
						// TextViewUtil, and an APPException decides through isShowError whether
						// the failure is toasted.
						result.setSuccess(false);
						if (e instanceof IOException) {
							String message = getString(R.string.net_exception);
							result.setResult(message);
						} else {
							String message = TextViewUtil.getString(getBaseContext(), e.getMessage());
							if (e instanceof APPException) {
								result.setShow(((APPException) e).isShowError());
							}
							result.setResult(message);
						}
						e.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						// The like count and state are already on the feed object, so a redraw is
						// enough on success.
						Config.putCache("FEED_CHANGE", feed_id);
						adapter.notifyDataSetChanged();
					} else {
						if (result.isShow()) {
							String message = (String) result.getResult();
							showToast(message);
						}
					}
				}
			}.execute(feed.getFeed_id());

		} else if (what == 33000) {
			Feed follow = (Feed) msg.obj;
			// Flips the favorite flag locally, with no request, and redraws.
			follow.setFavorite(!follow.isFavorite());
			adapter.notifyDataSetChanged();
		} else if (what == 55000) {
			adapter.notifyDataSetChanged();
		} else if (what == 100001) { // 进入个人资料页面;
			User user = (User) msg.obj;
			int uid = user.getUid();
			String avatar = user.getAvatar();
			String nickname = user.getNickname();

			// Opens the user's profile, passing the current post id along with the user's id,
			// avatar and nickname.
			Intent intent = new Intent(this, FollowProfileActivity.class);
			intent.putExtra("U_ID", uid);
			intent.putExtra("AVATAR", avatar);
			intent.putExtra("NICKNAME", nickname);
			intent.putExtra(FeedDetailListActivity.FEED_ID, feed_id);
			startActivity(intent);

		} else if (what == 200001) {

			int id = msg.arg1;
			// arg1 carries the id for the user list screen.
			Intent intent = new Intent(this, FeedUsersListActivity.class);
			intent.putExtra("ID", id);
			startActivity(intent);

		} else if (what == 8001) {
			// The FrameLayout holds an image whose tag is its FeedCommentImage. Its current size
			// is used to turn the tag positions into pixel margins, so it has to be laid out
			// already.
			final FrameLayout frameLayout = (FrameLayout) msg.obj;
			final FeedCommentImage hotCommentImage = (FeedCommentImage) frameLayout.getTag();
			int tags_h = frameLayout.getHeight();
			int tags_w = frameLayout.getWidth();
			JSONArray tags = hotCommentImage.getTags();
			if (tags != null) {
				try {
					int size = tags.length();
					for (int i = 0; i < size; i++) {
						JSONObject item = tags.getJSONObject(i);
						String name = item.optString("name");
						int x = item.optInt("pos_x");
						int y = item.optInt("pos_y");

						String direction = item.optString("direction");

						// Tags point right unless the JSON direction is exactly "left".
						TagView tagView = new TagViewRight(getBaseContext());

						if ("left".equals(direction)) {
							tagView = new TagViewLeft(getBaseContext());
						}
						tagView.setDraggable(false);

						tagView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping a tag registers the image's post with the grid screen
								// and opens it, titled with the tag's text.
								GridViewPullImageActivity.add(
										hotCommentImage.getFeed(), true);
								Intent intent = new Intent(
										FeedDetailListActivity.this,
										GridViewPullImageActivity.class);
								intent.putExtra("TITLE", ((TagView) v).getText()
										.toString());
								startActivity(intent);
							}
						});

						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);

						// values below 100 are percentages of the image size
						x = x < 100 ? (int) (tags_w * x / 100.0) : x;
						y = y < 100 ? (int) (tags_h * y / 100.0) : y;

						layoutParams.setMargins(x, y, 0, 0);
						tagView.setLayoutParams(layoutParams);
						tagView.setText(name);
						frameLayout.addView(tagView, layoutParams);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (what == 111) {
			try {
				SpanResult result = (SpanResult) msg.obj;
				Object[] spans = result.getSpans();
				Spannable buffer = result.getSpannable();

				// Only the first span is used; its text is cut out of the spannable buffer.
				int spanstart = buffer.getSpanStart(spans[0]);
				int spansend = buffer.getSpanEnd(spans[0]);
				String full_tag = buffer.toString().substring(spanstart,
						spansend);
				// Strips one leading and one trailing '#'. For example, "#run#" becomes "run",
				// which differs, so it is treated as a tag; text with no '#' at either end stays
				// equal and is treated as a user name.
				String tag = full_tag.replaceAll("^#|#$", "");
				if (tag.equals(full_tag)) {
					// 用户名
					Object obj = result.getObj();
					if (obj instanceof FeedReplyComment) {
						FeedReplyComment comment = (FeedReplyComment) obj;
						String name = comment.getReply_to_name();
						// The name only leads to a profile when it matches the comment's reply-to
						// name; the uid and nickname are wrapped in a User and sent as message
						// 100001.
						if (tag.equals(name)) {
							int uid = comment.getReply_to_uid();
							User user = new User();
							user.setNickname(name);
							user.setUid(uid);
							baseHandler.obtainMessage(
									100001,
									uid, feed_id, user)
									.sendToTarget();
						}
					}

				} else {
					// tag
					baseHandler.obtainMessage(DOWNLOAD_TAG_FEED, tag)
							.sendToTarget();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (what == DOWNLOAD_TAG_FEED) {
			final String tags = (String) msg.obj;
			new AsyncTask<String, Void, Result>() {
				@Override
				protected Result doInBackground(String... params) {
					String tags = params[0];
					Result result = new Result();
					try {
						// Fetches the posts for the tag with both numeric arguments at 0.
						result.setResult(FeedServer.getFeedTagFeeds(tags, 0,0));
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							String message = getString(R.string.net_exception);
							result.setResult(message);
						} else {
							String message = TextViewUtil.getString(
									getBaseContext(), e.getMessage());
							result.setResult(message);
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						ArrayList<Feed> list = (ArrayList<Feed>) result.getResult();
						// The fetched posts are handed to the grid screen through its static
						// addAll before it is started with the tag as title. Unlike the other
						// tasks, a failure here is always toasted.
						GridViewPullImageActivity.addAll(list, true);
						Intent intent = new Intent(FeedDetailListActivity.this,
								GridViewPullImageActivity.class);
						intent.putExtra("TITLE", tags);
						startActivity(intent);
					} else {
						showToast((String) result.getResult());
					}
				}
			}.execute(tags);
		} else if (what == 92) {
			// 删除评论;
			final FeedReplyComment feedReplyComment = (FeedReplyComment) msg.obj;
			new AsyncTask<Integer, Void, Result>() {
				@Override
				protected Result doInBackground(Integer... params) {
					// The comment's id is the only request argument; the comment object itself is
					// kept for removal afterwards.
					Integer cmt_id = params[0];
					Result result = new Result();
					try {
						FeedServer.feedCmtDelete(cmt_id);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							String message = getString(R.string.net_exception);
							result.setResult(message);
						} else {
							if (e instanceof APPException) {
								result.setShow(((APPException) e).isShowError());
							}
							String message = TextViewUtil.getString(getBaseContext(), e.getMessage());
							result.setResult(message);
						}
						e.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						Config.putCache("FEED_CHANGE", feed_id);
						// Removes the same object from the loaded comments, so the row disappears
						// without a reload.
						list.remove(feedReplyComment);
						adapter.notifyDataSetChanged();
					} else {
						if (result.isShow()) {
							showToast((String) result.getResult());
						}
					}
				}
			}.execute(feedReplyComment.getId());
		} else if (what == 40044) {
			// 取关
			final Feed feed = (Feed) msg.obj;
			new AsyncTask<Integer, Void, Result>() {
				@Override
				protected Result doInBackground(Integer... objects) {
					Result result = new Result();
					try {
						// Unfollows the post's author by uid. A failure only leaves success
						// cleared, and nothing is shown.
						UserServer.friendshipsDestory(objects[0]);
					} catch (Exception e) {
						result.setSuccess(false);
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						// Follow state is updated only after the server call succeeds: 0 here, 1
						// in the follow case below.
						feed.setFollow_status(0);
						Config.putCache("FEED_CHANGE", feed_id);
						adapter.notifyDataSetChanged();
					}
				}
			}.execute(feed.getUid());
		} else if (what == 30033) {
			// 关注
			final Feed feed = (Feed) msg.obj;
			new AsyncTask<Integer, Void, Result>() {
				@Override
				protected Result doInBackground(Integer... objects) {
					Result result = new Result();
					try {
						UserServer.friendshipsCreate(objects[0]);
					} catch (Exception e) {
						result.setSuccess(false);
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						Config.putCache("FEED_CHANGE", feed_id);
						feed.setFollow_status(1);
						adapter.notifyDataSetChanged();
					}
				}
			}.execute(feed.getUid());
		} else if (what == 98) {
			// 举报
			final String[] report_info = (String[]) msg.obj;
			new AsyncTask<String, Void, Result>() {
				@Override
				protected Result doInBackground(String... params) {
					Result result = new Result();
					try {
						String target = params[0];
						int id = Integer.parseInt(params[1]);
						int type = Integer.parseInt(params[2]);
						String content = params[3];
						FeedServer.feedReportCreate(target, id, type, content);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							if (e instanceof APPException) {
								result.setShow(((APPException) e).isShowError());
							}
							result.setResult(TextViewUtil.getString(
									FeedDetailListActivity.this, e.getMessage()));
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					String msg;
					if (result.isSuccess()) {
						msg = getString(R.string.report_success);
					} else {
						msg = (String) result.getResult();
					}
					// Both the success text and the error text are toasted only when the result's
					// show flag is set.
					if (result.isShow()) {
						showToast(msg);
					}
				}
			}.execute(report_info);
		} else if (what == 9710 || what == 200022) {
			CustomAlertDialog alertDialog = new CustomAlertDialog(this) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					// A back press from the keyboard inside the reason field dismisses the whole
					// dialog; the keyboard is forced open when the dialog is created.
					EditTextBackEvent edit = (EditTextBackEvent) findViewById(R.id.content);
					edit.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {

						@Override
						public void onImeBack(EditTextBackEvent ctrl, String text) {
							dismiss();
						}
					});
					edit.requestFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(InputMethodManager.SHOW_FORCED,
									0);
				}
			};

			alertDialog.setView(R.layout.alert_input_dialog);
			String title = getString(R.string.report_reason);
			alertDialog.setCustomTitle(title);
			alertDialog
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									// Cancel hides the keyboard before dismissing, since it was
									// forced open.
									EditText edit = (EditText) ((Dialog) dialog)
											.findViewById(R.id.content);
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											edit.getWindowToken(), 0);
									dialog.dismiss();
								}
							});
			alertDialog
					.setPositiveButton(R.string.submit,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int w) {
									EditText edit = (EditText) ((Dialog) dialog)
											.findViewById(R.id.content);
									String report_reason = edit.getText()
											.toString();
									// An empty reason shows the prompt again as a toast and sends
									// nothing.
									if (TextUtils.isEmpty(report_reason)) {
										showToast(getString(R.string.report_reason));
									} else {
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(
												edit.getWindowToken(), 0);
										dialog.dismiss();
										// report start
										String[] report_info = new String[]{
												"feed",
												feed.getFeed_id() + "",
												"0", report_reason};
										baseHandler
												.obtainMessage(
														98,
														report_info)
												.sendToTarget();
									}
								}
							}).show();
		} else if (what == 77001) {// 分享
			Feed feed = (Feed) msg.obj;
			Intent intent = new Intent(this, SharePostActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TYPE", 2);
			// The share title is formatted from the author's nickname and the number 200.
			String title = getString(R.string.feed_share_title, feed.getUser()
					.getNickname(), 200);
			intent.putExtra("title", title);
			String content = feed.getComment();
			// A post with no text falls back to a default share text.
			if (TextUtils.isEmpty(content)) {
				content = getString(R.string.feed_share_content);
			}
			intent.putExtra("content", content);
			intent.putExtra("sharelink", feed.sharelink);
			intent.putExtra("feedId", feed.getFeed_id() + "");
			intent.putExtra("DATA", feed.toJSONString());
			// share image
			ArrayList<FeedCommentImage> images = feed.getFeedCommentImages();
			// Only the first image of the first image group is shared, sized as a square of the
			// screen width.
			if (images != null && images.size() > 0 && images.get(0).getImages().size() > 0) {
				PostListResponseEntity.ImageEntity imageEntity = new PostListResponseEntity.ImageEntity();
				imageEntity.key = images.get(0).getImages().get(0).key;
				imageEntity.width = Config.getScreenWidth();
				imageEntity.height = Config.getScreenWidth();
				intent.putExtra("imageEntity", imageEntity);
			}

			// Deletion is offered on the share screen only when a token exists and the post's uid
			// equals the session uid.
			if (Session.getToken() == null) {
				intent.putExtra("canDelete", false);
			} else {
				if (feed.getUid() == Session.getUid()) {
					intent.putExtra("canDelete", true);
				} else {
					intent.putExtra("canDelete", false);
				}
			}
			intent.putExtra("FROM", "feed");
			intent.putExtra("type", "feedDetail");
			startActivityForResult(intent, RESPONSE_CODE);
			overridePendingTransition(R.anim.push_bottom_in, 0);
		} else if (what == SUBMIT_COMMENT) {
			// 提交评论
			final int feed_id = msg.arg1;
			final int cmt_id = msg.arg2;
			final String text = (String) msg.obj;

			new AsyncTask<Void, Void, Result>() {

				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						result.setResult(FeedServer.submitFeedCmt(feed_id,
								text, cmt_id));
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							if (e instanceof APPException) {
								result.setShow(((APPException) e).isShowError());
							}
							result.setResult(TextViewUtil.getString(
									getBaseContext(), e.getMessage()));
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						// On success the input is reset to the plain comment hint, message 30303
						// is sent, and after 500 ms the list scrolls smoothly to position 2.
						Config.putCache("FEED_CHANGE", feed_id);
						EditText editText = (EditText)findViewById(R.id.input);
						editText.setText("");
						editText.setTag(null);
						editText.setHint(R.string.comment);
						baseHandler.sendEmptyMessage(30303);

						baseHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								commonListView
										.smoothScrollToPosition(2);
							}
						}, 500);
					} else {
						if (result.isShow()) {
							String message = (String) result.getResult();
							showToast(message);
						}
					}
				}
			}.execute();
		} else if (what == GET_FEED) {
			new AsyncTask<Void, Void, Result>() {

				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						// Reads the field feed_id, not a message argument.
						result.setResult(FeedServer.getFeed(feed_id));
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof APPException) {
							result.setShow(((APPException) e).isShowError());
						}
						if (e instanceof IOException) {
							String message = getString(R.string.net_exception);
							result.setResult(message);
						} else {
							String message = TextViewUtil.getString(
									IgniteApplication.getInstance(),
									e.getMessage());
							result.setResult(message);
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						try {
							// Replaces the header post with the fetched one before message 30303
							// is sent.
							feed = (Feed) result.getResult();
						} catch (Exception e) {
							e.printStackTrace();
						}
						baseHandler.sendEmptyMessage(30303);
					} else {
						// On failure the list view is sent with 95095. If the error is meant to be
						// shown, it is toasted and the screen closes.
						baseHandler.obtainMessage(95095,
								commonListView).sendToTarget();
						if (result.isShow()) {
							String message = result.getResult().toString();
							Toast.makeText(baseAct, message, Toast.LENGTH_SHORT)
									.show();
							finish();
						}
					}
				}
			}.execute();
		} else if (what == INPUT) {
			// arg1 of 0 counts as a comment on the post itself.
			int type = TYPE_FEED;
			if (msg.arg1 != 0) {
				type = msg.arg1;
			}
			// 动态详细页,输入框;
			EditText input = (EditText) findViewById(R.id.input);
			// 先清除tag
			input.setTag(null);
			input.requestFocus();
			if (type == TYPE_FEED) {
				input.setHint(getString(R.string.comment_hint));
			} else {
				FeedReplyComment comment = (FeedReplyComment) msg.obj;
				// The target comment's id is stored as the input's tag; send() reads it back as
				// cmt_id.
				input.setTag(comment.getId());
				String nickname = comment.getUser().getNickname();
				String hint = getString(R.string.reply_hint_argument, nickname);
				input.setHint(hint);
			}
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		} else if (what == DELETE_FEED) {
			// obj must be the Integer id of the post to delete.
			final int feed_id = (Integer) msg.obj;

			new AsyncTask<Void, Void, Result>() {

				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						FeedServer.deleteFeed(feed_id);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							String message = getString(R.string.net_exception);
							result.setResult(message);
						} else {
							if (e instanceof APPException) {
								result.setShow(((APPException) e).isShowError());
							}

							String message = TextViewUtil.getString(
									getBaseContext(), e.getMessage());
							result.setResult(message);
						}
						e.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						String text = getString(
								R.string.argument_success,
								getString(R.string.delete));
						showToast(text);
						// Reports RESULT_OK with an empty intent and closes, since the post no
						// longer exists.
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					} else {
						if (result.isShow()) {
							String text = (String) result.getResult();
							showToast(text);
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Checks the comment text and posts it as SUBMIT_COMMENT. Empty input and input longer than
	 * COMMENT_INPUT_LIMIT (1401 characters) only produce a toast.
	 */
	private void send() {

		EditText inputView = (EditText) findViewById(R.id.input);
		String input = inputView.getEditableText().toString();
		if (TextUtils.isEmpty(input)) {
			String text = getString(R.string.please_input,
					getString(R.string.comment));
			showToast(text);
		} else if (input.length() > COMMENT_INPUT_LIMIT) {
			String text = getString(R.string.less_than,
					getString(R.string.comment), COMMENT_INPUT_LIMIT + "");
			showToast(text);
		} else {
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) FeedDetailListActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
			}

			// Prefers the loaded post's id and falls back to the id from the intent.
			int feed_id = feed != null ? feed.getFeed_id() : this.feed_id;
			int cmt_id = 0;
			// A tag set by the INPUT case makes this a reply; with no tag, cmt_id stays 0.
			Integer obj = (Integer) inputView.getTag();
			if (obj != null) {
				cmt_id = obj;
			}

			baseHandler.obtainMessage(SUBMIT_COMMENT, feed_id, cmt_id, input)
					.sendToTarget();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String from = getIntent().getStringExtra("from");
		if (!TextUtils.isEmpty(from) && from.equals("notify")) {
			// Records an analytics event on each resume of a screen opened from a notification.
			MobclickAgent.onEvent(this, "push_open_feeddetail");
		}
	}

	@Override
	public ArrayList getData(Item item) throws Exception {
		// Loads one page of comments for the post, page_size at a time, starting at the item's
		// position.
		return FeedServer.getFeedCmtList(feed_id, page_size, item.position);
	}

	@Override
	public BaseAdapter getAdapter() {
		return new FeedDetailAdapter();
	}

	@Override
	protected void setLayout() {
		// Comments are fetched in pages of 200.
		page_size = 200;
		setContentView(R.layout.activity_feed_detail);

		feed_id = getIntent().getIntExtra(FEED_ID, 0);
		feed = (Feed) getIntent().getSerializableExtra("DATA");
		findViewById(R.id.send).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		inputLayout = findViewById(R.id.input_layout);
		inputEditText = (EditText) findViewById(R.id.input);
		inputEditText.clearFocus();
		inputEditText.setOnClickListener(this);
		// Pressing Enter (key down) sends the comment and consumes the key, so no newline is
		// inserted.
		inputEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					send();
					return true;
				}
				return false;
			}
		});

		setPullListener(new PullListener() {

			@Override
			public void onRefreshUp() {
			}

			@Override
			public void onRefreshDown() {
				// A pull-down refresh makes the next load refetch the post as well as the
				// comments.
				updateFeed = true;
			}

		});
	}

	@Override
	protected boolean beforeLoading() {
		// On the pass where updateFeed is set it is cleared, GET_FEED is queued and false is
		// returned; any other pass returns true.
		boolean result = false;
		if (updateFeed) {
			updateFeed = false;
			baseHandler.sendEmptyMessage(GET_FEED);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Puts the post at row 0 and the loaded comments after it, shifted by one. For example, with 3
	 * comments and a loaded post there are 4 rows, and row 2 shows list.get(1). The two view types
	 * keep recycled header and comment views apart.
	 */
	class FeedDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size = list.size();
			// Until the post is loaded there is no header row, only the comments.
			return size + (feed != null ? 1 : 0);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public Object getItem(int position) {
			// Row 0 is the post; every other row maps to comment position - 1.
			return position == 0 ? feed : list.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused only for rows of the same view type, so the layout chosen
			// here matches what getView casts to below.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (position == 0) {
					convertView = mInflater.inflate(R.layout.feed_detail_item,
							parent, false);
				} else {
					convertView = mInflater.inflate(
							R.layout.hot_comment_image, parent, false);
				}
			}

			if (position == 0) {
				((FeedItemLinearLayout) convertView).setIsFeedList(false);
				((FeedItemLinearLayout) convertView).set(feed, baseHandler, feed.getCmt_count(), 0);
			} else {
				FeedReplyComment comment = (FeedReplyComment) list.get(position
						- 1);
				// Each comment gets a reference to the post, for use by the comment view.
				comment.setFeed(feed);
				((FeedDetailReplyCommentView) convertView).set(comment,
						baseHandler);
			}

			// Stores the row index in the view under R.id.position.
			convertView.setTag(R.id.position, Integer.valueOf(position));

			return convertView;
		}
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        int[] location = new int[2];
        // Builds the input bar's rectangle from its on-screen position and current size.
        inputLayout.getLocationOnScreen(location);
        Rect mRect = new Rect();
        mRect.left = location[0];
        mRect.top = location[1];
        mRect.right = location[0] + inputLayout.getWidth();
        mRect.bottom = location[1] + inputLayout.getHeight();

        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // A finger going down outside the input bar hides the keyboard; the event is always passed
        // on, so the touch still reaches the list.
        if (action == MotionEvent.ACTION_DOWN && !mRect.contains(x, y)) {
            InputMethodManager input = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }
}
