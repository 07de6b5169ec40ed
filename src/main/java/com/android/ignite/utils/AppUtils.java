package com.android.ignite.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.share.WebpageShareContent;
import com.android.ignite.share.WeixinShare;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * App-wide helpers and the one-shot flags that screens set and clear for each other.
 */
public class AppUtils {

    /**
     * Set by a screen that should just close on its next back press; that screen clears it.
     */
    public static boolean debugEnabled = false;

    /**
     * Set when a tap inside a comment opened a profile, so the click on the row underneath is
     * swallowed once.
     */
    public static boolean loggingEnabled = false;

    /**
     * Set by the third-party sign-in calls when the token request failed; LoginTask clears it.
     */
    public static boolean offlineMode = false;

    /**
     * Feed types the feed lists ask for ("types"): 1 photo posts, 2 video posts.
     */
    public static final String defaultCategoryIds = "1,2";

    /**
     * Rounds half up to a whole number, so 78.5 gives 79 and 78.49 gives 78.
     */
    public static int roundHalfUp(double value) {
        return new BigDecimal(value + "").setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Draws a line through the text, as for an old price.
     */
    public static void setStrikeThrough(TextView textView) {
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Counts one play of the video with this key as an analytics event.
     */
    public static void reportVideoPlayed(String key) {
        MobclickAgent.onEvent(IgniteApplication.getInstance(), "video_play", key);
    }

    /**
     * Colour resource ids that article cards cycle through by position.
     */
    public static int[] getFeedArticleColors() {
        return new int[]{R.color.feed_article_color_1, R.color.feed_article_color_2,
                R.color.feed_article_color_3, R.color.feed_article_color_4};
    }

    /**
     * Drawable resource ids that article cards cycle through by position.
     */
    public static int[] getFeedArticleDrawables() {
        return new int[]{R.drawable.feed_article_bg_1, R.drawable.feed_article_bg_2,
                R.drawable.feed_article_bg_3, R.drawable.feed_article_bg_4};
    }

    /**
     * Removes characters the share SDKs refuse: characters outside the basic plane (emoji) and
     * control characters other than tab and line breaks. null stays null.
     */
    public static String stripInvalidChars(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("[^\\u0000-\\uFFFF]|[\\u0000-\\u0008\\u000B\\u000C\\u000E-\\u001F\\u007F]", "");
    }

    /**
     * Shares a web page to WeChat; scene is the WeChat scene (0 chat, 1 moments).
     */
    public static void shareToWeixinWithLink(Activity activity, String link, String title, String content,
                                             Bitmap thumbnail, int scene) {
        try {
            WeixinShare.getInstance(activity.getApplicationContext())
                    .share(new WebpageShareContent(title, content, link, thumbnail), scene);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when a process of this app is running in the foreground.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName != null && process.processName.startsWith(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * URL-encodes a value as UTF-8.
     */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds "?k1=v1&k2=v2" with the keys sorted, as used for signed GET requests. Values are not
     * encoded; a null value gives "k=". A null map gives "".
     */
    public static String buildQueryString(Map<String, ?> params) {
        if (params == null) {
            return "";
        }
        StringBuilder query = new StringBuilder("?");
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (query.length() > 1) {
                query.append("&");
            }
            Object value = entry.getValue();
            query.append(entry.getKey().trim()).append("=").append(value == null ? "" : value.toString());
        }
        return query.toString();
    }

    /**
     * True when the Build values are those of an emulator (SDK images, Genymotion, goldfish or
     * ranchu hardware) rather than of a phone.
     */
    public static boolean isEmulator() {
        return safe(Build.FINGERPRINT).startsWith("generic")
                || safe(Build.FINGERPRINT).startsWith("unknown")
                || safe(Build.FINGERPRINT).contains("/sdk_")
                || safe(Build.MODEL).contains("google_sdk")
                || safe(Build.MODEL).contains("Emulator")
                || safe(Build.MODEL).contains("Android SDK built for x86")
                || safe(Build.MANUFACTURER).contains("Genymotion")
                || (safe(Build.BRAND).startsWith("generic") && safe(Build.DEVICE).startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT)
                || "sdk_x86".equals(Build.PRODUCT)
                || "vbox86p".equals(Build.PRODUCT)
                || safe(Build.HARDWARE).contains("goldfish")
                || safe(Build.HARDWARE).contains("ranchu")
                || safe(Build.HARDWARE).contains("vbox86");
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
