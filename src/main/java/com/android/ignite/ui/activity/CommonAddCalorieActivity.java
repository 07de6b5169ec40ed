/*
 * Base screen for adding exercise or diet records. Items are picked from a saved history list, a
 * popular-items grid or a keyword search, collected in addAdapter, and then uploaded together on
 * submit. Subclasses supply getHotData and searchData and report their results back through
 * hotDataSucc and searchSucc. An optional photo goes through a chain of activity results: picker,
 * then crop, then image editor, which fills feeds for upload. findViews must run before setEvents
 * and initDatas, since both use the views it looks up.
 */
package com.android.ignite.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.AddCalorieAdapter;
import com.android.ignite.adapter.HistoryCalorieRecordAdapter;
import com.android.ignite.adapter.HotCalorieAdapter;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.model.dao.calorie.FoodDao;
import com.android.ignite.ui.view.calorie.FoodAddSearchBoxView;
import com.android.ignite.ui.customView.NoScrollGridView;
import com.android.ignite.ui.customView.NoScrollListView;
import com.android.ignite.model.entity.ResponseFoodCalorieEntity.CalorieEntity;
import com.android.ignite.framework.gallery.GridViewActivity;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.FileUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.ui.activity.post.EditImageActivity;
import com.android.ignite.utils.CalorieLogic;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.log.ErrorLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 添加运动、饮食子类必须继承此类
 * 
 */
public abstract class CommonAddCalorieActivity extends BaseActivity {

	/**
	 * Taken from the TYPE extra (default 1). Comparing it with CalorieLogic.TYPE_SPORT picks the
	 * exercise or diet wording, quantity units and upload call, and it is also passed to the
	 * adapters and FoodDao.
	 */
	protected int type;
	protected String date;
	private TextView tv_title;
	protected FoodAddSearchBoxView searchBoxView;// 搜索框及搜索显示数据控件
	private AutoCompleteTextView et_search;
	private TextView tv_hotTitle;
	private LinearLayout ll_add;
	private NoScrollListView addListView;
	private NoScrollListView historyListView;
	private ImageView img_add;
	private RelativeLayout rel_delete_img;
	private LinearLayout ll_history_record;
	private LinearLayout ll_hot;
	private NoScrollGridView gridView;
	private LinearLayout ll_search_hint;
	private TextView tv_search_hint;
	
	/**
	 * Created in addCalorie on the first pick, so it stays null until then; every use checks for
	 * null first.
	 */
	AddCalorieAdapter addAdapter;
	HistoryCalorieRecordAdapter historyAdapter;
	HotCalorieAdapter hotAdapter;
	
	/**
	 * Target file named when the picker is opened. It is used as the image URI when the crop step
	 * returns no path.
	 */
	protected File photo;
	/**
	 * Image data returned by the image editor. Null means no image is attached, and while it is
	 * non-null, tapping img_add does not open the picker again.
	 */
	protected JSONArray feeds = null;

	@Override
	protected void setLayout() {
		setContentView(R.layout.layout_add_calorie_record);
	}

	@Override
	protected void findViews() {
		tv_title = (TextView) findView(R.id.tv_title);
		searchBoxView = (FoodAddSearchBoxView) findView(R.id.rel_search);
		et_search = (AutoCompleteTextView) searchBoxView.findViewById(R.id.filter);
		tv_hotTitle = (TextView) findView(R.id.tv_hotTitle);
		ll_add = (LinearLayout) findView(R.id.ll_add);
		addListView = (NoScrollListView) findView(R.id.addListView);
		historyListView = (NoScrollListView) findView(R.id.historyListView);
		img_add = (ImageView) findView(R.id.img_add);
		rel_delete_img = (RelativeLayout) findView(R.id.rel_delete_img);
		ll_history_record = (LinearLayout) findView(R.id.ll_history_record);
		ll_hot = (LinearLayout) findView(R.id.ll_hot);
		gridView = (NoScrollGridView) findView(R.id.gridView);
		ll_search_hint = (LinearLayout) findView(R.id.ll_search_hint);
		tv_search_hint = (TextView) findView(R.id.tv_search_hint);
	}

