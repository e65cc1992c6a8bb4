/*
 * Local stand-in for Bmob's IM client (no IM server here): the client's log helper.
 */
package cn.bmob.newim.util;

import android.util.Log;

/**
 * Logs IM client messages under one tag: d at debug level, e at error level.
 */
public final class IMLogger {

    private static final String TAG = "BmobIM";

    private IMLogger() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
