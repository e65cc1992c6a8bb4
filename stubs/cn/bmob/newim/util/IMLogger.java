/*
 * Local stand-in for Bmob's IM client (no IM server here): the client's log helper.
 */
package cn.bmob.newim.util;

import android.util.Log;

/**
 * Logs IM client messages under one tag: b at debug level, c at error level.
 */
public final class IMLogger {

    private static final String TAG = "BmobIM";

    private IMLogger() {
    }

    public static void b(String msg) {
        Log.d(TAG, msg);
    }

    public static void c(String msg) {
        Log.e(TAG, msg);
    }
}
