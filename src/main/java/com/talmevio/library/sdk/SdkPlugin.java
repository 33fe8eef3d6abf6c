package com.talmevio.library.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONObject;

/** Runs the plugins that the config names: each entry's class gets run(Activity, entry). */
public class SdkPlugin {
    private static final String TAG = "SdkPlugin";

    public static void runPluginList(Activity activity, JSONObject pluginList) {
        // pluginList must not be null. Entries run in the key order org.json gives.
        for (Iterator<String> names = pluginList.keys(); names.hasNext(); ) {
            String name = names.next();
            // Each entry has its own try, so a missing className, a missing class or a throwing
            // run is logged and the rest still run.
            try {
                JSONObject entry = pluginList.getJSONObject(name);
                SdkHelper.callMethod(entry.getString("className"), "run",
                        new Class[] {Activity.class, JSONObject.class},
                        new Object[] {activity, entry});
            } catch (Throwable e) {
                Log.e(TAG, "plugin " + name + " failed", e);
            }
        }
    }
}
