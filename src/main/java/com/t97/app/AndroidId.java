/*
 * Produces one identifier string per install and caches it in a static field, so every call after
 * a successful lookup returns at once. get checks the app's private SharedPreferences first, then
 * a dot-prefixed file at the external storage root, and finally derives a UUID from the system
 * ANDROID_ID. Whichever source supplies the value, get copies it back into the stores checked
 * before that source. get sets the file names before any lookup, so the restore and save helpers
 * need get to have run first. If every source fails, get caches a fixed literal that is never
 * written to storage.
 */
package com.t97.app;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import java.util.UUID;

public class AndroidId {
    /**
     * Cached result, and also the slot each restore step writes into, so a failed step can leave
     * it null or empty until a later step overwrites it.
     */
    private static String uniqueId;
    private static String PREFERENCES_FILE;
    private static String STORAGE_KEY;
    private static String EXTERNAL_FILE;

    /**
     * Uses the main activity as the context, so MainActivity.instance must already be set.
     */
    public static String get() {
        return get(MainActivity.instance);
    }

    public static String get(Context context) {
        if (false == Misc.isEmptyString(uniqueId)) {
            return uniqueId;
        }

        PREFERENCES_FILE = context.getPackageName() + ".xml";
        STORAGE_KEY = "unique_id";
        EXTERNAL_FILE = "." + context.getPackageName() + ".conf";

        if (restoreFromPreferencesFile(context)) {
            return uniqueId;
        } else if (restoreFromExternalFile(context)) {
            saveToPreferencesFile(context);
            return uniqueId;
        } else if (getSystemUniqueId(context)) {
            // A newly derived id goes into both stores, so later runs restore it from preferences
            // before they reach this branch.
            saveToExternalFile(context);
            saveToPreferencesFile(context);
            return uniqueId;
        } else {
            return getFallbackUniqueId();
        }
    }

    static boolean restoreFromPreferencesFile(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        uniqueId = preferences.getString(STORAGE_KEY, null);
        return (false == Misc.isEmptyString(uniqueId));
    }

    static void saveToPreferencesFile(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        preferences.edit().putString(STORAGE_KEY, uniqueId).apply();
    }

    static boolean restoreFromExternalFile(Context context) {
        // Without read permission the external file is skipped and the lookup moves on to the
        // system id, with no error raised.
        if (PackageManager.PERMISSION_GRANTED != context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return false;
        }

        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileFullPath = sdPath + "/" + AndroidId.EXTERNAL_FILE;
        try {
            uniqueId = FileHelper.readText(fileFullPath);
            return (false == Misc.isEmptyString(uniqueId));
        } catch(Exception ex) {
            return false;
        }
    }

    static void saveToExternalFile(Context context) {
        if (PackageManager.PERMISSION_GRANTED != context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileFullPath = sdPath + "/" + AndroidId.EXTERNAL_FILE;
        try {
            FileHelper.writeText(fileFullPath, uniqueId);
        } catch(Exception ex) {}
    }

    static boolean getSystemUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        /**
         * Derive a name-based (MD5) UUID from androidId,
         * or use a random UUID when androidId is missing.
         */
        try {
            if (Misc.isEmptyString(androidId)) {
                uniqueId = UUID.randomUUID().toString();
            } else {
                uniqueId = UUID.nameUUIDFromBytes(androidId.getBytes("utf-8")).toString();
            }
        } catch (Exception ex) {
            return false;
        }
        return !Misc.isEmptyString(uniqueId);
    }

    static String getFallbackUniqueId() {
        uniqueId = "fallback";
        return uniqueId;
    }
}
