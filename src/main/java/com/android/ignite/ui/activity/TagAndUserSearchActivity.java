/*
 * A search screen with two tabs, one for tags and one for users, that share one list view and one
 * search box. Each tab has its own adapter and its own request method, and only one adapter is
 * attached at a time. Typing, Enter, pull-to-refresh and load-more all set page and then call
 * getSearchTagData or getSearchUserData for the active tab. Both request methods share the
 * isSearch busy flag, drop responses for an outdated keyword and, when they finish, search again
 * if the keyword has changed. User rows also have a follow button whose click goes through
 * changeCareState, which updates that row after the server call succeeds.
 */
package com.android.ignite.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.entity.SearchUserResponseEntity;
import com.android.ignite.model.entity.TagSearchResponseEntity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.KeyboardUtils;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.util.HashMap;

public class TagAndUserSearchActivity extends BaseActivity {
	
	CommonListView listView;
	/**
	 * Both adapters feed the same listView; onClick swaps which one is attached when the tab
	 * changes.
	 */
	MultiItemAdapter<TagSearchResponseEntity.TagSearchEntity> tagAdapter;
	MultiItemAdapter<SearchUserResponseEntity.DataEntity> userAdapter;
	/**
	 * True while the tag tab is active; refresh, load-more, typing, Enter and the finish callbacks
	 * read it to pick the adapter and request.
	 */
	boolean isSearchTagSelect = true;
	EditText searchEt;
	View delete;
	private TextView userTv;
	private TextView tagTv;
	/**
	 * Text colors for the unselected (normalColor) and selected (selectColor) tab headers, read
	 * once in findViews.
	 */
	private int normalColor;
	private int selectColor;
	/**
	 * The same maps are reused for every request: count is put once in initDatas, while q and page
	 * are overwritten before each call.
	 */
	private HashMap<String, Object> tagParams = new HashMap<String, Object>();
	private HashMap<String, Object> userParams = new HashMap<String, Object>();
	
