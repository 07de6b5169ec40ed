/*
 * Caches a row's child views by id so each lookup walks the view hierarchy once; findView casts to
 * whatever type the caller expects.
 */
package com.android.ignite.adapter;

import android.util.SparseArray;
import android.view.View;

public class SparseViewHolder {

  private SparseArray<View> views = new SparseArray<>();
  View rootView;

  SparseViewHolder(View rootView) {
    this.rootView = rootView;
  }

  public <T extends View> T findView(int id) {
    View view = views.get(id);
    if (view == null) {
      view = rootView.findViewById(id);
      views.put(id, view);
    }
    return (T) view;
  }
}
