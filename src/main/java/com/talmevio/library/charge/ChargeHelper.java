package com.talmevio.library.charge;

import android.content.Context;
import android.util.Log;

import com.talmevio.library.protocol.ProtocolClient;
import com.talmevio.library.sdk.SdkHelper;

import java.util.Iterator;

import org.json.JSONObject;

public class ChargeHelper {
    private static final String TAG = "ChargeHelper";

    /** Reports one step of a payment (method: "request", "success" or "failed") to the config server. */
    public static void report(final Context context, final String method, final String goodName, final String msg,
                              final String orderID, final String price, final JSONObject extra) {
        // Each report runs on its own thread, so the caller never waits on the network. Reports of
        // one payment can reach the server in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProtocolClient client = new ProtocolClient("123456");
                    client.put("package", context.getPackageName());
                    client.put("channel", SdkHelper.getMetaValue(context, "UMENG_CHANNEL"));
                    client.put("method", method);
                    client.put("goodName", goodName);
                    client.put("msg", msg);
                    client.put("orderID", orderID);
                    client.put("price", price);
                    // Extra keys go in after the fixed ones, so an extra key of the same name,
                    // such as "price", replaces the fixed value.
                    if (extra != null) {
                        for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            client.put(key, extra.opt(key));
                        }
                    }
                    client.synRequestContent("https://m.configserver.example/charge.php");
                } catch (Throwable e) {
                    Log.e(TAG, "report " + method + " failed", e);
                }
            }
        }).start();
    }
}
