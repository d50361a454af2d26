/*
 * Forwards errors to Bugly's CrashReport as caught exceptions; the string overload also logs under
 * the RPGMK tag first.
 */
package com.t97.app;

import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class ErrorReport {
    public static void send(String errorMessage) {
        Log.e("RPGMK","error:"+errorMessage);
        send(new Throwable(errorMessage));
    }

    public static void send(Throwable exception) {
        CrashReport.postCatchedException(exception);
    }
}
