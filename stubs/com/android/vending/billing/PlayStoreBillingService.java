/*
 * Stand-in for the Play Store's billing service (a billing service, not rebuilt here). It answers
 * unpaid: nothing is owned, nothing can be consumed, and its purchase screen (PurchaseActivity)
 * never completes a purchase. The items it sells are the run's catalogue: a JSON array of SKU
 * detail objects (productId, type, price, title, description) in the file that the system
 * property play.billing.catalogue names. A run registers it as the service bound through
 * com.android.vending.billing.InAppBillingService.BIND.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers in process: SKU details and buy intents come from the catalogue file, read again on
 * every call, and an unset property or bad JSON answers 6. A SKU missing from the catalogue
 * answers 4. getBuyIntent ignores the type and the payload, and its intent opens PurchaseActivity
 * with the SKU as an extra.
 */
public class PlayStoreBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ERROR = 6;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context mContext;

    public PlayStoreBillingService(Context context) {
        mContext = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle reply = new Bundle();
        try {
            List<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<String>();
            JSONArray catalogue = catalogue();
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject item = catalogue.getJSONObject(i);
                if (wanted.contains(item.getString("productId")) && type.equals(item.optString("type", "inapp"))) {
                    details.add(item.toString());
                }
            }
            reply.putInt("RESPONSE_CODE", OK);
            reply.putStringArrayList("DETAILS_LIST", details);
        } catch (IOException | JSONException e) {
            reply.putInt("RESPONSE_CODE", ERROR);
        }
        return reply;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        try {
            JSONArray catalogue = catalogue();
            for (int i = 0; i < catalogue.length(); i++) {
                if (sku.equals(catalogue.getJSONObject(i).getString("productId"))) {
                    Intent screen = new Intent(mContext, PurchaseActivity.class).putExtra("sku", sku);
                    reply.putInt("RESPONSE_CODE", OK);
                    reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
                    return reply;
                }
            }
            reply.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
        } catch (IOException | JSONException e) {
            reply.putInt("RESPONSE_CODE", ERROR);
        }
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return reply;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }

    private static JSONArray catalogue() throws IOException, JSONException {
        String path = System.getProperty("play.billing.catalogue");
        if (path == null) {
            throw new IOException("play.billing.catalogue is not set");
        }
        return new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }
}
