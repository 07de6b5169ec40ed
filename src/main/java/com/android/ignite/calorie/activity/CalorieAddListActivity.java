/*
 * Abstract screen for adding foods to one meal on one date, with an optional photo that can be
 * posted as a feed. Subclasses fill the lists in initData, run searches, draw the rows and send
 * the chosen items in submitAdd. Most work is queued as messages to baseHandler and handled in
 * handleMessage, with network calls run in AsyncTasks. A photo passes through a chain of activity
 * results: picker (100 or 2300), then cropper (3), then editor (3201), which leaves a JSON array
 * in feeds. Pressing done posts that photo through an upload chain (submit, uploadFile,
 * submitFeed) and, when items were added, runs submitAdd and closes the screen on success.
 */
package com.android.ignite.calorie.activity;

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
import com.android.ignite.activity.CropImageActivity;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.calorie.view.FoodAddSearchBoxView;
import com.android.ignite.feed.bo.IItem;
import com.android.ignite.feed.bo.IType;
import com.android.ignite.feed.server.FeedServer;
import com.android.ignite.framework.base.BaseListActivity;
import com.android.ignite.framework.gallery.GridViewActivity;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.FileUtil;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.post.activity.EditImageActivity;
import com.android.ignite.util.Config;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CalorieAddListActivity extends BaseListActivity {
    public static final int TYPE_ADD = 3000;
    public static final int TYPE_ICON = 20;
    public static final int TYPE_LABEL = 30;
    public static final int TYPE_LATEST_ADD = 40;
    public static final int TYPE_COMMON = 50;

    //一次提交
    public static final int DONE = 500;
    public static final int INCREASE = 400;
    public static final int SEARCH = 300;
    public static final int SHOW_IMAGE = 600;

    public static final int DELETE_IMAGE = 700;
    public static final int SUBMIT_FEED = 800;
    public static final int DOWNLOAD_COMMON = 900;

    /**
     * These are the intent extra keys read in doCreate. TYPE defaults to 1 and TITLE defaults to
     * the breakfast string resource.
     */
    public static final String TYPE = "TYPE";
    public static final String TITLE = "TITLE";
    public static final String HINT = "HINT";
    public static final String DATE = "DATE";

    protected int type;
    /**
     * This field is static, so it is shared by every instance. Tapping the icon row sets it, and
     * editImage falls back to it when the cropper returns an empty path.
     */
    protected static File photo;
    protected FoodAddSearchBoxView searchBoxView;
    protected String date;

    /**
     * Holds the items the user picked. They fill the first rows of the list, and add(Object) puts
     * the newest at the front.
     */
    protected ArrayList<IItem> add = new ArrayList<>();
    protected ArrayList<IItem> latest_add = new ArrayList<>();
    protected ArrayList<IItem> common = new ArrayList<>();


    /**
     * Placeholder for a single row standing for the whole latest_add list. Its size is 1 only when
     * that list is non-empty, so it adds at most one row.
     */
    protected IItem latest_add_item = new IItem() {
        @Override
        public int getType() {
            return TYPE_LATEST_ADD;
        }

        @Override
        public int size() {
            return (latest_add != null && latest_add.size() != 0) ? 1 : 0;
        }
    };

    /**
     * Works like latest_add_item but for the common list; it is the last row when present.
     */
    protected IItem common_item = new IItem() {
        @Override
        public int getType() {
            return TYPE_COMMON;
        }

        @Override
        public int size() {
            return (common != null && common.size() != 0) ? 1 : 0;
        }
    };

    /**
     * The order sets the view-type indices used by Adapter: TYPE_ADD is 0, 5000 is 1, TYPE_ICON is
     * 2, TYPE_LABEL is 3, TYPE_LATEST_ADD is 4 and TYPE_COMMON is 5.
     */
    private static ArrayList<Integer> type_list = new ArrayList<>();

    static {
        type_list.add(TYPE_ADD);
        type_list.add(5000);
        type_list.add(TYPE_ICON);
        type_list.add(TYPE_LABEL);
        type_list.add(TYPE_LATEST_ADD);
        type_list.add(TYPE_COMMON);
    }

    private AutoCompleteTextView autoCompleteTextView;
    /**
     * Holds the editor's result. Null means no photo is attached, and the image view opens the
     * picker only while this is null.
     */
    protected JSONArray feeds = null;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_food_add);

        type = getIntent().getIntExtra(TYPE, 1);
        date = getIntent().getStringExtra(DATE);
        // When no date is passed, today's date from DateUtil is used.
        if (TextUtils.isEmpty(date)) {
            date = DateUtil.curDateStr();
        }

        int title = getIntent().getIntExtra(TITLE, R.string.breakfast);
        String hint = getIntent().getStringExtra(HINT);

        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.done_layout).setOnClickListener(this);

        // The adapter reads add, latest_add and common live, so the lists that initData fills
        // later show up after the adapter is notified.
        setListAdapter(new Adapter());

        searchBoxView = (FoodAddSearchBoxView) findViewById(R.id.food_search_box);
        autoCompleteTextView = (AutoCompleteTextView) searchBoxView.findViewById(R.id.filter);
        autoCompleteTextView.setHint(hint);
        autoCompleteTextView.clearFocus();
        // When a suggestion is picked, it goes to the front of add and the list is refreshed. The
        // box is then cleared and its suggestion adapter is detached.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = autoCompleteTextView.getAdapter().getItem(position);
                add(item);
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
                autoCompleteTextView.setText("");
                autoCompleteTextView.setAdapter(null);
            }
        });
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;

                // Only the search key is handled. An empty keyword sends the search_hint text with
                // code 3333. The isProcess check keeps a second search from starting while one is
                // marked in progress.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = autoCompleteTextView.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        baseHandler.obtainMessage(3333, getString(R.string.search_hint)).sendToTarget();
                    } else {
                        if (!isProcess()) {
                            setProcess(true);
                            baseHandler.obtainMessage(SEARCH, keyword).sendToTarget();
                        }
                    }
                    ret = true;
                }

                return ret;
            }
        });

        initData();

        // Queued after initData, so it is handled once the subclass has set up its lists.
        baseHandler.sendEmptyMessage(DOWNLOAD_COMMON);
    }

    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.cancel) {
            finish();
        } else if (id == R.id.done || id == R.id.done_layout) {
            try {
                // The photo post does not depend on the food submit, so both can run from one
                // press. Slot 2, the text, stays null, which makes submitFeed leave out the text
                // field.
                if (feeds != null && feeds.length() > 0) {
                    String[] data = new String[3];
                    JSONObject imageObj = feeds.getJSONObject(0);
                    data[0] = imageObj.optString("file");
                    data[1] = imageObj.optString("tags");
                    baseHandler.obtainMessage(SUBMIT_FEED, data).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // DONE runs only when at least one item was added. Otherwise a no_submit_data notice
            // is sent with code 3333.
            if (add != null && add.size() > 0) {
                baseHandler.sendEmptyMessage(DONE);
            } else {
                String message = getString(R.string.no_submit_data);
                baseHandler.obtainMessage(3333, message).sendToTarget();
            }
        } else if (id == R.id.delete) {
            String message = getString(R.string.confirm_delete);
            // The confirm_delete text is sent with code 4443 and DELETE_IMAGE as arg1. The image
            // is cleared only in the DELETE_IMAGE branch of handleMessage.
            baseHandler.obtainMessage(4443, DELETE_IMAGE, 0, message).sendToTarget();
        } else if (id == R.id.image) {
            if (feeds == null) {
                // Unlike the icon-row path, this path does not set the static photo file; it only
                // passes the base path and name to the picker under request 2300.
                String photo_name = "feed_" + System.currentTimeMillis() + ".jpg";
                File basePath = Config.getBaseFeedImagePath();

                Intent intent = new Intent(this, GridViewActivity.class);
                intent.putExtra("FILE_BASE_PATH", basePath.getAbsolutePath());
                intent.putExtra("FILE_FORMAT", photo_name);
                startActivityForResult(intent, 2300);
            }
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

        int what = msg.what;

        if (what == SUBMIT_FEED) {
            // The array must have three slots: file path, tags JSON text and feed text.
            String[] params = (String[]) msg.obj;
            String file_path = params[0];
            String tags = params[1];
            String text = params[2];
            submit(file_path, tags, text);
        } else if (what == DELETE_IMAGE) {
            try {
                // Setting feeds to null stops the photo from being posted on done and lets a tap
                // on the image open the picker again.
                feeds = null;
                MyPicasso.with(this).load(R.drawable.ic_calorie_addimage).placeholder(R.color.place_img_color)
                        .error(R.color.place_img_color).fit().tag(this).into((ImageView) findViewById(R.id.image));
                findViewById(R.id.delete).setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (what == SHOW_IMAGE) {
            String uri = (String) msg.obj;
            try {
                MyPicasso.with(this).load(new File(uri)).placeholder(R.color.place_img_color).error(R.color.place_img_color)
                        .fit().tag(this).into((ImageView) findViewById(R.id.image));
                findViewById(R.id.delete).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (what == DONE) {
            // submitAdd runs on a background thread. Any exception marks the result as failed: an
            // IOException gives the net_exception text, and any other error's message goes through
            // TextViewUtil. The screen closes only on success; on failure the text is sent with
            // code 3333.
            AsyncTask<Void, Void, com.android.ignite.register.bo.Result> task = new AsyncTask<Void, Void, com.android.ignite.register.bo.Result>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    baseHandler.sendEmptyMessage(1111);
                }

                @Override
                protected com.android.ignite.register.bo.Result doInBackground(Void... params) {
                    com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
                    try {
                        submitAdd();
                    } catch (Exception e) {
                        result.setSuccess(false);
                        if (e instanceof IOException) {
                            result.setResult(getString(R.string.net_exception));
                        } else {
                            result.setResult(TextViewUtil.getString(getBaseContext(), e.getMessage()));
                        }
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(com.android.ignite.register.bo.Result result) {
                    super.onPostExecute(result);

                    baseHandler.sendEmptyMessage(2223);

                    if (result.isSuccess()) {
                        finish();
                    } else {
                        String msg_text = (String) result.getResult();
                        baseHandler.obtainMessage(3333, msg_text).sendToTarget();
                    }
                }
            };
            task.execute();
        } else if (what == SEARCH) {
            String keyword = (String) msg.obj;
            AsyncTask<String, Void, com.android.ignite.register.bo.Result> task = new AsyncTask<String, Void, com.android.ignite.register.bo.Result>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    baseHandler.sendEmptyMessage(1111);
                }

                @Override
                protected com.android.ignite.register.bo.Result doInBackground(String... params) {
                    String keyword = params[0];
                    com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
                    try {
                        ArrayList<IItem> data = search(keyword);
                        result.setResult(data);
                    } catch (Exception e) {
                        result.setSuccess(false);
                        if (e instanceof IOException) {
                            result.setResult(getString(R.string.net_exception));
                        } else {
                            result.setResult(TextViewUtil.getString(getBaseContext(), e.getMessage()));
                        }
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(com.android.ignite.register.bo.Result result) {
                    super.onPostExecute(result);

                    baseHandler.sendEmptyMessage(2223);

                    // The returned list is only checked for size. The keyboard is hidden only when
                    // the search returned at least one item; the keyword is put back with the
                    // cursor at its end.
                    if (result.isSuccess()) {
                        ArrayList<IItem> data = (ArrayList<IItem>) result.getResult();
                        autoCompleteTextView.setText("");
                        autoCompleteTextView.setText(keyword);
                        autoCompleteTextView.setSelection(keyword.length());
                        if (data != null && data.size() > 0) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
                        }
                    } else {
                        String msg_text = (String) result.getResult();
                        baseHandler.obtainMessage(3333, msg_text).sendToTarget();
                    }
                }
            };
            task.execute(keyword);
        }
    }

    /**
     * First step of the photo post. FeedServer.submitFile is called with the "feed" label, and its
     * success JSON must hold data.token and data.file_key, which are passed to uploadFile. A parse
     * error counts as a failure and sends feed_submit_fail with code 3333.
     */
    private void submit(String file_path, String tags, String text) {
        OnComplete onComplete = new OnComplete() {
            @Override
            public void success(String key) {

                try {
                    JSONObject dataObj = new JSONObject(key).getJSONObject("data");
                    String token = dataObj.optString("token");
                    String file_key = dataObj.optString("file_key");
                    uploadFile(file_path, file_key, token, tags, text);
                } catch (Exception e) {
                    e.printStackTrace();
                    fail();
                }
            }

            @Override
            public void fail() {
                super.fail();
                String message = getString(R.string.feed_submit_fail);
                baseHandler.obtainMessage(3333, message).sendToTarget();
            }
        };
        FeedServer.submitFile(file_path, "feed", onComplete);
    }

    /**
     * Builds a body of the form {images:[{key, tags}], text}. For example, key "k" with tags
     * "[\"a\"]" and empty text gives images [{"key":"k","tags":["a"]}] with no text. An empty tag
     * array is left out. Tags that are not JSON array text throw, and uploadFile catches and logs
     * that.
     */
    private void submitFeed(final String file_key, String tags, String text) throws Exception {
        String uri = "feed/create";

        JSONObject obj = new JSONObject();
        obj.put("key", file_key);

        if (!TextUtils.isEmpty(tags)) {
            JSONArray tagsArray = new JSONArray(tags);
            if (tagsArray.length() > 0) {
                obj.put("tags", tagsArray);
            }
        }

        JSONArray list = new JSONArray();
        list.put(obj);

        HashMap<String, Object> param = new HashMap<>();
        param.put("images", list);

        if (!TextUtils.isEmpty(text)) {
            param.put("text", text);
        }

        MyAsyncHttpClient.post(uri, param, new BaseAHRHandler() {
            @Override
            public void onSuccess(String data) {
                // On success a um_post_feed analytics event is logged, a feed_submit_success
                // notice is sent, and the screen closes.
                MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_post_feed");
                String message = getString(R.string.feed_submit_success);
                baseHandler.obtainMessage(3333, message).sendToTarget();
                finish();
            }
        });
    }

    private void uploadFile(String file_path, final String file_key, String token, final String tags, final String text) {
        UploadManager uploadManager = new UploadManager();
        final String file = file_path.replaceAll("^file://", "");
        uploadManager.put(Uri.decode(file), file_key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    try {
                        submitFeed(file_key, tags, text);
                        FileUtil.delete(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String message = getString(R.string.feed_submit_fail);
                    baseHandler.obtainMessage(3333, message).sendToTarget();
                }
            }
        }, null);
    }


    /**
     * Called from doInBackground, so implementations run off the UI thread and must not touch
     * views. A thrown IOException is shown as a network error.
     */
    protected abstract ArrayList<IItem> search(String keyword) throws Exception;


    /**
     * Runs on a background thread for DONE. Throwing reports a failure and keeps the screen open,
     * while returning normally closes it.
     */
    protected void submitAdd() throws Exception {
    }

    /**
     * Hook that draws every row. The row kind comes from IType.getType() of
     * adapter.getItem(position), and the view-type index comes from type_list.
     */
    protected View getView(int position, View convertView, ViewGroup parent,
                           BaseAdapter adapter) {
        return convertView;
    }

    protected void add(Object item) {
        add.add(0, (IItem) item);
    }

    protected void add(int index, Object item) {
        add.add(index, (IItem) item);
    }

    /**
     * Sent to the cropper as NEXT_CLASS. Null unless a subclass overrides it.
     */
    protected String getFullCalssName() {
        return null;
    }

    /**
     * Rows come in this order: every item in add, then the latest-add row if latest_add is
     * non-empty, then the common row if common is non-empty. For example, 2 added items with both
     * lists non-empty give 4 rows: 0 and 1 from add, 2 for latest, 3 for common. If latest_add is
     * empty, row 2 is the common row.
     */
    class Adapter extends BaseAdapter {

        public Adapter() {
            super();
        }

        @Override
        public boolean isEnabled(int position) {
            // Only rows of type 5000 or TYPE_ICON are enabled.
            int rowType = ((IType) getItem(position)).getType();
            return rowType == 5000 || rowType == TYPE_ICON;
        }

        @Override
        public int getViewTypeCount() {
            return type_list.size();
        }

        @Override
        public int getItemViewType(int position) {
            int type = ((IType) getItem(position)).getType();
            return type_list.indexOf(type);
        }

        @Override
        public int getCount() {
            return add.size() + latest_add_item.size() + common_item.size();
        }

        @Override
        public Object getItem(int position) {
            // Any position at or past add.size() that is not the latest row resolves to
            // common_item.
            if (position < add.size()) {
                return add.get(position);
            } else {
                if (position == add.size() && latest_add_item.size() == 1) {
                    return latest_add_item;
                } else {
                    return common_item;
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return CalorieAddListActivity.this.getView(position, convertView, parent, this);
        }

    }

    /**
     * Opens the editor with SUBMIT false and the subclass tags under request 3201. An empty path
     * falls back to the static photo file.
     */
    private void editImage(String file) {
        Intent intent = new Intent(this, EditImageActivity.class);
        intent.putExtra("SUBMIT", false);
        intent.putExtra("INIT_TAGS", getTags());

        if (TextUtils.isEmpty(file)) {
            intent.putExtra("URI", Uri.fromFile(photo));
        } else {
            intent.putExtra("URI", Uri.fromFile(new File(file)));
        }

        startActivityForResult(intent, 3201);
    }

    protected ArrayList<String> getTags() {
        return null;
    }

    /**
     * The cropper gets the path, NEXT_CLASS, the tags and SUBMIT false, and replies under request
     * 3.
     */
    private void startCropImage(final String file_path) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("image-path", file_path);
        intent.putExtra("NEXT_CLASS", getFullCalssName());
        intent.putExtra("INIT_TAGS", getTags());
        intent.putExtra("SUBMIT", false);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Only the icon row acts here. It sets the static photo to a new timestamped file in the
        // feed image folder and opens the picker under request 100.
        IType item = (IType) getListAdapter().getItem(position);

        if (item.getType() == TYPE_ICON) {
            try {
                String photo_name = "feed_" + System.currentTimeMillis() + ".jpg";
                File basePath = Config.getBaseFeedImagePath();
                photo = new File(basePath, photo_name);
                Intent intent = new Intent(this, GridViewActivity.class);
                intent.putExtra("FILE_BASE_PATH", basePath.getAbsolutePath());
                intent.putExtra("FILE_FORMAT", photo_name);
                startActivityForResult(intent, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_CANCELED (0) is handled. Each request code leads to the
        // next step of the photo chain.
        if (resultCode != 0) {
            if (requestCode == 3201) {

                try {
                    feeds = new JSONArray(data.getStringExtra("DATA"));
                    if (feeds != null && feeds.length() > 0) {
                        String file = feeds.getJSONObject(0).optString("file").replaceAll("^file://", "");
                        baseHandler.obtainMessage(SHOW_IMAGE, file).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 100 || requestCode == 2300) {
                String file = data.getStringExtra("FILE");
                String new_file = file;

                try {
                    // A path that contains _ran_ followed by 13 digits is used as it is. Any other
                    // path is first copied to the path FileUtil.getFile gives, and the copy goes
                    // to the cropper.
                    if (!file.matches("^.*_ran_\\d{13}.*$")) {
                        new_file = FileUtil.getFile(file);
                        FileUtil.copyFile(file, new_file);
                    }
                    startCropImage(new_file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 3) {
                // The cropper's image-path goes to the editor, and an empty value makes editImage
                // use the static photo.
                String file_path = data.getStringExtra("image-path");
                editImage(file_path);
            }
        }
    }

}
