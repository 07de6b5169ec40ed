/*
 * Opens WheelSingleActivity for a result, so the user can pick a new quantity for one
 * AddCalorieAdapter row. It sets up an integer picker in minutes or a decimal picker in portions,
 * and passes the row's position for use when the result returns.
 */
package com.android.ignite.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.ignite.R;
import com.android.ignite.ui.activity.profile.WheelSingleActivity;

class WheelPickerClickListener implements View.OnClickListener {
    final AddCalorieAdapter adapter;
    final double quantity;
    final int position;

    WheelPickerClickListener(AddCalorieAdapter addCalorieAdapter, double d, int i) {
        this.adapter = addCalorieAdapter;
        this.quantity = d;
        this.position = i;
    }

    public void onClick(View view) {
        Intent intent = new Intent(this.adapter.context, WheelSingleActivity.class);
        // type 100 lists sports, picked in whole minutes
        if (this.adapter.adapterType == 100) {
            intent.putExtra("ADAPTER_TYPE", "ADAPTER_TYPE_INT_NUMERIC");
            intent.putExtra("TITLE", R.string.select_sport_quantity);
            // Minute values start at 1, so the index is the minutes minus one; for example, 30
            // minutes gives index 29. Anything below 1 is clamped to index 0.
            int i = (int) (this.quantity - 1.0);
            if (i < 0) {
                i = 0;
            }
            intent.putExtra("CURRENT_ITEM_INDEX", i);
            intent.putExtra("MIN_VALUE", 1);
            intent.putExtra("MAXVALUE", 120);
        } else {
            intent.putExtra("ADAPTER_TYPE", "ADAPTER_TYPE_DOUBLE_NUMERIC");
            intent.putExtra("TITLE", R.string.select_food_quantity);
            // Portions go in tenths starting at 0.1, so the index is quantity x 10 - 1; for
            // example, 1.5 portions gives index 14.
            intent.putExtra("CURRENT_ITEM_INDEX", (int) (this.quantity * 10.0d - 1.0d));
            intent.putExtra("MIN_VALUE", 0.1d);
            intent.putExtra("MAXVALUE", 10.0d);
        }
        // The position identifies which row gets the picked value when the result returns under
        // request code 1000, which needs the context to be an Activity.
        intent.putExtra("position", this.position);
        ((Activity) this.adapter.context).startActivityForResult(intent, 1000);
    }
}
