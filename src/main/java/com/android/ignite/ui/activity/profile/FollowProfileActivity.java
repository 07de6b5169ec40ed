/*
 * Shows one user's profile for the numeric id passed in the intent. initDatas starts getUserInfo;
 * its response fills the shared user field and the header through initUserInfo, and then
 * getUserCount loads the follow and fan totals. initUserInfo builds the avatar, the blurred header
 * background, the badges and, once only, the tab pager. Follow and unfollow posts set change flags
 * in the Config cache and then re-fetch the profile. onRestart reads one of those flags to refresh
 * after another screen changed a follow. finish passes the feed flag back to the caller as the
 * activity result.
 */
package com.android.ignite.ui.activity.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.ChatGroupEntity;
import com.android.ignite.ui.activity.ChatActivity;
import com.android.ignite.ui.activity.CoachAndExpertAuthActivity;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.fragment.CoachClassFragment;
import com.android.ignite.ui.fragment.CoachInfoFragment;
import com.android.ignite.ui.fragment.PersonCircleFragment;
import com.android.ignite.utils.BitmapUtils;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.blureffect.BlurHelper;
import com.android.ignite.utils.http.BaseFragmentActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.squareup.picasso.Callback;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class FollowProfileActivity extends BaseFragmentActivity {

    /**
     * Intent extra key for the profile's user id. initDatas reads it and uses -1 when the extra is
     * missing.
     */
    public static final String U_ID = "U_ID";
    public static final String AVATAR = "AVATAR";
    public static final String NICKNAME = "NICKNAME";
    /**
     * Intent extra key for an int that selects the starting tab for coaches and changes chat
     * behaviour. It differs from the lowercase string extra "from" that onBack and onResume read.
     */
    public static final String FROM = "FROM";
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
    View apply_coach_view;
    /**
     * Holds the last parsed profile response. It stays null until the first request succeeds, so
     * click handlers check it before use.
     */
    User user;
    private int uid;
    /**
     * Value of the FROM extra, 0 when it is absent. 1 makes toChat close this screen; 2 and 3 pick
     * the first coach tab.
     */
    private int from;
    private View mBackView;

    private ImageView blurImg;
    private View flImageLayout;

    /**
     * Set from the display width and a dimension in initDatas. initAvatarView divides both by 5 to
     * size the background image request.
     */
    private int blurImgWidth;
    private int blurImgHeight;

    private TextView guanzhuTv, fensiTv;
    View guanzhuTvLayout, fensiTvLayout;
    private TextView xingzuoTv, weightTv, ageTv;
    private ImageView edit_info;
    private RelativeLayout careLayout;
    private View divider;
    private View authImgView;
    private ImageView photoImg, careStateImg, sexImg;
    private TextView titleTv;
    private TextView showAuthorName;
    private RelativeLayout rel_chat;
    private TextView nameView, signatureView;
    /**
     * Kept from the last counts response so onClick can put them into the list screens' extras.
     */
    private int friendsCount;
    private int fansCount;
    private CollapsingToolbarLayout mToolbarLayout;

    final void getUserCount() {
        // Response fields map by hand: followers_count becomes the fan total and friends_count the
        // follow total, passed in that order to initUserCount.
        SignedHttpClient.requestGet("user/counts/" + uid, new JsonResponseHandler() {

            @Override
            public void onSuccess(String response) throws JSONException {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.getJSONObject("data");
                int fansCount = data.optInt("followers_count");
                int friendsCount = data.optInt("friends_count");
                initUserCount(fansCount, friendsCount);
            }
        });
    }

    final void getUserInfo() {
        // Called at start, after a follow change and on restart with the change flag set, so
        // initUserInfo must cope with running more than once.
        SignedHttpClient.requestGet("user/" + uid, new JsonResponseHandler() {


            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String response) throws JSONException {

                JSONObject json = new JSONObject(response);
                JSONObject data = json.getJSONObject("data");
                // Replaces the whole user object each time, so follow_status and the badges always
                // come from the latest response.
                user = gson.fromJson(data.toString(), User.class);
                initUserInfo();
                // Counts are requested only after the profile has parsed, so the two requests
                // never run in parallel.
                getUserCount();
            }
        });
    }


    @SuppressLint("NewApi")
    private void initAvatarView(final ImageView view, String avatarUrl) {
        final Resources res = getResources();
        // The dimension is truncated to whole pixels, and the same value is used for width and
        // height of the square request.
        int dimen = (int) res.getDimension(R.dimen.profile_avatar);

        // Normal square sized
        String url = ApiUrls.getImageUrl(avatarUrl, dimen, dimen);
        MyPicasso.getInstance(this).load(url).placeholder(R.drawable.default_portrait)
                .error(R.drawable.default_portrait).fit().tag(this).into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The round crop works only after Picasso has put a BitmapDrawable in the
                        // view; any other drawable throws, and the catch leaves the square image
                        // in place.
                        try {
                            Bitmap roundBitmap = BitmapUtils.toRoundBitmap(((BitmapDrawable) view.getDrawable()).getBitmap());
                            view.setImageBitmap(roundBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });

        // Downscaled size for the blurred background
        url = ApiUrls.getImageUrl(avatarUrl, blurImgWidth / 5, blurImgHeight / 5);

        // Cached copy of the downscaled image
        File cachedir = Config.getPicassoCacheDir();
        // The cache file name comes from the downscaled URL, so it matches only a file stored by
        // an earlier load of that same size.
        final File file = new File(cachedir, MyPicasso.getCacheName(url));

        try {
            if (file.exists()) {
                Bitmap fileBitmap = BitmapFactory.decodeFile(file.getCanonicalPath());
                // A cached file is blurred with radius 25 right away, and blurImg is never used on
                // this path.
                fileBitmap = BlurHelper.blur(this, fileBitmap, 25);

                // API 16 added setBackground; older devices fall back to setBackgroundDrawable
                // with a drawable that has no Resources.
                if (Build.VERSION.SDK_INT >= 16) {
                    Drawable d = new BitmapDrawable(res, fileBitmap);
                    flImageLayout.setBackground(d);
                } else {
                    Drawable d = new BitmapDrawable(fileBitmap);
                    flImageLayout.setBackgroundDrawable(d);
                }
            } else {
                // With no cached file, the image goes into blurImg first. The success callback
                // then blurs either the file, if Picasso wrote it by then, or blurImg's bitmap.
                MyPicasso.getInstance(this).load(url).fit().tag(this).into(blurImg, new Callback() {

                    @Override
                    public void onSuccess() {
                        setImageLayoutBlurBackground(file);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If decoding or blurring fails, the cached file, when present, is shown without blur.
            setImageLayoutBackground(file);
        }


    }

    /**
     * The arguments arrive as fans first and follows second, which is the reverse of the field
     * order.
     */
    final void initUserCount(int fansCount, int friendsCount) {

        this.friendsCount = friendsCount;
        this.fansCount = fansCount;
        guanzhuTv.setText(friendsCount + "");
        fensiTv.setText(fansCount + "");
    }

    /**
     * Becomes true after the first initUserInfo call, so repeat refreshes never rebuild the pager
     * or add the tabs again.
     */
    private boolean firstLoad = false;

    final void initUserInfo() {
        // Returns early when the profile is missing, so nothing below has to check user for null.
        if (user == null) {
            return;
        }
        mToolbarLayout.setTitle(user.getNickname());
        // The expanded title is transparent, so the nickname shows only when the toolbar
        // collapses.
        mToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transparent));
        mToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.normal_gray));
        initZodiacView();

        if (!TextUtils.isEmpty(user.getAvatar())) {
            initAvatarView(photoImg, user.getAvatar());
        }
        if(!TextUtils.isEmpty(user.getNickname())) {
            titleTv.setText(user.getNickname());
        }

        // is_coach wins over is_expert when both are 1, so the coach label and icon show. With
        // neither set, the badge, its divider and its label are hidden.
        if (user.is_coach == 1) {
            authImgView.setVisibility(View.VISIBLE);
            findView(R.id.isIdentificationDivider).setVisibility(View.VISIBLE);
            showAuthorName.setVisibility(View.VISIBLE);
            showAuthorName.setText("认证教练");
            authImgView.setBackgroundResource(R.drawable.icon_auth_coach);

        } else if (user.is_expert == 1) {
            authImgView.setVisibility(View.VISIBLE);
            findView(R.id.isIdentificationDivider).setVisibility(View.VISIBLE);
            showAuthorName.setVisibility(View.VISIBLE);
            showAuthorName.setText("认证达人");
            authImgView.setBackgroundResource(R.drawable.daren);
        } else {
            authImgView.setVisibility(View.GONE);
            findView(R.id.isIdentificationDivider).setVisibility(View.GONE);
            showAuthorName.setVisibility(View.GONE);

        }


        // On one's own profile the follow and chat controls are hidden and the edit icon shows. In
        // both branches the weight and divider are hidden.
        if (uid == UserSession.getUserId()) {
            careLayout.setVisibility(View.GONE);
            rel_chat.setVisibility(View.GONE);
            edit_info.setVisibility(View.VISIBLE);
            weightTv.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            careLayout.setVisibility(View.VISIBLE);
            edit_info.setVisibility(View.GONE);
            weightTv.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        int follow_status = user.getFollow_status();
        // Status 0 and 2 share the add-follow image, and onClick treats them the same by creating
        // a follow. 1 shows followed; any other value shows the third image.
        if (follow_status == 0 || follow_status == 2) {
            careStateImg.setBackgroundResource(R.drawable.add_round_follow);
        } else if (follow_status == 1) {
            careStateImg.setBackgroundResource(R.drawable.followed_round);
        } else {
            careStateImg.setBackgroundResource(R.drawable.round_follow);
        }

        if (!firstLoad) {
            initViewPager();
            firstLoad = true;
        }

    }

    /**
     * Coaches get three tabs: coach info, courses and a feed. Other users get one untitled feed
     * page with the tab strip hidden.
     */
    private void initViewPager() {
        if (user.is_coach == 1) {
            mTabLayout.setVisibility(View.VISIBLE);
            setupViewPager(viewPager, 1);
            mTabLayout.addTab(mTabLayout.newTab().setText("教练信息"));
            mTabLayout.addTab(mTabLayout.newTab().setText("TA的课程"));
            mTabLayout.addTab(mTabLayout.newTab().setText("动态"));
            mTabLayout.setupWithViewPager(viewPager);

        } else {
            mTabLayout.setVisibility(View.GONE);
            setupViewPager(viewPager, 2);
            mTabLayout.setupWithViewPager(viewPager);
        }
        if (user.is_coach == 1) {
            // For coaches, FROM=2 opens the courses page (1), FROM=3 opens the info page (0), and
            // any other value opens the feed (2). Non-coaches have only page 0.
            if (from == 2) {
                viewPager.setCurrentItem(1);
            } else if (from == 3) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(2);
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    private void initZodiacView() {

        String birthday = user.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {

            // The regex drops the first two characters and everything from the last digit before a
            // hyphen onward. For "1990-05-12", "19" goes and "0-05-12" goes, leaving "9", which is
            // passed to the argument_years string.
            String age = birthday.replaceAll("^\\d{2}|\\d-.*$", "");
            String years = getString(R.string.argument_years, age);
            ageTv.setText(years);
            ageTv.setVisibility(View.VISIBLE);
        } else {
            ageTv.setVisibility(View.GONE);
        }

        String zodiac = user.getZodiac();
        if (!TextUtils.isEmpty(zodiac)) {
            xingzuoTv.setText(zodiac);
            xingzuoTv.setVisibility(View.VISIBLE);

        } else {
            xingzuoTv.setVisibility(View.GONE);
        }

        // The weight is cast to int, so it is truncated, not rounded: 62.8 shows as "62kg". The
        // view is hidden by initUserInfo in every case.
        weightTv.setText((int) user.getWeight_current() + "kg");

        // Only sex value 1 gets the male icon; any other value, including unset, gets the female
        // icon.
        if (user.getSex() == 1) {
            sexImg.setBackgroundResource(R.drawable.male);
        } else {
            sexImg.setBackgroundResource(R.drawable.female);
        }

        nameView.setText(user.getNickname());
        String signature = user.getSignature();
        // An empty signature hides the view, but a later non-empty one sets the text without
        // making it visible again.
        if (TextUtils.isEmpty(signature)) {
            signatureView.setVisibility(View.GONE);
        } else {
            signatureView.setText(signature);
        }
    }

    private TabLayout mTabLayout;

    /**
     * Fallback for when blurring fails. It does nothing if the cache file is absent and logs any
     * decode error.
     */
    private void setImageLayoutBackground(File file) {
        try {
            if (file.exists()) {
                Bitmap cachedImage = BitmapFactory.decodeFile(file.getCanonicalPath());

                if (Build.VERSION.SDK_INT >= 16) {
                    Drawable d = new BitmapDrawable(getResources(), cachedImage);
                    flImageLayout.setBackground(d);
                } else {
                    Drawable d = new BitmapDrawable(cachedImage);
                    flImageLayout.setBackgroundDrawable(d);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager(ViewPager viewPager, int setTab) {
        // A new adapter is made on each call. Fragment order must match the setCurrentItem indexes
        // in initViewPager.
        mAdapter = new PagerAdapter(getSupportFragmentManager());
        if (setTab == 1) {
            mAdapter.addFragment(new CoachInfoFragment(user), "教练信息");
            mAdapter.addFragment(new CoachClassFragment(user), "TA的课程");
            mAdapter.addFragment(PersonCircleFragment.newInstance(uid), "动态");
        } else {
            mAdapter.addFragment(PersonCircleFragment.newInstance(uid), "");
        }

        viewPager.setAdapter(mAdapter);

    }

    private PagerAdapter mAdapter;

    private ViewPager viewPager;

    /**
     * Unfollow needs confirmation: only the positive button calls userFollowDestory, and the
     * negative button just closes the dialog.
     */
    private void showAlert(String message) {
        CustomAlertDialog dialog = new CustomAlertDialog(FollowProfileActivity.this,
                CustomAlertDialog.DialogStyle.ALERT);
        dialog.setMessage(message);
        dialog.setCustomTitle(getString(R.string.alert_title));
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                userFollowDestory();
            }
        });
        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void toChat() {

        if (user != null) {
            // A missing session token sends the user to login, not chat.
            if (UserSession.getToken() == null) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                // With FROM=1 the screen just closes and no new chat opens.
                if (from == 1) {
                    finish();
                } else {
                    ChatGroupEntity group = new ChatGroupEntity();
                    group.group_title = user.getNickname();
                    Intent in = new Intent(this, ChatActivity.class);
                    // The chat screen gets the uid as a String, built by concatenation, while the
                    // profile id is kept as an int.
                    in.putExtra("uid", "" + user.getUid());
                    in.putExtra("CHAT_GROUP", group);
                    startActivity(in);
                }
            }
        }
    }

    private void userFollowCreate() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("target_id", uid);
        // onFinish sets three Config flags that other screens and this screen's onRestart and
        // finish read. The follow analytics event is logged there too.
        SignedHttpClient.requestPost("friendships/create", params, new JsonResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_follow");
                Config.putCache("FOLLOW_CHANGE", true);
                Config.putCache("FEED_RECOMMEND_CARE_CHANGE", true);
                Config.putCache("FEED_CHANGE", true);
            }

            @Override
            public void onSuccess(String response) {
                // A re-fetch of the profile, not a local edit, updates follow_status and the
                // follow button image.
                getUserInfo();
            }
        });
    }

    /**
     * Called only from the confirmation dialog. It mirrors userFollowCreate but posts to the
     * destroy path and logs no analytics event.
     */
    final void userFollowDestory() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("target_id", uid);
        SignedHttpClient.requestPost("friendships/destory", params, new JsonResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                Config.putCache("FOLLOW_CHANGE", true);
                Config.putCache("FEED_RECOMMEND_CARE_CHANGE", true);
                Config.putCache("FEED_CHANGE", true);

            }

            @Override
            public void onSuccess(String response) {

                getUserInfo();

            }
        });
    }

    @Override
    protected void findViews() {
        // Every field used by setEvents, initUserInfo and initAvatarView is assigned here, so
        // those methods depend on this running first.
        mBackView = findView(R.id.backLayout);
        viewPager = (ViewPager) findView(R.id.viewpager);

        flImageLayout = findView(R.id.fl_image);
        blurImg = (ImageView) findView(R.id.blurImg);

        photoImg = (ImageView) findView(R.id.photoImg);
        authImgView = findView(R.id.authImg);
        careStateImg = (ImageView) findView(R.id.careStateImg);
        sexImg = (ImageView) findView(R.id.sexImg);

        titleTv = (TextView) findView(R.id.titleTv);
        guanzhuTv = (TextView) findView(R.id.guanzhuTv);
        guanzhuTvLayout = findView(R.id.guanzhuTv_layout);
        fensiTv = (TextView) findView(R.id.fensiTv);
        fensiTvLayout = findView(R.id.fensiTv_layout);
        ageTv = (TextView) findView(R.id.ageTv);
        xingzuoTv = (TextView) findView(R.id.xingzuoTv);
        weightTv = (TextView) findView(R.id.weightTv);
        edit_info = (ImageView) findView(R.id.edit_info);
        careLayout = (RelativeLayout) findView(R.id.careLayout);
        divider = findView(R.id.divider);

        showAuthorName = (TextView) findView(R.id.isIdentification);

        rel_chat = (RelativeLayout) findView(R.id.rel_chat);
        nameView = (TextView) findView(R.id.name);
        signatureView = (TextView) findView(R.id.signature);
        mTabLayout = (TabLayout) findView(R.id.sliding_tabs);
        mToolbarLayout = (CollapsingToolbarLayout) findView(R.id.collapsing_toolbar);
        apply_coach_view = findView(R.id.rel_center);
    }

    @Override
    public void finish() {
        // A follow change made here, or any other non-null FEED_CHANGE value, gives the caller
        // RESULT_OK. When the intent carried FEED_ID, the flag's value is replaced with that id so
        // the caller knows which feed entry to reload.
        if (!(Config.getCache("FEED_CHANGE") == null)) {
            int feed_id = getIntent().getIntExtra("FEED_ID", -1);
            if (feed_id != -1) {
                Config.putCache("FEED_CHANGE", feed_id);
            }
            setResult(Activity.RESULT_OK);
        }
        // The result has to be set before finishing to reach the caller
        super.finish();

    }

    @Override
    protected void initDatas() {

        // The blur request size is based on full screen width and the header height dimension, for
        // example 1080 and 600 pixels giving a 216 by 120 request.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        blurImgWidth = dm.widthPixels;
        blurImgHeight = (int) getResources().getDimension(R.dimen.follow_img_height);

        from = getIntent().getIntExtra(FROM, 0);
        uid = getIntent().getIntExtra(U_ID, -1);

        // uid may still be -1 here, and the request is then sent with -1 in its path.
        getUserInfo();
    }

    public void onBack() {
        // A set debugEnabled flag is cleared and the screen just finishes, skipping the
        // notification check.
        if (AppUtils.debugEnabled) {
            AppUtils.debugEnabled = false;
            finish();
        } else {
            String from = getIntent().getStringExtra("from");
            if (!TextUtils.isEmpty(from)) {
                // When opened from a notification, the main activity is started with CLEAR_TOP
                // before finishing, so going back lands on the main screen.
                if (from.equals("notify")) {
                    Intent intent = new Intent(this, FragmentMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;
        // Back goes through onBack, and the method still returns false for that key because
        // handled is never set to true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // removeCache both tests and clears the flag, so one follow change elsewhere causes
        // exactly one refresh here.
        boolean isChangeFollow = !(Config.removeCache("FOLLOW_CHANGE") == null);
        if (isChangeFollow) {
            getUserInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        String strId = intent.getStringExtra("from");
        if (!TextUtils.isEmpty(strId)) {
            // Logs the notification-open event on every resume while the intent still carries
            // "notify", not just on the first display.
            if (strId.equals("notify")) {
                MobclickAgent.onEvent(this, "push_open_profile");
            }
        }

    }

    @Override
    protected void setEvents() {
        // Each listener is this activity, so every click goes through onClick's switch on the view
        // id.
        mBackView.setOnClickListener(this);
        guanzhuTvLayout.setOnClickListener(this);
        fensiTvLayout.setOnClickListener(this);
        careLayout.setOnClickListener(this);
        rel_chat.setOnClickListener(this);
        guanzhuTv.setOnClickListener(this);
        fensiTv.setOnClickListener(this);
        photoImg.setOnClickListener(this);
        apply_coach_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //查看关注
            case R.id.guanzhuTv:
            case R.id.guanzhuTv_layout:
                Intent intend1 = new Intent(this, UsersListActivity.class);
                intend1.putExtra("ID", uid);
                String title = getString(R.string.follow_title);
                // The count is added only when positive: with 12 follows the title becomes the
                // follow title followed by "(12)", and with 0 it is the plain title.
                intend1.putExtra("TITLE", friendsCount > 0 ? title + "(" + friendsCount + ")" : title);
                // TYPE 100 asks the list screen for follows and 200 for fans. Only the fan request
                // also passes SIZE.
                intend1.putExtra("TYPE", 100);
                startActivity(intend1);
                break;
            // 查看粉丝
            case R.id.fensiTv:
            case R.id.fensiTv_layout:
                Intent intend = new Intent(this, UsersListActivity.class);
                intend.putExtra("ID", uid);
                intend.putExtra("TITLE", getString(R.string.fans));
                intend.putExtra("TYPE", 200);
                intend.putExtra("SIZE", fansCount);
                startActivity(intend);
                break;
            case R.id.photoImg:
                if (user != null) {
                    Intent intent = new Intent(this, ImageActivity.class);
                    intent.putExtra("KEY", user.getAvatar());
                    startActivity(intent);
                }
                break;
            case R.id.backLayout:
                onBack();
                break;
            case R.id.careLayout:
                // Follow taps before the profile loads are ignored because the current status is
                // not yet known.
                if (user == null) break;
                int type = user.getFollow_status();
                if (type == 0 || type == 2) {
                    userFollowCreate();
                } else {
                    // destory follow relation
                    showAlert(getString(R.string.destroy_follow_confirm));
                }
                break;
            case R.id.rel_center:
                // Opens only for coaches or experts. When both flags are 1, the expert tab index 1
                // overwrites the coach index 0.
                if (user != null && (user.is_coach != 0 || user.is_expert != 0)) {
                    Intent intent = new Intent(baseAct, CoachAndExpertAuthActivity.class);
                    if (user.is_coach == 1) {
                        intent.putExtra("tab_index", 0);
                    }
                    if (user.is_expert == 1) {
                        intent.putExtra("tab_index", 1);
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case R.id.rel_chat:
                toChat();
                break;
        }
    }

    @Override
    protected void setLayout() {
        // The profile-view analytics event is logged when the layout is set, once per activity
        // creation.
        MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_user_profile");
        setContentView(R.layout.layout_fav_profile);
    }

    /**
     * Keeps two parallel lists in which index i holds a page and its tab title. addFragment is the
     * only writer, so the lists always have the same length.
     */
    static class PagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * Runs from the Picasso success callback. It prefers the disk copy and falls back to the
     * bitmap now in blurImg, blurs it at radius 25 and hides blurImg while keeping its space.
     */
    protected void setImageLayoutBlurBackground(File file) {
        try {
            Bitmap cachedImage;
            if (file.exists()) {
                cachedImage = BitmapFactory.decodeFile(file.getCanonicalPath());
            } else {
                cachedImage = ((BitmapDrawable) blurImg.getDrawable()).getBitmap();
            }
            cachedImage = BlurHelper.blur(this, cachedImage, 25);

            if (Build.VERSION.SDK_INT >= 16) {
                Drawable d = new BitmapDrawable(getResources(), cachedImage);
                flImageLayout.setBackground(d);
            } else {
                Drawable d = new BitmapDrawable(cachedImage);
                flImageLayout.setBackgroundDrawable(d);
            }
            blurImg.setVisibility(View.INVISIBLE);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
