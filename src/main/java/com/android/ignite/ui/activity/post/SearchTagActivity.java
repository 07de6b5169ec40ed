/*
 * Lets the user type a tag into an auto-complete field that suggests from a fixed list of seven
 * entries, and hands the typed text back to the caller. doCreate builds the suggestion list and
 * gives it to SearchAdapter. The adapter keeps a full copy that every filter pass searches and a
 * shown copy that each filter result replaces. Pressing done reads the field: empty text shows a
 * toast, otherwise the text goes back under TAG with RESULT_OK and the screen closes.
 */
package com.android.ignite.ui.activity.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.ui.view.post.TagItemView;

import java.util.ArrayList;

/**
 * @desc 输入tag 还有自动搜索功能
 * 
 */
public class SearchTagActivity extends BaseActivity {
    /**
     * Extra key under which onClick puts the chosen tag in the result intent.
     */
    public static final String TAG = "TAG";
    public static final int REQUESTCODE = 100;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_tag);
        findViewById(R.id.done).setOnClickListener(this);
        // The auto-complete field uses the platform list id; onClick looks it up by the same id as
        // an EditText, which holds because AutoCompleteTextView extends EditText.
        AutoCompleteTextView searchEditText = (AutoCompleteTextView) findViewById(android.R.id.list);
        ArrayList<String> list = new ArrayList<String>();
        list.add("豆浆 全家超市");
        list.add("豆浆 好的");
        list.add("矿泉水");
        list.add("早餐很重要");
        list.add("早餐吃的少");
        list.add("早餐没有吃");
        list.add("早餐必须吃");
        // The adapter copies the entries into its own two lists, so the local list is not used
        // after this call.
        searchEditText.setAdapter(new SearchAdapter(list));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.done) {
            String tag = ((EditText) findViewById(android.R.id.list)).getText()
                    .toString();
            // Only a zero-length field is rejected; text made only of spaces passes and is
            // returned unchanged.
            if (TextUtils.isEmpty(tag)) {
                Toast.makeText(SearchTagActivity.this, R.string.input_tag,
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.putExtra(TAG, tag);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Backs the dropdown: getCount, getItem and getView read list1, while the filter reads list2
     * and writes its result into list1.
     */
    class SearchAdapter extends BaseAdapter implements Filterable {
        /**
         * The entries currently shown; replaced on each publishResults.
         */
        ArrayList<String> list1 = new ArrayList<String>();
        /**
         * The full, never-changed set of suggestions that every filter pass searches.
         */
        ArrayList<String> list2 = new ArrayList<String>();

        public SearchAdapter(ArrayList<String> list) {
            list1.addAll(list);
            list2.addAll(list);
        }

        @Override
        public int getCount() {
            return list1.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // performFiltering only reads list2 and builds a fresh list, so the shown
                    // list1 is changed only later in publishResults.
                    FilterResults results = new FilterResults();
                    ArrayList<String> tList = new ArrayList<String>();
                    results.values = tList;
                    // Empty input shows all seven entries; otherwise the match is a plain
                    // substring test, e.g. "早餐" keeps the four entries containing it and "豆浆"
                    // keeps two.
                    if (TextUtils.isEmpty(constraint)) {
                        tList.addAll(list2);
                    } else {
                        for (String name : list2) {
                            if (name.contains(constraint)) {
                                tList.add(name);
                            }
                        }
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint,
                        FilterResults results) {
                    // Clears and refills list1 in place, then notifies the view so counts and rows
                    // match the new result.
                    list1.clear();
                    ArrayList<String> tList = (ArrayList<String>) results.values;
                    list1.addAll(tList);
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public Object getItem(int pos) {
            return list1.get(pos);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a missing one is inflated.
            View convertView1 = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView1 = inflater.inflate(R.layout.tag_search_item,
                        parent, false);
            }
            // The last row gets input_box6 and every other row input_box7; both branches set it
            // because a recycled row may carry the other background, e.g. with four matches only
            // position 3 uses input_box6.
            if (pos == getCount() - 1) {
                convertView1.setBackgroundResource(R.drawable.input_box6);
            } else {
                convertView1.setBackgroundResource(R.drawable.input_box7);
            }
            ((TagItemView) convertView1).set((String) getItem(pos));
            return convertView1;
        }
    }
}
