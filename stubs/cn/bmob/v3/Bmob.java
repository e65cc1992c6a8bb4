/*
 * Local stand-in for Bmob's cloud SDK (no server is reachable here): set-up entry point, kept so
 * the app's start-up call compiles.
 */
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    /** Nothing to set up: the store lives in this process and needs no app id. */
    public static void initialize(Context context, String appId) {
    }
}
