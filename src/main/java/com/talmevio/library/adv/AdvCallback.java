package com.talmevio.library.adv;

import org.json.JSONObject;

/**
 * Told whether the ad was shown, with details such as its "type".
 */
public interface AdvCallback {
    void result(boolean result, JSONObject params);
}
