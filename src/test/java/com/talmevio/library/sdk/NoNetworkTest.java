package com.talmevio.library.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.talmevio.example.NextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** No network: the online config stays empty and the ads stay off. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest {
    @Test
    public void emptyConfigAndNoAds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No active network at all.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SdkHelper.init(activity);
        // With no network, mOLConfig is an empty object at once, not null, so there is nothing to
        // wait for.
        assertEquals(0, SdkHelper.mOLConfig.length());
        assertNull(SdkHelper.getConfigValueString(activity, "notice"));

        FrameLayout banner = new FrameLayout(activity);
        SdkHelper.showBanner(activity, banner);
        FrameLayout splash = new FrameLayout(activity);
        SdkHelper.showAdvSplash(activity, splash, NextActivity.class);
        // One idle runs whatever ad work was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, banner.getChildCount() + splash.getChildCount());
        // Without an ad, the splash still moves on to the next activity.
        assertEquals(NextActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
