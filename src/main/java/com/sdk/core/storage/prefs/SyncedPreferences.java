/*
 * Keeps one named SharedPreferences file mirrored by an ExternalPreferences copy in a directory on
 * external storage. The constructor opens both files, compares their time stamps and copies one
 * whole side over the other. After that, reads try the internal file first, while putString and
 * putLong only stage values in both editors until commit() stamps, commits and reloads. The key t
 * holds the read/write time stamp and t2 a secondary stamp, and both travel with the copied data.
 */
package com.sdk.core.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.sdk.core.common.util.StringUtils;

import java.io.File;
import java.util.Map;

public class SyncedPreferences {

    private String prefsName = "";

    private String dirName = "";

    private boolean primary = false;

    /**
     * Set once from the storage state in the constructor: mounted sets both flags, mounted
     * read-only sets only this one. commit() checks the state again on its own.
     */
    private boolean externalAvailable = false;

    private boolean externalWritable = false;

    /**
     * Internal file handle, re-fetched from the context after each copy into it and after each
     * commit().
     */
    private SharedPreferences prefs = null;

    private ExternalPreferences externalPrefs = null;

    /**
     * Created lazily by prepareEditors and reused for every put until commit(). externalEditor is
     * only created when storage was writable at construction, or when commit() opens the external
     * store.
     */
    private SharedPreferences.Editor editor = null;

    private ExternalPreferences.Editor externalEditor = null;

    private Context context = null;

    /**
     * Set as a side effect of openExternalStore, including when commit() opens the store; commit()
     * re-reads externalPrefs from it.
     */
    private ExternalStore externalStore = null;

    /**
     * Read-only mode reconciles the two files by t2 and never writes the t stamp.
     */
    private boolean readOnly = false;

