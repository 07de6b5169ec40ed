/*
 * Finds which of the phone's contacts have accounts and lists them so the user can follow each
 * one, follow them all at once, or invite the rest. initDatas sets up the adapter and then takes
 * one of two paths. If today's upload was already made by the same user, it pages the stored
 * matches from user/address_book. Otherwise it reads the contacts on a background task and posts
 * them to user/upload_address_book. Page responses reach getFriendListData, which adds a heading
 * row and then requests the invite text before the rows are added. Every request shares the map
 * field, and the page, isLoading, isRefresh and timestamp fields carry state between the request
 * and its handler.
 */
package com.android.ignite.ui.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.adapter.base.MultiItemSupport;
import com.android.ignite.model.entity.Contact;
import com.android.ignite.model.entity.ContactEntity;
import com.android.ignite.model.entity.ContactFriendResponseEntity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.utils.ContactUtil;
import com.android.ignite.utils.ConfigPrefs;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.SignedHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddContactFriendActivity extends BaseActivity {
	
	/**
	 * Today's date as yyyy-MM-dd, compared with the stored uploadTime preference to decide whether
	 * the upload can be skipped.
	 */
	private String judgeCurrentTime;
	/**
	 * One parameter map reused by every request, so keys put by one request (target_id, page,
	 * count) are still present in later ones.
	 */
	HashMap<String, Object> map;
	MultiItemAdapter<ContactFriendResponseEntity.ContactFriendEntity> adapter;
	View topLayout;
	private Button careAllButtton;
	CommonListView listView;
	/**
	 * Starts at 1. Refresh resets it to 1, load-more increments it, and AddContactFriendPageHandler clears the adapter only
	 * when it is 1.
	 */
	int page = 1;
	/**
	 * Page size sent with each address-book request.
	 */
	private int count = 500;
	TextView tv_follow;
	private String json;
	private List<Contact> contacts;
	/**
	 * Source of the user ids that the follow-all button joins into one request.
	 */
	ArrayList<ContactFriendResponseEntity.ContactFriendEntity> contactList;
	ArrayList<ContactFriendResponseEntity.ContactFriendEntity> contactList_;
	ContactFriendResponseEntity.ContactFriendEntity entity_;
	ContactFriendResponseEntity.ContactFriendEntity entity;
	ContactFriendResponseEntity.ContactFriendEntity addTitle;
	/**
	 * Guards getAlreadyData against overlapping requests. AddContactFriendPageHandler.onFinish clears it.
	 */
	boolean isLoading;
	/**
	 * Tells AddContactFriendPageHandler.onFinish whether to end the pull-to-refresh or the load-more indicator.
	 */
	boolean isRefresh;
	/**
	 * Starts at 0 and is replaced by the timestamp of each non-empty page response, then sent with
	 * the next upload.
	 */
	private int timestamp = 0;

	@Override
	protected void setLayout() {
		setContentView(R.layout.layout_add_contact_friend);
	}

	@Override
	protected void findViews() {
		topLayout = findView(R.id.topLayout);
		careAllButtton = (Button) findView(R.id.careAllButton);
		listView = (CommonListView) findView(R.id.listView);
		tv_follow = (TextView) findView(R.id.follow);
	}

	@Override
	protected void initDatas() {
		map = new HashMap<String, Object>();
		
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
		judgeCurrentTime = formatter.format(date);
		
		MultiItemSupport<ContactFriendResponseEntity.ContactFriendEntity> multiItemSupport = new AddContactFriendItemSupport(this);

		adapter = new AddContactFriendAdapter(this, baseAct, multiItemSupport);

		listView.setAdapter(adapter);
		
		// Closed by the response handlers, or directly in the paths below that find no contacts.
		showProgressDialog("");
		
		// the address book is uploaded at most once a day per user
		if (ConfigPrefs.get(this, "uploadTime", "").equals(judgeCurrentTime)
				&& ((Integer) ConfigPrefs.get(this, "userId", 0)) == UserSession.getUserId()) {
			getAlreadyData();
		} else {
			getContactData();
		}
		
	}

	@Override
	protected void setEvents() {
		findViewById(R.id.backLayout).setOnClickListener(this);
		careAllButtton.setOnClickListener(this);
		listView.setOnRefreshListener(new AddContactFriendRefreshListener(this));

		listView.setOnLoadListener(new AddContactFriendLoadMoreListener(this));
	}
	
	/**
	 * Reads contacts off the main thread and returns their JSON, or null when the phone has none,
	 * so onPostExecute can choose between uploading and showing the empty view.
	 */
	class ReadContacts extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			contacts = ContactUtil.getContacts(AddContactFriendActivity.this);
			String result = null;
			if (null != contacts && contacts.size() > 0) {
				getContactListMap();
				json = ContactUtil.contacts2Json(contacts);
				result = json;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			// A null result means no contacts, so the list is hidden, pull-to-refresh is turned
			// off and the empty view is shown.
			if (null == json) {
				cancelDialog();
				topLayout.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				listView.setCanRefresh(false);
				findView(R.id.empty_view).setVisibility(View.VISIBLE);
			} else {
				doUploadAddressBook(json);
			}
		}

	}
	
	private void getContactData() {
		new ReadContacts().execute();
	}
	
	private List<Map<String, String>> getContactListMap() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		for (Contact contact : contacts) {
			Map<String, String> contact_map = new HashMap<String, String>();

			contact_map.put("name", contact.getName());
			contact_map.put("mobile", contact.getMobile());
			contact_map.put("address", contact.getAddress());
			contact_map.put("company", contact.getCompany());
			list.add(contact_map);
		}

		return list;
	}
	
	/**
	 * Posts the contacts JSON with the last known timestamp. On success AddContactFriendUploadHandler records today's date
	 * and user id.
	 */
	private void doUploadAddressBook(String json) {
		// The else branch closes the dialog and hides the friend text instead of sending a
		// request.
		if (contacts.size() > 0 && contacts != null) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("person_list", json);
			param.put("timestamp", timestamp);
			SignedHttpClient.requestPost("user/upload_address_book", param,
					new AddContactFriendUploadHandler(this));
			
		} else {
			cancelDialog();
			findView(R.id.txt_friend).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * flag is the row state the tap came from. It is 0 or 2 for a follow and 1 or 3 for a
	 * confirmed unfollow. AddContactFriendFollowChangeHandler uses it to pick the new follow_status.
	 */
	final void changeCareState(final boolean isDoCare,
			final ContactFriendResponseEntity.ContactFriendEntity entity, final AdapterHelper helper, final int flag) {
		// The follow path is taken when isDoCare is true, and the unfollow path otherwise.
		String path = isDoCare ? "friendships/create" : "friendships/destory";
		// Overwrites any target_id left in the shared map by an earlier request.
		map.put("target_id", entity.userId);
		SignedHttpClient.requestPost(path, map, new AddContactFriendFollowChangeHandler(this, isDoCare, flag, entity, helper));
	}
	
	final void getAlreadyData() {
		// A call made while a page request is in flight is ignored, so a refresh and a load-more
		// cannot overlap.
		if (!isLoading) {
			isLoading = true;
			map.put("page", page);
			map.put("count", count);
			SignedHttpClient.requestGetWithParamsDefault("user/address_book", map, new AddContactFriendPageHandler(this));
		}
	}
	
	final void getFriendListData(String content) {
		// Parses the page response, where data.person_list holds the entries and data.timestamp is
		// kept for the next upload.
		final ContactEntity entity = gson.fromJson(content, ContactEntity.class);
		if (entity.data != null && entity.data.person_list != null && entity.data.person_list.size() != 0) {
			timestamp = entity.data.timestamp;
			if (page == 0) {
				adapter.clear();
			}
			
			// The heading row (viewType 1) is added only when the first person in the page has a
			// user attached.
			if (entity.data.person_list.get(0).user != null) {
				addTitle = new ContactFriendResponseEntity.ContactFriendEntity();
				addTitle.viewType = 1;
				addTitle.title = "已加入燃!";
				adapter.add(addTitle);
			}
			
			// Rows are added in AddContactFriendInviteTextHandler once the invite text arrives, because invite rows need its SMS
			// text and link.
			SignedHttpClient.requestGet("user/invite", new AddContactFriendInviteTextHandler(this, entity));
		} else {
			
			// A response with no data or no people replaces the list with the empty view and
			// clears the adapter.
			topLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			findView(R.id.empty_view).setVisibility(View.VISIBLE);
			adapter.clear();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.careAllButton:
			showProgressDialog("");
			String str = "";
			// Joins the ids with commas, for example ids 3, 7 and 9 give "3,7,9". The result is
			// put only at the last index, so with an empty list target_id is not set here and the
			// map keeps any earlier value.
			for (int i = 0; i < contactList.size(); i++) {
				str += (i == contactList.size() - 1 ? contactList.get(i).userId
						: contactList.get(i).userId + ",");
				if (i == contactList.size() - 1) {
					map.put("target_id", str);
				}
			}

			// On success AddContactFriendFollowAllHandler moves every listed row to its followed status.
			SignedHttpClient.requestPost("friendships/create", map, new AddContactFriendFollowAllHandler(this));
			break;
		default:
			break;
		}

	}
}
