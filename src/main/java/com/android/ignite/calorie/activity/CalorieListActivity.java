/*
 * Provides the shared screen behind a daily calorie list: subclasses supply getData to fetch one
 * day's items and delete to remove one, and this class runs both off the UI thread and rebuilds
 * the list. Every action becomes a message through baseHandler into handleMessage, which branches
 * on msg.what: LOAD fetches a date, LEFT and RIGHT shift the date by one day and then post LOAD,
 * DELETE removes an item and reloads, and ADD_WATER posts a quantity and reloads. The date field
 * is the shared state, and LOAD writes it before fetching, so the back-to-today button, the
 * adapter and later steps all read the newly chosen day.
 */
package com.android.ignite.calorie.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.calorie.server.CalorieServer;
import com.android.ignite.feed.bo.IItem;
import com.android.ignite.feed.bo.IType;
import com.android.ignite.framework.base.BaseListActivity;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.register.bo.Result;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 热量记录公共类
 * 
 */
public abstract class CalorieListActivity extends BaseListActivity {
	/**
	 * Intent extra keys read in doCreate: TITLE carries a string resource id and HINT carries a
	 * string.
	 */
	public static final String HINT = "HINT";
	public static final String TITLE = "TITLE";
	/**
	 * Message codes for stepping one day back (LEFT) or forward (RIGHT); they are public, so other
	 * classes that hold the handler can post them.
	 */
	public static final int LEFT = 301;
	public static final int RIGHT = 401;

	/**
	 * Private message codes handled in handleMessage; super.handleMessage sees every message
	 * first, so these must not clash with the other codes posted to baseHandler (1111, 2223, 3333,
	 * 4443).
	 */
	private static final int LOAD = 101;
	private static final int ADD_WATER = 201;
	private static final int DELETE = 303;
	/**
	 * The day currently shown, as a string; it starts at today and is replaced by each LOAD
	 * message.
	 */
	private String date = DateUtil.curDateStr();

