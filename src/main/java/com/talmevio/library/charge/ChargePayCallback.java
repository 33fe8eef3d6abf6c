package com.talmevio.library.charge;

import org.json.JSONObject;

/**
 * Told whether it was paid; params carry result, chargeType, goodName, price and msg.
 */
public interface ChargePayCallback {
    void result(boolean result, JSONObject params);
}
