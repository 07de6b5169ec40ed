/*
 * Builds the screen for writing a clan post with a title, body text, up to nine pictures, shops,
 * courses and tags, either as a new post or as an edit of an existing one when the "isEdit" extra
 * is set. Each picture is compressed and uploaded in the background by Task as soon as it is
 * picked, and the result is stored in keys, which maps the picture's path to its uploaded
 * ImageItem. Submitting posts at once if every entry of images already has a key. Otherwise it
 * starts a submitting Task whose last upload callback posts through submitFeed and submitClanFeed.
 * The bottom bar buttons go through doBarClick, which sets one select flag, and the init methods
 * then show the matching horizontal list. Pickers started from here report back through
 * onActivityResult by request code.
 */
package com.android.ignite.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.api.feed.FeedService;
import com.android.ignite.callback.UploadCallback;
import com.android.ignite.framework.gallery.GalleryActivity;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog.DialogStyle;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.CourseListEntity.CourseEntity;
import com.android.ignite.model.entity.PostListResponseEntity.ImageEntity;
import com.android.ignite.model.entity.ShopQueryResponseEntity.ShopEntity;
import com.android.ignite.model.entity.TagSearchResponseEntity.TagSearchEntity;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.ui.activity.profile.ViewImagesActivity;
import com.android.ignite.ui.customView.CustomLinearLayout;
import com.android.ignite.ui.customView.CustomLinearLayout.DragListener;
import com.android.ignite.ui.customView.CustomLinearLayout.SoftKeyboardLsner;
import com.android.ignite.ui.customView.VideoPlayTextureView;
import com.android.ignite.ui.customView.VideoPlayTextureView.MediaStateLitenser;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.BitmapUtils;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.KeyboardUtils;
import com.android.ignite.utils.MediaHelper;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.ViewFinder;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.SignedHttpClient;

import com.umeng.analytics.MobclickAgent;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖页面
 * 
 */
public class SubmitBonfireActivity extends BaseActivity {
	/**
	 * Caps the gallery picker: selectPhoto asks it for at most this many minus the pictures
	 * already chosen.
	 */
	private static final int maxPhotoNum = 9;
	/**
	 * Guard that keeps the post from being sent twice when several upload callbacks finish. A
	 * success callback sets it to true just before submitting, and it is reset to false in the
	 * request's onFinish and in every failure path.
	 */
	boolean submitFeedSuccess;
	EditText titleView;
	EditText contentView;
	private CustomLinearLayout rootView;
	CustomLinearLayout editLayoutView;
	private ImageView picView;
	TextView picNumView;
	private ImageView videoView;
	TextView videoNumView;
	private ImageView shopView;
	TextView shopNumView;
	private ImageView courseView;
	TextView courseNumView;
	private ImageView tagImg;
	private TextView tagNumTv;
	/**
	 * Container of the horizontal lists. It is made visible whenever a list is selected or an
	 * adapter gets items, and it is hidden when the soft keyboard appears.
	 */
	View listViewLayoutView;

	/**
	 * Maps a picture's entry in images (a local path, or a server key in edit mode) to its
	 * uploaded ImageItem. A picture with no entry here has not finished uploading yet. Upload
	 * callbacks, preview removals and deletions change it inside synchronized blocks.
	 */
	LinkedHashMap<String, ImageItem> keys = new LinkedHashMap<String, ImageItem>();
	ArrayList<ShopEntity> shops = new ArrayList<ShopEntity>();
	ArrayList<CourseEntity> courses = new ArrayList<CourseEntity>();
	/**
	 * Ordered picture entries shared with PicAdapter as its backing list. Entries containing "/"
	 * are local files; other entries are loaded as server thumbnails.
	 */
	ArrayList<CharSequence> images = new ArrayList<CharSequence>();
	ArrayList<CharSequence> videos = new ArrayList<CharSequence>();
	/**
	 * After doBarClick at most one of these flags is true, and it decides which list and which
	 * pressed icon the init methods show.
	 */
	boolean selectPic = false;
	boolean selectVideo = false;
	boolean selectShop = false;
	boolean selectCourse = false;
	boolean selectTag = false;
	/**
	 * Target file for a camera capture. showMenu sets it, and the request-code-100 branch of
	 * onActivityResult reads it back.
	 */
	File photo;
	/**
	 * Clan id taken from the "ID" extra, defaulting to 0. It is sent only when a new post is
	 * created.
	 */
	private int clan_id;
	/**
	 * Set only in edit mode. It is sent as feed_id and parsed as an int after a successful edit.
	 */
	String feedId;

	HorizontalListView picListview;
	private HorizontalListView shopListview;
	private HorizontalListView tagListView;
	HorizontalListView videoListview;
	private HorizontalListView courseListview;
	PicAdapter picAdapter;
	ShopAdapter shopAdapter;
	CourseAdapter courseAdapter;
	VideoAdapter videoAdapter;
	MultiItemAdapter<TagSearchEntity> tagAdapter;
	/**
	 * Path of the last chosen video, used by the video preview click. Several methods declare
	 * local lists with the same name that shadow this field.
	 */
	String files;
	/**
	 * Length of the chosen video, read from its "totalTime" extra and handed to the preview.
	 */
	int duration;
	/**
	 * Heights of the pictures that already existed in edit mode, passed to ViewImagesActivity as
	 * "editHeight".
	 */
	ArrayList<Integer> editHeight = new ArrayList<Integer>();

	@Override
	protected void findViews() {
		titleView = (EditText) findView(R.id.title);
		contentView = (EditText) findView(R.id.content);

		listViewLayoutView = findView(R.id.listView_layout);
		rootView = (CustomLinearLayout) findView(R.id.root);
		editLayoutView = (CustomLinearLayout) findView(R.id.editLayout);
		picView = (ImageView) findView(R.id.pic);
		picNumView = (TextView) findView(R.id.pic_num);
		shopView = (ImageView) findView(R.id.shop);
		shopNumView = (TextView) findView(R.id.shop_num);
		courseView = (ImageView) findView(R.id.course);
		courseNumView = (TextView) findView(R.id.course_num);
		picListview = (HorizontalListView) findView(R.id.pic_listview);
		shopListview = (HorizontalListView) findView(R.id.shop_listview);
		courseListview = (HorizontalListView) findView(R.id.course_listview);
		tagListView = (HorizontalListView) findView(R.id.tagListView);
		tagImg = (ImageView) findView(R.id.tagImg);
		tagNumTv = (TextView) findView(R.id.tagNumTv);

	}

