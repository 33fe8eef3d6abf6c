package com.sdks.adv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmevio.library.adv.AdvCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Bird ad SDK: each show call puts up a plain placeholder, a solid-colour view with the word AD,
 * and answers that the ad was shown. It fetches no ad.
 */
public class BirdSDK {
    private static final String TAG = "BirdSDK";

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void showAdv(Activity activity, JSONObject chargeData, AdvCallback callback) {
        activity.addContentView(placeholder(activity, Color.DKGRAY),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shown("interstitial", callback);
    }

    public static void showBanner(Activity activity, ViewGroup viewBanner, JSONObject chargeData, boolean show, AdvCallback callback) {
        viewBanner.addView(placeholder(activity, Color.BLUE));
        shown("banner", callback);
    }

    public static void showFloatBanner(Activity activity, JSONObject chargeData, boolean isTop, AdvCallback callback) {
        activity.addContentView(placeholder(activity, 0xFF2E7D32), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, isTop ? Gravity.TOP : Gravity.BOTTOM));
        shown(isTop ? "float banner at top" : "float banner at bottom", callback);
    }

    public static void showAdvSplash(Activity activity, ViewGroup viewGroup, JSONObject chargeData, Class<?> nextActivity, AdvCallback callback) {
        viewGroup.addView(placeholder(activity, 0xFFE65100));
        shown("splash", callback);
    }

    private static TextView placeholder(Context context, int colour) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(colour);
        return view;
    }

    private static void shown(String kind, AdvCallback callback) {
        Log.i(TAG, "shown: " + kind);
        JSONObject params = new JSONObject();
        try {
            params.put("type", kind);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.result(true, params);
    }
}
