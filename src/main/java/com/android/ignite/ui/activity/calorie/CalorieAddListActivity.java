/*
 * Runs an abstract screen for adding food entries to a calorie record, with an optional single
 * photo that is posted as a feed when the user taps done. Subclasses supply the search, the
 * initial data, the row views, the photo tags and the final submit, while this class merges the
 * added items and two summary rows into one list adapter. Most work is routed through baseHandler
 * messages: the search action sends SEARCH and done sends DONE and SUBMIT_FEED, which run on
 * background tasks or network callbacks. Picking a photo chains activity results: gallery (100 or
 * 2300), then crop (3), then edit, then SHOW_IMAGE. The feeds field carries the edited photo
 * between onActivityResult, onClick and handleMessage.
 */
package com.android.ignite.ui.activity.calorie;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.api.feed.FeedService;
import com.android.ignite.callback.UploadCallback;
import com.android.ignite.framework.base.BaseListActivity;
import com.android.ignite.framework.gallery.GridViewActivity;
import com.android.ignite.model.bo.feed.IItem;
import com.android.ignite.model.bo.feed.IType;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.ui.activity.CropImageActivity;
import com.android.ignite.ui.activity.post.EditImageActivity;
import com.android.ignite.ui.view.calorie.FoodAddSearchBoxView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.FileUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CalorieAddListActivity extends BaseListActivity {

	/**
	 * Row type codes returned by each IItem's getType(); the adapter turns them into view-type
	 * indexes through type_list.
	 */
	public static final int TYPE_ICON = 20;

	public static final int TYPE_LABEL = 30;

	public static final int TYPE_LATEST_ADD = 40;

	public static final int TYPE_COMMON = 50;

	public static final int TYPE_ADD = 3000;

	/**
	 * Intent extra keys read in doCreate.
	 */
	public static final String TITLE = "TITLE";

	public static final String HINT = "HINT";

	public static final String TYPE = "TYPE";

	public static final String DATE = "DATE";

	/**
	 * Target file for a photo started from the icon row; editImage falls back to it when no path
	 * is given.
	 */
	protected static File photo;

	/**
	 * List order fixes the view-type index, because getItemViewType returns indexOf: TYPE_ADD is
	 * 0, 5000 is 1, TYPE_ICON is 2, TYPE_LABEL 3, TYPE_LATEST_ADD 4 and TYPE_COMMON 5.
	 */
	private static ArrayList<Integer> type_list = new ArrayList<Integer>();

	static {
		type_list.add(TYPE_ADD);
		type_list.add(5000);
		type_list.add(TYPE_ICON);
		type_list.add(TYPE_LABEL);
		type_list.add(TYPE_LATEST_ADD);
		type_list.add(TYPE_COMMON);
	}

	protected FoodAddSearchBoxView searchBoxView;

	AutoCompleteTextView autoCompleteTextView;

	protected int type;

	protected String date;

	/**
	 * Items the user has added; newest items are inserted at the front.
	 */
	protected ArrayList<IItem> add = new ArrayList<IItem>();

	protected ArrayList<IItem> latest_add = new ArrayList<IItem>();

	protected ArrayList<IItem> common = new ArrayList<IItem>();

	/**
	 * Message codes handled by handleMessage through baseHandler.
	 */
	public final static int SEARCH = 300;

	public final static int INCREASE = 400;

	public final static int DONE = 500;

	public final static int SHOW_IMAGE = 600;

	public final static int DELETE_IMAGE = 700;

	public final static int SUBMIT_FEED = 800;

	public final static int DOWNLOAD_COMMON = 900;

	/**
	 * Stands for the whole latest_add list as one row, so it counts 1 when that list has entries
	 * and 0 when it is null or empty.
	 */
	protected IItem latest_add_item = new IItem() {

		@Override
		public int getType() {
			return TYPE_LATEST_ADD;
		}

		@Override
		public int size() {
			return (null != latest_add && latest_add.size() != 0) ? 1 : 0;
		}

	};

	protected IItem common_item = new IItem() {

		@Override
		public int getType() {
			return TYPE_COMMON;
		}

		@Override
		public int size() {
			return (null != common && common.size() != 0) ? 1 : 0;
		}

	};

	/**
	 * JSON array returned by the edit screen; only element 0 is read, and null means no photo is
	 * attached.
	 */
	protected JSONArray feeds = null;

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// For example 3 added items, a non-empty latest list and an empty common list give 3 +
			// 1 + 0 = 4 rows.
			return add.size() + latest_add_item.size() + common_item.size();
		}

		@Override
		public Object getItem(int position) {

			// Positions below add.size() come from add; position add.size() is the latest row when
			// it exists; any later position is the common row. With 2 added items and a latest
			// row, position 2 is latest and 3 is common; with no latest row, position 2 is common.
			return (position < add.size()) ? add.get(position) : (position == add
					.size() && latest_add_item.size() == 1) ? latest_add_item
					: common_item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			IType item = (IType) getItem(position);
			return type_list.indexOf(item.getType());
		}

		@Override
		public int getViewTypeCount() {
			return type_list.size();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Row building is delegated to the activity so subclasses can render each type.
			return CalorieAddListActivity.this.getView(position, view, parent,
					this);
		}

		@Override
		public boolean isEnabled(int position) {
			// Only rows whose type is 5000 or TYPE_ICON accept clicks; all other rows are display
			// only.
			int rowType = ((IType) getItem(position)).getType();
			return rowType == 5000 || rowType == TYPE_ICON;
		}

	}

	@Override
	protected void doCreate(Bundle bundle) {

		setContentView(R.layout.activity_food_add);

		// Defaults to 1 when the caller gives no type.
		type = getIntent().getIntExtra(TYPE, 1);

		date = getIntent().getStringExtra(DATE);

		// With no date extra the entry is recorded for the current date.
		if (TextUtils.isEmpty(date)) {

			date = DateUtil.curDateStr();
		}

		int title = getIntent().getIntExtra(TITLE, R.string.breakfast);
		String hint = getIntent().getStringExtra(HINT);

		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);
		findViewById(R.id.done_layout).setOnClickListener(this);
		setListAdapter(new Adapter());

		searchBoxView = (FoodAddSearchBoxView) findViewById(R.id.food_search_box);

		autoCompleteTextView = (AutoCompleteTextView) searchBoxView
				.findViewById(R.id.filter);

		autoCompleteTextView.setHint(hint);
		autoCompleteTextView.clearFocus();

		// A chosen suggestion is prepended to add, the list is refreshed, and the text and
		// dropdown adapter are cleared so the suggestions disappear.
		autoCompleteTextView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> p, View v, int pos,
							long id) {

						Object item = autoCompleteTextView.getAdapter()
								.getItem(pos);

						add(item);
						((BaseAdapter) getListAdapter()).notifyDataSetChanged();
						autoCompleteTextView.setText("");
						autoCompleteTextView.setAdapter(null);

					}
				});

		autoCompleteTextView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int id,
							KeyEvent event) {

						// Only the search action is consumed; other editor actions return false
						// and get default handling.
						if (id == EditorInfo.IME_ACTION_SEARCH) {

							final String query = autoCompleteTextView.getText()
									.toString();

							if (TextUtils.isEmpty(query)) {
								baseHandler.obtainMessage(
										TOAST,
										getString(R.string.search_hint))
										.sendToTarget();
							} else {

								// While a request is marked as in process, further search actions
								// are ignored.
								if (!isProcess()) {

									setProcess(true);
									baseHandler.obtainMessage(SEARCH, query)
											.sendToTarget();
								}

							}

							return true;
						}
						return false;
					}
				});

		initData();

		// Queued rather than handled inline, so it is processed after doCreate and initData have
		// finished.
		baseHandler.sendEmptyMessage(DOWNLOAD_COMMON);

	}

	/**
	 * SUBMIT false makes the edit screen return its data instead of posting, so posting waits for
	 * the done button.
	 */
	private void editImage(String imagePath) {
		Intent intent = new Intent(this, EditImageActivity.class);
		intent.putExtra("SUBMIT", false);
		intent.putExtra("INIT_TAGS", getTags());
		if (TextUtils.isEmpty(imagePath)) {
			intent.putExtra("URI", Uri.fromFile(photo));
		} else {
			intent.putExtra("URI", Uri.fromFile(new File(imagePath)));
		}
		startActivityForResult(intent, EditImageActivity.EDITIMAGE_REQUESTCODE);
	}

	/**
	 * Hook for subclasses to seed the edit screen's tags; the default passes none.
	 */
	protected ArrayList<String> getTags() {
		return null;
	}

	/**
	 * Request code 3 brings the cropped path back to the case 3 branch of onActivityResult.
	 */
	private void startCropImage(String filePath) {
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("image-path", filePath);
		intent.putExtra("NEXT_CLASS", getFullCalssName());
		intent.putExtra("INIT_TAGS", getTags());
		intent.putExtra("SUBMIT", false);
		startActivityForResult(intent, 3);
	}

	/**
	 * Hook giving the crop screen its next class name; the default passes null.
	 */
	protected String getFullCalssName() {
		return null;
	}

	/**
	 * Posting takes two requests: FeedService first returns an upload token and file key under
	 * "data", then uploadFile sends the image. Any parse error in the reply is routed to fail(),
	 * which shows the failure toast.
	 */
	private void submit(final String filePath, final String tags,
			final String text) {

		FeedService.uploadFile(filePath, "feed", new UploadCallback() {

			@Override
			public void fail() {
				super.fail();

				final String msg = getString(R.string.feed_submit_fail);

				baseHandler.obtainMessage(TOAST, msg)
						.sendToTarget();
			}

			@Override
			public void success(String data) {
				try {

					JSONObject json = new JSONObject(data).getJSONObject("data");
					String token = json.optString("token");
					String key = json.optString("file_key");

					uploadFile(filePath, key, token, tags, text);

				} catch (Exception e) {
					e.printStackTrace();
					fail();
				}
			}
		});

	}

	/**
	 * Builds a body of one image object with "key" and, when the tags string is a non-empty JSON
	 * array, "tags"; text is added only when non-empty. A tags string that is not a JSON array
	 * throws JSONException before any request is made. On success it logs an analytics event,
	 * toasts and closes the screen.
	 */
	final void submitFeed(String file, String tags, String text)
			throws JSONException {

		// images: [{"key": ..., "tags": [...]}]

		JSONObject obj = new JSONObject();
		obj.put("key", file);

		if (!TextUtils.isEmpty(tags)) {
			JSONArray tagsJson = new JSONArray(tags);
			if (tagsJson.length() > 0) {
				obj.put("tags", tagsJson);
			}
		}

		JSONArray array = new JSONArray();
		array.put(obj);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("images", array);
		if (!TextUtils.isEmpty(text)) {
			params.put("text", text);
		}

		SignedHttpClient.requestPost("feed/create", params,
				new JsonResponseHandler() {
					@Override
					public void onSuccess(String result) {
						MobclickAgent.onEvent(
								IgniteApplication.getInstance(),"um_post_feed");
						final String msg = getString(R.string.feed_submit_success);
						baseHandler.obtainMessage(TOAST, msg).sendToTarget();
						CalorieAddListActivity.this.finish();
					}
				});
	}

	final void uploadFile(final String filePath, final String fileKey,
			String token, final String tags, final String text) {

		UploadManager uploadManager = new UploadManager(ApiUrls.getUploadConfig().build());

		final String file = filePath.replaceAll("^file://", "");
		uploadManager.put(Uri.decode(file), fileKey, token,
				new UpCompletionHandler() {

					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						// The local file is deleted only after submitFeed returns without
						// throwing.
						if (info.isOK()) {

							try {
								submitFeed(fileKey, tags, text);
								FileUtils.deleteFile(file);

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							final String msg = getString(R.string.feed_submit_fail);
							baseHandler.obtainMessage(TOAST, msg).sendToTarget();
						}
					}
				}, null);
	}

	/**
	 * Inserts at the given index, so favorite must be within 0..add.size().
	 */
	protected void add(int favorite, Object item) {
		add.add(favorite, (IItem) item);
	}

	protected void add(Object item) {
		// Prepends, so the newest item shows first.
		add.add(0, (IItem) item);
	}

	protected void initData() {

	}

	/**
	 * Default returns the recycled view unchanged; subclasses are expected to build rows here.
	 */
	protected View getView(int position, View convertView, ViewGroup parent,
			BaseAdapter adapter) {

		return convertView;
	}

	@Override
	protected void onActivityResult(final int i, final int j, final Intent data) {
		super.onActivityResult(i, j, data);

		// Cancelled results are ignored; the branches below read data without a null check.
		if (j != RESULT_CANCELED) {

			switch (i) {
			case EditImageActivity.EDITIMAGE_REQUESTCODE: {

				try {

					feeds = new JSONArray(data.getStringExtra("DATA"));
					if (null != feeds && feeds.length() > 0) {
						JSONObject obj = feeds.getJSONObject(0);

						String path = obj.optString("file").replaceAll(
								"^file://", "");
						baseHandler.obtainMessage(SHOW_IMAGE, path)
								.sendToTarget();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;

			// 100 comes from the icon row and 2300 from tapping the image. Both go through
			// cropping, then editing (3), then EDITIMAGE_REQUESTCODE.
			case 100:
			case 2300: {

				String filePath = data.getStringExtra("FILE");

				try {

					String copyedFilePath = filePath;

					// files not yet named with the _ran_ timestamp pattern are copied first
					if (!filePath.matches("^.*_ran_\\d{13}.*$")) {

						// The copy gets a new path from generateImagePath, so cropping works on
						// the copy rather than the picked original; a name like
						// "photo_ran_1234567890123.jpg" matches the pattern and skips the copy.
						copyedFilePath = FileUtils
								.generateImagePath(filePath);

						FileUtils.copyFile(filePath, copyedFilePath);

					}

					startCropImage(copyedFilePath);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
				break;
			case 3: {

				// The cropped image path goes on to the edit screen.
				String filePath = data
						.getStringExtra("image-path");

				editImage(filePath);

			}

				break;

			}

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.cancel: {
			finish();
		}
			break;

		case R.id.done:
		case R.id.done_layout: {

			try {
				// The photo is queued for posting on its own, before and regardless of the
				// food-list check below; the text slot is always null.
				if (null != feeds && feeds.length() > 0) {

					JSONObject obj = feeds.getJSONObject(0);

					String file = obj.optString("file");
					String tags = obj.optString("tags");

					baseHandler.obtainMessage(SUBMIT_FEED,
							new String[] { file, tags, null }).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The food entries are submitted only when at least one item was added; otherwise a
			// toast says there is nothing to submit.
			if (null != add && add.size() > 0) {
				baseHandler.sendEmptyMessage(DONE);
			} else {
				final String msg = getString(R.string.no_submit_data);

				baseHandler.obtainMessage(TOAST, msg)
						.sendToTarget();
			}

		}
			break;

		case R.id.delete: {
			final String message = getString(R.string.confirm_delete);
			// The confirm dialog carries DELETE_IMAGE as arg1.
			baseHandler.obtainMessage(ALERT_DIALOG, DELETE_IMAGE, 0,
					message).sendToTarget();
		}

			break;

		case R.id.image: {

			// Tapping the image opens the gallery only while no photo is attached; unlike the icon
			// row, this path does not set photo.
			if (null == feeds) {

				final String format = "feed_" + System.currentTimeMillis()
						+ ".jpg";

				File path = Config.getBaseFeedImagePath();

				Intent intent = new Intent(this, GridViewActivity.class);
				intent.putExtra("FILE_BASE_PATH", path.getAbsolutePath());
				intent.putExtra("FILE_FORMAT", format);

				startActivityForResult(intent, 2300);
			}

		}
			break;
		}

	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);

		final int what = msg.what;

		if (what == SUBMIT_FEED) {

			// The array holds file, tags and text in that order, as built in onClick.
			String[] data = (String[]) msg.obj;

			submit(data[0], data[1], data[2]);

		} else if (what == DELETE_IMAGE) {

			try {
				// Clearing feeds detaches the photo, so done no longer posts it; the add-image
				// icon is restored and delete is hidden.
				feeds = null;
				MyPicasso
						.getInstance(this)
						.load(R.drawable.ic_calorie_addimage)
						.placeholder(R.color.place_img_color)
						.error(R.color.place_img_color).fit().tag(this)
						.into((ImageView) findViewById(R.id.image));
				findViewById(R.id.delete).setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (what == SHOW_IMAGE) {

			String path = (String) msg.obj;

			try {
				MyPicasso.getInstance(this).load(new File(path))
						.placeholder(R.color.place_img_color)
						.error(R.color.place_img_color).fit().tag(this)
						.into((ImageView) findViewById(R.id.image));

				// Delete becomes visible only once a picked image is shown.
				findViewById(R.id.delete).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		else if (what == DONE) {

			// The progress dialog is shown before and dismissed after submitAdd runs off the main
			// thread; the screen closes when it succeeds.
			new AsyncTask<Void, Void, Result>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					baseHandler.sendEmptyMessage(DIALOG_SHOW);
				}

				@Override
				protected Result doInBackground(Void... params) {

					Result r = new Result();

					try {

						submitAdd();
					} catch (Exception e) {
						// An IOException gives the network message; any other exception's message
						// is passed through TextViewUtil.getString.
						r.setSuccess(false);
						if (e instanceof IOException) {
							r.setResult(getString(R.string.net_exception));
						} else {
							r.setResult(TextViewUtil.getString(
									getBaseContext(), e.getMessage()));
						}
						e.printStackTrace();
					}

					return r;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);

					baseHandler
							.sendEmptyMessage(DIALOG_DISMISS);

					if (result.isSuccess()) {

						finish();

					} else {
						final String msg = (String) result.getResult();
						baseHandler.obtainMessage(TOAST, msg)
								.sendToTarget();
					}

				}

			}.execute();

		}

		else if (what == SEARCH) {

			final String key = (String) msg.obj;

			new AsyncTask<String, Void, Result>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					baseHandler.sendEmptyMessage(DIALOG_SHOW);
				}

				@Override
				protected Result doInBackground(String... params) {

					final String query = params[0];

					Result r = new Result();

					try {

						// The subclass search runs on the background thread, so it may do blocking
						// network work.
						r.setResult(search(query));
					} catch (Exception e) {
						r.setSuccess(false);
						if (e instanceof IOException) {
							r.setResult(getString(R.string.net_exception));
						} else {
							r.setResult(TextViewUtil.getString(
									getBaseContext(), e.getMessage()));
						}
						e.printStackTrace();
					}

					return r;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);

					baseHandler
							.sendEmptyMessage(DIALOG_DISMISS);

					if (result.isSuccess()) {

						@SuppressWarnings("unchecked")
						final ArrayList<IItem> results = (ArrayList<IItem>) result
								.getResult();

						// Re-sets the query text and moves the cursor to its end.
						autoCompleteTextView.setText("");
						autoCompleteTextView.setText(key);
						autoCompleteTextView.setSelection(key.length());

						// The keyboard is hidden only when the search returned at least one item.
						if (null != results && results.size() > 0) {

							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

							imm.hideSoftInputFromWindow(autoCompleteTextView
									.getWindowToken(), 0);

						}

					} else {
						final String msg = (String) result.getResult();
						baseHandler.obtainMessage(TOAST, msg)
								.sendToTarget();
					}

				}

			}.execute(key);

		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		IType item = (IType) getListAdapter().getItem(position);

		// Only the icon row reacts; enabled rows of type 5000 are passed to the superclass alone.
		if (item.getType() == TYPE_ICON) {

			try {

				final String format = "feed_" + System.currentTimeMillis()
						+ ".jpg";

				File path = Config.getBaseFeedImagePath();

				// Stored in photo so editImage can use it when no path comes back.
				photo = new File(path, format);

				Intent intent = new Intent(this, GridViewActivity.class);
				intent.putExtra("FILE_BASE_PATH", path.getAbsolutePath());
				intent.putExtra("FILE_FORMAT", format);

				startActivityForResult(intent, 100);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Called on a background thread; an IOException is reported as a network error toast.
	 */
	protected abstract ArrayList<IItem> search(String key);

	/**
	 * Hook run on a background thread by DONE; an exception thrown here becomes a toast and keeps
	 * the screen open.
	 */
	protected void submitAdd() {

	}

}
