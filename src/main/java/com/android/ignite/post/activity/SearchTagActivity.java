/*
 * Lets the user type a tag in an AutoCompleteTextView that suggests entries from a fixed list, and
 * returns the typed text. Pressing done with empty text shows a toast; otherwise the text is set
 * as the TAG extra with RESULT_OK and the screen finishes. SearchAdapter keeps the full suggestion
 * list apart from the list it shows and rebuilds the shown list on each filter pass.
 */
package com.android.ignite.post.activity;

import android.annotation.SuppressLint;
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
import com.android.ignite.post.view.TagItemView;

import java.util.ArrayList;

public class SearchTagActivity extends BaseActivity {
	public static final int REQUESTCODE = 100;
	public static final String TAG = "TAG";
	
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_tag);
		this.findViewById(R.id.done).setOnClickListener(this);
		// The autocomplete field uses the android.R.id.list id, and onClick finds it again by the
		// same id.
		AutoCompleteTextView tag = (AutoCompleteTextView) this.findViewById(android.R.id.list);
		
		// Fixed sample suggestions; the adapter copies them.
		ArrayList<String> data = new ArrayList<String>();
		data.add("豆浆 全家超市");
		data.add("豆浆 好的");
		data.add("矿泉水");
		data.add("早餐很重要");
		data.add("早餐吃的少");
		data.add("早餐没有吃");
		data.add("早餐必须吃");
		
		tag.setAdapter(new SearchAdapter(data));
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		if(view.getId() == R.id.done) {
			// The AutoCompleteTextView is read through EditText, which it extends.
			String tag_name = ((EditText) this.findViewById(android.R.id.list)).getText().toString();
			// Only an empty string is refused, so whitespace-only text is returned as a tag.
			if(TextUtils.isEmpty(tag_name)) {
				Toast.makeText(this, R.string.input_tag, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra(TAG, tag_name);
				setResult(RESULT_OK, intent);					
				finish();
			}
		}
	}
	
	@SuppressLint("ViewHolder")
	class SearchAdapter extends BaseAdapter implements Filterable {

		/**
		 * Items shown in the dropdown, replaced by each published filter result.
		 */
		private ArrayList<String> list1 = new ArrayList<String>();
		/**
		 * Full suggestion list, not changed after the constructor; each filter pass reads from it.
		 */
		private ArrayList<String> list2 = new ArrayList<String>();

		public SearchAdapter(ArrayList<String> list) {
			this.list1.addAll(list);
			this.list2.addAll(list);
		}

		public int getCount() {
			return this.list1.size();
		}

		public Object getItem(int position) {
			return this.list1.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.tag_search_item, parent, false);
			}

			// The last visible row gets a different background from the rows above it.
			if (position == this.getCount() - 1) {
				convertView.setBackgroundResource(R.drawable.input_box6);
			} else {
				convertView.setBackgroundResource(R.drawable.input_box7);
			}

			((TagItemView) convertView).set((String) getItem(position));
			return convertView;
		}

		public Filter getFilter() {
			return new Filter() {
				// Runs off the UI thread and reads only list2, which is never modified. The match
				// is a plain, case-sensitive substring test, and an empty constraint returns all
				// seven entries.
				protected Filter.FilterResults performFiltering(CharSequence constraint) {
					Filter.FilterResults filterResults = new Filter.FilterResults();
					
					ArrayList<String> list = new ArrayList<String>();
					filterResults.values = list;
					
					if (TextUtils.isEmpty(constraint)) {
						list.addAll(list2);
					} else {
						for (String foodDetail : list2) {
							if (foodDetail.contains(constraint)) {
								list.add(foodDetail);
							}
						}
					}
					
					return filterResults;
				}

				// Runs on the UI thread, swaps list1's contents for the result and refreshes the
				// dropdown.
				protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
					list1.clear();
					ArrayList<String> data = (ArrayList<String>) results.values;
					list1.addAll(data);
					notifyDataSetChanged();
				}

			};
		}

	}
	
}
