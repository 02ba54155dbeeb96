// Plain stand-in for SafeDK's Logger for this app: writes to the Android log; not the real SDK.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", String.valueOf(message));
    }
}
