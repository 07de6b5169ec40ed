/*
 * Looks for a home-screen shortcut by title by querying the favorites provider of each known
 * launcher authority in turn, and answers true at the first one that returns a matching row.
 */
package com.android.ignite.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Home-screen shortcut checks against the launcher's favorites table.
 */
public class ShortcutUtils {

    private static final String[] LAUNCHER_AUTHORITIES = {
            "com.android.launcher.settings",
            "com.android.launcher2.settings",
            "com.android.launcher3.settings"
    };

    /**
     * True when a launcher lists a shortcut with this title. Launchers that do not expose their
     * favorites count as having none.
     */
    public static boolean hasShortcut(Context context, String title) {
        ContentResolver resolver = context.getContentResolver();
        for (String authority : LAUNCHER_AUTHORITIES) {
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
                cursor = resolver.query(uri, new String[]{"title"}, "title=?", new String[]{title}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                // this launcher is absent or does not share its favorites
            } finally {
                // The finally block runs even when the loop returns true, so every cursor that was
                // opened is closed.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }
}
