/*
 * Shows the calorie summary for one selected day and lets the user change that day, add meals,
 * sport, water or weight, and delete records. `currentDate` drives every request. `initDatas`
 * fetches the day's summary into `entity`. `initViews` then turns it into a ring angle, a
 * counted-up number and a record list. A popup holds a `ViewPager` of three reused `CalendarCard`
 * views, where page 499 stands for today's month. The static `mCurrentIndex` ties the pager page
 * to the card that `getRecordData` fills with that month's records. Closing the popup reads the
 * date back from the title text and reloads the summary.
 */
package com.android.ignite.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.adapter.CalendarPagerAdapter;
import com.android.ignite.adapter.CalorieListAdapter;
import com.android.ignite.calorie.CalorieService;
import com.android.ignite.api2.UserApi;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.entity.CalendarRecordResponseEntity;
import com.android.ignite.model.entity.CalorieResponseEntity;
import com.android.ignite.model.entity.CustomDate;
import com.android.ignite.ui.activity.AddFoodCalorieActivity;
import com.android.ignite.ui.activity.AddSportCalorieActivity;
import com.android.ignite.ui.activity.ImpoveResActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.activity.post.WaterSelectActivity;
import com.android.ignite.ui.activity.post.WeightWheelActivity;
import com.android.ignite.ui.customView.CalendarCard;
import com.android.ignite.ui.customView.CalorieCircleView;
import com.android.ignite.ui.customView.CalorieScrollView;
import com.android.ignite.ui.customView.FilterImageView;
import com.android.ignite.ui.customView.NoScrollListView;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.CalorieLogic;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.JsonUtils;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.ViewFinder;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Clicks on the login, title, back and today views all come to `onClick` below, since `setEvents`
 * registers this fragment as their listener.
 */
public class CalorieFragment extends BaseFragment {

    /**
     * Direction of the last calendar page change. `measureDirection` sets it and
     * `updateCalendarView` reads it, then sets it back to `NO_SILDE`.
     */
    enum SildeDirection {
        RIGHT, LEFT, NO_SILDE
    }

    TextView titleTv;
    ImageView arrowImg;
    /**
     * `currentDate` is the selected day used by every request. `todayDate` is parsed from a
     * day-only string, so it carries no time of day and can be compared with dates parsed from the
     * title.
     */
    Date currentDate, todayDate;
    TextView needDieNumTv;
    CalorieCircleView circleView;
    private RelativeLayout loginLayout, unLoginLayout;
    RelativeLayout calorieInfoLayout;
    private TextView needSportTv;
    TextView todayTv;
    private TextView eatTooMoreTv;
    private NoScrollListView listView;
    CalorieListAdapter adapter;
    private View emptyLayout;
    private ImageView navImg;
    /**
     * `titleFormat` and `sdf` use the dotted form shown in the title. `dateFormat` uses the dashed
     * form sent to the server.
     */
    SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy.MM.dd");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    CalorieScrollView scrollView;

    private RelativeLayout calorieInfoEmptyLayout;

    TextView baseDieCalorieNumTv, sportDieCalorieNumTv, foodInCalorieNumTv;;

    /**
     * The order here is the `index` that `setEvents` switches on. 0 to 3 are the meals, 4 is
     * sport, 5 is water and 6 is weight.
     */
    private final int[] infoIds = new int[] {R.id.breakfastImg, R.id.lunchImg, R.id.supperImg,
            R.id.snackImg, R.id.sportImg, R.id.waterImg, R.id.weightImg};

    /**
     * Latest daily summary from `initDatas`. It is read by the handler, `initViews`, `deleteID`
     * and the long-click guard, and it is null until the first successful response.
     */
    CalorieResponseEntity entity;
    /**
     * Target value for the counting animation in `startRunText`, set by `initViews`.
     */
    int needDieCalorieNum = 0;
    private SildeDirection mDirection = SildeDirection.NO_SILDE;
    /**
     * Built once when the fragment is constructed. It is compared with card dates in `changeDate`
     * and `getCurrentIndex`.
     */
    final CustomDate today = new CustomDate();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
    PopupWindow pop;
    CalendarPagerAdapter calendarAdapter;
    /**
     * The three cards reused by the pager. Page number modulo 3 picks the card for a page.
     */
    CalendarCard[] mShowViews;
    TextView monthText;
    private ViewPager calendarVP;
    /**
     * Pager page of the shown month, with 499 meaning today's month. It is static, so its value is
     * shared by all instances and survives this one.
     */
    public static int mCurrentIndex = 499;

