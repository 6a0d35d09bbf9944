package com.lge.mtalk.sfbttts.engine;

import android.util.Log;

/**
 * Log lines of the engine client, under the tag each caller gives.
 */
public class TTSLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
