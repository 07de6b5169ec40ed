/*
 * Polls notice counts once a minute while a user with a token is logged in, and hands each refresh
 * to NoticeHandler on the main thread. onHandleIntent loops on the IntentService worker thread,
 * calling MessageApi and then posting refreshWhat. The handler then finds the visible screen
 * through getCurrentActivity.
 */
package com.android.ignite.service.message;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.android.ignite.message.MessageApi;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.UserSession;

import java.lang.reflect.Field;
import java.util.Map;

public class NoticeService extends IntentService {

	public static Object lock = new Object();
	private static long refreshInterval = 60 * 1000;
	/**
	 * Created along with the service object, so it binds to the main thread's looper and
	 * handleMessage runs there rather than on the worker thread.
	 */
	private Handler handler = new NoticeHandler(this);
	static int refreshWhat = 1000;

	public NoticeService(String name) {
		super(name);
	}

	public NoticeService() {
		super("NoticeService");
	}
	
	/**
	 * Reads the framework's activity records by reflection and returns the activity of the first
	 * record whose paused flag is false; returns null when none is unpaused or when any reflective
	 * step throws.
	 */
	public static Activity getCurrentActivity() {
		try {
			Class activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map activities = (Map) activitiesField.get(activityThread);
			for (Object activityRecord : activities.values()) {
				Class activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				if (!pausedField.getBoolean(activityRecord)) {
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					Activity activity = (Activity) activityField.get(activityRecord);
					return activity;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		new ThreadLocal<Boolean>().set(false);

		// The loop never exits, so later intents to this service wait behind this one.
		while (true) {
			try {
				Thread.sleep(refreshInterval);
			} catch (Exception e) {
				e.printStackTrace();
			}
			User user = UserSession.getUser();
			if (user != null && user.getToken() != null) {
				MessageApi.refreshNoticeCounts();
				handler.sendEmptyMessage(refreshWhat);
			}
		}
	}
}
