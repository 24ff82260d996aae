/* Replacement for the online config SDK's log (see OnlineConfigAgent): Log.d while debug mode is on. */
package com.umeng.onlineconfig;

import android.util.Log;

public class OnlineConfigLog {
    static boolean sDebug = false;

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }
}
