package com.sdks.plugin;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

/** Stand-in for a plugin that the config names: it logs that it ran, with its entry. */
public class LogPlugin {
    public static void run(Activity activity, JSONObject entry) {
        Log.i("LogPlugin", "ran with " + entry);
    }
}
