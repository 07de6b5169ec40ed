/*
 * Handles broadcasts from the Getui push SDK, choosing work by the bundle's integer action extra.
 * For a pass-through message it sends a receipt through PushManager, then parses the JSON payload
 * into a notification whose tap target depends on the payload's data.type. For a client-id
 * broadcast it stores the id in preferences and posts it to the server with PushBindCallback
 * handling the reply. onReceive stores the Context in a field before any other step, because
 * showPushNotification reads that field for resources, the notification service and intents.
 */
package com.android.ignite.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.ignite.R;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.bo.message.NoticeManager;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.activity.SplashActivity;
import com.android.ignite.ui.activity.appoint.CouponsReceiveListActivity;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.ui.activity.course.CourseListActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.activity.profile.FindFriendsListActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.activity.profile.UsersListActivity;
import com.android.ignite.ui.activity.profile.WebViewActivity;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.SignedHttpClient;
import com.igexin.sdk.PushManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个推广播接收类
 * 
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Assigned at the start of every onReceive and read by showPushNotification, so that method
     * must only run after onReceive has set it.
     */
    private Context context;
    /**
     * Looked up again for each notification rather than kept across broadcasts.
     */
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();
        // Broadcasts without extras are dropped before any branch runs.
        if (bundle == null) return;
        // Bundle.getInt returns 0 when the action extra is absent, so such broadcasts fall to the
        // default branch.
        switch (bundle.getInt("action")) {
            // GT服务获取透传数据
            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");
                // The task and message ids identify the received message in the receipt sent back
                // through PushManager just below.
                String taskId = bundle.getString("taskid");
                String messageId = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                // The receipt is sent even when the payload is null. In that case no notification
                // is shown.
                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String json = new String(payload);
                    showPushNotification(json);
                }
                break;
            case 10002:
                // 获取ClientID(cid)，保存并与服务器绑定
                String clientId = bundle.getString("clientid");
                // The id is saved under getuiclientid before the bind request is posted.
                PrefUtils.saveToPrefs(context, "getuiclientid", clientId);
                bindDevice(clientId);
                break;

            default:
                break;
        }
    }

    private void bindDevice(String deviceID) {
        // Builds the bind request: a fixed device_type and the client id as device_id, posted to
        // message/push/bind. PushBindCallback ignores the response.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("device_type", 2);
        param.put("device_id", deviceID);

        String url = "message/push/bind";
        SignedHttpClient.requestPost(url, param, new PushBindCallback(this));
    }

    /*
     * 弹出Notification
     */
    @SuppressLint("NewApi")
    private void showPushNotification(String json) {

        System.err.println("err,json:" + json);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String pushmessage = "";
        String title = "";
        String data = "";
        String type = "";
        try {
            // optString turns a missing message or title into "". A missing data object makes
            // json2 null, so the next line throws, and the outer catch skips the notification
            // entirely.
            JSONObject jsoObject = new JSONObject(json);
            pushmessage = jsoObject.optString("message");
            title = jsoObject.optString("title");
            JSONObject json2 = jsoObject.optJSONObject("data");
            type = json2.optString("type");
            data = json2.optString("data");

            Notification notification;
            // An empty title falls back to the app name, so the notification always has a title.
            if (TextUtils.isEmpty(title)) {
                title = context.getResources().getString(R.string.app_name);
            }

            Intent intent = new Intent();
            PendingIntent pi = null;

            // SplashActivity with from=notify is the default target. Each recognised type below
            // swaps only the class and adds extras, so unknown types open the splash screen.
            // FLAG_ACTIVITY_NEW_TASK set here stays for every branch, because the later setFlags
            // calls pass the same value.
            intent.setClass(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", "notify");
            if ("fans".equals(type)) {// 粉丝
                // Opens the current user's follower list, using the id held in UserSession.
                intent.setClass(context, UsersListActivity.class);
                intent.putExtra("TITLE", context.getString(R.string.fans_title));
                intent.putExtra("ID", UserSession.getUserId());
                intent.putExtra("TYPE", 200);
                intent.putExtra("SIZE", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if ("message_list".equals(type)) {// 消息列表
                // Marks a new message on NoticeManager as soon as the push arrives, before any
                // tap. It also passes the whole raw payload as DATA.
                intent.setClass(context, FragmentMainActivity.class);
                intent.putExtra("MAIN_TAB_INDEX", 3);
                intent.putExtra("INDEX", 1);
                intent.putExtra("DATA", json);
                NoticeManager manager = NoticeManager.getNoticeManager();
                manager.setNewMessage(1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if ("url".equals(type)) {// url
                // Here data is used directly as the page URL, and the notification title doubles
                // as the page title.
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("TITLE", title);
                intent.putExtra("URL", data);
                intent.putExtra("LOAD_WEB_TITLE", true);
            } else if ("class".equals(type)) {// 课程详情
                intent.setClass(context, CourseDetailActivity.class);
                // Integer.parseInt throws on non-numeric data such as "abc", and the catch then
                // shows no notification. The shop, feed, user and clan_feed branches behave the
                // same way.
                intent.putExtra("ID", Integer.parseInt(data));
            } else if ("shop".equals(type)) {// 校区详情
                intent.setClass(context, ShopDetailActivity.class);
                intent.putExtra("ID", Integer.parseInt(data));
            } else if ("feed".equals(type)) {// 心得
                intent.setClass(context, FeedDetailListActivity.class);
                intent.putExtra("FEED_ID", Integer.parseInt(data));
            } else if ("user".equals(type)) {// 用户详情
                intent.setClass(context, FollowProfileActivity.class);
                intent.putExtra("U_ID", Integer.parseInt(data));
            } else if ("class_query".equals(type)) {// 课程查询列表
                intent.setClass(context, CourseListActivity.class);

                // Appends the city and, when known, the position to the query string. For example,
                // "type=1" with city 5 becomes "type=1&city_id=5&lng=...&lat=...". Any occurrence
                // of city_id in the data skips the city part, and empty data yields a leading "&".
                if (!data.contains("city_id")) {
                    data += "&city_id=" + UserSession.getCityId();
                }

                GPSInfo gpsInfo = UserSession.getGpsInfo();
                if (null != gpsInfo) {
                    data += "&lng=" + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
                }
                intent.putExtra("query_param", data);
            } else if ("chat".equals(type)) {// 聊天
                // 校验数据为合法JSON
                new JSONObject(data);
                // If the JSON check above throws, the catch drops the notification. Valid chat
                // data itself is not forwarded, only the tab index.
                intent.setClass(context, FragmentMainActivity.class);
                intent.putExtra("MAIN_TAB_INDEX", 3);
            } else if ("clan_feed".equals(type)) {// 部落心得
                intent.setClass(context, PostDetailActivity.class);
                intent.putExtra("ID", Integer.parseInt(data));
            } else if ("coupon_list".equals(type)) {// 优惠券列表
                intent.setClass(context, CouponsReceiveListActivity.class);
            } else if ("address_book_user".equals(type)) {// 通讯录好友
                intent.setClass(context, FindFriendsListActivity.class);
            }
            // The cast binds before the division, so the millisecond count is narrowed to int and
            // then divided by 1000, giving a request code that changes about once per second. Two
            // pushes in the same second share a code, and FLAG_UPDATE_CURRENT replaces the first
            // one's extras with the second's.
            pi = PendingIntent.getActivity(context, (int) System.currentTimeMillis() / 1000, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Notification.Builder.build needs API 16, so older devices fill the legacy
            // Notification fields and call setLatestEventInfo instead. This is the call the NewApi
            // suppression covers.
            if (Build.VERSION.SDK_INT < 16) {// 兼容Android4.1
                notification = new Notification();
                notification.icon = R.drawable.ic_launcher;
                notification.defaults = Notification.DEFAULT_ALL;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.setLatestEventInfo(context, title, pushmessage, pi);
            } else {
                Notification.Builder builder = new Notification.Builder(context).setContentTitle(title)
                        .setContentText(pushmessage)
                        .setSmallIcon(R.drawable.ic_launcher).setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true).setContentIntent(pi);
                notification = builder.build();
            }

            // The id is whole seconds since the epoch: pushes in different seconds stack as
            // separate notifications, and a second push in the same second replaces the first.
            notificationManager.notify((int) (System.currentTimeMillis() / 1000L), notification);
        } catch (Exception e) {
            // Any parse or lookup failure above ends here, so a malformed push shows nothing to
            // the user.
            e.printStackTrace();
        }
    }
}
