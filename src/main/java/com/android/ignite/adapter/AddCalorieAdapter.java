/*
 * Renders each calorie entry as a row showing its name, the chosen quantity and the calories that
 * quantity yields. Tapping the quantity text hands control to a WheelPickerClickListener, which
 * opens a picker for that row. That listener reads this adapter's context and adapterType fields
 * directly, so both must be set in the constructor before any row is bound.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.ResponseFoodCalorieEntity;
import com.android.ignite.utils.CalorieLogic;
import com.android.ignite.utils.NumberFormatter;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.ViewFinder;

import java.math.BigDecimal;

/**
 * Lists calorie entries with an editable quantity per row. A type of CalorieLogic.TYPE_SPORT
 * renders sport rows in minutes; any other type renders food rows in portions.
 */
public class AddCalorieAdapter extends ArrayAdapter<ResponseFoodCalorieEntity.CalorieEntity> {

    LayoutInflater inflater;
    /**
     * Chooses both the row format and the picker mode; here it is compared with
     * CalorieLogic.TYPE_SPORT.
     */
    int adapterType;
    /**
     * Kept for WheelPickerClickListener, which casts it to Activity to start the picker for a
     * result, so it must be an Activity.
     */
    Context context;

    public AddCalorieAdapter(Context context, int type) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
        adapterType = type;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            // Inflating with a null parent means the row is not attached to the list during
            // inflation.
            convertView = inflater.inflate(R.layout.adapter_add_calorie_item, null);
        }

        TextView tv_name = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_name);
        TextView tv_count = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_count);
        TextView tv_quantity = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_quantity);
        TextView tv_calorie = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_calorie);

        ResponseFoodCalorieEntity.CalorieEntity feed = getItem(position);
        final double add_quantity = feed.add_quantity;

        tv_name.setText(feed.name);

        // TYPE_SPORT lists sports (minutes), any other type lists food (portions)
        if (adapterType != CalorieLogic.TYPE_SPORT) {
            tv_count.setText(NumberFormatter.formatNumber(add_quantity) + "份");
            tv_quantity.setText("(" + NumberFormatter.formatNumber(feed.quantity) + feed.unit + ")");
            // Food calories are calory per portion times portions, rounded half-up to a whole
            // number; for example 85.5 x 1.5 = 128.25 shows 128. Building the BigDecimal from the
            // double's string keeps its printed digits.
            BigDecimal bigDecimal = new BigDecimal(feed.calory * feed.add_quantity + "");
            tv_calorie.setText(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP) + "");
        } else {
            tv_count.setText(NumberFormatter.formatNumber(add_quantity) + "分钟");
            // Sport calories scale with minutes and the user's current weight, divided by 60; for
            // example calory 6, 30 minutes and weight 60 gives 6 x 30 x 60 / 60 = 180.
            BigDecimal bigDecimal = new BigDecimal((feed.calory * feed.add_quantity * UserSession.getUser().getWeight_current() / 60) + "");
            tv_calorie.setText(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP) + "");
        }

        // A new listener is attached on every bind, so a recycled row always carries its current
        // quantity and position.
        tv_count.setOnClickListener(new WheelPickerClickListener(this, add_quantity, position));

        return convertView;
    }
}
