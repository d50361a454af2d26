/*
 * Returns the installed package's code path and the app-specific external files directory, both
 * through MainActivity.instance.
 */
package com.t97.app;

public class Device {
    public static String getApkPath() {
        return MainActivity.instance.getPackageCodePath();
    }

    public static String getExternalFilesDir() {
        return MainActivity.instance.getExternalFilesDir(null).getAbsolutePath();
    }
}
