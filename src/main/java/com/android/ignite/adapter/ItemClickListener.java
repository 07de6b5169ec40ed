/*
 * Forwards a row tap to the adapter's OnItemClickListener with the position captured at bind time;
 * nothing happens if no listener is set.
 */
package com.android.ignite.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final BaseRecyclerAdapter adapter;
    final int position;

    ItemClickListener(BaseRecyclerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(position);
        }
    }
}
