/*
 * Opens ShopDetailActivity for the tapped shop. The shop's string id is parsed into an int "ID"
 * extra.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.model.entity.ShopQueryResponseEntity;
import com.android.ignite.ui.activity.ShopDetailActivity;

class ShopClickListener implements View.OnClickListener {
    final PostDetailAdapter adapter;
    final ShopQueryResponseEntity.ShopEntity shop;

    ShopClickListener(PostDetailAdapter adapter, ShopQueryResponseEntity.ShopEntity shopEntity) {
        this.adapter = adapter;
        this.shop = shopEntity;
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(adapter.context, ShopDetailActivity.class);
        // A non-numeric shop id makes Integer.parseInt throw before the activity starts.
        intent.putExtra("ID", Integer.parseInt(this.shop.id));
        adapter.context.startActivity(intent);
    }
}
