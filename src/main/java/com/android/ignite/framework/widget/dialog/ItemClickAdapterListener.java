/*
 * Turns a list row click into an ItemSelectCallback call. The clicked row view is tagged with its
 * position under R.id.position, and the callback then receives the dialog, that view and the
 * adapter's item at that position.
 */
package com.android.ignite.framework.widget.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.android.ignite.R;

class ItemClickAdapterListener implements AdapterView.OnItemClickListener {

    final CustomAlertDialog dialog;
    final CustomAlertDialog.ItemSelectCallback callback;

    ItemClickAdapterListener(CustomAlertDialog dialog,
            CustomAlertDialog.ItemSelectCallback listener) {
        this.dialog = dialog;
        this.callback = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> view, View content, int itemPosition,
            long itemId) {
        content.setTag(R.id.position, itemPosition);
        callback.onItemSelected(dialog, content,
                dialog.getListView().getAdapter().getItem(itemPosition));
    }

}
