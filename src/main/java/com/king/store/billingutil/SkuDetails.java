/*
 * One store item's details as the store lists them (product id, price, title,
 * description), read from its JSON.
 */
package com.king.store.billingutil;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    /**
     * Throws JSONException only when the text is not a JSON object; missing fields become empty
     * strings through optString. IabHelper drops the whole detail list when any entry throws.
     */
    public SkuDetails(String json) throws JSONException {
        mJson = json;
        JSONObject object = new JSONObject(json);
        mSku = object.optString("productId");
        mPrice = object.optString("price");
        mTitle = object.optString("title");
        mDescription = object.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        // Shows the raw JSON the store sent rather than the parsed fields.
        return "SkuDetails:" + mJson;
    }
}
