/*
 * Checks whether each of four map apps is installed by asking the package manager for package info
 * under a fixed package name.
 */
package com.android.ignite.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Which map apps are installed, for the "open in map app" menu.
 */
public class MapAppUtils {

    public static boolean isBaiduMapInstalled(Context context) {
        return isInstalled(context, "com.baidu.BaiduMap");
    }

    public static boolean isAutoNaviInstalled(Context context) {
        return isInstalled(context, "com.autonavi.minimap");
    }

    public static boolean isTencentMapInstalled(Context context) {
        return isInstalled(context, "com.tencent.map");
    }

    public static boolean isSogouMapInstalled(Context context) {
        return isInstalled(context, "com.sogou.map.android.maps");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, and that
            // exception becomes false; no other exception is caught.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