	@Override
	protected void setEvents() {
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		img_add.setOnClickListener(this);
		rel_delete_img.setOnClickListener(this);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is checked against the adapter count before getItem, so a click on
				// a row beyond the data is ignored.
				if(historyAdapter != null && position < historyAdapter.getCount()){
					addCalorie(historyAdapter.getItem(position));
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(hotAdapter != null && position < hotAdapter.getCount()){
					addCalorie(hotAdapter.getItem(position));
				}
			}
		});
		addListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				if(addAdapter != null && addAdapter.getCount() > position){
					AlertDialog.Builder dialog = new AlertDialog.Builder(CommonAddCalorieActivity.this);
					dialog.setItems(new String[]{ "删除该记录" }, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes whatever item sits at the position captured when the long
							// press happened.
							addAdapter.remove(addAdapter.getItem(position));
						}
					});
					dialog.show();
				}
				// Returning false leaves the long press marked as not consumed.
				return false;
			}
		});
		searchEvent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_submit:
			submit();
			break;
		case R.id.img_add:
			// The file name includes the current millisecond time, so each pick gets a new name
			// under the feed image folder. The result returns with request code 2300.
			if(feeds == null){
				String photo_name = "feed_" + System.currentTimeMillis() + ".jpg";
				File basePath = Config.getBaseFeedImagePath();
				photo = new File(basePath, photo_name);
				Intent intent = new Intent(this, GridViewActivity.class);
				intent.putExtra("FILE_BASE_PATH", basePath.getAbsolutePath());
				intent.putExtra("FILE_FORMAT", photo_name);
				startActivityForResult(intent, 2300);
			}
			break;
		case R.id.rel_delete_img:
			try {
				// Clearing feeds lets submit upload no image and re-enables the picker. Any
				// exception from these view calls is swallowed.
				feeds = null;
				img_add.setImageResource(R.drawable.ic_calorie_addimage);
				findViewById(R.id.delete).setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initDatas() {
		// TYPE_SPORT selects exercise wording and sport upload; any other value is a diet type.
		// Without a DATE extra, today's date is used.
		type = getIntent().getIntExtra("TYPE", 1);
		date = getIntent().getStringExtra("DATE");
		if(TextUtils.isEmpty(date)){
			date = DateUtil.curDateStr();
		}
		tv_hotTitle.setText("大家经常" + (type == CalorieLogic.TYPE_SPORT ? "练" : "吃") + "的");
		// TITLE is read as a string resource id and defaults to the breakfast label.
		tv_title.setText(getIntent().getIntExtra("TITLE", R.string.breakfast));
		tv_search_hint.setText("请输入" + (type == CalorieLogic.TYPE_SPORT ? "运动" : "食物") + "名称");
		// The history section and the lint_hot divider are shown only when FoodDao has saved
		// entries for this type; otherwise they keep their layout visibility.
		ArrayList<CalorieEntity> historys = FoodDao.select(type);
		if(historys != null && historys.size() > 0){
			ll_history_record.setVisibility(View.VISIBLE);
			historyAdapter = new HistoryCalorieRecordAdapter(this, type);
			historyAdapter.addAll(historys);
			historyListView.setAdapter(historyAdapter);
			
			findView(R.id.lint_hot).setVisibility(View.VISIBLE);
		}
		// The subclass is expected to load popular items and pass them to hotDataSucc.
		getHotData();
	}

	private void addCalorie(CalorieEntity item){
		if(item != null){
			ll_add.setVisibility(View.VISIBLE);
			if(addAdapter == null){
				addAdapter = new AddCalorieAdapter(this, type);
				addListView.setAdapter(addAdapter);
			}
			// The picked entity is passed through clone, with 2 for sport and 1 otherwise, and the
			// result is added to the list to be submitted.
			addAdapter.add(item.clone(type == CalorieLogic.TYPE_SPORT ? 2 : 1));
		}
	}
	
	private void searchEvent() {
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The hint overlay shows only while the search field is empty.
				ll_search_hint.setVisibility(TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// After a suggestion is picked, the text and the suggestion adapter are cleared so
				// the old results do not pop up again.
				addCalorie((CalorieEntity) et_search.getAdapter().getItem(position));
				et_search.setText("");
				et_search.clearFocus();
				et_search.setAdapter(null);
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the search action is handled and reported as consumed; an empty keyword
				// shows a toast instead of searching. Other actions return false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = et_search.getText().toString();
					if (TextUtils.isEmpty(keyword)) {
						showToast(R.string.search_hint);
					} else {
						// 请求搜索接口
						searchData(keyword);
					}
					flag = true;
				}
				return flag;
			}
		});
	}

	
	/**
	 * Called by subclasses with the searched keyword and its results. The results go to the search
	 * box view, and the keyword is written back with the caret at its end.
	 */
	protected void searchSucc(String content, List<CalorieEntity> calories) {
		// 显示搜索结果
		searchBoxView.set(calories, type);
		et_search.setText("");
		et_search.setText(content);
		et_search.setSelection(content.length());
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	/**
	 * Does nothing but show a toast when no items were added. Otherwise the image data is uploaded
	 * first on a background thread, then each item is sent and saved to FoodDao. Failures from
	 * FoodDao are ignored. An exception from addSport or addDiet ends the loop, so the items
	 * before it have already been sent and the rest are not. The result is shown on the UI thread,
	 * and the screen closes only on success.
	 */
	private void submit(){
		if(addAdapter == null || addAdapter.getCount() == 0){
			showToast(R.string.no_submit_data);
			return;
		}
		showProgressDialog("正在提交，请稍等...");
		new Thread(new Runnable() {
			
			public void run() {
				CalorieLogic.uploadFileAndTags(feeds);
				boolean tmp = true;
				try {
					for (int i = 0; i < addAdapter.getCount(); i++) {
						CalorieEntity item = addAdapter.getItem(i);
						if(type == CalorieLogic.TYPE_SPORT){
							// Sport quantity is sent multiplied by 60 and truncated, for example
							// 1.5 gives 90 and 0.99 gives 59.
							CalorieLogic.addSport(item.key, (int)(item.add_quantity * 60), date);
						}else{
							// This branch never has TYPE_SPORT, so add_quantity is passed unchanged.
							CalorieLogic.addDiet(type, item.key, type == CalorieLogic.TYPE_SPORT ? (item.add_quantity * 60) : item.add_quantity, date);
						}
						try {
							FoodDao.insertItem(item, type);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					tmp = false;
					ErrorLogger.log(e);
				}
				final boolean tmp1 = tmp;
				runOnUiThread(new Runnable() {
					
					public void run() {
						cancelDialog();
						if(tmp1){
							showToast("提交成功");
							finish();
						}else{
							showToast("提交失败");
						}
					}
				});
			}
		}).start();
	}
	
	
	protected abstract void getHotData();
	protected abstract void searchData(String keyword);
	/**
	 * A null or empty list hides the popular section. Otherwise a new adapter replaces any earlier
	 * one.
	 */
	public void hotDataSucc(List<CalorieEntity> hotList) {
		if(hotList == null || hotList.size() == 0){
			ll_hot.setVisibility(View.GONE);
			return;
		}
		ll_hot.setVisibility(View.VISIBLE);
		hotAdapter = new HotCalorieAdapter(this, type);
		hotAdapter.addAll(hotList);
		gridView.setAdapter(hotAdapter);
	}
	
	/**
	 * Builds two entries for each added item, in order: its tag_name, or its name when tag_name is
	 * empty, followed by the formatted calorie string. With no items the list is empty.
	 */
	protected ArrayList<String> tags(){
		ArrayList<String> list = new ArrayList<String>();
		if(addAdapter != null && addAdapter.getCount() > 0){
			for (int i = 0; i < addAdapter.getCount(); i++) {
				CalorieEntity item = addAdapter.getItem(i);
				list.add(TextUtils.isEmpty(item.tag_name) ? item.name : item.tag_name);
				String calorie = getResources().getString(R.string.argument_calorie, item.calory + "");
				list.add(calorie);
			}
		}
		return list;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if(requestCode == EditImageActivity.EDITIMAGE_REQUESTCODE){
				feeds = new JSONArray(data.getStringExtra("DATA"));
				if(feeds != null && feeds.length() > 0){
					String file = feeds.getJSONObject(0).optString("file").replaceAll("^file://", "");
					MyPicasso.with(this).load(new File(file)).into(img_add);
					rel_delete_img.setVisibility(View.VISIBLE);
				}
			}else if (requestCode == 100 || requestCode == 2300) {
				String file = data.getStringExtra("FILE");
			    // Files whose name lacks "_ran_" followed by 13 digits, such as "a.jpg" (while
			    // "a_ran_1234567890123.jpg" matches), are copied to a generated image path. The
			    // crop step still receives the original path.
			    if(! file.matches("^.*_ran_\\d{13}.*$")){
					String new_file = FileUtils.generateImagePath(file);
					FileUtils.copyFile(file, new_file);
			    }
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("image-path", file);
				intent.putExtra("INIT_TAGS", tags());
				intent.putExtra("SUBMIT", false);
				// Request code 3 brings the cropped path back to the branch below. tags() passes
				// the current items as initial tags.
				startActivityForResult(intent, 3);
			}else if (requestCode == 3) {
				String file_path = data.getStringExtra("image-path");
				Intent intent = new Intent(this, EditImageActivity.class);
				intent.putExtra("SUBMIT", false);
				intent.putExtra("INIT_TAGS", tags());
				// An empty crop path falls back to the file named when the picker was opened.
				if(TextUtils.isEmpty(file_path)){
					intent.putExtra("URI", Uri.fromFile(photo));
				}else{
					intent.putExtra("URI", Uri.fromFile(new File(file_path)));
				}
				startActivityForResult(intent, EditImageActivity.EDITIMAGE_REQUESTCODE);
			}else if(requestCode == 1000){
				// A missing position defaults to 0, and a position outside the list is ignored.
				int position = data.getIntExtra("position", 0);
				if(addAdapter != null && position < addAdapter.getCount()){
					// VALUE is a zero-based picker index. For diet it becomes tenths (VALUE 4
					// gives 5, so 0.5); for sport (TYPE_SPORT) the count is used as is (VALUE 4
					// gives 5).
					int current_index = data.getIntExtra("VALUE", 0) + 1;
					if(type != CalorieLogic.TYPE_SPORT){
						addAdapter.getItem(position).add_quantity = current_index / 10.0;
					}else{
						addAdapter.getItem(position).add_quantity = current_index;
					}
					addAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			// A child activity that returns null data makes these branches throw; the exception is
			// only logged.
			ErrorLogger.log(e);
		}
	}

}
