/*
 * Drives the Play Store's in-app billing service (API version 3) for in-app items: binds to it,
 * lists SKU details and owned purchases, starts the purchase flow through the activity result and
 * consumes purchases. Purchases are accepted only when their signature verifies against the app's
 * public key. Queries and consumption run on a background thread; every listener is called on the
 * main thread.
 */
package com.king.store.billingutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.king.logging.Logging;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Call startSetup and wait for a successful result first; until then the query, purchase and
 * consume methods only report a not-set-up result. The hosting activity must forward its
 * onActivityResult arguments to handleActivityResult to complete a purchase. dispose unbinds the
 * service and ends any pending flow.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * The helper's own error codes are negative, which keeps them apart from the store's codes 0
     * to 8 that getResponseDesc lists.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Bundle and intent keys under which the store returns its response code, item lists, purchase
     * data, signatures and paging token.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Billing API version sent with every service call.
     */
    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QuerySkuDetailsFinishedListener {
        void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails);
    }

    public interface QueryPurchasesFinishedListener {
        void onQueryPurchasesFinished(IabResult result, List<Purchase> purchases);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Worker threads post their results through this handler so that listeners run on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private String mDebugTag = "IabHelper";

    private ServiceConnection mServiceConn;
    /**
     * Volatile because the binding callback sets it while threads started by runInBackground read
     * it.
     */
    private volatile IInAppBillingService mService;
    /**
     * True only after isBillingSupported answered 0; runInBackground and launchPurchaseFlow test
     * it before using mService.
     */
    private volatile boolean mSetupDone;

    /**
     * Holds the single pending purchase flow. handleActivityResult matches mRequestCode and clears
     * mPurchaseListener, so each result is handled at most once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Keeps the application context, which outlives any activity passed in. It is used both to
        // bind and to unbind the service.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * The outcome reaches the listener right away when binding fails, or later from
     * onServiceConnected once the store's service answers.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clears only the service; mSetupDone keeps its value.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                // asInterface yields null for a null binder. That case is reported as billing
                // unavailable, and mSetupDone stays false.
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                int response;
                try {
                    // A remote exception is turned into -1001, so the listener still receives a
                    // result.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only response 0 completes setup. For example, response 3 leaves mSetupDone
                // false, and every later call is answered with notSetUp.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the store's package means only that app's billing service can
        // be bound.
        intent.setPackage("com.android.vending");
        // bindService returns false when no service was bound. The connection is then dropped so
        // that dispose does not try to unbind it.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Clears mSetupDone first, so later calls answer notSetUp. A purchase still under way loses
     * its listener, and its activity result then makes handleActivityResult return false.
     */
    public void dispose() {
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public void querySkuDetailsAsync(final List<String> skus, final QuerySkuDetailsFinishedListener listener) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                List<SkuDetails> details = null;
                try {
                    Bundle query = new Bundle();
                    // The Bundle takes an ArrayList, so the SKU list is copied into one.
                    query.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(skus));
                    Bundle reply = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
                    int response = reply.getInt(RESPONSE_CODE);
                    // A non-zero store response yields a null details list along with the store's
                    // own code.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error querying SKU details.");
                    } else {
                        details = new ArrayList<SkuDetails>();
                        // Every JSON string becomes a SkuDetails. One string that does not parse
                        // drops the whole list in the JSONException branch below.
                        for (String json : reply.getStringArrayList(DETAILS_LIST)) {
                            details.add(new SkuDetails(json));
                        }
                        result = new IabResult(response, "SKU details queried.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying SKU details.");
                } catch (JSONException e) {
                    // Resets details so that a partly filled list is never delivered with the
                    // error.
                    details = null;
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing SKU details.");
                }
                // Final copies are needed because the posted Runnable captures them.
                final IabResult finalResult = result;
                final List<SkuDetails> finalDetails = details;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQuerySkuDetailsFinished(finalResult, finalDetails);
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onQuerySkuDetailsFinished(notSetUp(), null);
            }
        });
    }

    /** Lists the owned in-app items, page by page; purchases whose signature fails are left out. */
    public void queryPurchasesAsync(final QueryPurchasesFinishedListener listener) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Starts as success and changes only when a page fails, a call throws or a
                // signature fails to verify.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchases queried.");
                List<Purchase> purchases = new ArrayList<Purchase>();
                String continuationToken = null;
                try {
                    // Fetches pages until the store returns an empty or missing continuation
                    // token. For example, a first page that carries a token and a second page
                    // without one means two calls, with the purchases of both pages gathered into
                    // one list.
                    do {
                        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                        int response = owned.getInt(RESPONSE_CODE);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error querying owned items.");
                            // A failing page discards the purchases collected from earlier pages
                            // as well.
                            purchases = null;
                            break;
                        }
                        List<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                        List<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                        // The data and signature lists run in parallel, so index i pairs an item's
                        // JSON with its signature.
                        for (int i = 0; i < data.size(); i++) {
                            if (verifyPurchase(data.get(i), signatures.get(i))) {
                                purchases.add(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                            } else {
                                // An item that fails verification is left out but does not stop
                                // the loop. The listener can therefore receive a failure result
                                // together with a non-empty list of the items that did verify.
                                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for an owned item.");
                            }
                        }
                        continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
                    } while (!TextUtils.isEmpty(continuationToken));
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying owned items.");
                    purchases = null;
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing owned items.");
                    purchases = null;
                }
                final IabResult finalResult = result;
                final List<Purchase> finalPurchases = purchases;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryPurchasesFinished(finalResult, finalPurchases);
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesFinished(notSetUp(), null);
            }
        });
    }

    /**
     * Starts the store's purchase screen for the result with requestCode; handleActivityResult
     * reports its outcome to listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String developerPayload) {
        // Unlike the async methods, this one runs on the caller's thread. It calls the listener
        // directly for every outcome except the activity result.
        if (!mSetupDone) {
            listener.onIabPurchaseFinished(notSetUp(), null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku + "."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
            // Stored before the intent starts so that handleActivityResult can match the result. A
            // second launch before the first result arrives replaces both values.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // No activity result will arrive, so the pending listener is cleared. The remote
            // exception branch needs no clearing, because getBuyIntent throws before the listener
            // is stored.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        }
    }

    /** Returns whether the result belonged to the purchase flow under way. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or arriving when no flow is pending (after dispose, or
        // already handled), return false so the activity can process them itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a repeated result for the same code is not
        // delivered twice.
        mPurchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result.");
        } else {
            // A missing response code is read as 0, which counts as success.
            int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            // With RESULT_OK and response 0, the purchase must carry data and a valid signature.
            // RESULT_OK with another response passes the store's code through, RESULT_CANCELED
            // gives -1005, and any other result code gives -1006.
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                if (purchaseData == null || signature == null) {
                    result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchase data or signature.");
                } else if (!verifyPurchase(purchaseData, signature)) {
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
                } else {
                    try {
                        purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        logDebug("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // Purchase reads the token from the JSON field "token", falling back to
                // "purchaseToken".
                String token = purchase.getToken();
                // An empty token gives -1007 without calling the store.
                if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase is missing token for sku " + purchase.getSku() + ".");
                } else {
                    try {
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        // The store's response code becomes the result's code unchanged; only 0
                        // counts as consumed.
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Consumed sku " + purchase.getSku() + "." : "Error consuming sku " + purchase.getSku() + ".");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, notSetUp());
            }
        });
    }

    /**
     * IabResult calls this for every message. Codes 0 to 8 are the store's codes and the negative
     * ones are the helper's; anything else, for example 9, gives "9:Unknown IAB Helper Error".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 2: return "2:Service Unavailable";
            case 3: return "3:Billing Unavailable";
            case 4: return "4:Item unavailable";
            case 5: return "5:Developer Error";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
            case IABHELPER_MISSING_TOKEN: return "-1007:Missing token";
            case IABHELPER_UNKNOWN_ERROR: return "-1008:Unknown error";
            default: return code + ":Unknown IAB Helper Error";
        }
    }

    /**
     * Reports billing unavailable (3) for every call made before setup succeeds or after dispose.
     */
    private static IabResult notSetUp() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not set up.");
    }

    /** Runs work on a new thread once setup has succeeded, else runs notSetUp on the main thread. */
    private void runInBackground(Runnable work, Runnable notSetUp) {
        if (mSetupDone) {
            // Each call gets its own new thread, named with the debug tag.
            new Thread(work, mDebugTag).start();
        } else {
            // Posted instead of run directly, so that this path, like the success path, calls the
            // listener on the main thread.
            mMainHandler.post(notSetUp);
        }
    }

    /** Checks the store's SHA1withRSA signature of signedData against the app's public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        // A null or empty signature fails before any key work is done.
        if (TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The public key is decoded from Base64 X.509 form again on every check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException e) {
            logDebug("Signature check failed: " + e);
            return false;
        } catch (IllegalArgumentException e) {
            logDebug("Signature or key is not Base64: " + e);
            return false;
        }
    }

    /**
     * Writes only after enableDebugLogging(true, ...), using the tag given there.
     */
    private void logDebug(String message) {
        if (mDebugLog) {
            Logging.logInfo(mDebugTag, message);
        }
    }
}