	/**
	 * The LEFT and RIGHT branches parse and reformat the stored date with this pattern, so
	 * stepping depends on the date matching it.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	protected String hint;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_food_calorie);

		// Falls back to the diet title when no TITLE extra is given; hint stays null when HINT is
		// absent.
		int title_r = getIntent().getIntExtra(TITLE, R.string.diet);
		hint = getIntent().getStringExtra(HINT);

		((TextView) findViewById(R.id.title)).setText(title_r);

		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.back_today).setOnClickListener(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		IType item = (IType) getListAdapter().getItem(position);
		int type = item.getType();

		// food detail (3000) and sport detail (5000) rows ask for delete confirmation
		if (type == 3000 || type == 5000) {
			// The confirmation goes out as message 4443 with arg1 DELETE and an array holding the
			// prompt, the clicked item and null, while the DELETE branch of handleMessage casts
			// msg.obj to a single IItem instead.
			String text = getString(R.string.confirm_delete);
			Object[] obj = new Object[] { text,
					getListAdapter().getItem(position), null };
			baseHandler.obtainMessage(4443, DELETE, -1, obj)
					.sendToTarget();
		}
	}

	@Override
	protected void doResume() {
		super.doResume();

		// The shown date is reloaded on every resume, so entries added on another screen appear on
		// return.
		baseHandler.obtainMessage(LOAD, getDate()).sendToTarget();
	}

	@Override
	protected void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		int what = msg.what;

		if (what == DELETE) {
			IItem obj = (IItem) msg.obj;
			// An IOException becomes the network error text, and any other exception becomes its
			// message passed through TextViewUtil. On success a LOAD for the same date follows; on
			// failure message 3333 carries the text.
			new AsyncTask<IItem, Void, Result>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					// The delete and load tasks both send message 1111 before the work and 2223
					// after it.
					baseHandler.sendEmptyMessage(1111);
				}

				@Override
				protected Result doInBackground(IItem... params) {
					Result result = new Result();
					try {
						delete(params[0]);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							result.setResult(TextViewUtil.getString(
									getBaseContext(), e.getMessage()));
						}
						e.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					baseHandler.sendEmptyMessage(2223);
					if (result.isSuccess()) {
						baseHandler.obtainMessage(LOAD, getDate())
								.sendToTarget();
					} else {
						String msg_text = (String) result.getResult();
						baseHandler.obtainMessage(3333, msg_text)
								.sendToTarget();
					}
				}
			}.execute(obj);
		} else if (what == LEFT) {
			try {
				// Calendar.add rolls across month and year ends, so the first of a month steps
				// back to the last day of the previous month. A parse failure is only printed: the
				// date stays unchanged and no LOAD is sent.
				Date current_date = sdf.parse(getDate());
				Calendar c = Calendar.getInstance();
				c.setTime(current_date);
				c.add(Calendar.DATE, -1);

				setDate(sdf.format(c.getTime()));

				baseHandler.obtainMessage(LOAD, getDate()).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (what == RIGHT) {
			try {
				// Same as LEFT but one day forward; nothing limits it, so future days can be
				// shown.
				Date current_date = sdf.parse(getDate());
				Calendar c = Calendar.getInstance();
				c.setTime(current_date);
				c.add(Calendar.DATE, 1);
				setDate(sdf.format(c.getTime()));

				baseHandler.obtainMessage(LOAD, getDate()).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (what == LOAD) {
			// The date is stored before the task starts, so onPreExecute, doInBackground and the
			// new adapter all see the requested day.
			setDate((String) msg.obj);
			new AsyncTask<String, Void, Result>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					baseHandler.sendEmptyMessage(1111);

					View back_today = (View) findViewById(R.id.back_today);
					// The button is hidden only when the shown date equals DateUtil.curDateStr()
					// as a string.
					if (DateUtil.curDateStr().equals(getDate())) {
						back_today.setVisibility(View.INVISIBLE);
					} else {
						back_today.setVisibility(View.VISIBLE);
					}
				}

				@Override
				protected Result doInBackground(String... params) {
					Result result = new Result();
					try {
						result.setResult(getData(params[0]));
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
						} else {
							result.setResult(TextViewUtil.getString(
									getBaseContext(), e.getMessage()));
						}
						e.printStackTrace();
					}

					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					baseHandler.sendEmptyMessage(2223);
					if (result.isSuccess()) {
						// Each load builds a new adapter and hands on the handler and the date, so
						// calorie rows can post messages for this day.
						setListAdapter(new CalorieListAdapter(
								(ArrayList<IItem>) result.getResult(),
								baseHandler, getDate()));
					} else {
						String msg_text = (String) result.getResult();
						baseHandler.obtainMessage(3333, msg_text)
								.sendToTarget();
					}
				}

			}.execute(getDate());

		} else if (what == ADD_WATER) {
			// msg.obj must be an Integer; onActivityResult below posts it.
			int quantity = (Integer) msg.obj;
			// Unlike the other tasks this one sends no 1111 or 2223 messages and reports failure
			// with a Toast; a network failure is wrapped in the operate_fail format.
			new AsyncTask<Integer, Void, Result>() {

				@Override
				protected Result doInBackground(Integer... params) {
					Result result = new Result();
					try {
						int quantity = params[0];
						// Reads the date field directly, the same value getDate returns unless a
						// subclass overrides getDate.
						CalorieServer.addWater(quantity, date);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.operate_fail,
									getString(R.string.net_exception)));
						} else {
							result.setResult(TextViewUtil.getString(
									getBaseContext(), e.getMessage()));
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);

					if (!result.isSuccess()) {
						String msg_text = (String) result.getResult();
						Toast.makeText(getBaseContext(), msg_text,
								Toast.LENGTH_LONG).show();
					} else {
						baseHandler.obtainMessage(LOAD, date).sendToTarget();
					}
				}
			}.execute(quantity);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code other than RESULT_CANCELED passes, including custom codes.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 1000) {
				// The NUMBER extra is incremented before posting: NUMBER 2 posts ADD_WATER with 3,
				// and a missing extra posts 1.
				int water = data.getIntExtra("NUMBER", 0);
				water++;
				baseHandler.obtainMessage(ADD_WATER, water).sendToTarget();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();

		if (id == R.id.cancel) {
			finish();
		} else if (id == R.id.back_today) {
			// Loading today also resets the date field, and onPreExecute then hides this button
			// again.
			baseHandler.obtainMessage(LOAD, DateUtil.curDateStr())
					.sendToTarget();
		}
	}

	/**
	 * 删除数据
	 */
	protected abstract void delete(IType data) throws Exception;

	/**
	 * 获取列表数据
	 */
	protected abstract ArrayList<IItem> getData(String date);

	/**
	 * @return the date
	 */
	protected String getDate() {
		return date;
	}

	/**
	 * @param d
	 *            the date to set
	 */
	protected void setDate(String d) {
		// Setting the date does not reload; callers post LOAD afterwards when the list should
		// change.
		this.date = d;
	}

}
