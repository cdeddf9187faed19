// Stand-in for the app store's purchase record, which can't be had here: it parses one purchase's
// JSON data and gives its purchase state (0 means purchased).
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final int purchaseState;

    /** Throws JSONException when the data is not a JSON object. A missing state reads as -1. */
    public InAppPurchaseData(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        purchaseState = object.optInt("purchaseState", -1);
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
