package com.talmevio.library.sdk;

import android.content.Context;
import android.util.Log;

import com.talmevio.library.protocol.ProtocolClient;

import org.json.JSONObject;

/** The channel's SDK params from the config server, with the plugin list among them. */
public class SdkParams {
    private static final String TAG = "SdkParams";

    public interface SdkParamsListen {
        void OnResult(boolean reload);
    }

    /**
     * volatile because the request thread writes it while getPluginList reads it on other threads.
     */
    private volatile JSONObject mParams = null;

    public void start(final Context context, final String channel, final SdkParamsListen listen) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ProtocolClient client = new ProtocolClient("123456");
                    client.put("package", context.getPackageName());
                    client.put("channel", channel);
                    // An answer that is not a JSON object throws and counts as a failure.
                    mParams = new JSONObject(client.synRequestContent("https://m.configserver.example/sdkparams.php"));
                } catch (Throwable e) {
                    Log.e(TAG, "sdkparams failed", e);
                    // The listener runs on the request thread, not the main thread. On failure
                    // mParams keeps whatever it held before.
                    listen.OnResult(false);
                    return;
                }
                listen.OnResult(true);
            }
        }).start();
    }

    public JSONObject getPluginList() {
        // Gives null until an answer succeeds, and also when the answer has no "pluginlist"
        // object.
        return mParams == null ? null : mParams.optJSONObject("pluginlist");
    }
}
