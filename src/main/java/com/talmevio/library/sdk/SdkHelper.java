package com.talmevio.library.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmevio.library.adv.AdvCallback;
import com.talmevio.library.charge.ChargeHelper;
import com.talmevio.library.charge.ChargePayCallback;
import com.talmevio.library.protocol.ProtocolClient;
import com.talmevio.library.utils.FileUtils;
import com.talmevio.library.utils.PhoneUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkHelper {
    private static final String TAG = "SdkHelper";

    public static String mUMChannel = null;
    private static long sTimeInit = System.currentTimeMillis();
    public static String[] mArrayChargeTypes = null;
    public static String[] mArrayAdvType = null;
    public static JSONObject mChargeData = null;
    public static int mVersionCode;
    public static String mVersionName;
    public static JSONObject mOLConfig = null;
    private static boolean mRequestConfig = false;
    public static JSONObject mPluginList = null;
	private static Activity mPluginActivity = null;
	
    public static void init(Context context) {
        try {
            String curProcess = getProcessName(context, android.os.Process.myPid());
            if (!context.getPackageName().equals(curProcess)) {
                return;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        Log.e("TAG", "SdkHelper init");

        try {
            PackageInfo pi= context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mVersionCode = pi.versionCode;
            mVersionName = pi.versionName;
        } catch (Throwable throwable) {
        }

        mUMChannel = getMetaValue(context, "UMENG_CHANNEL");
        String strPaySdk = getMetaValue(context, "PAY_SDK");
        if (strPaySdk != null) {
            mArrayChargeTypes = strPaySdk.split("\\|");
        } else {
            mArrayChargeTypes = new String[0];
        }
        try {
            String strAdvType = getMetaValue(context, "ADV_SDK");
            mArrayAdvType = strAdvType.split("\\|");
        } catch (Throwable e) {
        }

        try {
            String strChargeData = getFromAssets(context, "chargeData.txt");
            if (strChargeData.charAt(0) >= 0x80) {
                mChargeData = new JSONObject(strChargeData.substring(1));
            } else {
                mChargeData = new JSONObject(strChargeData);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        requestOLConfig(context);

        try {
			callMethod("com.sdks.adv.BirdSDK", "init", 
					new Class[] { Context.class},
	                new Object[] {context});
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }

    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

	public static synchronized void runPlugin(final Activity activity) {
		if (mPluginList != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					SdkPlugin.runPluginList(activity, mPluginList);
				}
			}).start();
		} else {
			mPluginActivity = activity;
		}
	}

    public static void callMethodPay(Activity activity, String chargeType, String chargeID, ChargePayCallback callback) throws Exception {
        JSONObject objType = mChargeData.getJSONObject(chargeType);
        callMethod(objType.getString("className"), "pay",
                new Class[] {Context.class, String.class, JSONObject.class, ChargePayCallback.class},
                new Object[] {activity, chargeID, mChargeData, callback});
    }

    public static void callAllSdkInit(Activity activity) {
        try {
            callSdkMethod("init",
                    new Class[] {Context.class, JSONObject.class},
                    new Object[] {activity, mChargeData}, false);
        } catch (Exception e) {
        }
    }

    public static void reportCharge(Activity activity, boolean result, String chargeType, String chargeID, JSONObject params, boolean report, ChargePayCallback callback) {
        String price = null;
        String orderID = null;
        String goodName = null;
        String msg;
        if (params != null) {
            price = params.optString("price", "");
            goodName = params.optString("goodName", "");
            msg = params.optString("msg", "");
            orderID = params.optString("orderID", "");
        } else {
            report = false;
            if (result) {
                msg = "支付成功";
            } else {
                msg = "客户端异常";
            }
        }

        JSONObject paramsCallback = new JSONObject();
        try {
            paramsCallback.put("result", result ? "1" : "0");
            paramsCallback.put("msg", msg);
            paramsCallback.put("chargeType", chargeType);
            paramsCallback.put("chargeID", chargeID);
            paramsCallback.put("price", price);
            paramsCallback.put("orderID", orderID);
            paramsCallback.put("goodName", goodName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        callback.result(result, paramsCallback);

        if (report) {
            String methodReport;
            String methodEvent;
            if (result) {
                methodReport = "success";
                methodEvent = "pay_success";
            } else {
                methodReport = "failed";
                methodEvent = "pay_failed";
            }
            ChargeHelper.report(activity, methodReport, goodName, msg, orderID, price, null);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("chargeType", chargeType);
            map.put("goodName", goodName);
            map.put("reason", msg);
            callUMOnEvent(activity, methodEvent, map);
        }
    }

    public static int chargePay(final Activity activity, final String chargeID, final boolean dialog, final ChargePayCallback callback) {
        int err = 0;

        if (mArrayChargeTypes != null && mArrayChargeTypes.length > 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mChargeData.getJSONObject("default").getInt(chargeID);
                    } catch (Exception e) {
                    }

                    chargePayInternal(activity, 0, chargeID, dialog, true, callback);
                }
            });
        } else {
            Log.e("TAG", "mArrayChargeTypes null!");
            reportCharge(activity, false, "", chargeID, null, true, callback);
            err = -1;
        }

        return err;
    }

    private static void callPay(Activity activity, String chargeType, String chargeID, String goodName, String price, ChargePayCallback callback, boolean reportRequest) {
        if (reportRequest) {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("chargeType", chargeType);
                map.put("goodName", goodName);
                callUMOnEvent(activity, "pay_request", map);
                ChargeHelper.report(activity, "request", goodName, null, null, price, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            callMethodPay(activity, chargeType, chargeID, callback);
        } catch (Exception e) {
            callback.result(false, null);
        }
    }

    private static boolean isChargeIndexEnd(int chargeIndex) {
        boolean end = true;
        for (int k = chargeIndex + 1; k < mArrayChargeTypes.length; k++) {
            if (mArrayChargeTypes[k] != null) {
                end = false;
                break;
            }
        }
        return end;
    }
    private static void chargePayInternal(final Activity activity, final int chargeIndex, final String chargeID, final boolean dialog, final boolean reportRequest, final ChargePayCallback finalCallback) {
        if (chargeIndex >= mArrayChargeTypes.length) {
            reportCharge(activity, false, "", chargeID, null, false, finalCallback);
            return ;
        }
        final String chargeType = mArrayChargeTypes[chargeIndex];
        ChargePayCallback callback = new ChargePayCallback() {
            @Override
            public void result(boolean result, JSONObject params) {
                if (result) {
                    reportCharge(activity, true, chargeType, chargeID, params, true, finalCallback);
                } else {
                    if (!isChargeIndexEnd(chargeIndex)) {
                        boolean bcontinue = true;
                        if (params != null) {
                            try {
                                String strContinue = params.getString("continue");
                                if (strContinue != null && "0".equals(strContinue)) {
                                    bcontinue = false;
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (!bcontinue) {
                            try {
                                String msg = params.getString("msg");
                                if (msg != null && !"".equals(msg)) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                            }
                            return ;
                        }
                        chargePayInternal(activity, chargeIndex + 1, chargeID, false, false, finalCallback);
                    } else {
                        reportCharge(activity, false, chargeType, chargeID, params, true, finalCallback);
                        if (params != null) {
                            try {
                                String msg = params.getString("msg");
                                if (msg != null && !"".equals(msg)) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };

        if (chargeType == null) {
            callback.result(false, null);
        } else {
            try {
                JSONObject objType = mChargeData.getJSONObject(chargeType);
                JSONObject objInfo = objType.getJSONObject("chargeInfo");
                JSONObject objItem = objInfo.getJSONObject(chargeID);
                final String goodName = objItem.getString("goodName");
                final String price = objItem.getString("price");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callPay(activity, chargeType, chargeID, goodName, price, callback, reportRequest);
                    }
                });
            } catch (Throwable e) {
                Log.e(TAG, "chargeType=" + chargeType + " chargeID=" + chargeID + " failed");
                callback.result(false, new JSONObject());
            }
        }
    }

    private static void showAdvInternal(final Activity activity, final String[] advTypes, final int[] advPercent, final int advIndex) {
        if (advIndex < advTypes.length) {
            final int percent = advPercent[advIndex];
            AdvCallback callback = new AdvCallback() {
                @Override
                public void result(boolean result, JSONObject params) {
                    if (!result) {
                        boolean bcontinue = true;
                        if (params != null) {
                            try {
                                String strContinue = params.getString("continue");
                                if (strContinue != null && "0".equals(strContinue)) {
                                    bcontinue = false;
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (!bcontinue) {
                            return ;
                        }
                        int newIndex = getBestPercentIndex(advPercent, percent);
                        if (newIndex >= 0) {
                            showAdvInternal(activity, advTypes, advPercent, newIndex);
                        }
                    }
                }
            };

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String advType = advTypes[advIndex];
                        String className = mChargeData.getJSONObject(advType).getString("className");
                        callMethod(className, "showAdv",
                                new Class[] {Activity.class, JSONObject.class, AdvCallback.class},
                                new Object[] { activity, mChargeData, callback });
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(false, null);
                    }
                }
            });
        }
    }

    private static void callUMOnEvent(Context context, String key, Map<String, String> data) {
        try {
            callMethod("com.umeng.analytics.MobclickAgent", "onEvent",
                    new Class[] { Context.class, String.class, Map.class},
                    new Object[] { context, key, data });
        } catch (Throwable e) {
        }
    }

    public static void requestOLConfig(final Context context) {
        if (mRequestConfig) {
            return ;
        }

        mRequestConfig = true;

        if (!isNetworkConnected(context)) {
            mOLConfig = new JSONObject();
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    PhoneUtils phoneUtils = PhoneUtils.init(context);
                    ProtocolClient client = new ProtocolClient("123456");
                    PackageManager pm = context.getPackageManager();
                    try {
                        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                        client.put("ver", pi.versionName);
                        client.put("vercode", pi.versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    client.put("package", context.getPackageName());
                    client.put("channel", getMetaValue(context, "UMENG_CHANNEL"));
                    client.put("imei", phoneUtils.getImei());
                    client.put("imsi", phoneUtils.getImsi());
                    client.put("uuid", PhoneUtils.getUUId(context));
                    client.put("mac", phoneUtils.getMacAddress());
                    client.put("os_ver", phoneUtils.getSystemVer());
                    client.put("manufacture", phoneUtils.getManufacturer());
                    client.put("model", phoneUtils.getPhoneModel());
                    client.put("w", Integer.parseInt(phoneUtils.getScreenWidth()));
                    client.put("h", Integer.parseInt(phoneUtils.getScreenHeight()));

                    try {
                        String content = client.synRequestContent("https://m.configserver.example/olconfig.php");
                        String decodeData = null;
                        try {
                            if (content.charAt(0) == '{') {
                                decodeData = content;
                            } else {
                                // compressed payload: first byte is replaced by the zlib header byte
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                InflaterOutputStream zos = new InflaterOutputStream(bos);
                                byte[] strDecode = Base64.decode(content, Base64.DEFAULT);
                                strDecode[0] = 0x78;
                                zos.write(strDecode);
                                zos.close();
                                decodeData = new String(bos.toByteArray());
                            }
                            mOLConfig = new JSONObject(decodeData);
                        } catch (Throwable e) {
                            mOLConfig = new JSONObject();
                            Log.e("TAG", "content=" + content);
                            decodeData = null;
                        }

                        try {
                            if (decodeData != null) {
                                File fOLConfig = new File(context.getCacheDir(), "olconfig");
                                FileUtils.writeFile(fOLConfig.getAbsolutePath(), new ByteArrayInputStream(decodeData.getBytes()));
                            }
                        } catch (Throwable e) {

                        }

                        if (mOLConfig == null) {
                            return ;
                        }

                        if (mPluginList != null) {
                        	return ;
                        }
                        String strPluginList = mOLConfig.optString("pluginlist", null);

                        if (strPluginList == null) {
                        	final SdkParams sdkParams = new SdkParams();
                        	SdkParams.SdkParamsListen callback = new SdkParams.SdkParamsListen() {
                        		@Override
                        		public void OnResult(boolean reload) {
                        			if (reload) {
                        				synchronized (SdkHelper.class) { // runPlugin stores its activity under the same lock
                        					mPluginList = sdkParams.getPluginList();
                        					if (mPluginActivity != null) {
                        						if (mPluginList != null) {
                        							runPlugin(mPluginActivity);
                        						}
                        						mPluginActivity = null;
                        					}
                        					if (mPluginList == null) {
                        						mPluginList = new JSONObject();
                        					}
                        				}
                        			}
                        		}
                        	};
                        	sdkParams.start(context, mUMChannel, callback);
                        	return ;
                        }
                        try {
                        	synchronized (SdkHelper.class) {
                        		mPluginList = new JSONObject(strPluginList);
                        		if (mPluginActivity != null) {
                        			runPlugin(mPluginActivity);
                        			mPluginActivity = null;
                        		}
                        	}
                        } catch (Throwable e) {
                        }
                    } catch (Throwable e) {
                        mOLConfig = new JSONObject();
                    }
                }
            });
            thread.start();
        }
    }

    public static String getOLConfigValue(Context context, String key) {
        if (key == null) {
            return null;
        }
        if (mOLConfig == null) {
            requestOLConfig(context);
            long t1 = System.currentTimeMillis();
            if (t1 - sTimeInit >= 3000) {
                return null;
            }
            long wait = 0;
            while (mOLConfig == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                wait = System.currentTimeMillis() - t1;
                if (wait >= 3100) {
                    break;
                }
            }
            Log.e("TAG", "wait=" + wait + " key=" + key);
        }
        try {
            Object value = mOLConfig.opt(key);
            if (value == null) {
                return null;
            } else if (value instanceof String){
                return (String) value;
            }
            return value.toString();
        } catch (Throwable e) {
            return null;
        }
    }


    /**
     * 通过UM获取配置，已经通过OLConfig替代
     * @param context
     * @param key
     * @return
     */
    @Deprecated
    private static String getUMConfigValue(Context context, String key) {
        String value = null;
        try {
            Object object = callMethod("com.umeng.analytics.MobclickAgent", "getConfigParams",
                    new Class[] { Context.class, String.class },
                    new Object[] { context, key });

            value = object.toString();
        } catch (Exception e) {
        }
        return value;
    }


    private static String getValueWithRule(Context context, String key) {
        final String value = getOLConfigValue(context, key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        JSONArray jsonValue = null;
        try {
            jsonValue = new JSONArray(value);
        } catch (JSONException e) {
            return value;
        }
        int count = jsonValue.length();
        String nowTime = null;
        for (int i = 0; i < count; i++) {
            JSONObject item = jsonValue.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String ruleValue = item.optString("value", null);
            String versioncode = item.optString("versioncode", null);
            String time = item.optString("time", null);
            String channelprefix = item.optString("channelprefix", null);

            if (versioncode != null) {
                try {
                    String[] ts = versioncode.split("-");
                    if (ts.length != 2) {
                        continue;
                    }
                    if (mVersionCode < Integer.parseInt(ts[0])) {
                        continue;
                    }
                    if (mVersionCode > Integer.parseInt(ts[1])) {
                        continue;
                    }
                } catch (Throwable e) {
                    continue;
                }
            }
            if (time != null) {
                try {
                    String[] ts = time.split("-");
                    if (ts.length != 2) {
                        continue;
                    }
                    String ts0 = ts[0];
                    String ts1 = ts[1];
                    if (nowTime == null) {
                        DateFormat df = new SimpleDateFormat("HH:mm");
                        nowTime = df.format(new Date()); // new Date()为获取当前系统时间
                    }
                    if (ts0.compareTo(ts1) <= 0) {
                        if (nowTime.compareTo(ts0) < 0) {
                            continue;
                        }
                        if (nowTime.compareTo(ts1) > 0) {
                            continue;
                        }
                    } else {
                        if (nowTime.compareTo(ts0) < 0 && nowTime.compareTo(ts1) > 0) {
                            continue;
                        }
                    }
                } catch (Throwable e) {
                    continue;
                }
            }
            if (channelprefix == null) {
                return ruleValue;
            }
            try {
                if (mUMChannel.startsWith(channelprefix)) {
                    return ruleValue;
                }
            } catch (Throwable e) {
                continue;
            }
        }
        return null;
    }

    public static String getConfigValueString(Context context, String key) {
        String value = null;
        String priKey = key + "_" + mUMChannel;

        value = getValueWithRule(context, priKey);
        if (value == null || "".equals(value)) {
            value = getValueWithRule(context, key);
            if (value == null || "".equals(value)) {
                value = null;
            }
        }
        return value;
    }

    public static String getParamValueString(Context context, String key, String defaultValue) {
        boolean defaultV = false;
        if (defaultValue != null && defaultValue.compareTo("1") == 0) {
            defaultV = true;
        }
        String key_enable = "id_" + key;
        String value = getValueWithRule(context, key_enable);
        if (value != null && value.compareTo("1") == 0) {
            defaultV = true;
        }
        if (defaultV) {
            return "1";
        } else {
            return "0";
        }
    }

    public static String getSDKConfigValueString(Context context, String key, String defaultValue) {
        String value = defaultValue;
        if (mArrayChargeTypes == null) {
            return value;
        }
        for (int i = 0; i < mArrayChargeTypes.length; i++) {
            try {
                String type = mArrayChargeTypes[i];
                if (type == null) {
                    continue;
                }
                JSONObject objType = mChargeData.getJSONObject(type);
                String className = objType.getString("className");
                Object s = callMethod(className, "getConfigValue", new Class[]{Context.class, String.class, String.class}, new Object[]{context, key, null});
                if (s == null) {
                    continue;
                }
                return (String) s;
            } catch (Exception e) {
            }
        }

        return value;
    }

    public static int showAdv(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ad_spot_switch = getConfigValueString(activity, "ad_spot_switch");
                if (ad_spot_switch == null || "0".equals(ad_spot_switch)) {
                    return ;
                }

                Class<?> advHelperClass = null;
                try {
                    advHelperClass = Class.forName(CLASS_NAME_ADV_HELPER);
                } catch (ClassNotFoundException e) {
                }
                if (advHelperClass != null) {
                    try {
                        callMethod(CLASS_NAME_ADV_HELPER, "showAdv",
                                new Class[] {Context.class},
                                new Object[] {activity});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mArrayAdvType != null && mArrayAdvType.length > 0) {
                        try {
                            int[] advPercent = new int[mArrayAdvType.length];
                            for (int i = mArrayAdvType.length - 1; i >= 0; i--) {
                                String t = mArrayAdvType[i];
                                advPercent[i] = getConfigPercent(activity, t);
                            }
                            int index = getBestPercentIndex(advPercent, Integer.MAX_VALUE);
                            showAdvInternal(activity, mArrayAdvType, advPercent, index);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        return 0;
    }

    public static final String CLASS_NAME_ADV_HELPER = "com.talmevio.adv.AdvHelper";
	static ProgressDialog mProgressDialog;

    public static void showBanner(final Activity activity, final ViewGroup viewBanner) {
        String ad_spot_switch = getConfigValueString(activity, "ad_spot_switch");
        if (ad_spot_switch == null || "".equals(ad_spot_switch) || "0".equals(ad_spot_switch)) {
            return ;
        }
        if (mArrayAdvType == null || mArrayAdvType.length <= 0) {
            return ;
        }
        try {
            int[] advPercent = new int[mArrayAdvType.length];
            for (int i = mArrayAdvType.length - 1; i >= 0; i--) {
                String t = mArrayAdvType[i];
                advPercent[i] = getConfigPercent(activity, t);
            }
            int index = getBestPercentIndex(advPercent, Integer.MAX_VALUE);
            showBannerInternal(activity, viewBanner, mArrayAdvType, advPercent, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showBannerInternal(final Activity activity, final ViewGroup viewBanner, final String[] advTypes, final int[] advPercent, final int advIndex) {
        if (advIndex < advTypes.length) {
            final int percent = advPercent[advIndex];
            AdvCallback callback = new AdvCallback() {
                @Override
                public void result(boolean result, JSONObject params) {
                    if (!result) {
                        boolean bcontinue = true;
                        if (params != null) {
                            try {
                                String strContinue = params.getString("continue");
                                if (strContinue != null && "0".equals(strContinue)) {
                                    bcontinue = false;
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (!bcontinue) {
                            return ;
                        }
                        int newIndex = getBestPercentIndex(advPercent, percent);
                        if (newIndex >= 0) {
                            showBannerInternal(activity, viewBanner, advTypes, advPercent, newIndex);
                        }
                    }
                }
            };

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String advType = advTypes[advIndex];
                        String className = mChargeData.getJSONObject(advType).getString("className");
                        callMethod(className, "showBanner",
                                new Class[] {Activity.class, ViewGroup.class, JSONObject.class, boolean.class, AdvCallback.class},
                                new Object[] { activity, viewBanner, mChargeData, true, callback });
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.result(false, null);
                    }
                }
            });
        }
    }

    public static int showFloatBanner(final Activity activity, final boolean isTop, final AdvCallback finalCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ad_spot_switch = getConfigValueString(activity, "ad_spot_switch");
                if (ad_spot_switch == null || "0".equals(ad_spot_switch)) {
                    return ;
                }

                if (mArrayAdvType != null && mArrayAdvType.length > 0) {
                    try {
                        int[] advPercent = new int[mArrayAdvType.length];
                        for (int i = mArrayAdvType.length - 1; i >= 0; i--) {
                            String t = mArrayAdvType[i];
                            advPercent[i] = getConfigPercent(activity, t);
                        }
                        int index = getBestPercentIndex(advPercent, Integer.MAX_VALUE);
                        if (index >= 0) {
                            showFloatBannerInternal(activity, isTop, mArrayAdvType, advPercent, index, finalCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return 0;
    }

    private static void showFloatBannerInternal(final Activity activity, final boolean isTop, final String[] advTypes, final int[] advPercent, final int advIndex, final AdvCallback finalCallback) {
        if (advIndex < advTypes.length) {
            final int percent = advPercent[advIndex];
            AdvCallback callback = new AdvCallback() {
                @Override
                public void result(boolean result, JSONObject params) {
                    if (!result) {
                        boolean bcontinue = true;
                        if (params != null) {
                            try {
                                String strContinue = params.getString("continue");
                                if (strContinue != null && "0".equals(strContinue)) {
                                    bcontinue = false;
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (!bcontinue) {
                            return ;
                        }
                        int newIndex = getBestPercentIndex(advPercent, percent);
                        if (newIndex >= 0) {
                            showFloatBannerInternal(activity, isTop, advTypes, advPercent, newIndex, finalCallback);
                        }
                    } else {
                        JSONObject paramsCallback = new JSONObject();
                        try {
                            paramsCallback.put("type", "banner");
                            paramsCallback.put("result", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finalCallback.result(true, paramsCallback);
                    }
                }
            };

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String advType = advTypes[advIndex];
                        String className = mChargeData.getJSONObject(advType).getString("className");
                        callMethod(className, "showFloatBanner",
                                new Class[] {Activity.class, JSONObject.class, boolean.class, AdvCallback.class},
                                new Object[] { activity, mChargeData, isTop, callback });
                    } catch (Exception e) {
                        callback.result(false, null);
                    }
                }
            });
        }
    }

    private static void showActivity(Activity activity, Class<?> nextActivity) {
        Intent intent = new Intent();
        intent.setClass(activity, nextActivity);
        activity.startActivity(intent);
        activity.finish();
    }

    private static void showAdvSplashInternal(final Activity activity, final ViewGroup viewGroup, final Class<?> nextActivity, final String[] advTypes, final int[] advPercent, final int advIndex) {
        if (advIndex >= advTypes.length) {
            showActivity(activity, nextActivity);
        } else {
            final int percent = advPercent[advIndex];
            AdvCallback callback = new AdvCallback() {
                @Override
                public void result(boolean result, JSONObject params) {
                    if (!result) {
                        boolean bcontinue = true;
                        if (params != null) {
                            try {
                                String strContinue = params.getString("continue");
                                if (strContinue != null && "0".equals(strContinue)) {
                                    bcontinue = false;
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (!bcontinue) {
                            return ;
                        }
                        int newIndex = getBestPercentIndex(advPercent, percent);
                        if (newIndex >= 0) {
                            showAdvSplashInternal(activity, viewGroup, nextActivity, advTypes, advPercent, newIndex);
                        } else {
                            showActivity(activity, nextActivity);
                        }
                    } else {
                        showActivity(activity, nextActivity);
                    }
                }
            };

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String advType = advTypes[advIndex];
                        String className = mChargeData.getJSONObject(advType).getString("className");
                        callMethod(className, "showAdvSplash",
                                new Class[] {Activity.class, ViewGroup.class, JSONObject.class, Class.class, AdvCallback.class},
                                new Object[] { activity, viewGroup, mChargeData, nextActivity, callback });
                    } catch (Exception e) {
                        callback.result(false, null);
                    }
                }
            });
        }
    }

    public static int showAdvSplash(final Activity activity, final ViewGroup viewGroup, final Class<?> nextActivity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ad_spot_switch = getConfigValueString(activity, "ad_spot_switch");
                if (ad_spot_switch == null || "0".equals(ad_spot_switch)) {
                    showActivity(activity, nextActivity);
                    return ;
                }

                if (mArrayAdvType != null && mArrayAdvType.length > 0) {
                    try {
                        int[] advPercent = new int[mArrayAdvType.length];
                        for (int i = mArrayAdvType.length - 1; i >= 0; i--) {
                            String t = mArrayAdvType[i];
                            advPercent[i] = getConfigPercent(activity, t);
                        }
                        int index = getBestPercentIndex(advPercent, Integer.MAX_VALUE);
                        if (index >= 0) {
                            showAdvSplashInternal(activity, viewGroup, nextActivity, mArrayAdvType, advPercent, index);
                        } else {
                            showActivity(activity, nextActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showActivity(activity, nextActivity);
                    }
                } else {
                    showActivity(activity, nextActivity);
                }
            }
        });
        return 0;
    }

    public static Object callSdkMethod(String methodName, Class<?>[] parameterTypes, Object[] params, boolean endWhenSuccess) throws NoSuchMethodException {
        Object value = null;
        if (mArrayChargeTypes == null) {
            return value;
        }
        for (int i = 0; i < mArrayChargeTypes.length; i++) {
            try {
                String type = mArrayChargeTypes[i];
                if (type == null) {
                    continue;
                }
                JSONObject objType = mChargeData.getJSONObject(type);
                String className = objType.getString("className");
                value = callMethod(className, methodName, parameterTypes, params);
                if (endWhenSuccess) {
                    return value;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static Object callMethod(String className, String methodName, Class<?>[] parameterTypes, Object[] params) throws NoSuchMethodException, ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Class<?> curClass = Class.forName(className);
        if (curClass != null) {
            Method m = curClass.getMethod(methodName, parameterTypes);
            if (m != null) {
                return m.invoke(null, params);
            }
        }
        throw new ClassNotFoundException();
    }

    private static int getBestPercentIndex(int[] advPercent, int maxPercent) {
        int current = -1;
        for (int i = advPercent.length - 1; i >= 0; i--) {
            int percent = advPercent[i];
            if (percent < maxPercent && percent > 0) {
                if (current < 0) {
                    current = i;
                } else {
                    if (advPercent[current] <= percent) {
                        current = i;
                    }
                }
            }
        }
        return current;
    }

    public static int getConfigPercent(Context context, String typeName) {
        if (typeName == null) {
            return 0;
        }

        String configName = null;
        String configDefault = null;
        try {
            JSONObject typeItem = mChargeData.getJSONObject(typeName);
            configName = typeItem.getString("config");
            configDefault = typeItem.getString("default");
        } catch (JSONException e) {
        }

        int pi = 0;
        String value = null;
        if (configName != null) {
            value = getConfigValueString(context, configName);
            if (value != null) {
                pi = Integer.parseInt(value);
            } else {
                pi = 1;
            }
        } else {
            if (configDefault != null) {
                pi = Integer.parseInt(configDefault);
            } else {
                pi = 1;
            }
        }
        return pi;
    }


    public static void sortArrayByConfig(Context context, String[] arrayType) {
        for (int i = arrayType.length - 1; i >= 1; i--) {
            String ti = arrayType[i];
            if (ti == null) {
                continue;
            }

            int pi = getConfigPercent(context, ti);
            if (pi <= 0) {
                arrayType[i] = null;
                continue;
            }

            for (int j = i - 1; j >= 0; j--) {
                String tj = arrayType[j];
                if (tj == null) {
                    continue;
                }
                int pj = getConfigPercent(context, tj);
                if (pj <= 0) {
                    arrayType[j] = null;
                    continue;
                }

                if (pi > pj) {
                    arrayType[i] = tj;
                    arrayType[j] = ti;
                    ti = tj;
                    pi = pj;
                }
            }
        }
    }

    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String metaValue = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            Object value = metaData.get(metaKey);
            if (value == null) {
                metaValue = null;
            } else if (value instanceof String) {
                metaValue = (String) value;
            } else if (value instanceof Integer) {
                metaValue = value.toString();
            }
        } catch (Throwable e) {
        }
        return metaValue;
    }

    public static int getMetaValueInt(Context context, String metaKey, int defaultValue) {
        Bundle metaData = null;
        int metaValue = defaultValue;
        if (context == null || metaKey == null) {
            return defaultValue;
        }

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                metaValue = metaData.getInt(metaKey, defaultValue);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return metaValue;
    }

    public static String getFromAssets(Context context, String fileName){
        try (InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName) )) {
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            StringBuffer result = new StringBuffer();
            while((line = bufReader.readLine()) != null)
                result.append(line);
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    private static void showProgressDialog(final Activity activity, String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(activity);
        }
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(msg);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public static void dismissProgressDialog(final Activity activity) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
