package com.talmevio.library.sdk;

import static com.talmevio.example.ExampleRun.connectNetwork;
import static com.talmevio.example.ExampleRun.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sdks.pay.PaySDK;
import com.talmevio.example.NextActivity;

import configserver.ConfigServer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** SdkHelper's jobs in the example host app, with the config server stand-in on the network. */
@RunWith(RobolectricTestRunner.class)
public class SdkHelperTest {
    /**
     * Static so one server serves every test in the class, and the proxy properties are set only
     * once.
     */
    private static ConfigServer sServer;
    private Application app;
    private Activity activity;
    private final List<JSONObject> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        if (sServer == null) {
            sServer = new ConfigServer(0, false);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(sServer.getPort()));
        }
        // The reports and the stub's flags are static, so they are reset before each test.
        sServer.reports.clear();
        PaySDK.sPaid = false;
        PaySDK.sContinue = null;
        app = RuntimeEnvironment.getApplication();
        connectNetwork();
        SdkHelper.init(app);
        // This only waits for mOLConfig to be non-null.
        idleUntil(() -> SdkHelper.mOLConfig != null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void collect(boolean result, JSONObject params) {
        results.add(params);
    }

    private List<String> reportedMethods(int count) throws Exception {
        idleUntil(() -> sServer.reports.size() >= count);
        List<String> methods = new ArrayList<>();
        for (String report : sServer.reports) {
            methods.add(new JSONObject(report).getString("method"));
        }
        // Because of this sort, expected lists are written in alphabetical order, e.g. ("failed",
        // "request").
        methods.sort(null); // each report is sent on its own thread
        return methods;
    }

    private static List<View> adViews(ViewGroup group) {
        List<View> ads = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The stub's placeholder is a TextView reading "AD". This is how an ad is told apart
            // from other views.
            if (child instanceof TextView && "AD".contentEquals(((TextView) child).getText())) {
                ads.add(child);
            }
        }
        return ads;
    }

    @Test
    public void initReadsTheSettings() throws Exception {
        assertEquals("demo_store", SdkHelper.mUMChannel);
        assertArrayEquals(new String[] {"pay_a", "pay_b"}, SdkHelper.mArrayChargeTypes);
        assertArrayEquals(new String[] {"bird"}, SdkHelper.mArrayAdvType);
        assertEquals(5, SdkHelper.mVersionCode);
        assertEquals("com.sdks.pay.PaySDK", SdkHelper.mChargeData.getJSONObject("pay_a").getString("className"));

        // chargeData.txt with a leading byte of 0x80 before its JSON
        File apk = File.createTempFile("assets", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/chargeData.txt"));
            zip.write(0x80);
            zip.write("{\"marked\": {}}".getBytes("UTF-8"));
        }
        // Resources backed only by the zip are handed to init through a wrapper, so the rest of
        // the context stays the app's.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Resources resources = new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        SdkHelper.init(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        });
        // "marked" shows the file was read from this zip with its leading byte skipped.
        assertTrue(SdkHelper.mChargeData.has("marked"));
    }

    @Test
    public void onlineConfig() {
        assertTrue(sServer.requests.contains("/olconfig.php")); // over TLS: the stand-in serves nothing else
        assertEquals("Welcome to the demo store", SdkHelper.getConfigValueString(app, "notice"));
        // A name the config lacks gives the default passed in.
        assertEquals("1", SdkHelper.getParamValueString(app, "share", "0"));
        assertEquals("0", SdkHelper.getParamValueString(app, "unknown", "0"));
    }

    @Test
    public void runPluginRunsTheListFromSdkParams() throws Exception {
        // The plugin list comes from sdkparams on another thread, so wait for it before runPlugin.
        idleUntil(() -> SdkHelper.mPluginList != null);
        SdkHelper.runPlugin(activity);
        idleUntil(() -> !ShadowLog.getLogsForTag("LogPlugin").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("LogPlugin").get(0).msg.contains("runs at start"));
        assertTrue(sServer.requests.contains("/sdkparams.php"));
    }

    @Test
    public void chargePayWalksThePayTypesAndReports() throws Exception {
        // 0 means the payment started. Unpaid at every pay type, the callback names the last one
        // tried, pay_b.
        assertEquals(0, SdkHelper.chargePay(activity, "1", false, this::collect));
        idleUntil(() -> !results.isEmpty());
        JSONObject params = results.get(0);
        assertEquals("0", params.getString("result"));
        assertEquals("pay_b", params.getString("chargeType"));
        assertEquals("100 coins", params.getString("goodName"));
        assertEquals("1.00", params.getString("price"));
        // Walking both pay types still sends only two reports: one request at the start and one
        // failed at the end.
        assertEquals(List.of("failed", "request"), reportedMethods(2));
    }

    @Test
    public void chargePayRules() throws Exception {
        // "continue":"0" ends the walk at the first pay type: its message is shown, no callback and no final report
        PaySDK.sContinue = "0";
        SdkHelper.chargePay(activity, "1", false, this::collect);
        idleUntil(() -> "not paid".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("request"), reportedMethods(1));
        assertTrue(results.isEmpty());

        // paid at the first pay type
        sServer.reports.clear();
        PaySDK.sContinue = null;
        PaySDK.sPaid = true;
        SdkHelper.chargePay(activity, "1", false, this::collect);
        idleUntil(() -> !results.isEmpty());
        assertEquals("1", results.get(0).getString("result"));
        assertEquals("pay_a", results.get(0).getString("chargeType"));
        assertEquals(List.of("request", "success"), reportedMethods(2));

        // no PAY_SDK at all
        results.clear();
        // Removing PAY_SDK and re-running init leaves no pay type. The callback comes before
        // chargePay returns -1, since results is read without waiting.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("PAY_SDK");
        SdkHelper.init(app);
        assertEquals(-1, SdkHelper.chargePay(activity, "1", false, this::collect));
        assertEquals("0", results.get(0).getString("result"));
        assertEquals("客户端异常", results.get(0).getString("msg"));
    }

    @Test
    public void callAllSdkInitInitsEachPayType() {
        SdkHelper.callAllSdkInit(activity);
        // Both pay types name PaySDK, so each logs "init" once.
        assertEquals(2, ShadowLog.getLogsForTag("PaySDK").size());
    }

    @Test
    public void sdkConfigValueComesFromThePaySdks() {
        SdkHelper.callAllSdkInit(activity);
        // The stub reads the charge data handed to it at init, so callAllSdkInit must run first.
        assertEquals("demo-pay-a", SdkHelper.getSDKConfigValueString(app, "appid", "none"));
        assertEquals("none", SdkHelper.getSDKConfigValueString(app, "missing", "none"));
    }

    @Test
    public void showAdvPutsAnAdOverTheActivity() throws Exception {
        SdkHelper.showAdv(activity);
        idleUntil(() -> adViews(activity.findViewById(android.R.id.content)).size() == 1);
    }

    @Test
    public void showBannerPutsAnAdInTheBanner() throws Exception {
        FrameLayout banner = new FrameLayout(activity);
        SdkHelper.showBanner(activity, banner);
        idleUntil(() -> adViews(banner).size() == 1);
    }

    @Test
    public void showFloatBannerAtTheTop() throws Exception {
        SdkHelper.showFloatBanner(activity, true, this::collect);
        idleUntil(() -> !results.isEmpty());
        assertEquals("banner", results.get(0).getString("type"));
        View ad = adViews(activity.findViewById(android.R.id.content)).get(0);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
    }

    @Test
    public void showAdvSplashThenTheNextActivity() throws Exception {
        FrameLayout splash = new FrameLayout(activity);
        SdkHelper.showAdvSplash(activity, splash, NextActivity.class);
        // The splash finishes the activity after starting the next one, so isFinishing marks the
        // end.
        idleUntil(activity::isFinishing);
        assertEquals(1, adViews(splash).size());
        assertEquals(NextActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sortArrayByConfigOrdersByWeight() throws Exception {
        SdkHelper.mChargeData.put("t1", new JSONObject().put("config", "t1_weight"));
        SdkHelper.mChargeData.put("t2", new JSONObject().put("config", "t2_weight"));
        SdkHelper.mChargeData.put("t3", new JSONObject());
        SdkHelper.mOLConfig.put("t1_weight", "5").put("t2_weight", "0");
        String[] types = {"t1", "t2", "t3", "bird"};
        SdkHelper.sortArrayByConfig(app, types);
        // Sorted in place. bird (weight 10 in the served config) comes first, t2's weight 0
        // becomes null, and t1 (5) comes before t3, which names no config.
        assertArrayEquals(new String[] {"bird", null, "t1", "t3"}, types);
    }

    @Test
    public void valueRules() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        long now = System.currentTimeMillis();
        // at[4] is this minute; at[k] is k-4 minutes from now.
        String[] at = new String[9];
        for (int m = -4; m <= 4; m++) {
            at[m + 4] = format.format(new Date(now + m * 60000L));
        }
        SdkHelper.mOLConfig
                .put("own", "everyone").put("own_demo_store", "this channel")
                .put("ver", new JSONArray("[{'value':'old','versioncode':'1-4'},{'value':'now','versioncode':'5-9'}]"))
                .put("hours", new JSONArray().put(rule("later", "time", at[6] + "-" + at[8])).put(rule("now", "time", at[2] + "-" + at[6])))
                .put("night", new JSONArray().put(rule("out", "time", at[6] + "-" + at[2])).put(rule("in", "time", at[2] + "-" + at[0])))
                .put("prefix", new JSONArray("[{'value':'other','channelprefix':'xyz'},{'value':'demo','channelprefix':'demo'}]"));
        // The key with the channel as suffix ("own_demo_store") wins over the plain key.
        assertEquals("this channel", SdkHelper.getConfigValueString(app, "own"));
        // The versioncode ranges include their ends; version 5 falls in 5-9.
        assertEquals("now", SdkHelper.getConfigValueString(app, "ver"));
        // The first rule (now+2 to now+4) does not match, so the next rule is used.
        assertEquals("now", SdkHelper.getConfigValueString(app, "hours"));
        // A start later than the end wraps past midnight. "out" covers all but the minutes around
        // now; "in" covers now.
        assertEquals("in", SdkHelper.getConfigValueString(app, "night"));
        // channelprefix matches the start of the channel, demo_store.
        assertEquals("demo", SdkHelper.getConfigValueString(app, "prefix"));
        assertNull(SdkHelper.getConfigValueString(app, "absent"));
    }

    private static JSONObject rule(String value, String name, String condition) throws Exception {
        return new JSONObject().put("value", value).put(name, condition);
    }

    @Test
    public void adTypeByWeightAndFallback() throws Exception {
        // the heavier type fails (its class is missing): the lighter one is shown
        SdkHelper.mArrayAdvType = new String[] {"bird", "gone"};
        SdkHelper.mChargeData.put("gone", new JSONObject().put("className", "com.sdks.adv.Gone").put("config", "gone_weight"));
        // A weight of 20 puts gone ahead of bird. Its class is missing, so bird is shown instead.
        SdkHelper.mOLConfig.put("gone_weight", "20");
        FrameLayout banner = new FrameLayout(activity);
        SdkHelper.showBanner(activity, banner);
        idleUntil(() -> adViews(banner).size() == 1);

        // a type of weight 0 is never shown
        SdkHelper.mOLConfig.put("bird_weight", "0");
        FrameLayout other = new FrameLayout(activity);
        SdkHelper.showBanner(activity, other);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adViews(other).size() > 0);
        // Puts bird back to weight 10 in the static config.
        SdkHelper.mOLConfig.put("bird_weight", "10");
    }
}
