/*
 * Shows a list of food details under one leading label row. The constructor copies the given
 * details and, when there is at least one, puts an anonymous item of the label type at position 0.
 * Each row's view is chosen by its item's type, and that type's position in the shared static type
 * list is the view-type index.
 */
package com.android.ignite.ui.activity.calorie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.ignite.R;
import com.android.ignite.model.bo.calorie.FoodDetail;
import com.android.ignite.model.bo.feed.IItem;
import com.android.ignite.model.bo.feed.IType;
import com.android.ignite.ui.view.calorie.FoodDetailView;

import java.util.ArrayList;

public class CalorieAddAdapter extends BaseAdapter {
  public static final int TYPE_LABEL = 100;
  public static final int TYPE_DETAIL = 3000;

  /**
   * Order matters here: getItemViewType returns a type's index in this list, so TYPE_LABEL maps to
   * 0 and TYPE_DETAIL to 1. getViewTypeCount returns its size, which is 2.
   */
  private static ArrayList<Integer> type = new ArrayList<Integer>();
  private ArrayList<IItem> list = new ArrayList<IItem>();

  static {
    type.add(TYPE_LABEL);
    type.add(TYPE_DETAIL);
  }

  public CalorieAddAdapter(ArrayList<FoodDetail> list) {
    this.list.addAll(list);
    // This list have item, we add a comment item at first position.
    init();
  }

  private void init() {
    // When there are no details, no label is added, so the adapter has zero rows.
    if (!list.isEmpty()) {
      IItem o = new IItem() {

        @Override
        public int getType() {
          return TYPE_LABEL;
        }
      };
      list.add(0, o);
    }
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    int type = ((IType) getItem(position)).getType();
    // A type that is not in the list would give an index of -1.
    return this.type.indexOf((Integer) type);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    int type = ((IType) getItem(position)).getType();
    if (convertView == null) {
      LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);

      if (type == TYPE_LABEL) {
        convertView = vi.inflate(R.layout.food_add_comment, parent, false);
      } else if (type == TYPE_DETAIL) {
        convertView = vi.inflate(R.layout.food_add_item, parent, false);
        ((FoodDetailView)convertView).set((FoodDetail) getItem(position));
      }

    } else if (type == TYPE_DETAIL) {
      ((FoodDetailView)convertView).set((FoodDetail) getItem(position));
    }
    return convertView;
  }

  @Override
  public int getViewTypeCount() {
    return type.size();
  }

}
