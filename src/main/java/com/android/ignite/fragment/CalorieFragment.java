/*
 * Shows one day's calorie balance and its records, and lets the user move between days.
 * currentDate is the single selected day: the previous/next arrows, the Today button and the popup
 * calendar all change it. Each of these then calls initDatas, which fetches that day's summary
 * into entity, redraws the circle, counters and record list, and refreshes the calendar's month
 * markers. The popup calendar is a ViewPager of three reused CalendarCard pages, and mCurrentIndex
 * tracks which month page is shown. Adding, deleting or editing records goes through other screens
 * or server calls, and each one ends by reloading the summary.
 */
package com.android.ignite.fragment;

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
import com.android.ignite.activity.AddFoodCalorieActivity;
import com.android.ignite.activity.AddSportCalorieActivity;
import com.android.ignite.adapter.CalendarViewAdapter;
import com.android.ignite.adapter.CalorieListAdapter;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.calorie.server.CalorieServer;
import com.android.ignite.customView.CalendarCard;
import com.android.ignite.customView.CalorieCircleView;
import com.android.ignite.customView.CalorieScrollView;
import com.android.ignite.customView.FilterImageView;
import com.android.ignite.customView.NoScrollListView;
import com.android.ignite.entity.CalendarRecordResponseEntity;
import com.android.ignite.entity.CalorieResponseEntity;
import com.android.ignite.entity.CustomDate;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.login.activity.LoginActivity;
import com.android.ignite.post.activity.WaterSelectActivity;
import com.android.ignite.post.activity.WeightWheelActivity;
import com.android.ignite.user.bo.User;
import com.android.ignite.user.server.UserServer;
import com.android.ignite.util.ConfigUtil;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.JsonUtil;
import com.android.ignite.util.Session;
import com.android.ignite.util.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalorieFragment extends BaseFragment {
	/**
	 * Formats the title text shown to the user; dateFormat below formats the dates sent to the
	 * server.
	 */
	private SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy.MM.dd");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The position in this array is the case number in the click switch in setEvents: 0–3 are the
	 * four meals, then 4 sport, 5 water and 6 weight. Reordering the array changes what each image
	 * opens.
	 */
	private final int[] infoIds = { R.id.breakfastImg, R.id.lunchImg,
			R.id.supperImg, R.id.snackImg, R.id.sportImg, R.id.waterImg,
			R.id.weightImg };
	private View emptyLayout;
	private Date todayDate;
	private Date currentDate;
	/**
	 * Target value for the counting animation in startRunText; initViews sets it according to
	 * which case the day's intake falls in.
	 */
	private int needDieCalorieNum = 0;
	private TextView titleTv;
	private ImageView arrowImg;
	private TextView todayTv;
	private TextView needDieNumTv;
	private RelativeLayout loginLayout;
	private RelativeLayout unLoginLayout;
	private TextView needSportTv;
	private RelativeLayout calorieInfoLayout;
	private RelativeLayout calorieInfoEmptyLayout;
	private TextView baseDieCalorieNumTv;
	private TextView sportDieCalorieNumTv;
	private TextView foodInCalorieNumTv;
	private CalorieCircleView circleView;
	private NoScrollListView listView;
	private TextView eatTooMoreTv;
	private CalorieListAdapter adapter;
	private CalorieResponseEntity entity;
	private CalorieScrollView scrollView;
	private ImageView navImg;
	private View previousView;
	private View nextView;

	// All the elements of the pop window
	private PopupWindow pop;
	private ViewPager calendarVP;
	private View leftView;
	private View rightView;
	private TextView monthText;

	/**
	 * Page index of the calendar month on display. Page 499 is today's month and each lower index
	 * is one month earlier. It is static, so every instance shares it, and mCurrentIndex % 3 picks
	 * which of the three cards draws it.
	 */
	public static int mCurrentIndex = 499;
	private CalendarCard[] mShowViews;
	private CalendarViewAdapter calendarAdapter;
	/**
	 * Set by measureDirection and read once by updateCalendarView, which resets it to NO_SILDE.
	 */
	private SildeDirection mDirection = SildeDirection.NO_SILDE;

	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}

	/**
	 * Compared against the dates the calendar cards report, to decide when the right arrow and the
	 * Today button should show.
	 */
	final CustomDate today = new CustomDate();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findViews must run before setEvents, because setEvents attaches listeners to the fields
		// findViews fills. The loading dialog is closed in onResume or when initDatas finishes.
		currentView = inflater.inflate(R.layout.layout_fragment_calorie, null);
		findViews();
		setEvents();
		showLoadingDialog();
		MobclickAgent.onEvent(IgniteApplication.getInstance(),
				"um_main_calorie");
		return currentView;
	}

	private void findViews() {
		previousView = findView(R.id.previousLayout);
		nextView = findView(R.id.nextLayout);
		// The screen opens on today, and later days cannot be chosen, so the next-day arrow starts
		// hidden.
		nextView.setVisibility(View.GONE);
		titleTv = ViewHolder.get(currentView, R.id.titleTv);
		arrowImg = ViewHolder.get(currentView, R.id.arrowImg);
		// Holds the current time of day, unlike todayDate, so it does not compare equal to
		// todayDate until it is reparsed from the title text.
		currentDate = new Date();
		try {
			// Parsing the default CustomDate with the yyyy-MM-dd pattern gives today at midnight.
			// Exact compareTo checks against todayDate depend on this.
			todayDate = dateFormat.parse(new CustomDate().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		scrollView = ViewHolder.get(currentView, R.id.scrollView);
		titleTv.setText(titleFormat.format(todayDate));
		needDieNumTv = ViewHolder.get(currentView, R.id.needDieNumTv);
		calorieInfoLayout = ViewHolder.get(currentView,
				R.id.caloreiInfoLayout);
		baseDieCalorieNumTv = ViewHolder.get(calorieInfoLayout,
				R.id.baseDieCalorieNumTv);
		sportDieCalorieNumTv = ViewHolder.get(calorieInfoLayout,
				R.id.sportDieCalorieNumTv);
		foodInCalorieNumTv = ViewHolder.get(calorieInfoLayout,
				R.id.foodInCalorieNumTv);
		circleView = ViewHolder.get(currentView, R.id.circleView);
		loginLayout = ViewHolder.get(currentView, R.id.loginLayout);
		unLoginLayout = ViewHolder.get(currentView, R.id.unloginLayout);
		needSportTv = ViewHolder.get(currentView, R.id.needSportTv);
		todayTv = ViewHolder.get(currentView, R.id.todayTv);
		eatTooMoreTv = ViewHolder.get(currentView, R.id.eatTooMoreTv);
		listView = ViewHolder.get(currentView, R.id.listView);
		navImg = ViewHolder.get(currentView, R.id.navImg);
		emptyLayout = ViewHolder.get(currentView, R.id.emptyLayout);
		calorieInfoEmptyLayout = ViewHolder.get(currentView,
				R.id.calorieInfoEmptyLayout);
		// Must run after currentDate is set, because initPop builds the calendar around
		// currentDate.
		initPop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no token no request is made, so the loading dialog shown in onCreateView is closed
		// here and the circle is drawn almost empty. When logged in, initDatas reloads the summary
		// on every resume and closes the dialog when it finishes.
		if (Session.getToken() == null) {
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

	};

	private void initPop() {
		View popView = LayoutInflater.from(baseAct).inflate(
				R.layout.layout_calorie_pop, null);
		pop = new PopupWindow(baseAct);
		pop.setContentView(popView);
		pop.setWidth(DisplayUtil.getScreenWidth(baseAct));
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setFocusable(true);
		// The window gets a transparent background drawable so that, together with
		// outside-touchable, touches outside it can dismiss it.
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		pop.setTouchable(true);
		pop.setAnimationStyle(R.style.popwin_anim_style);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				arrowImg
						.setBackgroundResource(R.drawable.calorie_title_arrow_down);
				try {
					currentDate = sdf.parse(titleTv.getText().toString());
					previousView.setVisibility(View.VISIBLE);
					nextView.setVisibility(View.VISIBLE);
					if (currentDate.compareTo(todayDate) == 0) {
						nextView.setVisibility(View.GONE);
					}
					initTodayState();
					initDatas();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		calendarVP = (ViewPager) popView.findViewById(R.id.vp_calendar);
		monthText = (TextView) popView.findViewById(R.id.tvCurrentMonth);
		leftView = popView.findViewById(R.id.left);
		rightView = popView.findViewById(R.id.right);
		// The calendar opens on the current month, so there is no later month to go to yet.
		rightView.setVisibility(View.GONE);
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		// Tapping the empty area of the popup closes it, which runs the reload in onDismiss.
		popView.findViewById(R.id.emptyView).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
		initCalendarView();
	}

	/**
	 * Rebuilds the three calendar cards around the year, month and day of currentDate, installs a
	 * new adapter and moves the pager to that month's page. It is called after each date change so
	 * that the calendar follows the selected day.
	 */
	private void initCalendarView() {
		CalendarCard[] views = new CalendarCard[3];
		CustomDate cd = new CustomDate();
		Calendar ca = Calendar.getInstance();
		ca.setTime(currentDate);
		cd.year = ca.get(Calendar.YEAR);
		cd.month = ca.get(Calendar.MONTH) + 1;
		cd.day = ca.get(Calendar.DATE);
		for (int i = 0; i < views.length; i++) {
			views[i] = new CalendarCard(baseAct, cd,
					new CalendarCard.OnCellClickListener() {
						@Override
						public void changeDate(CustomDate date) {
							// Zero-pads to two digits by prefixing "0" and keeping the last two
							// characters: month 7 becomes "07", and month 12 becomes "012", then
							// "12".
							String mMonth = "0" + date.month;
							mMonth = mMonth.substring(mMonth.length() - 2);
							String mDay = "0" + date.day;
							mDay = mDay.substring(mDay.length() - 2);
							titleTv.setText(date.year + "." + mMonth + "."
									+ mDay);
							monthText.setText(mMonth + "月");
							// Only updates the title and month label to the date the card reports.
							// It does not change currentDate or load data; onDismiss does that
							// later from the title.
							todayTv.setVisibility(View.VISIBLE);
							// The right arrow hides only in today's month. On today itself the
							// title is re-taken from todayDate and the Today button hides.
							if (date.year == today.year
									&& date.month == today.month) {
								rightView.setVisibility(View.GONE);
								if (date.day == today.day) {
									titleTv.setText(titleFormat
											.format(todayDate));
									todayTv.setVisibility(View.GONE);
								}
							} else {
								rightView.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void clickDate(CustomDate date) {
							String mMonth = "0" + date.month;
							mMonth = mMonth.substring(mMonth.length() - 2);
							String mDay = "0" + date.day;
							mDay = mDay.substring(mDay.length() - 2);
							String str = date.year + "." + mMonth + "." + mDay;
							titleTv.setText(str);
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy.MM.dd");
							try {
								currentDate = sdf.parse(str);
								initTodayState();
								// Parses the same title string again, so currentDate stays at
								// midnight and the compareTo with todayDate can match.
								currentDate = sdf.parse(titleTv.getText()
										.toString());
								previousView.setVisibility(View.VISIBLE);
								nextView.setVisibility(View.VISIBLE);
								if (currentDate.compareTo(todayDate) == 0) {
									nextView.setVisibility(View.GONE);
								}
								initDatas();
								initCalendarView();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							pop.dismiss();
						}
					});
		}
		calendarAdapter = new CalendarViewAdapter(baseAct, views);
		setViewPager();
		mCurrentIndex = getCurrentIndex(cd);
		mShowViews = calendarAdapter.getAllItems();
		// Only the card that draws the target month (index % 3) is reset to that page index.
		mShowViews[mCurrentIndex % 3].reset(mCurrentIndex);
	}

	/**
	 * Maps a month to a pager index, counting back from 499 for today's month, with months
	 * 1-based. If today is month 3, month 1 of the same year gives 499 - 2 = 497. Month 11 of the
	 * previous year gives 499 - 12 - (3 - 11) = 495. Any later year falls back to 499.
	 */
	private int getCurrentIndex(CustomDate cd) {
		return cd.year == today.year ? 499 - (today.month - cd.month)
				: cd.year < today.year ? 499 - (today.year - cd.year) * 12
						- (today.month - cd.month) : 499;
	}

	private void setViewPager() {
		// Old pages are removed before the new adapter is installed. The month markers are then
		// requested for the card showing mCurrentIndex.
		calendarVP.removeAllViews();
		calendarVP.setAdapter(calendarAdapter);
		calendarVP.setCurrentItem(mCurrentIndex);
		mShowViews = calendarAdapter.getAllItems();
		getRecordData(mShowViews[mCurrentIndex % 3]);
		calendarVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				measureDirection(position);
				updateCalendarView(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Works out the slide direction by comparing with the previous index, then stores the new one.
	 * Re-selecting the same page keeps the earlier direction.
	 */
	private void measureDirection(int position) {
		if (position > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;

		} else if (position < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = position;
	}

	/**
	 * Tells the card at this position to move its month one step the way the pager slid. The
	 * direction is then cleared and that month's record markers are loaded.
	 */
	private void updateCalendarView(int position) {
		mShowViews = calendarAdapter.getAllItems();
		if (mDirection == SildeDirection.RIGHT) {
			mShowViews[position % mShowViews.length].rightSlide();
		} else if (mDirection == SildeDirection.LEFT) {
			mShowViews[position % mShowViews.length].leftSlide();
		}
		mDirection = SildeDirection.NO_SILDE;
		getRecordData(mShowViews[position % mShowViews.length]);
	}

	private void getRecordData(final CalendarCard cc) {
		// Reads the month from the static CalendarCard.mShowDate, not from cc, so it relies on the
		// card having already updated that shared date.
		CustomDate date = CalendarCard.mShowDate;
		HashMap<String, Object> map = new HashMap<String, Object>();
		CustomDate startDate = new CustomDate();
		startDate.year = date.year;
		startDate.month = date.month;
		startDate.day = 1;
		map.put("start_date", getFormateDate(startDate));
		// The end date is the month's last day from DateUtil.getMonthDays, written with
		// CustomDate.toString rather than getFormateDate.
		startDate.day = DateUtil.getMonthDays(date.year, date.month);
		map.put("end_date", startDate.toString());
		MyAsyncHttpClient.get("records/list/calendar", map, new BaseAHRHandler() {

			@Override
			public void onSuccess(String data) {
				CalendarRecordResponseEntity entity = JsonUtil.fromJson(data,
						CalendarRecordResponseEntity.class);
				// Markers are applied only when the list is non-empty; an empty or unparsable
				// reply leaves the card's earlier markers in place.
				if (entity != null && entity.data.size() > 0) {
					cc.setRecordData(entity.data);
				}
			}
		});
	}

	/**
	 * Builds yyyy-MM-dd with the same pad-and-trim trick: month 3 and day 5 give "03" and "05".
	 */
	private String getFormateDate(CustomDate date) {
		String mMonth = "0" + date.month;
		mMonth = mMonth.substring(mMonth.length() - 2);
		String mDay = "0" + date.day;
		mDay = mDay.substring(mDay.length() - 2);
		return date.year + "-" + mMonth + "-" + mDay;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible again, it logs the analytics event and re-lays
		// out the info block.
		if (!isHidden()) {
			MobclickAgent.onEvent(IgniteApplication.getInstance(),
					"um_main_calorie");
			if (calorieInfoLayout != null) {
				calorieInfoLayout.requestLayout();
			}
		}
	}

	private void setEvents() {
		ViewHolder.get(currentView, R.id.loginTv).setOnClickListener(this);
		ViewHolder.get(currentView, R.id.breakfastLayout).setOnClickListener(
				this);
		ViewHolder.get(currentView, R.id.titleView).setOnClickListener(this);
		previousView.setOnClickListener(this);
		nextView.setOnClickListener(this);
		for (int i = 0; i < infoIds.length; i++) {
			// A final copy of the loop index, so each listener keeps its own row in the switch
			// below.
			final int position = i;
			FilterImageView imgView = ViewHolder.get(currentView, infoIds[i]);
			imgView.setClickListener(new FilterImageView.FilterImageClickListener() {
				@Override
				public void onClick() {
					// Every info image needs a login; without a token the login screen opens
					// instead.
					if (Session.getToken() == null) {
						toLogin();
						return;
					}
					Intent foodIntent = new Intent(baseAct,
							AddFoodCalorieActivity.class);
					// Records are added against the selected day, not necessarily today.
					foodIntent.putExtra("DATE",
							DateUtil.getDateStr(currentDate));
					switch (position) {
					case 0:
						foodIntent.putExtra("TITLE", R.string.breakfast);
						foodIntent.putExtra("TYPE", 1);
						startActivity(foodIntent);
						break;
					case 1:
						foodIntent.putExtra("TITLE", R.string.lunch);
						foodIntent.putExtra("TYPE", 2);
						startActivity(foodIntent);
						break;
					case 2:
						foodIntent.putExtra("TITLE", R.string.dinner);
						foodIntent.putExtra("TYPE", 3);
						startActivity(foodIntent);
						break;
					case 3:
						foodIntent.putExtra("TITLE", R.string.snacks);
						foodIntent.putExtra("TYPE", 4);
						startActivity(foodIntent);
						break;
					case 4:
						Intent sportIntent = new Intent(baseAct,
								AddSportCalorieActivity.class);
						sportIntent.putExtra("TITLE", R.string.sport);
						sportIntent.putExtra("TYPE", 100);
						sportIntent.putExtra("DATE",
								DateUtil.getDateStr(currentDate));
						startActivity(sportIntent);
						break;
					case 5:
						Intent intent1 = new Intent(baseAct,
								WaterSelectActivity.class);
						// Request codes 1000 and 5000 are matched in onActivityResult to handle
						// the water and weight results.
						startActivityForResult(intent1, 1000);
						break;
					case 6:
						Intent intent2 = new Intent(baseAct,
								WeightWheelActivity.class);
						double weight = Session.getUser().getWeight_current();
						if (weight > 0) {
							// Splits the decimal text of the weight: 65.5 becomes "65.5", then 65
							// and 5, which are passed as the wheel's starting values.
							String[] array = ("" + weight).split("\\.");
							int integer_part = Integer.parseInt(array[0]);
							intent2.putExtra("NUMBER1", integer_part);
							int decimal_part = Integer.parseInt(array[1]);
							intent2.putExtra("NUMBER2", decimal_part);
						}
						startActivityForResult(intent2, 5000);
						break;
					}
				}
			});
		}

		todayTv.setOnClickListener(this);
		todayTv.setVisibility(View.GONE);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Long-press offers deletion only when the loaded day has records. Returning false
				// leaves the event unconsumed.
				if (entity != null && entity.data.record_list != null
						&& entity.data.record_list.size() > 0) {
					deleteRecord(position);
				}
				return false;
			}
		});
		scrollView.setOnScrollListener(new CalorieScrollView.ScrollListener() {
			@Override
			public void onScroll(int top) {
				onViewScroll(top);
			}
		});
		// A manual layout() call is undone by the next layout pass, so after every pass the info
		// block's pinned position is applied again from the current scroll offset.
		ViewHolder.get(currentView, R.id.allLayout).getViewTreeObserver()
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
	 * The nav image shows only at the very top. The info block stays at its placeholder until the
	 * scroll passes it, then follows the scroll so it sticks to the top. For example, with the
	 * placeholder at 300, a scroll of 120 keeps it at 300 and a scroll of 450 moves it to 450.
	 */
	private void onViewScroll(int top) {
		if (top <= 0) {
			navImg.setVisibility(View.VISIBLE);
		} else {
			navImg.setVisibility(View.GONE);
		}
		int currentTop = Math.max(top, calorieInfoEmptyLayout.getTop());
		calorieInfoLayout.setBackgroundColor(getColor(R.color.calorie_bg));
		calorieInfoLayout.layout(0, currentTop, calorieInfoLayout.getWidth(),
				calorieInfoLayout.getHeight() + currentTop);
	}

	private void deleteRecord(final int position) {
		// The position is the list position, which matches the index in record_list because the
		// adapter is built from that same list.
		CalorieResponseEntity.RecordEntity entity = this.entity.data.record_list.get(position);
		if (entity != null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(baseAct);
			String[] items = new String[] { "删除该记录" };
			dialog.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					deleteID(position);
				}
			});
			dialog.show();
		}
	}

	private void deleteID(final int position) {
		showProgressDialog("正在删除...");
		String url;
		CalorieResponseEntity.RecordEntity entity = this.entity.data.record_list.get(position);
		// Records whose model is "food_sku" are deleted through the diet endpoint; any other model
		// goes to the exercise endpoint.
		if (entity.model.equals("food_sku")) {
			url = "diet/delete";
		} else {
			url = "exercise/delete";
		}
		HashMap<String, Object> map = new HashMap<>();
		map.put("id", entity.id);
		MyAsyncHttpClient.post(url, map, new BaseAHRHandler() {

			@Override
			public void onSuccess(String data) {
				// Removes the row locally for an immediate update. initDatas then replaces entity
				// and the adapter with the server's copy.
				CalorieFragment.this.entity.data.record_list.remove(position);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				initDatas();
			}

			@Override
			public void onFinish() {
				// Closes the progress dialog after success or failure alike.
				super.onFinish();
				cancelDialog();
			}
		});
	}

	private void initDatas() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("date", dateFormat.format(currentDate));
		MyAsyncHttpClient.get("records/daily/summary", map,
				new BaseAHRHandler() {

					@Override
					public void onSuccess(String data) {
						// Replaces the shared entity that the list, deletion and the delayed
						// handler message all read. Views are redrawn only when parsing gave an
						// object.
						entity = gson.fromJson(data,
								CalorieResponseEntity.class);
						if (entity != null) {
							initViews();
						}
						circleView.setFocusable(true);
						circleView.setFocusableInTouchMode(true);
						circleView.requestFocus();
						// The calendar's record markers are refreshed after each summary load, for
						// the card showing mCurrentIndex.
						mShowViews = calendarAdapter.getAllItems();
						getRecordData(mShowViews[mCurrentIndex % 3]);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						cancelDialog();
					}
				});
	}

	private void initViews() {
		// Reset so the counter animation starts again from zero.
		currentNum = 0;
		int bmr = ConfigUtil.getRoundIntNumber(entity.data.bmr);
		// Fills the three small numbers 100 ms later through handler message 1.
		handler.sendEmptyMessageDelayed(1, 100);
		// dieCalorie is the day's burn: base metabolism plus exercise.
		int dieCalorie = bmr
				+ ConfigUtil.getRoundIntNumber(entity.data.consume);
		// Integer division happens before the float conversion, and a full circle stands for
		// divideNum. For a burn of 2000: 2000 / 3 = 666, times 4 is 2664. An intake equal to the
		// burn then sweeps 2000 * 360 / 2664 ≈ 270 degrees.
		float divideNum = dieCalorie / 3 * 4;
		// Four cases are checked in order: nothing eaten, under the burn, over the burn but under
		// divideNum, and at or above divideNum. For a burn of 2000 and an intake of 1000, the
		// sweep is 135 degrees and 1000 is still to eat. A negative intake matches no case, so the
		// earlier values stay.
		if (entity.data.income == 0) {
			eatTooMoreTv.setVisibility(View.VISIBLE);
			eatTooMoreTv.setText(getStr(R.string.no_eat));
			needSportTv.setText(getStr(R.string.need_in));
			circleView.setSweepAngle(1);
			needDieCalorieNum = dieCalorie;
		} else if (entity.data.income > 0 && entity.data.income < dieCalorie) {
			eatTooMoreTv.setVisibility(View.INVISIBLE);
			needSportTv.setText(getStr(R.string.need_in));
			int sweepAngle = (int) (entity.data.income * (360f / divideNum));
			circleView.setSweepAngle(sweepAngle);
			needDieCalorieNum = ConfigUtil.getRoundIntNumber(dieCalorie
					- entity.data.income);
		} else if (entity.data.income >= dieCalorie && entity.data.income < divideNum) {
			eatTooMoreTv.setVisibility(View.INVISIBLE);
			needSportTv.setText(getStr(R.string.need_die));
			int sweepAngle = (int) (entity.data.income * (360f / divideNum));
			circleView.setSweepAngle(sweepAngle);
			needDieCalorieNum = ConfigUtil.getRoundIntNumber(entity.data.income
					- dieCalorie);
		} else if (entity.data.income >= divideNum) {
			eatTooMoreTv.setVisibility(View.VISIBLE);
			eatTooMoreTv.setText(getStr(R.string.eat_too_more));
			needSportTv.setText(getStr(R.string.need_die));
			circleView.setSweepAngle(365);
			needDieCalorieNum = ConfigUtil.getRoundIntNumber(entity.data.income
					- dieCalorie);
		}
		startRunText();
		// The list is rebuilt with a new adapter each time; with no records, the empty layout
		// shows instead.
		if (entity.data.record_list != null && entity.data.record_list.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			adapter = new CalorieListAdapter(baseAct, entity.data.record_list);
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Written by the counter thread and read on the handler's thread when message 0 arrives.
	 */
	int currentNum = 0;

	// Counts the displayed number up to needDieCalorieNum in about 100 steps
	private void startRunText() {
		// The step is a hundredth of the target, at least 1. A target of 1000 takes 100 steps of
		// 10, about a second at 10 ms each; a target of 50 takes 50 steps of 1. A target of zero
		// or less runs no step, so the text is not updated.
		final int speed = Math.max(1, needDieCalorieNum / 100);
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
					// Clamped so that the last step lands exactly on the target.
					if (currentNum > needDieCalorieNum) {
						currentNum = needDieCalorieNum;
					}
					handler.obtainMessage(0).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Created without a Looper, so it handles messages on the thread that constructed the
	 * fragment. This lets the counter thread reach the views through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				needDieNumTv.setText(String.valueOf(currentNum));
				break;
			case 1:
				// Reads entity when the message arrives, which is 100 ms after initViews posted
				// it.
				calorieInfoLayout.requestLayout();
				int bmr = ConfigUtil
						.getRoundIntNumber(entity.data.bmr);
				baseDieCalorieNumTv.setText(bmr + "");
				foodInCalorieNumTv.setText(ConfigUtil
						.getRoundIntNumber(entity.data.income) + "");
				sportDieCalorieNumTv.setText(ConfigUtil
						.getRoundIntNumber(entity.data.consume) + "");
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			// Moving the pager one page fires onPageSelected, which slides the card and loads the
			// new month's markers.
			calendarVP.setCurrentItem(mCurrentIndex - 1);
			break;
		case R.id.right:
			mShowViews = calendarAdapter.getAllItems();
			calendarVP.setCurrentItem(mCurrentIndex + 1);
			break;
		case R.id.previousLayout:
			previousDay();
			break;
		case R.id.nextLayout:
			nextDay();
			break;
		case R.id.titleView:
			if (Session.getToken() == null) {
				toLogin();
				return;
			}
			// Opening the calendar hides the day arrows; onDismiss shows them again.
			pop.showAsDropDown(titleTv, 0, 0);
			pop.update();
			calendarVP.setCurrentItem(mCurrentIndex);
			arrowImg
					.setBackgroundResource(R.drawable.calorie_title_arrow_up);
			previousView.setVisibility(View.GONE);
			nextView.setVisibility(View.GONE);
			break;
		case R.id.todayTv:
			// Jumps back to today at midnight and to month page 499, rebuilds the calendar and
			// closes the popup before reloading.
			currentDate = todayDate;
			titleTv.setText(titleFormat.format(currentDate));
			mCurrentIndex = 499;
			nextView.setVisibility(View.GONE);
			initCalendarView();
			initTodayState();
			pop.dismiss();
			titleTv.setText(titleFormat.format(todayDate));
			showLoadingDialog();
			initDatas();
			break;
		case R.id.loginTv:
			toLogin();
			break;
		}
	}

	/**
	 * A day before the selected one is never after today, so both arrows are shown.
	 */
	private void previousDay() {
		Calendar c = Calendar.getInstance();
		c.setTime(currentDate);
		c.add(Calendar.DAY_OF_MONTH, -1);
		currentDate = c.getTime();
		initTodayState();
		titleTv.setText(titleFormat.format(currentDate));
		previousView.setVisibility(View.VISIBLE);
		nextView.setVisibility(View.VISIBLE);
		initCalendarView();
		showLoadingDialog();
		initDatas();
	}

	private void nextDay() {
		Calendar c = Calendar.getInstance();
		c.setTime(currentDate);
		c.add(Calendar.DAY_OF_MONTH, 1);
		currentDate = c.getTime();
		initTodayState();
		titleTv.setText(titleFormat.format(currentDate));
		initCalendarView();
		showLoadingDialog();
		try {
			// Reparsing the title removes the time of day, so on reaching today the compareTo
			// matches and the next arrow hides.
			currentDate = sdf.parse(titleTv.getText().toString());
			previousView.setVisibility(View.VISIBLE);
			nextView.setVisibility(View.VISIBLE);
			if (currentDate.compareTo(todayDate) == 0) {
				nextView.setVisibility(View.GONE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		initDatas();
	}

	private void toLogin() {
		startActivity(new Intent(baseAct, LoginActivity.class));
	}

	private void initTodayState() {
		// compareTo checks exact milliseconds, so the Today button hides only when currentDate is
		// today at midnight.
		if (currentDate.compareTo(todayDate) == 0) {
			todayTv.setVisibility(View.GONE);
		} else {
			todayTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 5000) {
				// 修改体重返回回来了
				double weight = data.getDoubleExtra("VALUE", 0.0);
				Session.getUser().setWeight_current(weight);
				updateUser(weight);
			} else if (requestCode == 1000) {
				// 添加饮水返回回来了
				int water = data.getIntExtra("NUMBER", 0) + 1;
				addWater(water);
			}
		}
	}

	private void updateUser(final double weight) {
		// Sends the session's user to the server off the main thread. Any exception becomes a
		// failed Result: a network message for IOException, otherwise the exception's message. On
		// success the summary is reloaded.
		new AsyncTask<User, Void, com.android.ignite.register.bo.Result>() {
			@Override
			protected com.android.ignite.register.bo.Result doInBackground(User... params) {
				com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
				try {
					UserServer.updateUserInfo(params[0]);
				} catch (Exception e) {
					result.setSuccess(false);
					String message_text;
					if (e instanceof IOException) {
						message_text = getString(R.string.operate_fail,
								getString(R.string.net_exception));
						result.setResult(message_text);
					} else {
						message_text = TextViewUtil.getString(baseAct,
								e.getMessage());
						result.setResult(message_text);
					}
					e.printStackTrace();

				}
				return result;
			}

			@Override
			protected void onPostExecute(com.android.ignite.register.bo.Result result) {
				super.onPostExecute(result);
				// A failure is reported only when the catch block marked the Result; otherwise it
				// keeps its initial state and counts as a success.
				if (result.isSuccess() == false) {
					String msg_text = (String) result.getResult();
					showToast(msg_text);
				} else {
					initDatas();
				}
			}
		}.execute(Session.getUser());
	}

	private void addWater(final int water) {
		// Adds water for the selected day off the main thread. Failures become a toast message in
		// the same way as updateUser, and success reloads the summary.
		new AsyncTask<Integer, Void, com.android.ignite.register.bo.Result>() {
			@Override
			protected com.android.ignite.register.bo.Result doInBackground(Integer... params) {
				com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
				try {
					int quantity = params[0];
					// currentDate is read on the background thread when the task runs, not when
					// the picker returned.
					CalorieServer.addWater(quantity, DateUtil.getDateStr(currentDate));
				} catch (Exception e) {
					result.setSuccess(false);
					String message_text;
					if (e instanceof IOException) {
						message_text = IgniteApplication.getRes().getString(
								R.string.operate_fail,
								getString(R.string.net_exception));
						result.setResult(message_text);
					} else {
						message_text = TextViewUtil.getString(baseAct,
								e.getMessage());
						result.setResult(message_text);
					}
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(com.android.ignite.register.bo.Result result) {
				super.onPostExecute(result);
				if (result.isSuccess() == false) {
					String msg_text = (String) result.getResult();
					showToast(msg_text);
				} else {
					initDatas();
				}
			}
		}.execute(water);
	}
}
