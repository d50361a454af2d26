/*
 * Loads four string settings from the bundled Data/GameSettings.json asset into public static
 * fields, using MainActivity.instance for asset access.
 */
package com.t97.app;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;

import org.json.JSONObject;

public class GameSettings {
    public static String appId;
    public static String appName;
    public static String routine;
    public static String googleKey;

    private static final String APP_ID_KEY = "id";
    private static final String APP_NAME_KEY = "name";
    private static final String ROUTINE_KEY = "routine";
    private static final String GOOGLE_KEY_KEY = "google_key";

    public static void init() {
        AssetManager am = MainActivity.instance.getAssets();
        Log.e("RPGMK","GameSettings getAssets="+am.toString());
        InputStream is = null;
        try {
            is = am.open("Data/GameSettings.json", AssetManager.ACCESS_BUFFER);
            Log.e("RPGMK","GameSettings open file ok");
            JSONObject dbase = JsonHelper.readJson(is);
            Log.e("RPGMK","GameSettings dbase="+dbase.toString());
            // getString throws when a key is missing, so fields are filled in order up to the
            // first missing key and the rest keep their previous values. The error is logged and
            // reported, not rethrown.
            appId = dbase.getString(APP_ID_KEY);
            appName = dbase.getString(APP_NAME_KEY);
            routine = dbase.getString(ROUTINE_KEY);
            googleKey = dbase.getString(GOOGLE_KEY_KEY);
        } catch (Throwable ex) {
            ex.printStackTrace();
            Log.e("RPGMK","GameSettings exception="+ex.toString());
            ErrorReport.send(ex);
        } finally {
            Misc.closeStreamIgnoreException(is);
        }
    }
}
