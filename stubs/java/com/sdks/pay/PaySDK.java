package com.sdks.pay;

import android.content.Context;
import android.util.Log;

import com.talmevio.library.charge.ChargePayCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a billing SDK, named by the pay types of chargeData.txt. It takes no payment: pay answers unpaid,
 * unless a test's own code has set sPaid.
 */
public class PaySDK {
    private static final String TAG = "PaySDK";
    /** Set by a test only: pay answers paid. */
    public static boolean sPaid = false;
    /** Set by a test only: the "continue" of an unpaid answer. */
    public static String sContinue = null;
    private static JSONObject sChargeData = new JSONObject();

    public static void init(Context context, JSONObject chargeData) {
        Log.i(TAG, "init");
        sChargeData = chargeData;
    }

    public static void pay(Context context, String chargeID, JSONObject chargeData, ChargePayCallback callback) throws JSONException {
        JSONObject params = new JSONObject();
        for (JSONObject entry : ownEntries(chargeData)) {
            JSONObject info = entry.optJSONObject("chargeInfo");
            JSONObject item = info == null ? null : info.optJSONObject(chargeID);
            if (item != null) {
                params.put("goodName", item.optString("goodName"));
                params.put("price", item.optString("price"));
                break;
            }
        }
        params.put("orderID", UUID.randomUUID().toString());
        params.put("msg", sPaid ? "paid" : "not paid");
        params.put("continue", sContinue);
        Log.i(TAG, "pay " + chargeID + ": " + params);
        callback.result(sPaid, params);
    }

    public static String getConfigValue(Context context, String key, String defaultValue) {
        for (JSONObject entry : ownEntries(sChargeData)) {
            JSONObject params = entry.optJSONObject("params");
            if (params != null && params.has(key)) {
                return params.optString(key);
            }
        }
        return defaultValue;
    }

    /** The entries of the charge data that name this class. */
    private static List<JSONObject> ownEntries(JSONObject chargeData) {
        List<JSONObject> entries = new ArrayList<JSONObject>();
        for (Iterator<String> keys = chargeData.keys(); keys.hasNext(); ) {
            JSONObject entry = chargeData.optJSONObject(keys.next());
            if (entry != null && PaySDK.class.getName().equals(entry.optString("className"))) {
                entries.add(entry);
            }
        }
        return entries;
    }
}