    /**
     * Runs on the main thread. Message 0 copies `currentNum`, which the counting thread advances,
     * into the big number. Message 1 fills the three breakdown numbers from `entity`.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    needDieNumTv.setText("" + currentNum);
                    break;
                case 1:
                    calorieInfoLayout.requestLayout();
                    // Each value is rounded with `roundHalfUp` before display, the same rounding
                    // `initViews` uses for its totals.
                    int baseCalorie = AppUtils.roundHalfUp(entity.data.bmr);
                    baseDieCalorieNumTv.setText("" + baseCalorie);
                    double sport = entity.data.income;
                    foodInCalorieNumTv.setText("" + AppUtils.roundHalfUp(sport));
                    sportDieCalorieNumTv.setText("" + AppUtils.roundHalfUp(entity.data.consume));

                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Requests the records for the whole month shown by the static `CalendarCard.mShowDate`, from
     * day 1 to the day count `DateUtil` returns. The result goes to the given card so it can mark
     * recorded days.
     */
    final void getRecordData(final CalendarCard calendarCard) {
        CustomDate mShowDate = CalendarCard.mShowDate;
        HashMap<String, Object> params = new HashMap<String, Object>();
        CustomDate date = new CustomDate();
        date.year = mShowDate.year;
        date.month = mShowDate.month;
        date.day = 1;
        // `getFormateDate` pads month and day to two digits, so month 3 and day 1 become 03 and
        // 01.
        params.put("start_date", getFormateDate(date));
        int days = DateUtil.getMonthDays(mShowDate.year, mShowDate.month);
        date.day = days;
        // The end date reuses the same object with `day` set to the month's last day, written by
        // `CustomDate.toString()`.
        params.put("end_date", date.toString());
        SignedHttpClient.requestGetWithParamsDefault("records/list/calendar", params,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(String json) {
                        CalendarRecordResponseEntity recordEntity = JsonUtils.fromJson(json,
                                CalendarRecordResponseEntity.class);
                        if (recordEntity != null) {
                            // An empty list is not passed to the card.
                            if (recordEntity.data.size() > 0) {
                                calendarCard.setRecordData(recordEntity.data);
                            }
                        }
                    }

                });
    }

    /**
     * The loading dialog shown here is closed either by `onResume` when no token exists or by
     * `onFinish` of the summary request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.layout_fragment_calorie, null);
        findViews();
        setEvents();
        showLoadingDialog();
        MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_main_calorie");
        return currentView;
    }

    /**
     * When the fragment becomes visible again, it logs the view and asks for a relayout. The
     * global layout listener then re-pins the info panel.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!this.isHidden()) {
            MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_main_calorie");
            if (calorieInfoLayout != null) {
                calorieInfoLayout.requestLayout();
            }
        }
    }

    /**
     * Without a token, the logged-out layout and an almost empty ring are shown. With a token, the
     * summary for `currentDate` is reloaded on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.getToken() == null) {
            loginLayout.setVisibility(View.GONE);
            unLoginLayout.setVisibility(View.VISIBLE);
            circleView.setSweepAngle(1);
            cancelDialog();
        } else {
            initDatas();
            loginLayout.setVisibility(View.VISIBLE);
            unLoginLayout.setVisibility(View.GONE);
        }
        if (calorieInfoLayout != null) {
            calorieInfoLayout.requestLayout();
        }
        User user = UserSession.getUser();
        if (user != null) {
            // On the first resume only, an incomplete profile (age, height or current weight not
            // positive) opens the profile screen with request code 12345. `onActivityResult`
            // answers that code by finishing the host activity.
            if (isFirstResume
                    && (user.getAge() <= 0 || user.getHeight() <= 0d || user.getWeight_current() <= 0d)) {
                isFirstResume = false;
                showToast("请先完善您的基本信息(性别，年龄，身高，体重)");
                startActivityForResult(new Intent(baseAct, ImpoveResActivity.class), 12345);
            }
        }
    }

    /**
     * Cleared by the first profile prompt, either here or from a tile click, so `onResume` prompts
     * at most once.
     */
    boolean isFirstResume = true;

    /**
     * Binds views and builds the date popup. `todayDate` must be parsed before the title is set
     * from it. `initPop` comes last because the calendar it builds reads `currentDate` and the
     * bound title and arrow views.
     */
    private void findViews() {
        titleTv = (TextView) ViewFinder.findViewCached(currentView, R.id.titleTv);
        arrowImg = (ImageView) ViewFinder.findViewCached(currentView, R.id.arrowImg);
        currentDate = new Date();
        try {
            // If parsing fails, `todayDate` stays null and the title formatting on the next step
            // would fail.
            todayDate = dateFormat.parse(new CustomDate().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        scrollView = (CalorieScrollView) ViewFinder.findViewCached(currentView, R.id.scrollView);

        titleTv.setText(titleFormat.format(todayDate));
        needDieNumTv = (TextView) ViewFinder.findViewCached(currentView, R.id.needDieNumTv);
        calorieInfoLayout = (RelativeLayout) ViewFinder
                .findViewCached(currentView, R.id.caloreiInfoLayout);
        baseDieCalorieNumTv = (TextView) ViewFinder.findViewCached(calorieInfoLayout,
                R.id.baseDieCalorieNumTv);
        sportDieCalorieNumTv = (TextView) ViewFinder.findViewCached(calorieInfoLayout,
                R.id.sportDieCalorieNumTv);
        foodInCalorieNumTv = (TextView) ViewFinder.findViewCached(calorieInfoLayout,
                R.id.foodInCalorieNumTv);
        circleView = (CalorieCircleView) ViewFinder.findViewCached(currentView, R.id.circleView);
        loginLayout = (RelativeLayout) ViewFinder.findViewCached(currentView, R.id.loginLayout);
        unLoginLayout = (RelativeLayout) ViewFinder.findViewCached(currentView, R.id.unloginLayout);
        needSportTv = (TextView) ViewFinder.findViewCached(currentView, R.id.needSportTv);
        todayTv = (TextView) ViewFinder.findViewCached(currentView, R.id.todayTv);
        eatTooMoreTv = (TextView) ViewFinder.findViewCached(currentView, R.id.eatTooMoreTv);
        listView = (NoScrollListView) ViewFinder.findViewCached(currentView, R.id.listView);
        navImg = (ImageView) ViewFinder.findViewCached(currentView, R.id.navImg);
        emptyLayout = ViewFinder.findViewCached(currentView, R.id.emptyLayout);
        calorieInfoEmptyLayout = (RelativeLayout) ViewFinder
                .findViewCached(currentView, R.id.calorieInfoEmptyLayout);
        initPop();
    }

    /**
     * Hides the "today" shortcut when the selected day equals today. The test is exact `Date`
     * equality, so both values must be midnight dates parsed from day strings.
     */
    final void initTodayState() {
        if (currentDate.compareTo(todayDate) == 0) {
            todayTv.setVisibility(View.GONE);
        } else {
            todayTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only `RESULT_OK` is handled. For weight, the session user gets the new value before
     * `updateUser` uploads that same user object, so the order of these two calls matters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case WeightWheelActivity.REQUESTCODE:
                    double weight = data.getDoubleExtra("VALUE", 0d);
                    UserSession.getUser().setWeight_current(weight);
                    updateUser(weight);
                    break;

                case WaterSelectActivity.REQUESTCODE:
                    int water = data.getIntExtra("NUMBER", 0);
                    // The selection returned by the water picker is increased by one before
                    // sending, so `NUMBER` 2 records 3.
                    addWater(water + 1);
                    break;

                case 12345:
                    getActivity().finish();
                    break;

                default:
                    break;

            }

        }
    }

    /**
     * Adds a water record for `currentDate` on a background thread. An `IOException` becomes the
     * network-failure text. Any other exception's message is turned into text by `TextViewUtil`.
     * On the main thread, a failure shows that text as a toast and a success reloads the summary.
     */
    private void addWater(final int selectNum) {
        AsyncTask<Integer, Void, Result> task = new AsyncTask<Integer, Void, Result>() {

            @Override
            protected Result doInBackground(Integer... params) {
                Result result = new Result();
                try {
                    CalorieService.addDefaultRecord(params[0], DateUtil.getDateStr(currentDate));
                } catch (Exception e) {
                    result.setSuccess(false);
                    if (e instanceof IOException) {
                        result.setResult(IgniteApplication.getAppResources().getString(
                                R.string.operate_fail, getString(R.string.net_exception)));
                    } else {
                        result.setResult(TextViewUtil.getString(baseAct, e.getMessage()));
                    }
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);

                if (!result.isSuccess()) {
                    String message = (String) result.getResult();
                    showToast(message);
                } else {
                    initDatas();
                }
            }
        };
        task.execute(selectNum);
    }

    /**
     * The `weight` argument is not read here. The task uploads `UserSession.getUser()`, which
     * already holds the new weight, and then reloads the summary or shows the error text, like
     * `addWater`.
     */
    private void updateUser(double weight) {

        AsyncTask<User, Void, Result> task = new AsyncTask<User, Void, Result>() {

            @Override
            protected Result doInBackground(User... params) {
                Result result = new Result();
                try {
                    UserApi.updateProfile(params[0]);
                } catch (Exception e) {
                    result.setSuccess(false);
                    if (e instanceof IOException) {
                        result.setResult(IgniteApplication.getAppResources().getString(
                                R.string.operate_fail, getString(R.string.net_exception)));
                    } else {
                        result.setResult(TextViewUtil.getString(baseAct, e.getMessage()));
                    }
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);

                if (!result.isSuccess()) {
                    String message = (String) result.getResult();
                    showToast(message);
                } else {
                    initDatas();
                }
            }
        };
        task.execute(UserSession.getUser());
    }

    /**
     * Fetches the summary for `currentDate` and dismisses any dialog when the request finishes,
     * whatever the outcome. On success it redraws the views, moves focus to the ring, and
     * refreshes the calendar marks for the card of the current page.
     */
    final void initDatas() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("date", dateFormat.format(currentDate));
        SignedHttpClient.requestGetWithParamsDefault("records/daily/summary", params,
                new JsonResponseHandler() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        cancelDialog();
                    }

                    @Override
                    public void onSuccess(String json) {
                        entity = gson.fromJson(json, CalorieResponseEntity.class);
                        if (entity != null) {
                            initViews();
                        }
                        circleView.setFocusable(true);
                        circleView.setFocusableInTouchMode(true);
                        circleView.requestFocus();
                        mShowViews = calendarAdapter.getCards();
                        // `mCurrentIndex % 3` picks which of the three reused cards shows the
                        // current page.
                        getRecordData(mShowViews[mCurrentIndex % 3]);
                    }
                });
    }

    /**
     * Animated counter shared by the counting thread and handler message 0. `initViews` resets it
     * to 0 so each load counts up from zero.
     */
    int currentNum = 0;

    /**
     * Chooses the label, warning and ring angle from income compared with `allCalorie` (rounded
     * bmr plus consume) and with `eatMaxCalorie`, four thirds of it. For example, bmr 1400 and
     * consume 400 give 1800 and 2400. Income 1200 gives a 180 degree ring and 600 still to eat.
     * Income 2000 gives 300 degrees and 200 to burn. Income 2500 gives a full ring, the too-much
     * warning and 700 to burn. A negative income matches no branch and leaves `needDieCalorieNum`
     * unchanged.
     */
    final void initViews() {
        currentNum = 0;

        int baseCalorie = AppUtils.roundHalfUp(entity.data.bmr);

        // The breakdown numbers are filled 100 ms later through handler message 1.
        handler.sendEmptyMessageDelayed(1, 100);

        int bseCircleCalorie = AppUtils.roundHalfUp(entity.data.consume);

        int allCalorie = baseCalorie + bseCircleCalorie;

        // The division is integer division before the multiply, so 1801 gives 600 times 4, which
        // is 2400.
        float eatMaxCalorie = allCalorie / 3 * 4;

        if (entity.data.income == 0d) {

            eatTooMoreTv.setVisibility(View.VISIBLE);
            eatTooMoreTv.setText(getStr(R.string.no_eat));
            circleView.setSweepAngle(1);
            needDieCalorieNum = allCalorie;
            needSportTv.setText(getStr(R.string.need_in));
        } else if (entity.data.income > 0d && entity.data.income < allCalorie) {
            eatTooMoreTv.setVisibility(View.INVISIBLE);
            needSportTv.setText(getStr(R.string.need_in));
            int angle = (int) (entity.data.income * (360f / eatMaxCalorie));
            circleView.setSweepAngle(angle);
            needDieCalorieNum = AppUtils.roundHalfUp(allCalorie - entity.data.income);
        } else if (entity.data.income >= allCalorie && entity.data.income < eatMaxCalorie) {
            eatTooMoreTv.setVisibility(View.INVISIBLE);
            needSportTv.setText(getStr(R.string.need_die));
            int angle = (int) (entity.data.income * (360f / eatMaxCalorie));
            circleView.setSweepAngle(angle);
            needDieCalorieNum = AppUtils.roundHalfUp(entity.data.income - allCalorie);
        } else if (entity.data.income >= eatMaxCalorie) {
            eatTooMoreTv.setVisibility(View.VISIBLE);
            eatTooMoreTv.setText(getStr(R.string.eat_too_more));
            needSportTv.setText(getStr(R.string.need_die));
            // 365 is more than a full turn, so the ring is drawn closed.
            circleView.setSweepAngle(365);

            needDieCalorieNum = AppUtils.roundHalfUp(entity.data.income - allCalorie);

        }

        startRunText();
        // A null or empty record list shows the empty placeholder instead of the list. A new
        // adapter is built for each load.
        if (entity.data.record_list != null) {
            if (entity.data.record_list.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                adapter = new CalorieListAdapter(baseAct, entity.data.record_list);
                listView.setAdapter(adapter);

            } else {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts the big number up from `currentNum` to `needDieCalorieNum` in about 100 steps.
     * `speed` is the integer step, so targets under 100 are set at once. For a target of 750, the
     * step is 7 and a tick comes every 10 ms. The last tick is clamped to 750. Each tick is posted
     * to the handler because the thread cannot touch views.
     */
    private void startRunText() {
        final int speed = needDieCalorieNum / 100;
        if (speed == 0) {
            needDieNumTv.setText("" + needDieCalorieNum);
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (currentNum < needDieCalorieNum) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        currentNum = currentNum + speed;
                        if (currentNum > needDieCalorieNum) {
                            currentNum = needDieCalorieNum;
                        }
                        Message msg = handler.obtainMessage(0);
                        msg.sendToTarget();

                    }

                }
            }).start();
        }

    }

    /**
     * `id` is a position in `entity.data.record_list`. Records whose model is `food_sku` go to the
     * diet delete path and all others to the exercise path. On success, the item is removed
     * locally, the list is refreshed and the summary is reloaded.
     */
    final void deleteID(final int id) {
        showProgressDialog("正在删除...");
        CalorieResponseEntity.RecordEntity recordEntity = entity.data.record_list.get(id);
        HashMap<String, Object> params = new HashMap<String, Object>();
        final String path;
        if (recordEntity.model.equals("food_sku")) {
            path = "diet/delete";
        } else {
            path = "exercise/delete";
        }
        params.put("id", recordEntity.id);
        SignedHttpClient.requestPost(path, params, new JsonResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
                cancelDialog();
            }

            @Override
            public void onSuccess(String json) {
                entity.data.record_list.remove(id);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                initDatas();
            }

        });
    }

    /**
     * Builds the screen-wide date popup. The transparent background together with
     * `setOutsideTouchable` lets a touch outside close it. The calendar pager inside is built by
     * `initCalendarView`.
     */
    private void initPop() {
        View popView = LayoutInflater.from(baseAct).inflate(R.layout.layout_calorie_pop, null);

        pop = new PopupWindow(baseAct);
        pop.setContentView(popView);

        pop.setWidth(DensityUtils.getScreenWidth(baseAct));
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        pop.setFocusable(true);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        // 设置点击窗口外边窗口消失
        pop.setOutsideTouchable(true);
        pop.setTouchable(true);
        // 设置弹出窗体动画效果
        pop.setAnimationStyle(R.style.popwin_anim_style);
        // Every dismissal resets the arrow, parses the title text back into `currentDate`, updates
        // the today shortcut and reloads. Paging the calendar rewrites the title through
        // `changeDate`, so closing the popup loads the day shown in the title.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                arrowImg.setBackgroundResource(R.drawable.calorie_title_arrow_down);
                try {
                    currentDate = sdf.parse(titleTv.getText().toString());
                    initTodayState();
                    initDatas();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
        calendarVP = (ViewPager) popView.findViewById(R.id.vp_calendar);
        monthText = (TextView) popView.findViewById(R.id.tvCurrentMonth);

        // The empty area of the popup layout closes the popup.
        popView.findViewById(R.id.emptyView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        initCalendarView();
    }

    /**
     * Zero-pads month and day to two digits by prefixing "0" and keeping the last two characters.
     * Month 3 becomes "03" and month 12 becomes "012" then "12".
     */
    private String getFormateDate(CustomDate date) {
        String month = "0" + date.month;
        month = month.substring(month.length() - 2);
        String day = "0" + date.day;
        day = day.substring(day.length() - 2);
        return date.year + "-" + month + "-" + day;
    }

    /**
     * Builds three new cards anchored on `currentDate` and a new adapter over them. `setViewPager`
     * positions the pager with the `mCurrentIndex` held at that point. The index is then
     * recomputed from the anchor date, and the card for that page is reset to it.
     */
    final void initCalendarView() {
        CalendarCard[] views = new CalendarCard[3];
        CustomDate clickDate = new CustomDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        clickDate.year = calendar.get(Calendar.YEAR);
        // `Calendar.MONTH` counts from 0, while `CustomDate` months count from 1.
        clickDate.month = calendar.get(Calendar.MONTH) + 1;
        clickDate.day = calendar.get(Calendar.DATE);

        for (int i = 0; i < views.length; i++) {
            final CalendarCard calendarCard = new CalendarCard(baseAct, clickDate,
                    new CalendarCard.OnCellClickListener() {
                        // Tapping a day writes it to the title, makes it `currentDate`, reloads
                        // data and rebuilds the calendar around it. `pop.dismiss()` then runs the
                        // dismiss listener, which parses the same title and calls `initDatas`
                        // again.
                        public void clickDate(CustomDate date) {
                            String month = "0" + date.month;
                            month = month.substring(month.length() - 2);
                            String day = "0" + date.day;
                            day = day.substring(day.length() - 2);
                            String dateStr = date.year + "." + month + "." + day;
                            titleTv.setText(dateStr);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                            try {
                                currentDate = sdf.parse(dateStr);
                                initTodayState();
                                currentDate = sdf.parse(titleTv.getText().toString());
                                initDatas();
                                initCalendarView();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            pop.dismiss();
                        }

                        // Writes the card's date to the title and month label and shows the today
                        // shortcut. When the date equals `today`, the title is written from
                        // `todayDate` and the shortcut is hidden.
                        public void changeDate(CustomDate date) {
                            String month = "0" + date.month;
                            month = month.substring(month.length() - 2);
                            String day = "0" + date.day;
                            day = day.substring(day.length() - 2);
                            titleTv.setText(date.year + "." + month + "." + day);
                            monthText.setText(month + "月");
                            todayTv.setVisibility(View.VISIBLE);
                            if (date.year == today.year && date.month == today.month
                                    && date.day == today.day) {
                                titleTv.setText(titleFormat.format(todayDate));
                                todayTv.setVisibility(View.GONE);
                            }
                        }
                    });
            views[i] = calendarCard;
        }
        calendarAdapter = new CalendarPagerAdapter(baseAct, views);

        setViewPager();
        mCurrentIndex = getCurrentIndex(clickDate);
        mShowViews = calendarAdapter.getCards();
        mShowViews[mCurrentIndex % 3].reset(mCurrentIndex);
    }

    /**
     * Page 499 is today's month, and each earlier month is one page lower. If today is month 5 of
     * a year, month 2 of the year before gives 499 - 12 - 3, which is 484. Years after today's
     * year keep 499.
     */
    private int getCurrentIndex(CustomDate clickDate) {
        int index = 499;

        if (clickDate.year == today.year) {
            index = 499 - (today.month - clickDate.month);
        } else if (clickDate.year < today.year) {
            index = 499 - (today.year - clickDate.year) * 12 - (today.month - clickDate.month);
        }
        return index;
    }

    /**
     * Existing child views are removed before the new adapter is set, because each
     * `initCalendarView` call supplies three new cards. The records for the current page are then
     * requested, and page changes are routed to `measureDirection` and `updateCalendarView`.
     */
    private void setViewPager() {
        calendarVP.removeAllViews();

        calendarVP.setAdapter(calendarAdapter);
        calendarVP.setCurrentItem(mCurrentIndex);
        mShowViews = calendarAdapter.getCards();
        getRecordData(mShowViews[mCurrentIndex % 3]);
        calendarVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int arg0) {

                measureDirection(arg0);
                updateCalendarView(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Shows a one-item dialog. Choosing item 0 deletes the record at `position` through
     * `deleteID`.
     */
    final void deleteRecord(final int position) {
        CalorieResponseEntity.RecordEntity re = entity.data.record_list.get(position);
        if (re != null) {
            AlertDialog.Builder listDialog = new AlertDialog.Builder(baseAct);
            String[] items = new String[] {"删除该记录"};
            listDialog.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    switch (which) {
                        case 0:
                            deleteID(position);
                            break;
                    }
                }
            });
            listDialog.show();
        }
    }

    private void setEvents() {
        ViewFinder.findViewCached(currentView, R.id.loginTv).setOnClickListener(this);
        ViewFinder.findViewCached(currentView, R.id.breakfastLayout).setOnClickListener(this);
        ViewFinder.findViewCached(currentView, R.id.titleView).setOnClickListener(this);
        ViewFinder.findViewCached(currentView, R.id.backLayout).setOnClickListener(this);

        // `index` is copied into a final local so each tile's listener keeps its own position in
        // `infoIds`.
        for (int i = 0; i < infoIds.length; i++) {
            final int index = i;
            FilterImageView imageView = (FilterImageView) ViewFinder.findViewCached(currentView,
                    infoIds[i]);
            imageView.setClickListener(new FilterImageView.FilterImageClickListener() {

                @Override
                public void onClick() {
                    if (UserSession.getToken() == null) {
                        toLogin();
                    } else {
                        User user = UserSession.getUser();
                        // An incomplete profile opens the profile screen without a result code.
                        // Clearing `isFirstResume` stops `onResume` from prompting again.
                        if (user.getAge() <= 0 || user.getHeight() <= 0d || user.getWeight_current() <= 0d) {
                            isFirstResume = false;
                            showToast("请先完善您的基本信息(性别，年龄，身高，体重)");
                            startActivity(new Intent(baseAct, ImpoveResActivity.class));
                        } else {
                            Intent intent = new Intent(baseAct, AddFoodCalorieActivity.class);
                            intent.putExtra("DATE", DateUtil.getDateStr(currentDate));
                            switch (index) {
                                case 0:

                                    intent.putExtra("TITLE", R.string.breakfast);
                                    // Meal TYPE values 1 to 4 follow the order of infoIds. Sport
                                    // uses TYPE_SPORT below.
                                    intent.putExtra("TYPE", 1);
                                    startActivity(intent);
                                    break;
                                case 1:

                                    intent.putExtra("TITLE", R.string.lunch);
                                    intent.putExtra("TYPE", 2);
                                    startActivity(intent);
                                    break;
                                case 2:

                                    intent.putExtra("TITLE", R.string.dinner);
                                    intent.putExtra("TYPE", 3);
                                    startActivity(intent);
                                    break;
                                case 3:

                                    intent.putExtra("TITLE", R.string.snacks);
                                    intent.putExtra("TYPE", 4);
                                    startActivity(intent);
                                    break;

                                case 4:
                                    Intent intent2 = new Intent(baseAct, AddSportCalorieActivity.class);
                                    intent2.putExtra("TITLE", R.string.sport);
                                    intent2.putExtra("TYPE", CalorieLogic.TYPE_SPORT);
                                    intent2.putExtra("DATE", DateUtil.getDateStr(currentDate));
                                    startActivity(intent2);
                                    break;

                                case 5:
                                    Intent intent3 = new Intent(baseAct, WaterSelectActivity.class);
                                    startActivityForResult(intent3, WaterSelectActivity.REQUESTCODE);
                                    break;

                                case 6:
                                    Intent intent4 = new Intent(baseAct, WeightWheelActivity.class);
                                    double weight = UserSession.getUser().getWeight_current();
                                    if (weight > 0) {
                                        // The weight's decimal string is split at the point into
                                        // the two wheel values. 65.5 gives 65 and 5, and 65.25
                                        // gives 65 and 25.
                                        String weightStr = "" + weight;

                                        String[] tempWeight = weightStr.split("\\.");
                                        intent4.putExtra("NUMBER1", Integer.parseInt(tempWeight[0]));
                                        intent4.putExtra("NUMBER2", Integer.parseInt(tempWeight[1]));
                                    }

                                    startActivityForResult(intent4, WeightWheelActivity.REQUESTCODE);
                                    break;
                                default:
                                    break;
                            }

                        }
                    }
                }
            });

        }

        todayTv.setOnClickListener(this);
        // Hidden at start because the screen opens on today.
        todayTv.setVisibility(View.GONE);
        // Long-press offers deletion only when records are loaded. Returning false leaves the
        // event unconsumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (entity != null) {
                    if (entity.data.record_list != null) {
                        if (entity.data.record_list.size() > 0) {
                            deleteRecord(position);
                        }
                    }
                }
                return false;
            }
        });

        scrollView.setOnScrollListener(new CalorieScrollView.ScrollListener() {

            @Override
            public void onScroll(int scrollY) {
                onViewScroll(scrollY);

            }
        });

        // `onViewScroll` moves the info panel with `layout()`, and a later layout pass would put
        // it back at its layout position. This listener re-applies the pinned position after each
        // pass.
        ViewFinder.findViewCached(currentView, R.id.allLayout).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        try {
                            onViewScroll(scrollView.getScrollY());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * The nav image shows only at the top of the scroll. The info panel is placed at the greater
     * of `scrollY` and its placeholder's top, so it stays in place until the scroll passes the
     * placeholder and then sticks to the top of the visible area. With a placeholder top of 400,
     * `scrollY` 150 places it at 400 and `scrollY` 600 places it at 600.
     */
    final void onViewScroll(int scrollY) {
        if (scrollY <= 0) {
            navImg.setVisibility(View.VISIBLE);
        } else {
            navImg.setVisibility(View.GONE);
        }
        int top = Math.max(scrollY, calorieInfoEmptyLayout.getTop());
        calorieInfoLayout.setBackgroundColor(getColor(R.color.calorie_bg));

        calorieInfoLayout.layout(0, top, calorieInfoLayout.getWidth(), top
                + calorieInfoLayout.getHeight());
    }

    /**
     * Compares the new page with the previous one. An equal page leaves the direction unchanged.
     * In every case the new page becomes `mCurrentIndex`.
     */
    final void measureDirection(int arg0) {
        if (arg0 > mCurrentIndex) {
            mDirection = SildeDirection.RIGHT;
        } else if (arg0 < mCurrentIndex) {
            mDirection = SildeDirection.LEFT;
        }
        mCurrentIndex = arg0;
    }

    final void toLogin() {
        startActivity(new Intent(baseAct, LoginActivity.class));
    }

    /**
     * Slides the card for the new page by the measured direction, clears the direction so the next
     * change starts fresh, and requests that month's records.
     */
    final void updateCalendarView(int arg0) {

        mShowViews = calendarAdapter.getCards();

        if (mDirection == SildeDirection.RIGHT) {

            mShowViews[arg0 % mShowViews.length].rightSlide();
        } else if (mDirection == SildeDirection.LEFT) {
            mShowViews[arg0 % mShowViews.length].leftSlide();
        }
        mDirection = SildeDirection.NO_SILDE;
        getRecordData(mShowViews[arg0 % mShowViews.length]);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.loginTv:
                toLogin();
                break;

            case R.id.titleView:

                if (UserSession.getToken() == null) {
                    toLogin();
                } else {
                    // The pager is moved to `mCurrentIndex` each time the popup opens, so it shows
                    // the month last chosen.
                    pop.showAsDropDown(titleTv, 0, 0);
                    pop.update();
                    calendarVP.setCurrentItem(mCurrentIndex);
                    arrowImg.setBackgroundResource(R.drawable.calorie_title_arrow_up);
                }
                break;

            case R.id.backLayout:
                baseAct.finish();
                break;

            case R.id.todayTv:
                // Back to today. `mCurrentIndex` is set to 499 before the calendar is rebuilt.
                // `pop.dismiss()` triggers the listener, which parses the title and reloads. The
                // title is rewritten from `todayDate` and the summary is loaded once more behind
                // the loading dialog.
                currentDate = todayDate;
                titleTv.setText(titleFormat.format(currentDate));
                mCurrentIndex = 499;
                initCalendarView();
                initTodayState();
                pop.dismiss();
                titleTv.setText(titleFormat.format(todayDate));

                showLoadingDialog();
                initDatas();
                break;

            default:
                break;
        }
    }
}
