package com.talmevio.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talmevio.library.sdk.SdkHelper;

/** The host app's one screen: it uses the library as an app would. */
public class MainActivity extends Activity {
    private static final String TAG = "Example";
    /** The callbacks that have come back: the payment's and the float banner's. */
    public static volatile int sResults = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout banner = new FrameLayout(this);
        FrameLayout splash = new FrameLayout(this);
        // The banner is 150 px high. The splash takes weight 1, so it fills the rest of the
        // screen.
        root.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        root.addView(splash, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // init comes first because the calls below read what it loads: channel, pay types, charge
        // data and online config.
        SdkHelper.init(this);
        SdkHelper.callAllSdkInit(this);
        SdkHelper.runPlugin(this);
        Log.i(TAG, "notice: " + SdkHelper.getConfigValueString(this, "notice"));
        Log.i(TAG, "appid: " + SdkHelper.getSDKConfigValueString(this, "appid", "none"));
        SdkHelper.chargePay(this, "1", false, (result, params) -> {
            Log.i(TAG, "chargePay: " + result + " " + params);
            sResults++;
        });
        SdkHelper.showAdv(this);
        SdkHelper.showBanner(this, banner);
        SdkHelper.showFloatBanner(this, false, (result, params) -> {
            Log.i(TAG, "showFloatBanner: " + result + " " + params);
            sResults++;
        });
        // This goes last because the splash starts NextActivity when it is done.
        SdkHelper.showAdvSplash(this, splash, NextActivity.class);
    }
}
