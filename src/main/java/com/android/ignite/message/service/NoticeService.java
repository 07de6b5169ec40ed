package com.android.ignite.message.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.activity.FragmentMainActivity;
import com.android.ignite.fragment.ProfileFragment;
import com.android.ignite.message.bo.NoticeManager;
import com.android.ignite.message.server.MessageServer;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.Session;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

/**
 * 后台返回的信息更新服务
 */
public class NoticeService extends IntentService {
	/**
	 * Poll interval: 60 * 1000 ms = one minute.
	 */
	private static long delay = 60 * 1000;
	private static int MESSAGE = 1000;
	
	public static Object lock = new Object();
	/**
	 * Created while the service is constructed, so messages run on that thread's looper. Views are
	 * touched only when the activity from getActivity is a FragmentMainActivity.
	 */
	private Handler handle = new Handler(){
		public void handleMessage(final Message msg) {
			int key = msg.what;
			if(key==MESSAGE){
				Activity topActivity = getActivity();
				if(topActivity instanceof FragmentMainActivity){	
					NoticeManager noticeManager = NoticeManager.getNoticeManager();
					FragmentMainActivity fragmentMainActivity = (FragmentMainActivity)topActivity;
					int new_fans = noticeManager.getNewFans();
					int new_messages = noticeManager.getNewMessage();
					
					View profile_red_dot = fragmentMainActivity.findViewById(R.id.profile_red_dot);
					
					int need_dianping = noticeManager.getNeedDianping();
					int new_envelopes = noticeManager.getNewEnvelopes();
					
					// New fans, pending reviews and envelopes share the profile dot; new messages
					// use the circle dot.
					if(new_fans>0 || need_dianping>0 || new_envelopes>0){
						profile_red_dot.setVisibility(View.VISIBLE);
					}else{
						profile_red_dot.setVisibility(View.GONE);
					}
					
					// The circle dot is only ever shown here, never hidden.
					if(new_messages>0){
						View circle_red_dot = fragmentMainActivity.findViewById(R.id.circle_red_dot);
						circle_red_dot.setVisibility(View.VISIBLE);
					}					
					
					Fragment currentFragment = fragmentMainActivity.currentDisplayFragment;
					if(currentFragment instanceof ProfileFragment){						
						View view = currentFragment.getView();
						TextView fans_red_dot = (TextView) view.findViewById(R.id.fans_red_dot);
						// Counts above 99 show as "99+"; zero leaves the fans dot as it was.
						if(new_fans > 0){
							if(new_fans>99){
								fans_red_dot.setText("99+");
							} else {
								fans_red_dot.setText(""+new_fans);
							}
							fans_red_dot.setVisibility(View.VISIBLE);
						}
						
						View my_appoint_red_dot = (View) view.findViewById(R.id.my_appoint_red_dot);
						if(need_dianping > 0){
							my_appoint_red_dot.setVisibility(View.VISIBLE);
						} else {
							my_appoint_red_dot.setVisibility(View.GONE);
						}
						
						View my_account_red_dot = (View) view.findViewById(R.id.my_account_red_dot);
						if(new_envelopes > 0){
							my_account_red_dot.setVisibility(View.VISIBLE);
						} else {
							my_account_red_dot.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	};
	
	public NoticeService(String name) {
		super(name);
	}
	
	public NoticeService() {
		super("NoticeService");
	}
    /**
     * Reads ActivityThread.mActivities by reflection and returns the first record whose paused
     * flag is false. If several qualify, map order decides. Returns null when all are paused or
     * any reflection step fails.
     */
    public static Activity getActivity(){
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            Iterator iterator = activities.values().iterator();
            while(iterator.hasNext()){
                Object activityRecord = iterator.next();
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if(!pausedField.getBoolean(activityRecord)){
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
		ThreadLocal<Boolean> bFirstInitialize = new ThreadLocal<Boolean>();
		bFirstInitialize.set(false);
		while(true){
			try {
				Thread.sleep(delay);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			User user = Session.getUser();
			if(user==null || user.getToken()==null){
				continue;
			}
			// Counts are stored before the message is posted, so the handler reads the values from
			// this poll.
			MessageServer.getNoticeNumber();
			handle.sendEmptyMessage(MESSAGE);
		}
	}

}