    public SyncedPreferences(Context c, String dirName, String fileName, boolean isPrimary,
            boolean readOnlyMode) {
        primary = isPrimary;
        readOnly = readOnlyMode;
        prefsName = fileName;
        this.dirName = dirName;
        context = c;
        // check built-in preferences first
        long time1 = 0;
        long time1_2 = 0;
        long time2 = 0;
        long time2_2 = 0;
        // With a null context there is no internal file and the external block below is skipped.
        // Both stamps then stay 0 and the final stamping finds nothing to write.
        if (c != null) {
            prefs = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // get time stamp, return 0 if not present
            time1 = prefs.getLong("t", 0);
        }
        // check mounted state, write permission
        String externalState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED allows writing. MEDIA_MOUNTED_READ_ONLY still lets the external copy
        // be read, and an empty or any other state disables it.
        if (StringUtils.isEmpty(externalState)) {
            externalWritable = false;
            externalAvailable = false;
        } else if (externalState.equals(Environment.MEDIA_MOUNTED)) {
            externalWritable = true;
            externalAvailable = true;
        } else if (externalState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            externalAvailable = true;
            externalWritable = false;
        } else {
            externalWritable = false;
            externalAvailable = false;
        }
        // check external preferences
        if ((externalAvailable || externalWritable) && c != null
                && !StringUtils.isEmpty(dirName)) {
            // Requires a context and a non-empty directory name; openExternalStore returns null
            // when no storage root is reported.
            externalStore = openExternalStore(dirName);
            if (externalStore != null) {
                // Any exception while opening or copying is ignored, keeping whatever handles and
                // time2 value were set up to that point.
                try {
                    externalPrefs = externalStore.getPreferences(fileName, 0);
                    // get time stamp, return 0 if not present
                    time2 = externalPrefs.getLong("t", 0);

                    // config if read write, not read only
                    if (!readOnly) {
                        // compare time stamps
                        if (time1 > time2) {
                            // In read/write mode the side with the larger t stamp overwrites the
                            // other, and equal stamps favour the internal copy. For example, t=500
                            // inside and t=300 outside copies internal to external. The external
                            // handle is re-fetched after the copy.
                            copyToExternal(prefs, externalPrefs); // copy from
                                                                  // prefs to
                                                                  // external
                            // re-create externalPrefs
                            externalPrefs = externalStore.getPreferences(fileName, 0);
                        } else if (time1 < time2) {
                            // External is newer, so it replaces the internal file and prefs is
                            // reopened.
                            copyToPrefs(externalPrefs, prefs);
                            prefs = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                        } else if (time1 == time2) {
                            copyToExternal(prefs, externalPrefs); // copy from
                                                                  // prefs to
                                                                  // external
                            // re-create externalPrefs
                            externalPrefs = externalStore.getPreferences(fileName, 0);
                        }
                    } else {
                        // compare the secondary time stamps
                        time1_2 = prefs.getLong("t2", 0);
                        // time1 and time2 now hold the t2 values, so the stamping check after this
                        // block also compares t2.
                        time1 = time1_2;
                        time2_2 = externalPrefs.getLong("t2", 0);
                        time2 = time2_2;
                        // A side whose t2 is zero is overwritten by the other side. Between two
                        // nonzero stamps, the side with the smaller t2 is copied over the other,
                        // and equal stamps copy internal to external. For example, internal t2=100
                        // and external t2=200 copies internal outward.
                        if (time1_2 < time2_2 && time1_2 > 0) {
                            copyToExternal(prefs, externalPrefs); // copy from
                                                                  // prefs to
                                                                  // external
                            // re-create externalPrefs
                            externalPrefs = externalStore.getPreferences(fileName, 0);
                        } else if (time1_2 > time2_2 && time2_2 > 0) {
                            copyToPrefs(externalPrefs, prefs);
                            prefs = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                        } else if (time1_2 == 0 && time2_2 > 0) {
                            copyToPrefs(externalPrefs, prefs);
                            prefs = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                        } else if (time2_2 == 0 && time1_2 > 0) {
                            copyToExternal(prefs, externalPrefs); // copy from
                                                                  // prefs to
                                                                  // external
                            // re-create externalPrefs
                            externalPrefs = externalStore.getPreferences(fileName, 0);
                        } else if (time1_2 == time2_2) {
                            copyToExternal(prefs, externalPrefs); // copy from
                                                                  // prefs to
                                                                  // external
                            // re-create externalPrefs
                            externalPrefs = externalStore.getPreferences(fileName, 0);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // check time stamps
        if (time1 != time2 || (time1 == 0 && time2 == 0)) {
            // write time stamp
            long currentTime = System.currentTimeMillis();
            // Runs when the stamps differ or are both zero, and in read-only mode only when both
            // are zero. The local stamps are not updated by the copies above, so read/write 500
            // against 300 still writes a fresh t2 to both sides after the copy.
            if ((!readOnly || (readOnly && (time1 == 0 && time2 == 0)))) {
                if (prefs != null) {
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putLong("t2", currentTime); // the t2 is the secondary
                                                   // date stamp, t normally for
                                                   // read/write mode only
                    ed.commit();
                }
                // Errors writing the external stamp are ignored, so construction does not fail
                // because of external storage.
                if (externalPrefs != null) {
                    try {
                        ExternalPreferences.Editor ided = externalPrefs.edit();
                        ided.putLong("t2", currentTime); // the t2 is the
                                                                       // secondary date stamp, t
                                                                       // normally for read/write
                                                                       // mode only
                        ided.commit();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Makes the external file a copy of every internal entry, including t and t2. Only String,
     * Integer, Long, Float and Boolean values are written, so other value types such as string
     * sets are dropped. Does nothing if either side or the editor is null.
     */
    private void copyToExternal(SharedPreferences spref,
            ExternalPreferences externalSharePref) {
        if (spref == null || externalSharePref == null)
            return;

        ExternalPreferences.Editor ed = externalSharePref.edit();
        if (ed == null) {
            return;
        }
        // Clearing first removes keys that the source lacks, so the destination ends up matching
        // the copied entries exactly.
        ed.clear(); // clear preference items first
        Map<String, ?> m = ((SharedPreferences)spref).getAll();
        for (Map.Entry<String, ?> en : m.entrySet()) {
            String key = en.getKey();
            Object obj = en.getValue();
            // save depends on entry's type
            if (obj instanceof String) {
                ed.putString(key, (String)obj);
            } else if (obj instanceof Integer) {
                ed.putInt(key, ((Integer)obj).intValue());
            } else if (obj instanceof Long) {
                ed.putLong(key, ((Long)obj).longValue());
            } else if (obj instanceof Float) {
                ed.putFloat(key, ((Float)obj).floatValue());
            } else if (obj instanceof Boolean) {
                ed.putBoolean(key, ((Boolean)obj).booleanValue());
            }
        }
        ed.commit();
    }

    /**
     * The same copy in the other direction: clears the internal file, writes the supported
     * external entries and commits once at the end.
     */
    @SuppressWarnings("unchecked")
    private void copyToPrefs(ExternalPreferences externalSharePref, SharedPreferences spref) {
        if (externalSharePref == null || spref == null)
            return;
        SharedPreferences.Editor ed = spref.edit();
        if (ed == null) {
            return;
        }
        ed.clear(); // clear preference items first
        // read all the keys:values from external preferences
        Map<String, ?> m = externalSharePref.getAll();
        for (Map.Entry<String, ?> en : m.entrySet()) {
            String key = en.getKey();
            Object obj = en.getValue();
            // save depends on entry's type
            if (obj instanceof String) {
                ed.putString(key, (String)obj);
            } else if (obj instanceof Integer) {
                ed.putInt(key, (Integer)obj);
            } else if (obj instanceof Long) {
                ed.putLong(key, (Long)obj);
            } else if (obj instanceof Float) {
                ed.putFloat(key, (Float)obj);
            } else if (obj instanceof Boolean) {
                ed.putBoolean(key, (Boolean)obj);
            }
        }
        ed.commit();
    }

    /**
     * Creates the external directory if it is missing and stores the new store in the
     * externalStore field. Returns null when externalDir finds no storage root.
     */
    private ExternalStore openExternalStore(String dirName) {
        ExternalStore actStore = null;
        File extDir = externalDir(dirName);
        if (extDir != null) {
            externalStore = new ExternalStore(extDir
                    .getAbsolutePath());
            actStore = externalStore;
        }
        return actStore;
    }

    /**
     * Returns externalPrefs.isValid(), or false when there is no external copy. When isValid() is
     * false it runs a full commit(), which also persists any staged internal changes.
     */
    private boolean commitExternal() {
        boolean result = false;
        if (externalPrefs != null) {
            result = externalPrefs.isValid();
            if (!result) {
                commit(); // complete commit
            }
        }
        return result;
    }

    /**
     * Builds the path as storage root plus separator plus appName; for example, root /storage/x
     * and appName data give /storage/x/data. Missing directories are created, and the File is
     * returned even if mkdirs fails.
     */
    private File externalDir(String appName) {
        File rc = null;
        // check if there is an SD card, if so create/use the appName directory
        File sdCard = Environment.getExternalStorageDirectory();
        if (sdCard != null) {
            rc = new File(String.format("%s%s%s", sdCard.getAbsolutePath(),
                    File.separator, appName));
            if (rc != null && !rc.exists()) {
                rc.mkdirs(); // make the path
            }
        }
        return rc;
    }

    /**
     * Called before every put so that both editors exist. The trailing commitExternal may flush
     * pending changes through commit().
     */
    private void prepareEditors() {
        if (editor == null && prefs != null) {
            editor = prefs.edit();
        }
        if (externalWritable && externalEditor == null
                && externalPrefs != null) {
            externalEditor = externalPrefs.edit();
        }
        commitExternal();
    }

    /**
     * Empty values count as missing. The internal value wins unless it is empty; then the external
     * value is returned, or "" when neither file has the key. For example, internal "" and
     * external "abc" returns "abc".
     */
    public String getString(String key) {
        commitExternal();
        String result = "";
        if (prefs != null) {
            String s = prefs.getString(key, "");
            if (!StringUtils.isEmpty(s)) {
                return s;
            }
        }
        if (externalPrefs != null) {
            String s = externalPrefs.getString(key, "");
            result = s;
        }
        return result;
    }

    /**
     * Stages the value in both editors, and nothing is persisted until commit(). Empty keys and
     * the reserved stamp key t are ignored.
     */
    public void putLong(String key, long value) {
        if (StringUtils.isEmpty(key))
            return;
        if (key.equals("t"))
            return; // do not allow overwriting time stamp
        prepareEditors();
        if (editor != null) {
            editor.putLong(key, value);
        }
        if (externalEditor != null) {
            externalEditor.putLong(key, value);
        }
    }

    /**
     * Same staging and key rules as putLong.
     */
    public void putString(String key, String value) {
        if (StringUtils.isEmpty(key))
            return;
        if (key.equals("t"))
            return; // do not allow overwriting time stamp
        prepareEditors();
        if (editor != null) {
            editor.putString(key, value);
        }
        if (externalEditor != null) {
            externalEditor.putString(key, value);
        }
    }

    /**
     * Returns false if either editor's commit fails. The internal side is stamped with t unless
     * read-only, committed and reopened. Only the internal editor gets t, so at the next
     * construction the internal file is newer and is copied out. The external side is written only
     * while storage is mounted writable. If no external copy is open yet, one is opened and seeded
     * from the internal file (the reverse in read-only mode) and given an editor. Otherwise the
     * staged externalEditor is committed.
     */
    public boolean commit() {
        boolean result = true;
        // write time stamp
        long currentTime = System.currentTimeMillis();
        if (editor != null) {
            if (!readOnly && prefs != null) {
                editor.putLong("t", currentTime);
            }
            if (!editor.commit()) {
                result = false;
            }
        }
        if (prefs != null && context != null) {
            // reload the preferences
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        String externalState = Environment.getExternalStorageState();
        if (!StringUtils.isEmpty(externalState)) {
            if (externalState.equals(Environment.MEDIA_MOUNTED)) {
                if (externalPrefs == null) {
                    ExternalStore tempExternalStore = openExternalStore(dirName);
                    if (tempExternalStore != null) {
                        externalPrefs = tempExternalStore.getPreferences(prefsName,
                                0);
                        if (!readOnly) {
                            copyToExternal(prefs, externalPrefs);
                        } else {
                            copyToPrefs(externalPrefs, prefs);
                        }
                        externalEditor = externalPrefs.edit();
                    }
                } else {
                    if (externalEditor != null && !externalEditor.commit()) {
                        result = false;
                    }
                }
            }
            // Re-fetches externalPrefs from the stored externalStore. In the read-only state this
            // happens only when a copy was already open, and errors are ignored.
            if (externalState.equals(Environment.MEDIA_MOUNTED) || (externalState.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && externalPrefs != null)) {
                try {
                    if (externalStore != null) {
                        externalPrefs = externalStore
                                .getPreferences(prefsName, 0);
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }
}
