/*
 * Local stand-in for Bmob's cloud SDK (no server is reachable here): set-up entry point, which keeps
 * the context that tells whether the device is online.
 */
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    // Asked for the device's connection before each request; null until initialize.
    static Context context;

    /** The store lives in this process and needs no app id; only the context is kept. */
    public static void initialize(Context context, String appId) {
        Bmob.context = context.getApplicationContext();
    }
}
