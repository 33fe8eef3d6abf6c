package com.talmevio.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

/** What the device tells of itself; an id it won't give comes back empty. */
public class PhoneUtils {
    private final Context mContext;

    private PhoneUtils(Context context) {
        // Holds the application context, so an Activity passed in is not kept alive.
        mContext = context.getApplicationContext();
    }

    public static PhoneUtils init(Context context) {
        return new PhoneUtils(context);
    }

    /**
     * Any Throwable, such as a missing permission or service, gives "" rather than an error.
     */
    public String getImei() {
        try {
            return emptyIfNull(((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        } catch (Throwable e) {
            return "";
        }
    }

    public String getImsi() {
        try {
            return emptyIfNull(((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
        } catch (Throwable e) {
            return "";
        }
    }

    /** Made once, then kept in the app's SharedPreferences. */
    public static synchronized String getUUId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("phone_utils", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public String getMacAddress() {
        try {
            return emptyIfNull(((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
        } catch (Throwable e) {
            return "";
        }
    }

    public String getSystemVer() {
        return Build.VERSION.RELEASE;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    public String getScreenWidth() {
        // Pixels of the current orientation, so width and height swap on rotation.
        return String.valueOf(mContext.getResources().getDisplayMetrics().widthPixels);
    }

    public String getScreenHeight() {
        return String.valueOf(mContext.getResources().getDisplayMetrics().heightPixels);
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
