/*
 * Lets the user pick a GPU filter for the image file named by the launching intent and pin text
 * tags onto an overlay above it, then passes the image and tag data on. Nearly every step runs as
 * a message to baseHandler, dispatched in handleMessage, so clicks, dialogs and adapters only post
 * codes and the branches there do the work. The horizontal list below the image switches between a
 * FilterAdapter and a TagAdapter. The tag views in containerView are the record of which tags
 * exist and where they sit. When the user finishes, the image is saved with its filter if one
 * other than the first was chosen, then saveAfter builds the result.
 */
package com.android.ignite.post.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.FileUtil;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.post.bo.GPUFilter;
import com.android.ignite.post.view.EditTextBackEvent;
import com.android.ignite.post.view.GPUFilterItemImageView;
import com.android.ignite.post.view.TagImageView;
import com.android.ignite.post.view.TagView;
import com.android.ignite.post.view.TagViewLeft;
import com.android.ignite.post.view.TagViewRight;
import com.android.ignite.util.Config;
import com.android.ignite.util.KeyBoardUtils;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.SaveTask;
import jp.co.cyberagent.android.gpuimage.sample.FilterType;
import jp.co.cyberagent.android.gpuimage.sample.GPUImageFilterTools;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditImageActivity extends BaseActivity
{
	/**
	 * Message codes for baseHandler; each private code is posted from within this class and
	 * handled by one branch of handleMessage.
	 */
	public static final int EDIT_TAG_DIRECTION = 250;

	private static final int EDIT_TAG_TEXT = 200;

	private static final int INPUT_TAG = 300;

	private static final int LOAD_TAG_SELECTOR = 150;

	private static final int ADD_TAG = 100;

	private static final int SAVE_AFTER = 400;

	private static final int LOAD_FILTER_SELECTOR = 140;

	private static final int SAVE = 500;

	private HorizontalListView listView;

	private GPUImageView imageView;

	private Uri uri;

	private FilterAdapter filterAdapter;

	private TagAdapter tagAdapter;

	/**
	 * Index into FilterAdapter of the last filter tapped; -1 until the user picks one, and 0 is
	 * the plain filter, so only values above 0 cause the filtered image to be saved.
	 */
	private int selected_position = -1;

	public static final String IMAGE_WIDTH = "IMAGE_WIDTH";

	public static final String IMAGE_HEIGHT = "IMAGE_HEIGHT";

	public static final String URI = "URI";
	public static final String INIT_TAGS = "INIT_TAGS";

	/**
	 * Tag texts passed in by the caller; they appear in the tag list as plain strings until
	 * tapped.
	 */
	private ArrayList<String> init_tags = new ArrayList<String>();
	
	public static final String SUBMIT = "SUBMIT";
	/**
	 * True opens the post screen when done; false returns the data to the caller with setResult
	 * instead.
	 */
	private boolean submit = true;
	public static final int EDITIMAGE_REQUESTCODE = 3201;
	
	@Override
	protected void doCreate(Bundle savedInstanceState)
	{

		setContentView(R.layout.activity_edit_image);

		uri = (Uri) getIntent().getParcelableExtra(URI);

		submit = getIntent().getBooleanExtra(SUBMIT, true);

		// When initial tags exist the tag adapter starts with String items, so it can hold both
		// Strings and TagViews from then on.
		ArrayList<String> _init_tags = getIntent().getStringArrayListExtra(INIT_TAGS);

		if (_init_tags != null)
		{
			init_tags.addAll(_init_tags);
			tagAdapter = new TagAdapter(init_tags);
		}

		init();

		// Posted rather than run directly, so the filter list is built after doCreate returns and
		// the filter list is the first list shown.
		baseHandler.sendEmptyMessage(LOAD_FILTER_SELECTOR);

	}

	private FrameLayout containerView;

	private void init()
	{
		containerView = (FrameLayout) findViewById(R.id.tags);
		imageView = (GPUImageView) findViewById(R.id.image);
		imageView.setImage(new File(uri.getPath()));
		imageView.setOnClickListener(this);
		listView = (HorizontalListView) findViewById(android.R.id.list);

		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);
		findViewById(R.id.filter).setOnClickListener(this);
		findViewById(R.id.add_tag).setOnClickListener(this);
	}

	/**
	 * Builds one JSON object per TagView on the overlay, with its text, its margins as whole
	 * percentages of the overlay size, and its direction. For example, a leftMargin of 270 in a
	 * 1080-wide overlay gives pos_x 25. If the overlay has not been laid out, its width is 0, the
	 * division throws, and the catch returns the objects collected so far.
	 */
	private JSONArray getTagsInfo()
	{
		JSONArray tagsArray = new JSONArray();
		int tags_width = containerView.getWidth();
		int tags_Height = containerView.getHeight();

		try
		{

			int size = containerView.getChildCount();
			for (int i = 0; i < size; i++)
			{
				View child = containerView.getChildAt(i);
				if (child instanceof TagView)
				{
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
					int leftMargin = params.leftMargin;
					int topMargin = params.topMargin;
					int percet_width = leftMargin * 100 / tags_width;
					int percet_height = topMargin * 100 / tags_Height;
					// Any tag value other than "left", including null for tags made by ADD_TAG, is
					// written as "right".
					String direction = (String) child.getTag();
					if ("left".equals(direction))
					{
						direction = "left";
					}
					else
					{
						direction = "right";
					}

					percet_width = leftMargin * 100 / tags_width;
					JSONObject tag_item = new JSONObject();
					tag_item.put("name", ((TagView) child).getText());
					tag_item.put("pos_x", percet_width);
					tag_item.put("pos_y", percet_height);
					tag_item.put("direction", direction);
					tagsArray.put(tag_item);
				}

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return tagsArray;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		dismissDialog();
	}

	protected void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		int what = msg.what;

		if (what == SAVE)
		{
			String file_path = (String) msg.obj;
			// Writes the image with the current filter to file_path in the background; when the
			// picture is saved, SAVE_AFTER goes through the handler so saveAfter runs on the
			// handler's thread.
			new SaveTask(getBaseContext(), imageView.getmGPUImage(), file_path, new GPUImage.OnPictureSavedListener()
			{
				@Override
				public void onPictureSaved(Uri uri)
				{
					baseHandler.sendEmptyMessage(SAVE_AFTER);
				}
			})
			{
				@Override
				protected void onPreExecute()
				{
					showDialog();
				}

				protected void onPostExecute()
				{
					dismissDialog();
				}

			}.execute();
		}
		else if (what == SAVE_AFTER)
		{
			saveAfter();

		}
		else if (what == EDIT_TAG_DIRECTION)
		{// 切换方向
			// Replaces the tag with a new view of the opposite side rather than changing it in
			// place, keeping its text and reusing its layout params. A "left" tag becomes a
			// TagViewRight tagged "right", moved so its right edge meets the screen edge; any
			// other tag becomes a TagViewLeft at margin 0.
			final TagView tagObjView = (TagView) msg.obj;
			String direction = (String) tagObjView.getTag();
			final TagView tagView;

			if ("left".equals(direction))
			{
				tagView = new TagViewRight(getBaseContext());

			}
			else
			{
				tagView = new TagViewLeft(getBaseContext());
			}

			tagView.setOuterHandler(baseHandler);
			tagView.setTag("left".equals(direction) ? "right" : "left");
			tagView.setText(tagObjView.getText());
			tagView.setClickEvent(new TagView.ClickEvent()
			{

				@Override
				public void onClick()
				{
					baseHandler.obtainMessage(EDIT_TAG_TEXT, tagView).sendToTarget();
				}
			});

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tagObjView.getLayoutParams();
			if ("left".equals(direction))
			{
				params.leftMargin = Config.getScreenWidth() - tagObjView.getWidth();
			}
			else
			{
				params.leftMargin = 0;
			}

			// The old view is also dropped from the adapter because adapter items are matched by
			// identity; the new view reaches the list the next time LOAD_TAG_SELECTOR runs.
			containerView.removeView(tagObjView);

			if (tagAdapter != null)
			{
				tagAdapter.remove(tagObjView);
			}

			containerView.addView(tagView, params);

		}
		else if (what == EDIT_TAG_TEXT)
		{
			TagView tagView = (TagView) msg.obj;
			baseHandler.obtainMessage(INPUT_TAG, tagView).sendToTarget();
		}
		else if (what == INPUT_TAG)
		{

			// A null obj, as sent by sendEmptyMessage, means a new tag is being typed; otherwise
			// the dialog renames the given TagView.
			final TagView tagView = (TagView) msg.obj;
			CustomAlertDialog alertDialog = new CustomAlertDialog(this, CustomAlertDialog.DialogStyle.INPUT)
			{

				@Override
				public void dismiss()
				{
					EditTextBackEvent edit = (EditTextBackEvent) findViewById(R.id.content);
					KeyBoardUtils.closeKeybord(edit, getBaseContext());
					super.dismiss();
				}

				@Override
				protected void onCreate(Bundle savedInstanceState)
				{
					super.onCreate(savedInstanceState);
					final EditTextBackEvent edit = (EditTextBackEvent) findViewById(R.id.content);
					edit.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener()
					{

						@Override
						public void onImeBack(EditTextBackEvent ctrl, String text)
						{
							dismiss();
						}
					});

					if (tagView != null)
					{
						edit.setText(tagView.getText());
						edit.setSelection(tagView.getText().length());
					}

					edit.requestFocus();
					// Toggling the soft input here opens the keyboard for the focused field as
					// soon as the dialog is created.
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
					edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
					{
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
						{
							boolean handled = false;
							// soft keyboard actions may come without a key event
							if (event != null && event.getKeyCode() == 66)
							{

								KeyBoardUtils.closeKeybord(edit, getBaseContext());

								EditText edit = (EditText) findViewById(R.id.content);
								String input = edit.getText().toString();

								if (!TextUtils.isEmpty(input))
								{
									if (tagView != null)
									{
										tagView.setText(input);
									}
									else
									{
										baseHandler.obtainMessage(ADD_TAG, input).sendToTarget();
									}
									baseHandler.sendEmptyMessage(LOAD_TAG_SELECTOR);
								}
								dismiss();
								handled = true;
							}
							return handled;
						}
					});

				}

			};
			alertDialog.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{

					EditText edit = (EditText) ((Dialog) dialog).findViewById(R.id.content);
					String input = edit.getText().toString();

					if (TextUtils.isEmpty(input))
					{
						// Code 3333 is not handled by the branches here; the text goes only to
						// super.handleMessage.
						baseHandler.obtainMessage(3333, getString(R.string.input_tag)).sendToTarget();
						return;
					}

					// Limit of 20 in getWordCount units, where a character outside 0x00–0xff
					// counts as two; when the text is too long, the dialog stays open.
					if (getWordCount(input) > 20)
					{
						baseHandler.obtainMessage(3333, getString(R.string.tag_rule)).sendToTarget();
					}
					else
					{

						KeyBoardUtils.closeKeybord(edit, getBaseContext());
						dialog.dismiss();

						if (tagView != null)
						{
							tagView.setText(input);
						}
						else
						{
							baseHandler.obtainMessage(ADD_TAG, input).sendToTarget();
						}
						baseHandler.sendEmptyMessage(LOAD_TAG_SELECTOR);
					}

				}

			}).show();

		}
		else if (what == ADD_TAG)
		{

			// Creates a new right-side tag with the given text at a random spot inside the
			// overlay; this view gets no tag value, so direction checks treat it as right.
			final String tag_text = (String) msg.obj;
			int tags_h = containerView.getMeasuredHeight();
			int tags_w = containerView.getMeasuredWidth();
			final TagView tagView = new TagViewRight(getBaseContext());
			tagView.setOuterHandler(baseHandler);
			tagView.setText(tag_text);
			tagView.setClickEvent(new TagView.ClickEvent()
			{
				public void onClick()
				{
					baseHandler.obtainMessage(EDIT_TAG_TEXT, tagView).sendToTarget();
				}
			});
			int tag_h = tagView.getMeasuredHeight();
			int tag_w = tagView.getMeasuredWidth();
			// A view not yet attached has no measured size, so it is measured here to get the
			// width and height needed to keep it inside the overlay.
			if (tag_h == 0 || tag_w == 0)
			{
				tagView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				tag_w = tagView.getMeasuredWidth();
				tag_h = tagView.getMeasuredHeight();
			}

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);

			// The margins are drawn at random from 1 up to the free space. With an overlay 1080
			// wide and a tag 200 wide, the left margin falls between 1 and 879. If the tag is
			// larger than the overlay, the range is negative and the margin can be below zero.
			int left = generate(1.0, tags_w - tag_w);
			int right = generate(1.0, tags_h - tag_h);
			layoutParams.setMargins(left, right, 0, 0);
			tagView.setLayoutParams(layoutParams);

			containerView.addView(tagView, layoutParams);

			baseHandler.sendEmptyMessage(LOAD_TAG_SELECTOR);

		}
		else if (what == LOAD_TAG_SELECTOR)
		{

			// Merges every TagView now on the overlay into the adapter; existing items are kept,
			// including detached tags and initial strings.
			ArrayList<TagView> list = new ArrayList<TagView>();
			int size = containerView.getChildCount();
			for (int i = 0; i < size; i++)
			{
				View child = containerView.getChildAt(i);
				if (child instanceof TagView)
				{
					list.add((TagView) child);
				}
			}
			if (tagAdapter == null)
			{
				tagAdapter = new TagAdapter(list);
			}
			else
			{
				tagAdapter.addAll(list);

			}
			listView.setAdapter(tagAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{

					tagAdapter.notifyDataSetChanged();
					Object obj = parent.getAdapter().getItem(position);
					// 已经存在的
					if (obj instanceof TagView)
					{
						TagView item = (TagView) obj;
						if (item.getParent() == null)
						{
							containerView.addView(item);
						}
						else
						{
							containerView.removeView(item);
						}
					}
					else
					{
						// A plain-string item is replaced by a real tag view; ADD_TAG then runs
						// LOAD_TAG_SELECTOR again, which brings that view into the list.
						tagAdapter.remove(obj);
						baseHandler.obtainMessage(ADD_TAG, obj).sendToTarget();
					}
				}
			});

		}
		else if (what == LOAD_FILTER_SELECTOR)
		{
			findViewById(R.id.add_tag_desc).setVisibility(View.GONE);
			// A new adapter is built on each visit, so GPU filters cached on the previous
			// GPUFilter objects are rebuilt on demand, while selected_position is kept.
			filterAdapter = new FilterAdapter();
			listView.setAdapter(filterAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					selected_position = position;
					GPUFilter filter = (GPUFilter) filterAdapter.getItem(position);

					filterAdapter.notifyDataSetChanged();

					GPUImageFilter gpuImageFilter = filter.getGpuImageFilter();
					FilterType filtertype = filter.getFiltertype();
					// Each filter is created lazily the first time it is tapped and cached on its
					// GPUFilter item.
					if (gpuImageFilter == null)
					{
						gpuImageFilter = GPUImageFilterTools.createFilterForType(getBaseContext(), filtertype);
						filter.setGpuImageFilter(gpuImageFilter);
					}

					imageView.setFilter(gpuImageFilter);
					imageView.requestRender();

				}
			});
		}

	}

	/**
	 * Returns the length with each character outside 0x00–0xff counted twice; for example, two
	 * ASCII letters plus two Chinese characters give 2 + 4 = 6.
	 */
	public int getWordCount(String s)
	{
		int length = 0;
		length = s.replaceAll("[^\\x00-\\xff]", "**").length();
		return length;
	}

	/**
	 * Returns a value drawn uniformly from min up to max and truncated toward zero to an int;
	 * callers pass the free space as max.
	 */
	private int generate(double min, double max)
	{

		double change = (Math.random() * (max - min)) + min;
		return (int) change;
	}

	public void setProcess(boolean process)
	{
		super.setProcess(process);
	}

	/**
	 * Items are either TagViews or plain Strings from INIT_TAGS. Removal and the duplicate check
	 * in addAll rely on equals, which for views is identity.
	 */
	class TagAdapter extends BaseAdapter
	{
		private ArrayList list = new ArrayList();

		public TagAdapter(ArrayList data)
		{
			list.addAll(data);
		}

		public void remove(Object obj)
		{
			list.remove(obj);
		}

		public void addAll(ArrayList data)
		{
			for (Object tagLabelView : data)
			{
				if (!list.contains(tagLabelView))
				{
					list.add(tagLabelView);
				}
			}
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tag_image, parent, false);
			}

			Object item = getItem(position);

			// A tag shows as selected only while its view is attached to a parent, that is, while
			// it is on the overlay.
			if (item instanceof TagView && ((TagView) item).getParent() != null)
			{
				convertView.setBackgroundResource(R.drawable.ic_photo_label_selected);
			}
			else
			{
				convertView.setBackgroundResource(R.drawable.ic_photo_label_unselected);
			}

			if (item instanceof TagView)
			{
				((TagImageView) convertView).set(((TagView) item).getText().toString());
			}
			else
			{
				((TagImageView) convertView).set(item.toString());
			}

			return convertView;

		}

	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.cancel)
		{

			String message_text = getString(R.string.edit_cancel_confirm);
			// Posts the confirm prompt under codes 4443 and 5555, which are not handled by the
			// branches here.
			baseHandler.obtainMessage(4443, 5555, -1, message_text).sendToTarget();

		}
		else if (id == R.id.done)
		{
			// With the plain filter at index 0 or no choice made, the original file is passed on
			// unchanged.
			if (selected_position > 0)
			{
				try
				{
					// The original is first copied to a new path given by FileUtil.getFile, uri is
					// pointed at that copy, and SAVE then writes the filtered image there. If the
					// copy throws, only the stack trace is printed and nothing is saved.
					String path = uri.getPath();
					String new_path = FileUtil.getFile(path);
					FileUtil.copyFile(path, new_path);
					uri = Uri.fromFile(new File(new_path));
					baseHandler.obtainMessage(SAVE, new_path).sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				baseHandler.sendEmptyMessage(SAVE_AFTER);
			}

		}
		else if (id == R.id.filter)
		{

			baseHandler.sendEmptyMessage(LOAD_FILTER_SELECTOR);

		}
		else if (id == R.id.add_tag || id == R.id.image)
		{
			// Both the tag button and a tap on the image open the tag list. LOAD_TAG_SELECTOR is
			// queued before INPUT_TAG, so the list is refreshed before the dialog opens.
			findViewById(R.id.add_tag_desc).setVisibility(View.VISIBLE);
			baseHandler.sendEmptyMessage(LOAD_TAG_SELECTOR);

			if (id == R.id.image)
			{
				baseHandler.sendEmptyMessage(INPUT_TAG);
			}
			else
			{
				// The tag button opens the input dialog only when the overlay has no tags and no
				// initial tags were passed in.
				if (!addTag())
				{
					if (init_tags.size() <= 0)
					{
						baseHandler.sendEmptyMessage(INPUT_TAG);
					}

				}
			}

		}

	}

	/**
	 * Wraps the current uri and the tag data from getTagsInfo in a one-element JSON array sent as
	 * DATA. It either starts PostFeedActivity, passing NEXT_CLASS through, or returns the data as
	 * RESULT_OK, and finishes in both cases. It must run while the overlay is still laid out,
	 * since the tag positions depend on its size.
	 */
	protected void saveAfter()
	{
		try
		{

			if (submit)
			{
				Intent intent = new Intent(this, PostFeedActivity.class);
				JSONArray array = new JSONArray();
				JSONObject image = new JSONObject();
				array.put(image);
				image.put("file", uri);
				image.put("tags", getTagsInfo());
				intent.putExtra("DATA", array.toString());
				intent.putExtra("NEXT_CLASS", getIntent().getStringExtra("NEXT_CLASS"));
				startActivity(intent);
				finish();
			}
			else
			{
				Intent intent = new Intent();
				JSONArray array = new JSONArray();
				JSONObject image = new JSONObject();
				array.put(image);
				image.put("file", uri);
				image.put("tags", getTagsInfo());
				intent.putExtra("DATA", array.toString());
				setResult(RESULT_OK, intent);
				finish();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Reports whether any TagView is on the overlay; it adds nothing.
	 */
	private boolean addTag()
	{
		boolean result = false;
		int size = containerView.getChildCount();
		for (int i = 0; i < size; i++)
		{
			View child = containerView.getChildAt(i);
			if (child instanceof TagView)
			{
				result = true;
				break;
			}
		}
		return result;
	}

	class FilterAdapter extends BaseAdapter
	{
		private ArrayList<GPUFilter> list = new ArrayList<GPUFilter>();

		/**
		 * The first entry is the plain filter; done treats index 0 as no filter, so it must stay
		 * first.
		 */
		public FilterAdapter()
		{

			list.add(new GPUFilter(R.string.gpu_filter_normal, R.drawable.gpufilter_normal, FilterType.NORMAL));
			list.add(new GPUFilter(R.string.gpu_filter_1977, R.drawable.gpufilter_1977, FilterType.I_1977));
			list.add(new GPUFilter(R.string.gpu_filter_amaro, R.drawable.gpufilter_amaro, FilterType.I_AMARO));
			list.add(new GPUFilter(R.string.gpu_filter_brannan, R.drawable.gpufilter_brannan, FilterType.I_BRANNAN));
			list.add(new GPUFilter(R.string.gpu_filter_earlybird, R.drawable.gpufilter_earlybird, FilterType.I_EARLYBIRD));
			list.add(new GPUFilter(R.string.gpu_filter_hefe, R.drawable.gpufilter_hefe, FilterType.I_HEFE));
			list.add(new GPUFilter(R.string.gpu_filter_hudson, R.drawable.gpufilter_hudson, FilterType.I_HUDSON));
			list.add(new GPUFilter(R.string.gpu_filter_inkwell, R.drawable.gpufilter_inkwell, FilterType.I_INKWELL));
			list.add(new GPUFilter(R.string.gpu_filter_lordkelvin, R.drawable.gpufilter_lordkelvin, FilterType.I_LORDKELVIN));
			list.add(new GPUFilter(R.string.gpu_filter_nashville, R.drawable.gpufilter_nashville, FilterType.I_NASHVILLE));
			list.add(new GPUFilter(R.string.gpu_filter_rise, R.drawable.gpufilter_rise, FilterType.I_RISE));
			list.add(new GPUFilter(R.string.gpu_filter_sierra, R.drawable.gpufilter_sierra, FilterType.I_SIERRA));
			list.add(new GPUFilter(R.string.gpu_filter_lomo, R.drawable.gpufilter_lomofi, FilterType.I_LOMO));
			list.add(new GPUFilter(R.string.gpu_filter_sutro, R.drawable.gpufilter_sutro, FilterType.I_SUTRO));
			list.add(new GPUFilter(R.string.gpu_filter_toaster, R.drawable.gpufilter_toaster, FilterType.I_TOASTER));
			list.add(new GPUFilter(R.string.gpu_filter_valencia, R.drawable.gpufilter_valencia, FilterType.I_VALENCIA));
			list.add(new GPUFilter(R.string.gpu_filter_walden, R.drawable.gpufilter_walden, FilterType.I_WALDEN));
			list.add(new GPUFilter(R.string.gpu_filter_xproll, R.drawable.gpufilter_xpro2, FilterType.I_XPROII));

		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gpufilter, parent, false);
			}

			GPUFilter filter = (GPUFilter) getItem(position);

			// Selection comes from the activity's selected_position, so notifyDataSetChanged after
			// a tap updates the highlight.
			filter.setSelected(position == selected_position ? true : false);
			((GPUFilterItemImageView) convertView).set(filter);

			return convertView;

		}

	}
}
