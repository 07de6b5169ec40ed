/*
 * Adapter for a list of entries, each a shop or a single coach with its courses. getView fills a
 * header with the name, avatar, address and distance. It then rebuilds a nested layout with one
 * freshly inflated row per course, showing price, time, promotion icons, sold-out state and coach
 * photo. Clicks go to ShopClickListener2 for the header and CourseClickListener2 for each course.
 * Settings such as the GPS flag, the colours and the avatar sizes are read once in the
 * constructor, so they do not follow later changes.
 */
package com.android.ignite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.model.entity.ShopAndCourseListEntity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.ViewFinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ShopCourseListAdapter extends BaseListAdapter {

    /**
     * One LayoutParams instance (full width, wrap height) is shared by every course row added in
     * getView.
     */
    private LinearLayout.LayoutParams layoutParams = null;

    /**
     * Read once from the user session when the adapter is built. It decides the distance label's
     * final visibility in getView.
     */
    private boolean gpsEnabled;

    private int darkGrayColor, lightGrayColor, orangeColor;

    /**
     * Pixel sizes for the coach photo on a course row (16dp) and the entry avatar in the header
     * (28dp).
     */
    private int smallAvatarSize, largeAvatarSize;

    public ShopCourseListAdapter(Context context, ArrayList<?> list) {
        super(context, list);
        gpsEnabled = UserSession.getGpsInfo().isDefaultGPS();
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        darkGrayColor = IgniteApplication.getAppResources().getColor(R.color.darkgray);
        lightGrayColor = IgniteApplication.getAppResources().getColor(R.color.light_gray);
        orangeColor = IgniteApplication.getAppResources().getColor(R.color.orange);
        smallAvatarSize = DensityUtils.dpToPx(context, 16);
        largeAvatarSize = DensityUtils.dpToPx(context, 28);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and returns only its "HH:mm" part, so a value with
     * hour 09 and minute30 gives "09:30". Text that cannot be parsed gives an empty string instead
     * of an exception.
     */
    private String formatTime(String times) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf1.parse(times);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    /**
     * Joins the start and end clock times with a spaced dash. If one side fails to parse, that
     * side is empty and only the dash remains beside the other time.
     */
    protected String formatCourseTime(ShopAndCourseListEntity.SingleCourseEntity course) {
        String fromTime = formatTime(course.time_from);
        String endTime = formatTime(course.time_to);
        return fromTime + "  -  " + endTime;
    }

    @SuppressLint({
            "ViewHolder", "InflateParams"
    })
    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        // Only the outer row is recycled. The course rows inside it are rebuilt on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_shopandcourse_list, null);
        }
        // Any position outside the list returns the view without binding it.
        if (position < list.size()) {
            ShopAndCourseListEntity.ShopAndCourseEntity shopAndCoure =
                    (ShopAndCourseListEntity.ShopAndCourseEntity) list.get(position);
            TextView shopNameTv = (TextView) ViewFinder.findViewCached(view, R.id.shopNameTv);
            TextView distanceTv = (TextView) ViewFinder.findViewCached(view, R.id.distanceTv);
            TextView addressTv = (TextView) ViewFinder.findViewCached(view, R.id.addressTv);
            RelativeLayout shopLayout = (RelativeLayout) ViewFinder.findViewCached(view,
                    R.id.shopLayout);
            LinearLayout courseLayout = (LinearLayout) ViewFinder.findViewCached(view,
                    R.id.courseLayout);
            CircularImageView iconView = (CircularImageView) ViewFinder.findViewCached(view,
                    R.id.photoImg);
            addressTv.setSelected(true);
            // A shop_id of 0 means a coach entry. Its title is the coach nickname plus a fixed
            // suffix, and its avatar is loaded at the large size. Shop entries show the shop name
            // with a fixed shop icon. A missing coach or shop object clears the name and leaves
            // the icon as it was.
            if (shopAndCoure.shop_id == 0) {
                if (shopAndCoure.coach != null) {
                    shopNameTv.setText(shopAndCoure.coach.nickname + "教练");
                    String url = ApiUrls.getImageUrl(shopAndCoure.coach.avatar, largeAvatarSize,
                            largeAvatarSize);
                    MyPicasso.getInstance(context.getApplicationContext()).load(url)
                            .placeholder(R.drawable.default_portrait)
                            .error(R.drawable.default_portrait).into(iconView);
                } else {
                    shopNameTv.setText("");
                }
            } else {
                if (shopAndCoure.shop != null) {
                    shopNameTv.setText(shopAndCoure.shop.shop_name);
                    iconView.setImageResource(R.drawable.shop_default_icon);
                } else {
                    shopNameTv.setText("");
                }
            }
            shopLayout.setOnClickListener(new ShopClickListener2(this, shopAndCoure));
            addressTv.setText(shopAndCoure.address);
            double distance = shopAndCoure.distance;
            // Distance is treated as kilometres. Exactly 0 hides the label. 0.1 or less, including
            // negative values, shows "<100m". Below 1, the value is rounded to whole metres, so
            // 0.456 becomes "456m". From 1 up, it is truncated to one decimal, so 3.78 becomes
            // "3.7km". Anything above 100 is then overwritten with ">100km".
            if (distance == 0) {
                distanceTv.setText("");
                distanceTv.setVisibility(View.GONE);
            } else {
                distanceTv.setVisibility(View.VISIBLE);
                if (distance <= 0.1) {
                    distanceTv.setText("<100m");
                } else if (distance < 1) {
                    long d1m = Math.round(distance * 1000);
                    distanceTv.setText(d1m + "m");
                } else {
                    int result = (int) (distance * 10);
                    double ikm = (double) result / 10;
                    distanceTv.setText(ikm + "km");
                }
                if (distance > 100) {
                    distanceTv.setText(">100km");
                }
            }
            // This runs after the distance logic and sets the final visibility. When gpsEnabled is
            // true the label is hidden, even with a valid distance. Otherwise it is shown,
            // including the zero-distance case that was hidden above.
            if (gpsEnabled) {
                distanceTv.setVisibility(View.GONE);
            } else {
                distanceTv.setVisibility(View.VISIBLE);
            }
            if (shopAndCoure.classes == null || shopAndCoure.classes.size() == 0) {
                ViewFinder.findViewCached(view, R.id.bottomDivider).setVisibility(View.GONE);
            } else {
                ViewFinder.findViewCached(view, R.id.bottomDivider).setVisibility(View.VISIBLE);
            }
            // A recycled row still holds the course views from its previous entry, so they are
            // removed before the current courses are added.
            courseLayout.removeAllViews();
            for (int i = 0; shopAndCoure.classes != null && i < shopAndCoure.classes.size(); i++) {
                ShopAndCourseListEntity.SingleCourseEntity course = shopAndCoure.classes.get(i);
                // Each course gets a new view with no reuse, so an entry with many courses
                // inflates that many layouts on every bind.
                View courseView = inflater.inflate(R.layout.adapter_single_course_item, null);
                TextView nameTv = (TextView) ViewFinder.findViewCached(courseView, R.id.nameTv);
                TextView dateTv = (TextView) ViewFinder.findViewCached(courseView, R.id.dateTv);
                View sellOutView = ViewFinder.findViewCached(courseView, R.id.sellOutView);
                ImageView privateImg = (ImageView) ViewFinder.findViewCached(courseView,
                        R.id.privateImg);
                TextView priceTv = (TextView) ViewFinder.findViewCached(courseView, R.id.priceTv);
                TextView originPriceTv = (TextView) ViewFinder.findViewCached(courseView,
                        R.id.originPriceTv);
                View topDividerView = ViewFinder.findViewCached(courseView, R.id.topDivider);
                ImageView zheImg = (ImageView) ViewFinder
                        .findViewCached(courseView, R.id.zheImg);
                ImageView songImg = (ImageView) ViewFinder.findViewCached(courseView, R.id.songImg);
                ImageView jianImg = (ImageView) ViewFinder
                        .findViewCached(courseView, R.id.jianImg);
                ImageView cuImg = (ImageView) ViewFinder.findViewCached(courseView, R.id.cuImg);
                CircularImageView coachPhotoView = (CircularImageView) ViewFinder.findViewCached(
                        courseView, R.id.coachPhotoImg);
                // The divider above a course is hidden only for the first course in the entry.
                if (i == 0) {
                    topDividerView.setVisibility(View.GONE);
                } else {
                    topDividerView.setVisibility(View.VISIBLE);
                }
                if (course.type == 2) {
                    privateImg.setVisibility(View.VISIBLE);
                } else {
                    privateImg.setVisibility(View.GONE);
                }
                ShopAndCourseListEntity.Event_icons icons = course.event_icons;
                // Each promotion icon appears only when its flag is set, and it switches to a grey
                // image when apply_left is 0. With no icons object, all four icons keep the
                // visibility given in the item layout.
                if (icons != null) {
                    if (icons.zhe) {
                        if (course.apply_left == 0) {
                            zheImg.setImageResource(R.drawable.discount_gray);
                        } else {
                            zheImg.setImageResource(R.drawable.discount);
                        }
                        zheImg.setVisibility(View.VISIBLE);
                    } else {
                        zheImg.setVisibility(View.GONE);
                    }
                    if (icons.song) {
                        if (course.apply_left == 0) {
                            songImg.setImageResource(R.drawable.promo_give_coupon_gray);
                        } else {
                            songImg.setImageResource(R.drawable.promo_give_coupon);
                        }
                        songImg.setVisibility(View.VISIBLE);
                    } else {
                        songImg.setVisibility(View.GONE);
                    }
                    if (icons.jian) {
                        if (course.apply_left == 0) {
                            jianImg.setImageResource(R.drawable.promo_minus_gray);
                        } else {
                            jianImg.setImageResource(R.drawable.promo_minus);
                        }
                        jianImg.setVisibility(View.VISIBLE);
                    } else {
                        jianImg.setVisibility(View.GONE);
                    }
                    if (icons.cu) {
                        if (course.apply_left == 0) {
                            cuImg.setImageResource(R.drawable.promo_gray);
                        } else {
                            cuImg.setImageResource(R.drawable.promo);
                        }
                        cuImg.setVisibility(View.VISIBLE);
                    } else {
                        cuImg.setVisibility(View.GONE);
                    }
                }
                // The original price starts hidden and is shown only when both prices are present
                // and their strings differ.
                originPriceTv.setVisibility(View.GONE);
                if (TextUtils.isEmpty(course.price)) {
                    priceTv.setVisibility(View.GONE);
                } else {
                    priceTv.setVisibility(View.VISIBLE);
                    // The price string is parsed as a double and truncated to an int, so "99.9"
                    // shows as "￥99". A non-numeric string throws NumberFormatException here.
                    priceTv.setText("￥" + (int)Double.parseDouble(course.price));
                    if (!TextUtils.isEmpty(course.original_price)) {
                        // The comparison is on the text, not the number, so "99" and "99.0" count
                        // as different and the struck-through original price is shown.
                        if (!course.original_price.equals(course.price)) {
                            originPriceTv.setVisibility(View.VISIBLE);
                            AppUtils.setStrikeThrough(originPriceTv);
                            originPriceTv.setText("￥" + (int)Double.parseDouble(course.original_price));
                        }
                    }
                }
                nameTv.setText(course.name);
                // An apply_left of 0 marks the course as sold out. That shows the sold-out view,
                // greys the name and price, and uses the disabled private-lesson image. Any other
                // value uses the normal colours, with the price in orange.
                if (course.apply_left == 0) {
                    sellOutView.setVisibility(View.VISIBLE);
                    nameTv.setTextColor(lightGrayColor);
                    privateImg.setBackgroundResource(R.drawable.private_teach_unable);
                    priceTv.setTextColor(lightGrayColor);
                } else {
                    sellOutView.setVisibility(View.GONE);
                    nameTv.setTextColor(darkGrayColor);
                    privateImg.setBackgroundResource(R.drawable.private_teach);
                    priceTv.setTextColor(orangeColor);
                }
                dateTv.setText(formatCourseTime(course));
                // The coach photo is hidden for coach entries, whose header already shows the
                // coach's avatar, and for courses with no teacher.
                if (shopAndCoure.shop_id == 0) {
                    coachPhotoView.setVisibility(View.GONE);
                } else if (course.teacher_user == null) {
                    coachPhotoView.setVisibility(View.GONE);
                } else {
                    coachPhotoView.setVisibility(View.VISIBLE);
                    String coachPhotoUrl = course.teacher_user.avatar;
                    if (TextUtils.isEmpty(coachPhotoUrl)) {
                        coachPhotoView.setImageResource(R.drawable.default_portrait);
                    } else {
                        String avatarUrl = ApiUrls.getImageUrl(coachPhotoUrl, smallAvatarSize,
                                smallAvatarSize);
                        MyPicasso.getInstance(context.getApplicationContext())
                                .load(avatarUrl).placeholder(R.drawable.default_portrait)
                                .error(R.drawable.default_portrait).into(coachPhotoView);
                    }
                }
                // Each course row gets its own listener that holds that course, so a click opens
                // the matching course detail.
                courseView.setOnClickListener(new CourseClickListener2(this, course));
                courseLayout.addView(courseView, layoutParams);
            }
        }
        return view;
    }

}
