/*
 * Lets the user pick a tag and hands it back to the calling screen. On open it loads the user's
 * own tags and the hot tags into two label layouts. Typing a keyword swaps those for a searched
 * result list. Tapping any tag, whether used, suggested or a search result, puts its
 * TagSearchEntity on the launching intent as the "DATA" extra, sets RESULT_OK and finishes. Only
 * one search request runs at a time: when it finishes, a changed keyword triggers a fresh search,
 * and responses for an outdated keyword are dropped.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.model.entity.HotTagEntity;
import com.android.ignite.model.entity.HotTagEntity.HotTag;
import com.android.ignite.model.entity.TagSearchResponseEntity;
import com.android.ignite.model.entity.TagSearchResponseEntity.TagSearchEntity;
import com.android.ignite.ui.customView.CommonListView;
import com.android.ignite.ui.customView.CommonListView.OnRefreshListener;
import com.android.ignite.ui.customView.LabelLayout;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.KeyboardUtils;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddTagActivity extends BaseActivity {

    /**
     * The text watcher and key listener use tagAdapter, which is only created in initDatas, so no
     * text event may reach them before initDatas has run.
     */
    EditText searchEt;// 搜索框
    CommonListView listView;
    View delete, usedLayout, suggestLayout;
    String keywords;// 搜索关键字
    MultiItemAdapter<TagSearchEntity> tagAdapter;
    int page = 0;// 页数
    boolean isRefresh;// 是否刷新
    /**
     * Query map shared by every search: "count" is set once in initDatas, while "q" and "page" are
     * overwritten on each request.
     */
    private HashMap<String, Object> tagParams = new HashMap<String, Object>();

    private LabelLayout usedGridView, suggestGridView;
    View useAndSuggestLayout;// 我常用的以及建议标签
    private LayoutInflater inflater;
    private boolean isLoadMore;// 是否加载更多

    @Override
    protected void setLayout() {
        setContentView(R.layout.layout_add_tag);
        // Kept for initTagViews, which inflates one chip view per tag.
        inflater = LayoutInflater.from(baseAct);

    }

    @Override
    protected void findViews() {
        searchEt = (EditText) findView(R.id.searchEt);
        listView = (CommonListView) findView(R.id.listView);
        delete = findView(R.id.delete);

        usedLayout = findView(R.id.usedLayout);
        suggestLayout = findView(R.id.suggestLayout);
        useAndSuggestLayout = findView(R.id.useAndSuggestLayout);

        usedGridView = (LabelLayout) findView(R.id.usedGridView);
        suggestGridView = (LabelLayout) findView(R.id.suggestGridView);

    }

    @Override
    protected void setEvents() {
        findView(R.id.cancel).setOnClickListener(this);
        delete.setOnClickListener(this);
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stored in the field so that getSearchTagData and callbacks still in flight can
                // compare it with the keyword they were sent for.
                keywords = searchEt.getText().toString().trim();
                if (!TextUtils.isEmpty(keywords)) {
                    delete.setVisibility(View.VISIBLE);
                    // Cleared before searching so the new keyword's results replace the old ones
                    // rather than being appended.
                    tagAdapter.clear();

                    page = 0;
                    // If a search is already running this call does nothing; that request's
                    // onFinish sees the changed keyword and searches again.
                    getSearchTagData();

                } else {
                    delete.setVisibility(View.GONE);
                    // Empty text hides the result list and brings back the used and suggested tag
                    // view.
                    listView.setVisibility(View.GONE);
                    useAndSuggestLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEt.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter restarts the search from scratch and hides the keyboard; returning false
                // lets the EditText still handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (TextUtils.isEmpty(keywords)) {
                        showCenterToast("请输入搜索关键字");
                    } else {
                        tagAdapter.clear();
                        page = 0;
                        getSearchTagData();
                        KeyboardUtils.hideKeyboard(searchEt, baseAct);
                    }
                }
                return false;
            }
        });
        listView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefresh = true;
                page = 0;
                getSearchTagData();
                tagAdapter.clear();
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                KeyboardUtils.hideKeyboard(searchEt, baseAct);

                // the list view's header takes position 0
                TagSearchEntity tagSearchEntity = (TagSearchEntity) tagAdapter.getItem(position - 1);
                // The chosen tag goes back on the intent this screen was started with, so the
                // caller reads it from the "DATA" extra in its result.
                Intent intent = getIntent();
                intent.putExtra("DATA", tagSearchEntity);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initDatas() {
        tagAdapter = new MultiItemAdapter<TagSearchEntity>(baseAct, R.layout.adapter_search_tag) {

            @Override
            protected void convert(AdapterHelper helper, TagSearchEntity item) {
                // An id of -1 marks the entry built in onSuccess when no result matches the typed
                // keyword exactly; it is shown as an "add tag" prompt instead of a hashtag.
                if (item.id == -1){
                    helper.setText(R.id.tv, "添加标签:" + item.tag);
                } else {
                    helper.setText(R.id.tv, "#" + item.tag);
                }
            }
        };
        listView.setAdapter(tagAdapter);

        // Each search asks for 15 tags.
        tagParams.put("count", 15);

        // Both requests call cancelDialog in their onFinish, so the dialog is cancelled as soon as
        // the first of them finishes.
        showLoadingDialog();
        getUsedData();// 获取我常用
        getSuggestData();// 获取建议

        useAndSuggestLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                // Setting empty text fires the watcher's empty branch, which hides the list and
                // shows the used and suggested tags again.
                searchEt.setText("");
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }
    /**
     * True while a search request is in flight; it is the guard that keeps searches one at a time.
     */
    boolean isSearch = false;

    final void getSearchTagData() {
        if (!isSearch) {
            isSearch = true;
            // Keyword as sent, checked against the live keywords field in the callbacks. For
            // example, the user types "ru" and then "run" while "ru" is pending: the "run" call
            // returns early because isSearch is set, the "ru" onSuccess is ignored since "ru"
            // differs from "run", and onFinish then searches for "run".
            final String curKey = new String(keywords);
            tagParams.put("q", keywords);
            tagParams.put("page", 0);
            SignedHttpClient.requestGetWithParamsDefault("search/tag", tagParams, new JsonResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    if (isRefresh) {
                        isRefresh = false;
                        listView.onRefreshComplete();
                    }
                    // Must be reset before the call below, or the guard would block that call too.
                    isSearch = false;
                    // If the box was cleared meanwhile, no new search is issued and the
                    // empty-state view stays visible.
                    if (!TextUtils.isEmpty(keywords) && !curKey.equals(keywords)) {
                        getSearchTagData();
                    }
                }

                @Override
                public void onSuccess(String response) {
                    if (!curKey.equals(keywords)) {
                        return;
                    }
                    TagSearchResponseEntity tagSearchResponseEntity = gson.fromJson(response, TagSearchResponseEntity.class);
                    if (tagSearchResponseEntity.data == null) {
                        return;
                    }
                    // Results arrive as a single page, so paging is switched off on the list.
                    listView.setCanLoadMore(false);
                    listView.setAutoLoadMore(false);
                    listView.setVisibility(View.VISIBLE);
                    useAndSuggestLayout.setVisibility(View.GONE);

                    // When some returned tag equals the keyword exactly, the results are shown as
                    // they are. For example, "yoga" with results "yoga class" and "yoga" adds both
                    // and stops here.
                    for (int i = 0; i < tagSearchResponseEntity.data.size(); i++){
                        if (tagSearchResponseEntity.data.get(i).tag.equals(curKey)){
                            tagAdapter.addAll(tagSearchResponseEntity.data);
                            return;
                        }
                    }

                    // no exact match: offer the typed keyword as a new tag first
                    TagSearchEntity newSearchEntity = new TagSearchEntity();
                    // -1 is the marker that convert() checks to render the "add tag" prompt.
                    newSearchEntity.id = -1;
                    newSearchEntity.tag = curKey;

                    tagAdapter.add(newSearchEntity);
                    tagAdapter.addAll(tagSearchResponseEntity.data);
                }
            });
        }
    }

    // 获取建议tag
    private void getSuggestData() {
        // Uses its own map, leaving the search parameters in tagParams untouched.
        HashMap<String, Object> sugParas = new HashMap<String, Object>();
        sugParas.put("count", 100000);
        SignedHttpClient.requestGetWithParamsDefault("feed/tag/hot", sugParas, new JsonResponseHandler() {
            @Override
            public void onSuccess(String response) {
                HotTagEntity hotTagResponseEntity = gson.fromJson(response, HotTagEntity.class);
                if (hotTagResponseEntity.data == null || hotTagResponseEntity.data.size() == 0) {
                    suggestLayout.setVisibility(View.GONE);
                    return;
                }
                // Each HotTag becomes a TagSearchEntity with only tag set, so chips and search
                // results hand the caller the same type.
                ArrayList<TagSearchEntity> dataList = new ArrayList<TagSearchEntity>();
                List<HotTag> tags = hotTagResponseEntity.data;
                List<String> tagStrs = new ArrayList<String>();
                for (int i = 0, size = tags.size(); i < size; i++) {
                    String tag = tags.get(i).name;
                    tagStrs.add(tag);

                    TagSearchEntity tagSearchEntity = new TagSearchEntity();
                    tagSearchEntity.tag = tag;
                    dataList.add(tagSearchEntity);
                }
                // true draws these chips into the suggested layout.
                initTagViews(dataList, true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                cancelDialog();
            }
        });
    }
    // 获取用过的标签
    private void getUsedData() {
        SignedHttpClient.requestGet("feed/tag/my", new JsonResponseHandler() {
            @Override
            public void onSuccess(String response) {
                TagSearchResponseEntity hotTagResponseEntity = gson.fromJson(response, TagSearchResponseEntity.class);
                if (hotTagResponseEntity.data == null || hotTagResponseEntity.data.size() == 0) {
                    usedLayout.setVisibility(View.GONE);
                    return;
                }
                // false draws these chips into the used layout.
                initTagViews(hotTagResponseEntity.data, false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                cancelDialog();
            }
        });
    }
    /**
     * flag picks the target: true for the suggested layout, false for the used one. Old chips are
     * removed first, so a repeated call does not duplicate them.
     */
    final void initTagViews(ArrayList<TagSearchEntity> list, boolean flag) {
        if (flag) {
            suggestGridView.removeAllViews();
        } else {
            usedGridView.removeAllViews();
        }

        // One params object is shared by every chip: no left or top margin, 5dp on the right and
        // twice that below. For example, if dpToPx returns 10 px, the bottom margin is 20 px.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtils.dpToPx(baseAct, 5.0F);
        params.leftMargin = 0;
        params.rightMargin = margin;
        params.topMargin = 0;
        params.bottomMargin = margin * 2;
        for (int i = 0, size = list.size(); i < size; i++) {
            View tagView = inflater.inflate(R.layout.adapter_feed_tag, null);
            // The chip shows only the tag name here; its add and delete icons are hidden.
            tagView.findViewById(R.id.tagLayout).setVisibility(View.VISIBLE);
            tagView.findViewById(R.id.addTagImg).setVisibility(View.GONE);
            tagView.findViewById(R.id.deleteImg).setVisibility(View.GONE);
            
            TextView tagNameTv = (TextView) tagView.findViewById(R.id.tagNameTv);
            final TagSearchEntity entity = list.get(i);
            tagNameTv.setText("#" + entity.tag);

            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtils.hideKeyboard(searchEt, baseAct);

                    // Same result path as a tap in the search list.
                    Intent intent = getIntent();
                    intent.putExtra("DATA", entity);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            if (!flag) {
                usedGridView.addView(tagView, params);
            } else {
                suggestGridView.addView(tagView, params);
            }
        }
    }
}
