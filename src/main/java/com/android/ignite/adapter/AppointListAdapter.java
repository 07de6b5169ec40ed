/*
 * Builds each row of an appointment list from an AppointEntity: class name, teacher or shop, date
 * and time range, price, star rating, check-in and comment buttons, and a status label. getView
 * fills a recycled or new row, then attaches click listeners to areas of the row; each listener
 * holds this adapter and the entity, so it can reach the context and the hosting activity.
 * setStatus sets a list-wide mode that getView reads for every row. The star image size comes from
 * a dimension resource read once in the constructor.
 */
package com.android.ignite.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.AppointListEntity.AppointEntity;
import com.android.ignite.utils.ViewFinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppointListAdapter extends BaseListAdapter {

    private String status;
    /**
     * Kept alongside the inherited context because the comment and scan listeners start activities
     * through it.
     */
    Activity activity;

    public AppointListAdapter(Activity activity, ArrayList<?> list) {
        super(activity, list);
        this.activity = activity;

        // getDimension returns pixels as a float; truncating to int gives the square side used for
        // every star image.
        starWidth = (int) activity.getResources().getDimension(
                R.dimen.course_list_star_width);
        starParams = new LinearLayout.LayoutParams(starWidth, starWidth);
        // The margin is in pixels, and this single params object is shared by all star views this
        // adapter adds.
        starParams.rightMargin = 10;
    }

    /**
     * time is in seconds; the cast to long happens before multiplying because, for example,
     * 1,500,000,000 * 1000 would overflow int. The formatter uses the device's default time zone.
     */
    private String formatTime(int time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date d = new Date((long) time * 1000);
        return formatter.format(d);
    }

    /**
     * Same seconds-to-milliseconds conversion as formatTime, producing a month and day label.
     */
    private String formatDate(int time) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
        Date d = new Date((long) time * 1000);
        return formatter.format(d);
    }

    /**
     * Read in getView for every row; the value "inactive" hides the distance text.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    LinearLayout.LayoutParams starParams = null;
    private int starWidth;

    @SuppressLint({ "ViewHolder", "InflateParams" })
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each view below has its visibility and text set on every call
        // instead of relying on inflated defaults.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_appoint_list_item,
                    null);
        }

        final AppointEntity entity = (AppointEntity) list.get(position);

        TextView nameTv = (TextView) ViewFinder.findViewCached(convertView,
                R.id.nameTv);
        TextView shopNameTv = (TextView) ViewFinder.findViewCached(
                convertView, R.id.shopNameTv);
        TextView scoreTv = (TextView) ViewFinder.findViewCached(convertView,
                R.id.scoreTv);
        LinearLayout starLayout = (LinearLayout) ViewFinder.findViewCached(
                convertView, R.id.starLayout);
        TextView dateTv = (TextView) ViewFinder.findViewCached(convertView,
                R.id.dateTv);
        TextView endTv = (TextView) ViewFinder.findViewCached(convertView,
                R.id.endTv);
        ImageView privateImg = (ImageView) ViewFinder.findViewCached(
                convertView, R.id.privateImg);
        TextView priceTv = (TextView) ViewFinder.findViewCached(convertView,
                R.id.priceTv);

        TextView goScoreTv = (TextView) ViewFinder.findViewCached(convertView,
                R.id.goScoreTv);

        TextView distanceTv = (TextView) ViewFinder.findViewCached(convertView,
                R.id.distanceTv);
        TextView appointNumTv = (TextView) ViewFinder.findViewCached(
                convertView, R.id.appointNumTv);
        TextView appointCodeTv = (TextView) ViewFinder.findViewCached(
                convertView, R.id.appointCodeTv);
        TextView checkTv = (TextView) ViewFinder.findViewCached(convertView,
                R.id.checkTv);

        appointNumTv.setText("预约人数：" + entity.quantity + "人");

        appointCodeTv.setText("预  约  码：" + entity.appointment_code);

        if (entity.type == 2) {
            privateImg.setVisibility(View.VISIBLE);
        } else {
            privateImg.setVisibility(View.GONE);
        }

        // When non-empty, price must parse as a number or parseDouble throws
        // NumberFormatException; the int cast drops the fraction, so "12.80" shows as ￥12.
        if (TextUtils.isEmpty(entity.price)) {
            priceTv.setVisibility(View.GONE);
        } else {
            priceTv.setVisibility(View.VISIBLE);
            priceTv.setText("订单金额：￥"
                    + (int) Double.parseDouble(entity.price));
        }

        nameTv.setText(entity.class_name);
        // A teacher-led class shows the teacher's nickname; otherwise the shop name is shown.
        if (entity.teacher_user != null) {
            shopNameTv.setText(entity.teacher_user.nickname + "教练的课程");
        } else {
            shopNameTv.setText(entity.shop_name);
        }
        // Truncates the score to one decimal: 4.37 becomes 43, then 4.3, shown as "(4.3)".
        scoreTv.setText("("
                + (int) ((int) (entity.myscore * 10)) / 10.0 + ")");
        dateTv.setText("上课时间：" + formatDate((int) entity.class_start) + "  "
                + formatTime((int) entity.class_start) + "  -  "
                + formatTime((int) entity.class_end));

        // A score of exactly 0 hides the score, the stars and the distance.
        if (entity.myscore == 0) {
            scoreTv.setVisibility(View.GONE);
            starLayout.setVisibility(View.GONE);
            distanceTv.setVisibility(View.GONE);

        } else {
            distanceTv.setVisibility(View.GONE);

            // Cleared first because a recycled row still holds the previous entity's stars.
            starLayout.removeAllViews();
            scoreTv.setVisibility(View.VISIBLE);
            starLayout.setVisibility(View.VISIBLE);

            // Splits the score into full, partial and remaining stars out of five. Example: 3.4
            // gives 3 full, ceil(0.4) = 1 half and 1 empty; 5.0 gives 5, 0 and 0. A negative empty
            // count adds nothing.
            int full_count = (int) Math.floor(entity.myscore);
            int half_count = (int) Math.ceil(entity.myscore - full_count);
            int empty_count = 5 - full_count - half_count;

            for (int i = 0; i < full_count; i++) {
                ImageView full = new ImageView(context);
                full.setBackgroundResource(R.drawable.courselist_star_full);
                starLayout.addView(full, starParams);
            }

            for (int i = 0; i < half_count; i++) {
                ImageView half = new ImageView(context);
                half.setBackgroundResource(R.drawable.courselist_star_half);
                starLayout.addView(half, starParams);
            }

            for (int i = 0; i < empty_count; i++) {
                ImageView empty = new ImageView(context);
                empty.setBackgroundResource(R.drawable.courselist_star_empty);
                starLayout.addView(empty, starParams);
            }
        }

        if ("inactive".equals(status)) {
            distanceTv.setVisibility(View.GONE);
        }

        // The scan listener takes only the adapter, since it needs no data from the entity.
        if (!entity.can_checkin) {
            checkTv.setVisibility(View.GONE);
        } else {
            checkTv.setVisibility(View.VISIBLE);
            checkTv.setOnClickListener(new ScanClickListener(this));
        }

        if (entity.comment_status == 1) { // can comment
            goScoreTv.setVisibility(View.VISIBLE);
            endTv.setVisibility(View.GONE);
            goScoreTv.setOnClickListener(new AppointCommentClickListener(this,
                    entity));
        } else {
            goScoreTv.setVisibility(View.GONE);
            endTv.setVisibility(View.VISIBLE);
            // Cleared so a recycled row that was previously commentable drops its old listener.
            goScoreTv.setOnClickListener(null);
            // use_status picks the label: 0 used, 2 ended, 3 cancelled, 1 booked in orange; any
            // other value hides the label.
            if (entity.use_status == 0) {
                endTv.setText("已使用");
            } else if (entity.use_status == 2) {
                endTv.setText("已结束");
            } else if (entity.use_status == 3) {
                endTv.setText("已取消");
            } else if (entity.use_status == 1) {
                endTv.setVisibility(View.VISIBLE);
                endTv.setTextColor(context.getResources().getColor(
                        R.color.orange));
                endTv.setText("已预约");
            } else {
                endTv.setVisibility(View.GONE);
            }
        }

        // Three areas of the row open different screens: the teacher profile or shop, the
        // appointment detail, and the order detail.
        ViewFinder.findViewCached(convertView, R.id.firstLayout)
                .setOnClickListener(new AppointTargetClickListener(this, entity));

        ViewFinder.findViewCached(convertView, R.id.topLayout)
                .setOnClickListener(new AppointDetailClickListener(this, entity));

        ViewFinder.findViewCached(convertView, R.id.bottomLayout)
                .setOnClickListener(new OrderDetailClickListener(this, entity));

        // Stores the entity on the row under R.id.position, so code holding the row view can read
        // its entity.
        convertView.setTag(R.id.position, entity);

        return convertView;
    }

}
