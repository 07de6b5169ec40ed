package com.android.ignite.utils;

/**
 * One-shot flag the circle screen reads: its other members stand in the newer AppUtils
 * (offlineMode, debugEnabled, urlEncode, buildQueryString, setStrikeThrough, getFeedArticle*,
 * defaultCategoryIds) and their callers use those.
 */
public class ConfigUtil {

    /**
     * true: the next CircleFragment opens on the followed-users page (202) once, whatever its
     * intent says; the fragment clears it.
     */
    public static boolean needToCare = false;
}