	@Override
	protected void initDatas() {
		// Defaults to 0 when the caller passes no "ID" extra.
		clan_id = getIntent().getIntExtra("ID", 0);

		// Tag rows of type 0 or -1 are real tags. Any other type, created here with type 1, is the
		// single "add" placeholder row that opens AddTagActivity under request code 1.
		tagAdapter = new MultiItemAdapter<TagSearchEntity>(this,
				R.layout.adapter_feed_tag) {
			@Override
			protected void convert(final AdapterHelper helper,
					TagSearchEntity item) {
				if (item.type == 0 || item.type == -1) {
					helper.setVisible(R.id.tagLayout, true);
					helper.setVisible(R.id.addTagImg, false);
					helper.setText(R.id.tagNameTv, "#" + item.tag);
					helper.setOnClickListener(R.id.deleteImg,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Removes the tapped tag. If no placeholder remains, which
									// happens when the list was full at five tags, a new
									// placeholder is appended so the user can add a tag again.
									// initTag then recounts the badge.
									tagAdapter.remove(helper.getPosition());
									if (getAddTagPos() == -1) {
										TagSearchEntity e = new TagSearchEntity();
										e.type = 1;
										tagAdapter.add(e);
									}
									initTag();
								}
							});
				} else {
					helper.setVisible(R.id.tagLayout, false);
					helper.setVisible(R.id.addTagImg, true);
					helper.setOnClickListener(R.id.addTagImg,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(baseAct,
											AddTagActivity.class);
									startActivityForResult(intent, 1);
								}
							});
				}
			}

		};
		tagListView.setAdapter(tagAdapter);

		// Edit mode fills in the fields from the caller's extras. "title" and "content" are
		// trimmed, so both must be present.
		if (getIntent().getBooleanExtra("isEdit", false)) {
			titleView.setText(getIntent().getStringExtra("title").trim());
			feedId = getIntent().getStringExtra("feed_id");
			contentView.setText(getIntent().getStringExtra("content").trim());

			KeyboardUtils.hideKeyboard(titleView, baseAct);
			KeyboardUtils.hideKeyboard(contentView, baseAct);

			imageEntityArray = (ArrayList<ImageEntity>) getIntent()
					.getSerializableExtra("imageEntityArray");
			tagList = (ArrayList<TagSearchEntity>) getIntent()
					.getSerializableExtra("tagList");
			ArrayList<ShopEntity> shopEntity = (ArrayList<ShopEntity>) getIntent()
					.getSerializableExtra("shopEntity");
			ArrayList<CourseEntity> classEntity = (ArrayList<CourseEntity>) getIntent()
					.getSerializableExtra("classEntity");

			// Each existing picture's server key is used both as its entry in images and as its
			// key in keys, so isAllImagesSubmited already counts it as uploaded. Its order stays
			// 0. Because Collections.sort is stable, these pictures keep their insertion order
			// ahead of any newly uploaded picture, whose order is its index (for example 2).
			if (imageEntityArray != null) {
				for (int i = 0; i < imageEntityArray.size(); i++) {
					this.images.add(imageEntityArray.get(i).key);

					ImageItem item = new ImageItem();
					item.key = imageEntityArray.get(i).key;
					item.height = imageEntityArray.get(i).height;
					item.width = imageEntityArray.get(i).width;
					editHeight.add(imageEntityArray.get(i).height);
					keys.put(imageEntityArray.get(i).key, item);
				}
				setPicData(images);
			}

			if (shopEntity != null) {
				// Adopts the passed list as the backing list, so the adapter and submitFeed both
				// see the same shops.
				shops = shopEntity;
				for (int i = 0; i < shops.size(); i++) {
					setShopData(shops);
				}
			}
			if (classEntity != null) {
				courses = classEntity;
				for (int j = 0; j < courses.size(); j++) {
					setCourceData(courses);
				}
			}

			if (tagList != null && tagList.size() > 0) {
				tagAdapter.addAll(tagList);
			}
			// A placeholder is appended only while there are fewer than five rows. Four passed
			// tags end up as five rows including the placeholder; five passed tags get no
			// placeholder.
			if (tagAdapter.getCount() < 5) {
				TagSearchEntity e = new TagSearchEntity();
				e.type = 1;
				tagAdapter.add(e);
			}
			// Submit handler for edit mode. It checks the same things as onClick, a non-empty
			// title and a body of at least 10 characters, but passes isEdit true so submitClanFeed
			// calls the edit endpoint.
			findView(R.id.submit).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = titleView.getEditableText().toString();
					if (TextUtils.isEmpty(title)) {
						showToast("请输入标题");
						return;
					}

					String content = contentView.getEditableText().toString();
					if (TextUtils.isEmpty(content) || content.length() < 10) {
						showToast("正文内容不足10个字，多写一些会更加吸引人哦~");
						return;
					}
					showLoadingDialog();
					// If every picture already has a key, the post is sent now. Otherwise each
					// path that has no key, including one whose earlier upload is still running,
					// is compressed and uploaded again by a submitting Task. Whichever success
					// callback completes the set sends the post.
					if (isAllImagesSubmited()) {
						try {
							submitFeed(title, content, true);
						} catch (Exception e) {
							cancelDialog();
							e.printStackTrace();
						}
					} else {
						ArrayList<String> files = new ArrayList<String>();
						for (CharSequence pic : images) {
							if (!keys.containsKey(pic)) {
								files.add(pic.toString());
							}
						}
						new Task(true, title, content, true)
								.execute(new ArrayList[] { files });
					}

				}
			});

		} else {
			// New post: an optional "tag" extra becomes the first tag. The placeholder is always
			// appended after it, and the submit button is routed to onClick.
			String tag = getIntent().getStringExtra("tag");
			if (!TextUtils.isEmpty(tag)) {
				TagSearchEntity e = new TagSearchEntity();
				e.tag = tag;
				tagAdapter.add(e);
			}
			findView(R.id.submit).setOnClickListener(this);
			TagSearchEntity e = new TagSearchEntity();
			e.type = 1;
			tagAdapter.add(e);
		}

		// Binds the adapters to the lists (filled in only in edit mode), then applies the
		// all-unselected state so every list starts hidden with its badge count showing.
		setPicData(images);
		setShopData(shops);
		setCourceData(courses);

		initPic();
		initShop();
		initCourse();
		initTag();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled result returns here, so the branches below read data only for other result
		// codes.
		if(resultCode == Activity.RESULT_CANCELED){
			 return;
		}
		// Camera result: the canonical path of photo is appended and uploaded. Setting isScrollTo
		// and clicking pic_layout selects the picture list, and the layout listener added in
		// setPicData then scrolls to its end. Any failure, for example a null photo, clears photo.
		if (requestCode == 100) { //拍照

			try {
				String photoPath = photo.getCanonicalPath();
				images.add(photoPath);
				picAdapter.notifyDataSetChanged();

				ArrayList<String> photos = new ArrayList<String>();
				photos.add(photo.getCanonicalPath());
				new Task().execute(new ArrayList[] { photos });
				picAdapter.notifyDataSetChanged();
				picListview.post(new Runnable() {
					@Override
					public void run() {
						if (images.size() > 1) {
							// Offset in dp: 131.33 for the first item, 125.67 for each item after
							// it, and 122.33 more for the end. With 3 pictures this is 131.33 + 2
							// * 125.67 + 122.33 = 505 dp, converted to pixels and scrolled to,
							// which reaches the right end of the list.
							int result = DensityUtils.dpToPx(baseAct,
									131.33f + (images.size() - 1) * 125.67f + 122.33f);
							picListview.scrollTo(result);
						}
					}
				});
				isScrollTo = true;
				findViewById(R.id.pic_layout).performClick();
			} catch (Exception e) {
				photo = null;
				e.printStackTrace();
			}
		} else if (requestCode == 8304) { //相册选照片
			ArrayList<String> files = data.getStringArrayListExtra("DATA");
			if (files != null) {
				for (String f : files) {
					images.add(f);
				}
				new Task().execute(new ArrayList[] { files });
				picAdapter.notifyDataSetChanged();
				picListview.post(new Runnable() {
					@Override
					public void run() {
						if (images.size() > 1) {
							int result = DensityUtils.dpToPx(baseAct,
									131.33f + (images.size() - 1) * 125.67f + 122.33f);
							picListview.scrollTo(result);
						}
					}
				});
			}
		} else if (requestCode == ViewImagesActivity.VIEWIMAGE_REQUESTCODE) { //预览图片
			ArrayList<String> files = data.getStringArrayListExtra("DATA");
			if (files != null) {
				for (String p : files) {
					images.remove(p);
					synchronized (keys) {
						keys.remove(p);
					}
				}
				picAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == PhotoAndVideoActivity.VIDEO_REQUESTCODE) {//选择照片或视频的回调
			// A result code equal to GALLERY_REQUESTCODE means "DATA" holds one picture path. Any
			// other result code is handled as a video path with a "totalTime" extra.
			if(resultCode == PhotoAndVideoActivity.GALLERY_REQUESTCODE){ //相册选照片
					String file = data.getStringExtra("DATA");
					ArrayList<String> files = new ArrayList<String>();
					files.add(file);
					if (files != null) {
						for (String f : files) {
							images.add(f);
						}
						new Task().execute(new ArrayList[] { files });
						picAdapter.notifyDataSetChanged();
						picListview.post(new Runnable() {
							@Override
							public void run() {
								if (images.size() > 1) {
									int result = DensityUtils.dpToPx(baseAct,
											131.33f + (images.size() - 1) * 125.67f + 122.33f);
									picListview.scrollTo(result);
								}
							}
						});
					}
			}else{ //选择视频
			// Keeps the video path in the field for the preview click. The local list declared
			// next shadows that field, which is why this.files is used to fill it.
			files = data.getStringExtra("DATA");
			duration = data.getIntExtra("totalTime", 0);
			ArrayList<String> files = new ArrayList<String>();
			files.add(this.files);
			if (files != null) {
				for (String f : files) {
					videos.add(f);
				}
				videoAdapter.notifyDataSetChanged();
				videoListview.post(new Runnable() {
					@Override
					public void run() {
						if (videos.size() > 1) {
							int result = DensityUtils.dpToPx(baseAct,
									131.33f + (videos.size() - 1) * 125.67f + 122.33f);
							videoListview.scrollTo(result);
						}
					}
				});
			}
			
			}
		} else if (requestCode == 352) {//添加商店
			ShopEntity shopData = (ShopEntity) data
					.getSerializableExtra("DATA");
			shops.add(shopData);
			shopAdapter.notifyDataSetChanged();
			int width = DensityUtils.dpToPx(baseAct, 258.67f);
			scrollToRight(shops, shopListview, width);
		} else if (requestCode == 355) {//添加课程
			CourseEntity courseData = (CourseEntity) data
					.getSerializableExtra("DATA");
			courses.add(courseData);
			courseAdapter.notifyDataSetChanged();
			int width = DensityUtils.dpToPx(baseAct, 258.67f);
			scrollToRight(courses, courseListview, width);
		} else if (requestCode == 1) { //添加标签
			if (getAddTagPos() != -1) {
				tagAdapter.remove(getAddTagPos());
			}
			TagSearchEntity entity = (TagSearchEntity) data
					.getSerializableExtra("DATA");
			tagAdapter.add(entity);
			if (tagAdapter.getCount() < 5) {
				TagSearchEntity e = new TagSearchEntity();
				e.type = 1;
				tagAdapter.add(e);
			}
			tagListView.setSelection(tagAdapter.getCount());
			initTag();
			// Scroll offset: the dimension_5 spacing times the row count, plus 258.67 dp times the
			// row count plus one. This always lands at or past the list's right end.
			float scrollX = getResources().getDimension(R.dimen.dimension_5)
					* tagAdapter.getCount();

			int left = DensityUtils.dpToPx(baseAct, 258.67f)
					* (tagAdapter.getCount() + 1);
			tagListView.scrollTo((int) (scrollX + left));
		}

	}

	/**
	 * One-shot flag. The layout listener in setPicData consumes it to scroll to the end after a
	 * camera result.
	 */
	boolean isScrollTo = false;
	
	@Override
	public void onBackPressed() {
		// Back never finishes the screen directly; it asks for confirmation first.
		backAlert();
	}

	/**
	 * Handles cancel, submit for new posts, and the four bar buttons. The submit path matches the
	 * edit-mode listener in initDatas but passes isEdit false.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.cancel:
			backAlert();
			break;
		case R.id.submit:
			String title = titleView.getEditableText().toString();
			if (TextUtils.isEmpty(title)) {
				showToast("请输入标题");
				return;
			}

			String content = contentView.getEditableText().toString();
			if (TextUtils.isEmpty(content) || content.length() < 10) {
				showToast("正文内容不足10个字，多写一些会更加吸引人哦~");
				return;
			}
			showLoadingDialog();
			if (isAllImagesSubmited()) {
				try {
					submitFeed(title, content, false);
				} catch (Exception e) {
					cancelDialog();
					e.printStackTrace();
				}
			} else {
				ArrayList<String> files = new ArrayList<String>();
				for (CharSequence pic : images) {
					if (!keys.containsKey(pic)) {
						files.add(pic.toString());
					}
				}

				new Task(true, title, content, false)
						.execute(new ArrayList[] { files });
			}
			break;
		case R.id.shop_layout:
			doBarClick(id);
			break;
		case R.id.pic_layout:
			doBarClick(id);
			break;
		case R.id.course_layout:
			doBarClick(id);
			break;
		case R.id.tagLayout:
			doBarClick(id);
			break;
		}
	}

	// 提交内容
	protected void submitFeed(String title, String text, boolean isEdit) {
		// Images are sorted by ImageItem.order, and only entries still present in images are sent.
		// The filter matters because an upload that succeeds after its picture was deleted
		// re-inserts the entry into keys, with order -1.
		JSONArray imagesEntities = new JSONArray();
		Set<Entry<String, ImageItem>> imagesSet = keys.entrySet();
		List<Entry<String, ImageItem>> imagesList = new ArrayList<Entry<String, ImageItem>>(
				imagesSet);
		Collections.sort(imagesList,
				new Comparator<Entry<String, ImageItem>>() {
					@Override
					public int compare(Entry<String, ImageItem> arg0,
							Entry<String, ImageItem> arg1) {
						// Ascending by order. The values are small list indexes or -1, so the
						// subtraction cannot overflow.
						return arg0.getValue().order - arg1.getValue().order;
					}
				});

		for (Entry<String, ImageItem> e : imagesList) {
			String key = e.getKey();
			if (images.contains(key)) {
				try {
					// ImageItem.toString yields the JSON text {key, height, width}, which is
					// parsed back into an object here. The order field is not sent.
					JSONObject entity = new JSONObject(e.getValue().toString());
					imagesEntities.put(entity);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}

		// Shops are sent by id and courses by course_class_id, both as JSON arrays.
		JSONArray shopsI = new JSONArray();
		for (ShopEntity e : shops) {
			shopsI.put(e.id);
		}
		JSONArray courseI = new JSONArray();
		for (CourseEntity e : courses) {
			courseI.put(e.course_class_id);
		}

		JSONArray tagArray = new JSONArray();
		for (int i = 0; i < tagAdapter.getCount(); i++) {
			TagSearchEntity entity = tagAdapter.getItem(i);
			// Skips the type-1 placeholder row so only real tag names are sent.
			if (entity.type != 1) {
				tagArray.put(entity.tag);
			}
		}

		submitClanFeed(title, imagesEntities.toString(), clan_id, text,
				shopsI, courseI, tagArray, isEdit);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the loading dialog and keyboard whenever the screen pauses, for example while
		// the camera or a picker is in front.
		cancelDialog();
		KeyboardUtils.hideKeyboard(titleView, baseAct);
		KeyboardUtils.hideKeyboard(contentView, baseAct);
	}

	// 所有图片是否都已上传并拿到key
	final boolean isAllImagesSubmited() {
		for (CharSequence pic : images) {
			if (!keys.containsKey(pic)) {
				return false;
			}
		}
		return true;
	}

	// 滚动到列表最右边
	private void scrollToRight(ArrayList list, HorizontalListView listView,
			int itemWidth) {
		// Offset = spacing * size + (size + 1) * itemWidth. For 2 shops with spacing s and width w
		// this is 2s + 3w, which is past the last item.
		float space = getResources().getDimension(R.dimen.dimension_5);
		int size = list.size();
		listView.scrollTo((int) (space * size + (size + 1) * itemWidth));
	}

	private void setCourceData(final ArrayList<CourseEntity> list) {
		// The plus tile is tagged with the plus drawable's resource id as a decimal string, which
		// isDigitsOnly recognizes. Tapping it opens the course search; tapping a real course opens
		// its detail page.
		courseListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object object = view.getTag(R.id.data);
				if (object instanceof String
						&& TextUtils.isDigitsOnly((String) object)) {
					addCourse();
				} else {
					Intent intent = new Intent(getBaseContext(),
							CourseDetailActivity.class);
					intent.putExtra("ID",
							((CourseEntity) object).course_class_id);
					startActivity(intent);
				}
			}
		});

		// Every notifyDataSetChanged also refreshes the course badge and reveals the list
		// container once there are courses.
		courseAdapter = new CourseAdapter(list) {
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				if (courses.size() == 0) {
					courseNumView.setVisibility(View.GONE);
				} else {
					listViewLayoutView.setVisibility(View.VISIBLE);
					courseNumView.setVisibility(View.VISIBLE);
					courseNumView.setText(list.size() + "");
				}
			}
		};
		courseListview.setAdapter(courseAdapter);
	}

	private void setPicData(final ArrayList<CharSequence> list) {
		// The overridden notifyDataSetChanged keeps the picture badge in step with the list. It is
		// called after every add, removal and preview result.
		picAdapter = new PicAdapter(list) {
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				if (images.size() == 0) {
					picNumView.setVisibility(View.GONE);
				} else {
					listViewLayoutView.setVisibility(View.VISIBLE);
					picNumView.setVisibility(View.VISIBLE);
					picNumView.setText(list.size() + "");
				}
			}
		};

		picListview.setAdapter(picAdapter);
		picListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String path = (String) view.getTag(R.id.data);
				// Tapping the digit-tagged plus tile opens the camera/gallery menu. Tapping a
				// picture opens the preview at that position.
				if (TextUtils.isDigitsOnly(path)) {
					showMenu();
				} else {
					viewImage(position);
				}
			}
		});
		// Runs on every layout pass but acts only when isScrollTo is set and the device is in
		// portrait. It then clears the flag, and 1000 ms later refreshes the adapter and scrolls
		// to the end using the same dp formula as onActivityResult.
		picListview.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int ori = getResources().getConfiguration().orientation;
						if (isScrollTo && ori == Configuration.ORIENTATION_PORTRAIT) {
							isScrollTo = false;
							picListview.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (list.size() > 1) {
										picAdapter.notifyDataSetChanged();
										// 首项宽度 + 中间各项宽度 + 末项宽度(dp)
										int result = DensityUtils.dpToPx(baseAct,
												131.33f + (list.size() - 1) * 125.67f + 122.33f);
										picListview.scrollTo(result);
									}
								}
							}, 1000);

						}
					}
				});
	}

	private void setShopData(final ArrayList<ShopEntity> list) {

		shopListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object object = view.getTag(R.id.data);
				if (object instanceof String
						&& TextUtils.isDigitsOnly((String) object)) {
					addShop();
				} else {
					ShopEntity shop = (ShopEntity) object;
					Intent intent = new Intent(baseAct, ShopDetailActivity.class);
					// The shop id must be a numeric string; parseInt throws otherwise.
					intent.putExtra("ID", Integer.parseInt(shop.id));
					startActivity(intent);
				}
			}
		});

		// Same badge-refresh pattern as the picture and course adapters, driven by the shops list.
		shopAdapter = new ShopAdapter(list) {
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				if (shops.size() == 0) {
					shopNumView.setVisibility(View.GONE);
				} else {
					listViewLayoutView.setVisibility(View.VISIBLE);
					shopNumView.setVisibility(View.VISIBLE);
					shopNumView.setText(list.size() + "");
				}
			}
		};
		shopListview.setAdapter(shopAdapter);
	}

	private void setVideo(final ArrayList<CharSequence> list) {

		// Video list: the plus tile opens PhotoAndVideoActivity under VIDEO_REQUESTCODE with the
		// current videos, and a real item opens the preview with the stored path and duration.
		videoAdapter = new VideoAdapter(list) {
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				if (videos.size() == 0) {
					videoNumView.setVisibility(View.GONE);
				} else {
					listViewLayoutView.setVisibility(View.VISIBLE);
					videoNumView.setVisibility(View.VISIBLE);
					videoNumView.setText(list.size() + "");
				}
			}
		};
		videoListview.setAdapter(videoAdapter);
		videoListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String path = (String) view.getTag(R.id.data);	
				if (TextUtils.isDigitsOnly(path)) {
						Intent intent = new Intent(baseAct,PhotoAndVideoActivity.class);
						intent.putCharSequenceArrayListExtra("DATA", videos);
						intent.putExtra("isCrop", false);
						startActivityForResult(intent, PhotoAndVideoActivity.VIDEO_REQUESTCODE);

				} else {
					Intent intent = new Intent(baseAct,PostVideoPreviewActivity.class);
					intent.putExtra("path", files);
					intent.putExtra("totalTime", duration);
					startActivity(intent);
				}
			}
		});
	}

//	提交创建人文章

	private void submitClanFeed(String title, String photos, int clan_id,
			String post, JSONArray shops, JSONArray classes, JSONArray tags,
			final boolean isEdit) {
		// Creation posts to clan/feed/create with clan_id, and editing posts to clan/feed/edit
		// with feed_id. The title, text and images JSON string are always included. Shops, classes
		// and tags are sent only when they are non-empty.
		HashMap<String, Object> data = new HashMap<String, Object>();
		String url = "clan/feed/create";
		if (isEdit) {
			url = "clan/feed/edit";
			data.put("feed_id", feedId);
		} else {
			data.put("clan_id", clan_id);
		}
		data.put("title", title);
		data.put("images", photos);
		data.put("text", post);
		if (shops != null && shops.length() > 0) {
			data.put("shops", shops);
		}
		if (classes != null && classes.length() > 0) {
			data.put("classes", classes);
		}
		if (tags != null && tags.length() > 0) {
			data.put("tags", tags);
		}
		SignedHttpClient.requestPost(url, data,
				new ActivityResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
						submitFeedSuccess = false;
						cancelDialog();
					}

					@Override
					public void onSuccess(String response) {
						try {
							MobclickAgent.onEvent(IgniteApplication
									.getInstance(), "um_post_clan_feed");
							// A new post adds one to the session user's clan post count and
							// returns to FragmentMainActivity with FEED_TYPE 202 and CLEAR_TOP. An
							// edit opens PostDetailActivity for the parsed feedId. Both then
							// finish this screen, and any exception here shows a failure toast
							// instead.
							if (!isEdit) {
								User user = UserSession.getUser();
								user.setMy_clan_feed(user.getMy_clan_feed() + 1);
								UserSession.setUser(user);

								Intent intent = new Intent(baseAct,
										FragmentMainActivity.class);
								intent.putExtra("FEED_TYPE", 202);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								baseAct.finish();
							} else {
								Intent intent = new Intent(baseAct,
										PostDetailActivity.class);
								intent.putExtra("ID", Integer.parseInt(feedId));
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								baseAct.finish();
							}
						} catch (Exception e) {
							submitFeedSuccess = false;
							showToast("提交失败");
							cancelDialog();
						}
					}
				});
	}

	// 异步压缩并上传图片，全部拿到key后可直接提交
	class Task extends AsyncTask<ArrayList<String>, String, Void> {
		boolean uploadFeed = false;
		String title;
		String content;
		boolean isEdit;

		public Task(boolean uploadFeed, String title, String content,
				boolean isEdit) {
			this.uploadFeed = uploadFeed;
			this.title = title;
			this.content = content;
			this.isEdit = isEdit;
		}

		public Task() {
		}

		@Override
		protected Void doInBackground(ArrayList<String>... params) {
			// This local list of file paths shadows the activity's keys map inside this method.
			ArrayList<String> keys = params[0];
			if (keys != null) {
				for (String key : keys) {
					HashMap<String, Object> map;
					try {
						map = BitmapUtils.scaleImageToFile(key);
						String newFile = (String) map.get("new_file");
						int width = (Integer) map.get("targetWidth");
						int height = (Integer) map.get("targetHeight");
						// The values are passed as strings: original path, compressed file, width,
						// height. The original path stays the identity used in images and keys.
						onProgressUpdate(new String[] { key, newFile,
								width + "", height + "" });
					} catch (Exception e) {
						e.printStackTrace();
						// If a picture fails to compress, only a submitting Task dismisses the
						// dialog and shows a failure toast. The loop still goes on to the
						// remaining paths.
						if (uploadFeed) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									cancelDialog();
									showToast("提交失败");
								}
							});
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(final String... values) {
			final UploadCallback callback = new UploadCallback() {
				@Override
				public void success(final String key) {
					try {
						ImageItem imageItem = new ImageItem();
						imageItem.key = key;
						// The order is the picture's current index in images, so the submitted
						// order follows the on-screen order at the moment the upload finished.
						imageItem.order = images.indexOf(values[0]);
						imageItem.width = Integer.parseInt(values[2]);
						imageItem.height = Integer.parseInt(values[3]);
						synchronized (keys) {
							keys.put(values[0], imageItem);
							// Sends the post only from a submitting Task, once no picture is
							// missing a key, and only if no other callback has already sent it.
							// The guard is set before submitFeed so concurrent completions cannot
							// post twice.
							if (uploadFeed && isAllImagesSubmited()
									&& !submitFeedSuccess) {
								submitFeedSuccess = true;
								try {
									if (isEdit) {
										submitFeed(title, content, true);
									} else {
										submitFeed(title, content, false);
									}
								} catch (Exception e) {
									submitFeedSuccess = false;
									cancelDialog();
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void fail() {
					// A failed upload only dismisses the dialog. The picture stays without a key,
					// so a later submit collects it and uploads it again.
					super.fail();
					cancelDialog();
				}
			};
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FeedService.uploadFile(values[1], "feed", callback);

				}
			});
		}

	}

	private ArrayList<TagSearchEntity> tagList;
	private ArrayList<ImageEntity> imageEntityArray;

	/**
	 * Base for the four horizontal lists. The backing list is the same ArrayList the activity
	 * edits, so changes show after notifyDataSetChanged. A trailing plus tile is added until 9
	 * items: 3 items give 4 rows, while 9 give 9 rows and no plus tile.
	 */
	abstract class Adapter extends BaseAdapter {
		private ArrayList list = new ArrayList();

		public Adapter() {
		}

		public Adapter(ArrayList list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (list != null) {
				count = list.size();
				if (count >= 9) {
					return count;
				}
			}
			return count + 1;
		}

		@Override
		public Object getItem(int position) {
			// The position just past the data is the plus tile, returned as the plus drawable's id
			// in decimal, which the click handlers detect with isDigitsOnly.
			if (position == list.size()) {
				return R.drawable.icon_clan_fire_plus + "";
			} else {
				return list.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 1 is a real item and type 0 the plus tile. The two view types keep recycled
			// views from crossing between layouts.
			return position < list.size() ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		public void remove(int position) {
			// Removes by index only; callers must call notifyDataSetChanged themselves, as
			// deleteAlert does.
			list.remove(position);
		}
	}

	class PicAdapter extends Adapter {

		public PicAdapter(ArrayList list) {
			super(list);
		}

		@Override
		public View getView(final int i, View view, ViewGroup parent) {
			String path = (String) getItem(i);

			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int count = getItemViewType(i);
				if (count == 1) {
					view = inflater.inflate(R.layout.adapter_clan_feed_pic,
							parent, false);
				} else {
					view = inflater.inflate(R.layout.adapter_plus, parent,
							false);
					LayoutParams layoutParams = view.getLayoutParams();
					layoutParams.height = DensityUtils.dpToPx(baseAct, 131.33f);
					if (i == 0) {
						layoutParams.width = DensityUtils
								.getScreenWidth(baseAct);
					} else {
						layoutParams.width = DensityUtils.dpToPx(baseAct,
								125.67f);
					}
					view.setLayoutParams(layoutParams);
					view.setTag(R.id.data, R.drawable.icon_clan_fire_plus + "");
				}
			}

			if (getItemViewType(i) == 1) {
				LayoutParams layoutParams = view.getLayoutParams();
				if (i == 0) {
					layoutParams.width = DensityUtils.dpToPx(baseAct, 134.67f);
				} else {
					layoutParams.width = DensityUtils.dpToPx(baseAct, 122.33f);
				}
				view.setLayoutParams(layoutParams);
				ImageView pic = ViewFinder.findViewCached(view, R.id.pic);
				View delete = ViewFinder.findViewCached(view, R.id.delete);
				delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteAlert(picAdapter, i);
					}
				});
				if (path.contains("/")) {
					Uri uri = Uri.fromFile(new File(path));
					MyPicasso.getInstance(baseAct).load(uri).fit()
							.centerCrop()
							.placeholder(R.color.place_img_color)
							.error(R.color.place_img_color).tag(baseAct).into(pic);
				} else {
					int size = 200;
					String url = ApiUrls.getThumbnailUrl(path, size, size);
					MyPicasso.getInstance(baseAct).load(url).fit()
							.centerCrop()
							.placeholder(R.color.place_img_color)
							.error(R.color.place_img_color).tag(baseAct).into(pic);
				}
			}
			// The click handler reads this tag to tell the plus tile from a picture.
			view.setTag(R.id.data, path);

			return view;
		}

	}
	
	class VideoAdapter extends Adapter {

		public VideoAdapter(ArrayList list) {
			super(list);
		}

		@Override
		public View getView(final int i, View view, ViewGroup parent) {
			final String item = (String) getItem(i);

			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int count = getItemViewType(i);
				if (count == 1) {
					view = inflater.inflate(R.layout.adapter_clan_feed_video,
							parent, false);
				} else {
					view = inflater.inflate(R.layout.adapter_plus, parent,
							false);
					LayoutParams layoutParams = view.getLayoutParams();
					layoutParams.height = DensityUtils.dpToPx(baseAct, 131.33f);
					if (i == 0) {
						layoutParams.width = DensityUtils
								.getScreenWidth(baseAct);
					} else {
						layoutParams.width = DensityUtils.dpToPx(baseAct,
								125.67f);
					}
					view.setLayoutParams(layoutParams);
					view.setTag(R.id.data, R.drawable.icon_clan_fire_plus + "");
				}
			}

			if (getItemViewType(i) == 1) {
				LayoutParams layoutParams = view.getLayoutParams();
				if (i == 0) {
					layoutParams.width = DensityUtils.dpToPx(baseAct, 134.67f);
				} else {
					layoutParams.width = DensityUtils.dpToPx(baseAct, 122.33f);
				}
				view.setLayoutParams(layoutParams);
				final VideoPlayTextureView videoPlayView = ViewFinder.findViewCached(view, R.id.videoView);
				final ImageView playImg = ViewFinder.findViewCached(view, R.id.playImg);
				videoPlayView.reset();
				View delete = ViewFinder.findViewCached(view, R.id.delete);
				delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteAlert(videoAdapter, i);
					}
				});	 
				
				videoPlayView.setMediaStateLitenser(new MediaStateLitenser() {
					
					@Override
					public void OnPrepareListener() {
						videoPlayView.getMediaPlayer().seekTo(1);
						playImg.setVisibility(View.VISIBLE);

					}

					@Override
					public void OnPlayListener() {
						playImg.setVisibility(View.GONE);
						videoPlayView.setKeepScreenOn(true);
					}

					@Override
					public void OnPauseListener() {
						playImg.setVisibility(View.VISIBLE);
						videoPlayView.setKeepScreenOn(false);

					}

					@Override
					public void OnDownLoadingListener() {


					}

					@Override
					public void OnCompletionListener() {
						videoPlayView.reset();
						playImg.setVisibility(View.VISIBLE);
						videoPlayView.setKeepScreenOn(false);

					}
				});
				videoPlayView.postDelayed(new Runnable() {
					@Override
					public void run() {
						videoPlayView.prepare(item);
					}
				}, 200);
			}
			view.setTag(R.id.data, item);

			return view;
		}

	}

	class ShopAdapter extends Adapter {

		public ShopAdapter(ArrayList list) {
			super(list);
		}

		@Override
		public View getView(final int i, View view, ViewGroup parent) {
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int count = getItemViewType(i);
				if (count == 1) {
					view = inflater.inflate(R.layout.adapter_clan_feed_shop,
							parent, false);
				} else {
					// 最后一张加号图
					view = inflater.inflate(R.layout.adapter_plus, parent,
							false);
					LayoutParams layoutParams = view.getLayoutParams();
					layoutParams.height = DensityUtils.dpToPx(baseAct, 131.33f);
					if (i == 0) {
						layoutParams.width = DensityUtils
								.getScreenWidth(baseAct);
					} else {
						layoutParams.width = DensityUtils.dpToPx(baseAct,
								125.67f);
					}
					view.setLayoutParams(layoutParams);
					view.setTag(R.id.data, R.drawable.icon_clan_fire_plus + "");
				}
			}
			if (getItemViewType(i) == 1) {

				LayoutParams layoutParams = view.getLayoutParams();
				if (i == 0) {
					layoutParams.width = DensityUtils.dpToPx(baseAct, 286.67f);
				} else {
					layoutParams.width = DensityUtils.dpToPx(baseAct, 274.33f);
				}
				view.setLayoutParams(layoutParams);
				ShopEntity shop = (ShopEntity) getItem(i);

				ImageView pic = ViewFinder.findViewCached(view, R.id.pic);
				TextView name = ViewFinder.findViewCached(view, R.id.shop_name);
				TextView address = ViewFinder.findViewCached(view,
						R.id.shop_address);
				View delete = ViewFinder.findViewCached(view, R.id.delete);
				delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						deleteAlert(shopAdapter, i);
					}
				});
				name.setText(shop.shop_name);
				address.setText(shop.address);
				if (shop.images != null && shop.images.size() > 0) {
					String url = shop.images.get(0);
					int size = DensityUtils.dpToPx(baseAct, 106.67f);
					String imageUrl = ApiUrls.getCoverImageUrl(url, size, size);
					MyPicasso.getInstance(baseAct).load(imageUrl)
							.fit().placeholder(R.color.place_img_color).error(R.color.place_img_color).tag(baseAct).into(pic);
				}
				view.setTag(R.id.data, shop);
			}
			return view;
		}
	}

	class CourseAdapter extends Adapter {

		public CourseAdapter(ArrayList list) {
			super(list);
		}

		@Override
		public View getView(final int i, View view, ViewGroup parent) {

			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int count = getItemViewType(i);
				if (count == 1) {
					view = inflater.inflate(R.layout.adapter_clan_feed_course,
							parent, false);
				} else {
					view = inflater.inflate(R.layout.adapter_plus, parent,
							false);
					LayoutParams layoutParams = view.getLayoutParams();
					layoutParams.height = DensityUtils.dpToPx(baseAct, 131.33f);
					if (i == 0) {
						layoutParams.width = DensityUtils
								.getScreenWidth(baseAct);
					} else {
						layoutParams.width = DensityUtils.dpToPx(baseAct,
								125.67f);
					}
					view.setLayoutParams(layoutParams);
					view.setTag(R.id.data, R.drawable.icon_clan_fire_plus + "");
				}
			}
			if (getItemViewType(i) == 1) {
				try {
					LayoutParams layoutParams = view.getLayoutParams();
					if (i == 0) {
						layoutParams.width = DensityUtils.dpToPx(baseAct,
								286.67f);
					} else {
						layoutParams.width = DensityUtils.dpToPx(baseAct,
								274.33f);
					}
					view.setLayoutParams(layoutParams);
					CourseEntity course = (CourseEntity) getItem(i);
					TextView name = ViewFinder.findViewCached(view,
							R.id.course_name);
					TextView shopName = ViewFinder.findViewCached(view,
							R.id.shop_name);
					TextView date = ViewFinder.findViewCached(view, R.id.date);
					View delete = ViewFinder
							.findViewCached(view, R.id.delete);
					delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							deleteAlert(courseAdapter, i);
						}
					});

					name.setText(course.name);
					shopName.setText(course.shop_name);
					String dateFrom = course.time_from;
					String dateTo = course.time_to;
					Locale l = Locale.getDefault();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", l);
					SimpleDateFormat format = new SimpleDateFormat("MM月dd日", l);
					DateTime mDateTime = new DateTime(dateFrom);
					Date parse = formatter.parse(dateFrom);
					// date4j numbers weekdays from 1 for Sunday, so subtracting 1 gives a 0-based
					// index into week_array_short.
					int week = mDateTime.getWeekDay() - 1;
					String[] weekLabels = getResources().getStringArray(
							R.array.week_array_short);

					// The regex removes everything up to the last space and a trailing ":00". For
					// example "… 09:30:00" becomes "09:30", giving a label ending "09:30-11:00".
					dateFrom = dateFrom.replaceAll(".* |:00$", "");
					dateTo = dateTo.replaceAll(".* |:00$", "");
					StringBuffer sb = new StringBuffer();
					sb.append(format.format(parse))
							.append("(" + weekLabels[week] + ")")
							.append(dateFrom + "-" + dateTo);
					date.setText(sb.toString());
					view.setTag(R.id.data, course);
				} catch (Exception e) {
					// If parsing fails, the raw item is still stored as the tag so tapping the
					// tile opens the course detail.
					view.setTag(R.id.data, getItem(i));
				}

			}
			return view;
		}
	}

	/**
	 * Upload result for one picture: the server key, the compressed size, and the picture's
	 * position in images when its upload finished. order is used only for sorting and is left out
	 * of the JSON.
	 */
	public class ImageItem implements Serializable {
		public String key;
		public int height;
		public int width;
		public int order;

		@Override
		public String toString() {
			try {
				JSONObject obj = new JSONObject();
				obj.put("key", key);
				obj.put("height", height);
				obj.put("width", width);
				return obj.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only if building the JSON throws; the result is then not JSON, and
			// submitFeed skips that image.
			return super.toString();
		}
	}

	// 点击下方图标触发
	private void doBarClick(int id) {
		// Hides the keyboard, clears every selection and redraws all four buttons, then selects
		// only the tapped one. An empty list opens its picker at once. For tags, a count of 1
		// means only the placeholder row exists.
		KeyboardUtils.hideKeyboard(titleView, baseAct);
		KeyboardUtils.hideKeyboard(contentView, baseAct);

		selectPic = false;
		selectVideo = false;
		selectShop = false;
		selectCourse = false;
		selectTag = false;
		initPic();
		initShop();
		initCourse();
		initTag();
		switch (id) {
		case R.id.pic_layout:
			selectPic = true;
			initPic();
			if (images == null || images.size() == 0) {
				showMenu();
			}
			break;
		case R.id.shop_layout:
			selectShop = true;
			initShop();
			if (shops == null || shops.size() == 0) {
				addShop();
			}
			break;
		case R.id.course_layout:
			selectCourse = true;
			initCourse();
			if (courses == null || courses.size() == 0) {
				addCourse();
			}
			break;
		case R.id.tagLayout:
			selectTag = true;
			initTag();
			if (tagAdapter.getCount() == 1) {
				Intent intent = new Intent(baseAct, AddTagActivity.class);
				startActivityForResult(intent, 1);
			}
			break;

		}
	}

	// 拍照或者从图库选照片
	final void showMenu() {
		
		// Shows a full-width menu anchored to the bottom of the screen. Clearing the
		// FLAG_DIM_BEHIND bit leaves the screen behind it undimmed.
		final Dialog dialog = new Dialog(baseAct, R.style.Custom_dialog_fullscreen);
		dialog.setContentView(R.layout.camera_menu);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		params.flags = params.flags
				& ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(params);
		
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.camera).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoadingDialog();
						// The file name is timestamped so each capture gets a new file in the feed
						// image directory.
						String filename = "clan_"+System.currentTimeMillis()+".jpg";
						File picDir = Config.getBaseFeedImagePath();
						photo = new File(picDir, filename);
						MediaHelper.captureImage(baseAct, photo);
						dialog.dismiss();
					}
				});

		dialog.findViewById(R.id.select).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						selectPhoto();
					}
				});
		
		dialog.show();
	}

	// 查看图片
	final void viewImage(int pos) {
		// The preview receives the whole list and the start position, and reports removed paths
		// back under VIEWIMAGE_REQUESTCODE.
		Intent intent = new Intent(baseAct, ViewImagesActivity.class);
		intent.putExtra("DATA", images);
		intent.putExtra("POSITION", pos);
		intent.putExtra("editHeight", editHeight);
		startActivityForResult(intent, ViewImagesActivity.VIEWIMAGE_REQUESTCODE);
	}

	// 选择照片
	final void selectPhoto() {
		Intent intent = new Intent(baseAct, GalleryActivity.class);
		intent.putCharSequenceArrayListExtra("DATA", images);
		// With 4 pictures already chosen the gallery may add at most 9 - 4 = 5.
		intent.putExtra("MAX", maxPhotoNum - images.size());
		startActivityForResult(intent, 8304);
	}

	// 切换
	final void initPic() {
		// Unselected, the picture and shop lists become INVISIBLE and keep their space, while the
		// course and tag lists become GONE. The badge shows the item count, or is gone at zero.
		if (selectPic) {
			picView.setImageResource(R.drawable.feed_pic_press);
			picListview.setVisibility(View.VISIBLE);
			listViewLayoutView.setVisibility(View.VISIBLE);
		} else {
			picView.setImageResource(R.drawable.feed_pic_normal);
			picListview.setVisibility(View.INVISIBLE);
		}
		if (images != null && images.size() > 0) {
			picNumView.setText(images.size() + "");
			picNumView.setVisibility(View.VISIBLE);
		} else {
			picNumView.setVisibility(View.GONE);
		}
	}
	
	private void initVideo(){
		if(selectVideo){
			videoView.setImageResource(R.drawable.feed_video_press);
			videoListview.setVisibility(View.VISIBLE);
			listViewLayoutView.setVisibility(View.VISIBLE);
		}else{
			videoView.setImageResource(R.drawable.feed_camer_normal);
			videoListview.setVisibility(View.INVISIBLE);
		}
		if(videos != null && videos.size() > 0 ){
			videoNumView.setVisibility(View.VISIBLE);
			videoNumView.setText(videos.size() + "");
		}else{
			videoNumView.setVisibility(View.GONE);
		}
		
	}

	final void initShop() {
		if (selectShop) {
			shopView.setImageResource(R.drawable.feed_shop_press);
			shopListview.setVisibility(View.VISIBLE);
			listViewLayoutView.setVisibility(View.VISIBLE);
		} else {
			shopView.setImageResource(R.drawable.feed_shop_normal);
			shopListview.setVisibility(View.INVISIBLE);
		}

		if (shops != null && shops.size() > 0) {
			shopNumView.setText(shops.size() + "");
			shopNumView.setVisibility(View.VISIBLE);
		} else {
			shopNumView.setVisibility(View.GONE);
		}
	}

	final void initCourse() {
		if (selectCourse) {
			courseView.setImageResource(R.drawable.feed_course_press);
			courseListview.setVisibility(View.VISIBLE);
			listViewLayoutView.setVisibility(View.VISIBLE);
		} else {
			courseView.setImageResource(R.drawable.feed_course_normal);
			courseListview.setVisibility(View.GONE);
		}

		if (courses != null && courses.size() > 0) {
			courseNumView.setText(courses.size() + "");
			courseNumView.setVisibility(View.VISIBLE);
		} else {
			courseNumView.setVisibility(View.GONE);
		}
	}

	final void initTag() {
		if(selectTag){
			tagImg.setImageResource(R.drawable.article_tag_select);
			tagListView.setVisibility(View.VISIBLE);
			listViewLayoutView.setVisibility(View.VISIBLE);
		}else{
			tagImg.setImageResource(R.drawable.article_tag_normal);
			tagListView.setVisibility(View.GONE);
		}
		int count;
		// The badge counts real tags only, so the placeholder row is excluded whenever it is
		// present.
		if(getAddTagPos() == -1){
			count = tagAdapter.getCount();
		}else{
			count = tagAdapter.getCount() - 1;
		}
		if(count > 0){
			tagNumTv.setText(count + "");
			tagNumTv.setVisibility(View.VISIBLE);
		}else{
			tagNumTv.setVisibility(View.GONE);
		}
		
	} 
	
	/**
	 * Returns the index of the first type-1 placeholder row, or -1 when the list is full.
	 */
	final int getAddTagPos(){
		int pos = -1;
		for(int i = 0 ;i<tagAdapter.getCount();i++){
			TagSearchEntity entity = tagAdapter.getItem(i);
			if(entity.type == 1){
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	// 添加商店
	final void addShop() {
		Intent intent = new Intent(baseAct, ShopSearchActivity.class);
		startActivityForResult(intent, 352);
	}

	// 添加课程
	final void addCourse() {
		Intent intent = new Intent(baseAct, CourseSearchActivity.class);
		intent.putExtra("FROM", "add_course");
		startActivityForResult(intent, 355);
	}

	// 取消时提醒
	private void backAlert() {
		// Confirming exits without saving anything; cancelling keeps editing.
		new CustomAlertDialog(baseAct, DialogStyle.ALERT)
				.setMessage(getStr(R.string.edit_clan_feed_cancel_confirm))
				.setCustomTitle(getString(R.string.alert_title))
				.setPositiveButton(R.string.exit_title,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						})
				.setNegativeButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();

	}

	// 移除条目时的提醒
	final void deleteAlert(final Adapter adapter, final int pos) {
		// The position is captured when the row is bound. The item is read before removal so a
		// deleted picture's path can also be dropped from keys, which stops it from being
		// submitted.
		new CustomAlertDialog(baseAct, DialogStyle.ALERT)
				.setMessage("确定要删除吗？")
				.setCustomTitle(getString(R.string.alert_title))
				.setPositiveButton(getString(R.string.confirm),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Object data = adapter.getItem(pos);
								adapter.remove(pos);
								if (adapter instanceof PicAdapter) {
									synchronized (keys) {
										keys.remove(data.toString());
									}
								}
								adapter.notifyDataSetChanged();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();

	}

	@Override
	protected void setEvents() {
		findView(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.shop_layout).setOnClickListener(this);
		findViewById(R.id.pic_layout).setOnClickListener(this);
		findViewById(R.id.course_layout).setOnClickListener(this);
		findViewById(R.id.tagLayout).setOnClickListener(this);

		// Showing the keyboard collapses the bottom panel and deselects every bar button.
		rootView.addSoftKeyboardLsner(new SoftKeyboardLsner() {
			@Override
			public void onSoftKeyboardShow() {
				listViewLayoutView.setVisibility(View.GONE);

				selectPic = false;
				selectVideo = false;
				selectShop = false;
				selectCourse = false;
				selectTag = false;
				initPic();
				initShop();
				initCourse();
				initTag();
			}

			@Override
			public void onSoftKeyboardHide() {
			}
		});

		editLayoutView.setDragListener(new DragListener() {
			@Override
			public void drag(float margin) {
				LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) titleView
						.getLayoutParams();
				// A margin exactly equal to Float.MIN_VALUE resets the title's top margin to 0 and
				// hides the keyboard. Both fields are disabled and re-enabled on the next
				// message-loop pass. Any other value adds half the drag distance, clamped at 0: a
				// margin of 10 dragged by 30 becomes 25.
				if (margin == Float.MIN_VALUE) {
					layoutParams.topMargin = 0;
					titleView.setEnabled(false);
					contentView.setEnabled(false);
					KeyboardUtils.hideKeyboard(titleView, baseAct);
					KeyboardUtils.hideKeyboard(contentView, baseAct);
					editLayoutView.post(new Runnable() {
						@Override
						public void run() {
							titleView.setEnabled(true);
						}
					});
					editLayoutView.post(new Runnable() {
						@Override
						public void run() {
							contentView.setEnabled(true);
						}
					});
				} else {
					layoutParams.topMargin = Math.max(
							(int) (layoutParams.topMargin + margin / 2.0), 0);
				}

			}
		});

	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_clan_fire_submit);
	}
}