	/**
	 * Zero-based page sent as "page"; a new keyword, a refresh or a tab switch sets it to 0, and
	 * each load-more adds 1.
	 */
	int page = 0;
	/**
	 * isRefresh and isLoadMore record which list indicator the next onFinish must stop, and are
	 * then cleared there.
	 */
	boolean isRefresh;
	boolean isLoadMore;
	/**
	 * Busy flag shared by both tabs: while a request is in flight, further search calls are
	 * ignored, and onFinish clears the flag and searches a keyword typed meanwhile.
	 */
	boolean isSearch = false;
	String keywords;//搜索关键字
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_search_tag_and_user);
	}

	@Override
	protected void findViews() {
		listView = (CommonListView) findView(R.id.listView);
		searchEt = (EditText) findView(R.id.searchEt);
		delete = findView(R.id.delete);
		userTv = (TextView) findView(R.id.userTv);
		tagTv = (TextView) findView(R.id.tagTv);
		normalColor = getResourceColor(R.color.light_gray);
		selectColor = getResourceColor(R.color.darkgray);
	}

    @Override
    protected void initDatas() {
    	// initDatas reads listView, so findViews must have run first. Tag rows show the tag with a
    	// leading "#", and a tap opens TagDetailActivity titled with the bare tag.
    	tagAdapter = new MultiItemAdapter<TagSearchResponseEntity.TagSearchEntity>(baseAct, R.layout.adapter_search_tag) {
			@Override
			protected void convert(AdapterHelper helper, final TagSearchResponseEntity.TagSearchEntity entity) {
				helper.setText(R.id.tv, "#" + entity.tag);
				helper.setOnClickListener(R.id.tv, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(baseAct, TagDetailActivity.class);
						intent.putExtra(TagDetailActivity.TITLE, entity.tag);
						startActivity(intent);
					}
				});
			}
		};
		// The tag adapter is attached first, matching the initial isSearchTagSelect value of true.
		listView.setAdapter(tagAdapter);
		
    	// The user adapter is only attached when the user tab is chosen in onClick.
    	userAdapter = new MultiItemAdapter<SearchUserResponseEntity.DataEntity>(baseAct, R.layout.user_item3) {
			@Override
			protected void convert(final AdapterHelper helper, final SearchUserResponseEntity.DataEntity entity) {
				helper.setText(R.id.name, entity.user.nickname);
				helper.setText(R.id.signature, entity.user.signature);
				helper.setImageUrl(R.id.portrait, ApiUrls.getImageUrl(entity.user.avatar, 80, 80));
				
				int follow_status = entity.user.follow_status;
				
				// If both is_coach and is_expert are 1, the coach badge is shown because it is
				// checked first.
				if (entity.user.is_coach == 1) {
					helper.setBackgroundResource(R.id.authImg, R.drawable.icon_auth_coach);
					helper.setVisible(R.id.authImg, true);
				} else if (entity.user.is_expert == 1) {
					helper.setBackgroundResource(R.id.authImg, R.drawable.daren);
					helper.setVisible(R.id.authImg, true);
				}else{
					helper.setVisible(R.id.authImg, false);
				}
			
				// Statuses 0 and 2 follow on a single tap, while 1 and any other value ask for
				// confirmation before unfollowing. The flag passed on equals the status the row
				// had when it was bound.
				if(follow_status == 0){ //未关注
					helper.setBackgroundResource(R.id.follow, R.drawable.add_round_follow);
					
					helper.setOnClickListener(R.id.follow_layout, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							 changeCareState(true,entity,helper,0);
						}
					});
				}else if(follow_status == 1){  //已关注
					helper.setBackgroundResource(R.id.follow, R.drawable.followed_round);
					
					helper.setOnClickListener(R.id.follow_layout,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new CustomAlertDialog(baseAct,CustomAlertDialog.DialogStyle.ALERT)
							.setMessage(getResources().getString(R.string.destroy_follow_confirm)).setCustomTitle("提示")
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							}).setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									changeCareState(false,entity,helper,1);
								}
							}).show();
						}
					});
				}else if(follow_status == 2){ //关注你
					helper.setBackgroundResource(R.id.follow, R.drawable.add_round_follow);
					
					helper.setOnClickListener(R.id.follow_layout, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							changeCareState(true,entity,helper,2);
						}
					});
				}else {//互粉
					helper.setBackgroundResource(R.id.follow, R.drawable.round_follow);
					
					helper.setOnClickListener(R.id.follow_layout, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new CustomAlertDialog(baseAct,CustomAlertDialog.DialogStyle.ALERT)
							.setMessage(getResources().getString(R.string.destroy_follow_confirm)).setCustomTitle("提示")
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							}).setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									changeCareState(false,entity,helper,3);
								}
							}).show();
						}
					});
				}
				
				// Tapping anywhere in the row opens the profile, passing uid under the key "U_ID".
				helper.setOnClickListener(R.id.click_layout, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(baseAct, FollowProfileActivity.class);
						intent.putExtra("U_ID",entity.uid);
						startActivity(intent);
					}
				});
			}
		};
		
		// Page size 15; onSuccess compares the size of each result with 15 to decide whether more
		// pages may exist.
		tagParams.put("count", 15);
		userParams.put("count", 15);
		
    }

	@Override
	protected void setEvents() {
		findView(R.id.cancel).setOnClickListener(this);
		delete.setOnClickListener(this);
		userTv.setOnClickListener(this);
		tagTv.setOnClickListener(this);
		
		listView.setOnRefreshListener(new CommonListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// isRefresh is set before the request, so if a search is already running and this
				// call is skipped, that request's onFinish still stops the refresh indicator.
				isRefresh = true;
				page = 0;
				if (isSearchTagSelect) {
					getSearchTagData();
					tagAdapter.clear();
				} else {
					getSearchUserData();
					userAdapter.clear();
				}
			}
		});
		listView.setOnLoadListener(new CommonListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// If a search is already running, the request below is skipped, but page has
				// already advanced.
				page += 1;
				if (isSearchTagSelect) {
					getSearchTagData();
				} else {
					getSearchUserData();
				}
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed, so input made only of spaces counts as empty: the delete
				// button hides, no request is sent and the list keeps its rows.
				keywords = searchEt.getText().toString().trim();
				if (!TextUtils.isEmpty(keywords)) {
					delete.setVisibility(View.VISIBLE);
					page = 0;
					if (isSearchTagSelect) {
						getSearchTagData();
						tagAdapter.clear();
					} else {
						getSearchUserData();
						userAdapter.clear();
					}
				} else {
					delete.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//回车键事件   
		searchEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter searches with the keywords kept by the text watcher; an empty keyword only
				// shows a toast.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (TextUtils.isEmpty(keywords)) {
						showCenterToast("请输入搜索关键字");
					} else {
						page = 0;
						if (isSearchTagSelect) {
							tagAdapter.clear();
							getSearchTagData();
						} else {
							userAdapter.clear();
							getSearchUserData();
						}
						KeyboardUtils.hideKeyboard(searchEt, baseAct);
					}
				}
				// Returning false leaves the key event unconsumed, so the default handling of the
				// key still runs.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete:
				// Clearing the text runs the text watcher with an empty keyword, which hides this
				// button without sending a request.
				searchEt.setText("");
				break;
			case R.id.cancel:
				finish();
				break;
			case R.id.userTv:
				userTv.setTextColor(selectColor);
				tagTv.setTextColor(normalColor);
				// -1 is opaque white as an ARGB int, marking the selected tab; the other tab gets
				// the search background color.
				userTv.setBackgroundColor(-1);
				tagTv.setBackgroundColor(getResourceColor(R.color.search_bg));
				// The tab flag is switched before the text is cleared, and the other tab's rows,
				// page and indicator flags are reset so nothing carries over to the new adapter.
				isSearchTagSelect = false;
				searchEt.setText("");
				page = 0;
				tagAdapter.clear();
				listView.setAdapter(userAdapter);
				isRefresh = false;
				isLoadMore = false;
				searchEt.setHint("搜索用户");
				break;
			case R.id.tagTv:
				userTv.setTextColor(normalColor);
				tagTv.setTextColor(selectColor);
				userTv.setBackgroundColor(getResourceColor(R.color.search_bg));
				tagTv.setBackgroundColor(-1);
				isSearchTagSelect = true;
				searchEt.setText("");
				page = 0;
				userAdapter.clear();
				listView.setAdapter(tagAdapter);
				isRefresh = false;
				isLoadMore = false;
				searchEt.setHint("搜索标签");
				break;
			default:
				break;
		}
	}
	
	/**
	 * 获取搜索到的标签的数据
	 */
	final void getSearchTagData() {
		// While a request is in flight, further calls return at once. curKey keeps the keyword
		// this request was made for, so the callbacks can tell whether the user has typed since.
		if (!isSearch) {
			isSearch = true;
			final String curKey = keywords;
			tagParams.put("q", keywords);
			tagParams.put("page", page);
			SignedHttpClient.requestGetWithParamsDefault("search/tag", tagParams, new JsonResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
					if (isRefresh) {
						isRefresh = false;
						listView.onRefreshComplete();
					}
					if (isLoadMore) {
						isLoadMore = false;
						listView.onLoadMoreComplete();
					}
					// Cleared last, after the list indicators are stopped, so the next search can
					// start. A keyword typed meanwhile is searched now.
					isSearch = false;
					// Example: "a" is sent, then the user types "ab" and that call is skipped as
					// busy; onSuccess for "a" is dropped, and here "a" differs from "ab", so "ab"
					// is searched for the active tab.
					if (!TextUtils.isEmpty(keywords) && !TextUtils.equals(curKey, keywords)) {
						if (isSearchTagSelect) {
							getSearchTagData();
						} else {
							getSearchUserData();
						}
					}
				}
				@Override
				public void onSuccess(String response) {
					// A response for an outdated keyword is dropped so that its rows never mix
					// with the newer search.
					if (!TextUtils.equals(curKey, keywords)) {
						return;
					}
					TagSearchResponseEntity entity = gson.fromJson(response, TagSearchResponseEntity.class);
					if (entity.data != null) {
						// Example: 12 tags come back, fewer than 15, so load-more is turned off; a
						// full page of 15 turns it back on.
						if (entity.data.size() < 15) {
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
						} else {
							listView.setCanLoadMore(true);
							listView.setAutoLoadMore(true);
						}
						// The not-found toast is only shown on page 0; an empty later page just
						// adds nothing.
						if (entity.data.size() == 0 && page == 0) {
							showToast("未找到符合的标签，请更改搜索条件");
						} else {
							tagAdapter.addAll(entity.data);
						}
					}
				}
			});
		}
	}
	
	/**
	 * 获取搜索到的用户的数据
	 */
	final void getSearchUserData() {
		// Same flow as getSearchTagData, but on search/user with vague set to 1 and rows added to
		// userAdapter.
		if (!isSearch) {
			isSearch = true;
			final String curKey = keywords;
			userParams.put("q", keywords);
			userParams.put("page", page);
			userParams.put("vague", 1);
			SignedHttpClient.requestGetWithParamsDefault("search/user", userParams, new JsonResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
					if (isRefresh) {
						isRefresh = false;
						listView.onRefreshComplete();
					}
					if (isLoadMore) {
						isLoadMore = false;
						listView.onLoadMoreComplete();
					}
					isSearch = false;
					if (!TextUtils.isEmpty(keywords) && !TextUtils.equals(curKey, keywords)) {
						if (isSearchTagSelect) {
							getSearchTagData();
						} else {
							getSearchUserData();
						}
					}
				}
				@Override
				public void onSuccess(String response) {
					if (!TextUtils.equals(curKey, keywords)) {
						return;
					}
					SearchUserResponseEntity entity = gson.fromJson(response, SearchUserResponseEntity.class);
					if (entity.data != null) {
						if (entity.data.size() < 15) {
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
						} else {
							listView.setCanLoadMore(true);
							listView.setAutoLoadMore(true);
						}
						if (entity.data.size() == 0 && page == 0) {
							showToast("未找到符合的用户,请更改搜索条件");
						} else {
							userAdapter.addAll(entity.data);
						}
					}
				}
			});
		}
	}

	/**
	 * 更新关注状态
	 */
	final void changeCareState(final boolean isDoCare , final SearchUserResponseEntity.DataEntity entity , final AdapterHelper helper , final int flag) {
        // isDoCare picks the follow or unfollow endpoint, and the target user is sent as
        // target_id.
        String url = isDoCare ? "friendships/create" : "friendships/destory";
        HashMap<String , Object> map = new HashMap<String, Object>();
        map.put("target_id", entity.uid);
        SignedHttpClient.requestPost(url, map, new JsonResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // flag is the status before the click: following moves 0 to 1 and 2 to 3,
                // unfollowing moves 1 to 0 and 3 to 2, and any other flag changes nothing.
                if(isDoCare){ //关注
                    if(flag == 0){//未关注
                        entity.user.follow_status = 1;
                        helper.setBackgroundResource(R.id.follow, R.drawable.followed_round);
                    }

                    if(flag == 2){//关注你
                        entity.user.follow_status = 3;
                        helper.setBackgroundResource(R.id.follow, R.drawable.round_follow);
                    }
                }else{
                    if(flag == 1) {//已关注
                        entity.user.follow_status = 0;
                        helper.setBackgroundResource(R.id.follow, R.drawable.add_round_follow);
                    }

                    if(flag == 3){//互粉
                        entity.user.follow_status = 2;
                        helper.setBackgroundResource(R.id.follow, R.drawable.followed_round);
                    }
                }
                // Asks the list to redraw its rows from the updated follow_status values.
                userAdapter.notifyDataSetChanged();
            }
        });
    }
}
