/*
 * Connects native game code to the GameComb SDK's login and payment flow, and hands results back
 * as events that the native side polls for. purchase reads the SDK game-data JSON to decide
 * whether a login is needed. If one is, doLogin runs the SDK login on the UI thread and, on
 * success, calls purchase again. Otherwise startPayment runs on the UI thread. Each outcome except
 * a re-login request is queued as a PurchaseFinishedEventData event, which pollEvents drains. The
 * needToLoginForOnlinePayment flag is shared by all these callbacks, and the logout callback
 * registered in the constructor sets it again.
 */
package com.king.gamecomb.store;

import android.content.res.Configuration;

import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.GameCombSDK;
import com.king.core.activityhelper.ActivityHelper;
import com.king.gamecomb.store.eventdata.PurchaseFinishedEventData;
import com.king.jnihelpers.UsedByNativeCode;
import com.king.logging.Logging;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCombStoreLib {

    public static final String TAG = GameCombStoreLib.class.getSimpleName();
    /**
     * Only PAY_METHOD_SMS is ever compared, so any other payMethod value coming from native code
     * counts as an online payment for the login check.
     */
    private static final int PAY_METHOD_SMS = 0;
    private static final int PAY_METHOD_ONLINE = 1;
    private static final int PAY_METHOD_ALL = 2;

    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Starts true, so the first online purchase forces a login. It is cleared only by a login that
     * returns status 0, and set again on logout or when a payment returns status 3.
     */
    private boolean needToLoginForOnlinePayment = true;

    /**
     * Static, so every instance shares one queue. SDK callbacks add to it from the UI thread while
     * native code drains it through pollEvents on its own thread, which is why a blocking queue is
     * used.
     */
    private static BlockingQueue<GameCombStoreEvent> eventQueue = new LinkedBlockingQueue<GameCombStoreEvent>();

    /**
     * On an SDK logout the flag is set and a new login starts at once. Only a successful login
     * clears the flag again, so if that login fails the next online purchase goes through doLogin.
     */
    @UsedByNativeCode
    public GameCombStoreLib() {
        GameCombSDK.getInstance().setLogoutCallback(new Callback() {
            @Override
            public void onFinished(int status, String message, String data) {
                Logging.logInfo(TAG, "GameCombStoreLib.setLogoutCallback.onFinished: " + status + " Message: "
                        + message + " Data: " + data);

                needToLoginForOnlinePayment = true;

                GameCombSDK.getInstance().startLogin(ActivityHelper.getInstance().getActivity(), new Callback() {
                    @Override
                    public void onFinished(int status, String message, String data) {
                        Logging.logInfo(TAG, "GameCombStoreLib.setLogoutCallback.onFinished.startLogin.onFinished: " + status + " Message: "
                                + message + " Data: " + data);
                        // 0 means the login succeeded
                        if (status == 0) {
                            needToLoginForOnlinePayment = false;
                        }
                    }
                });
            }
        });
    }

    @UsedByNativeCode
    public String getChannelId() {
        return GameCombSDK.getInstance().getChannelId();
    }

    /**
     * Returns the "userId" string from login callback data. It returns null for null input, for a
     * missing key, or for JSON that can't be parsed, because the exception is swallowed. For
     * example, {"userId":"abc"} gives "abc". It is only used for logging.
     */
    String getUserId(String data) {
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("userId"))
                    return jsonObject.getString("userId");
            } catch (JSONException e) {
            }
        }
        return null;
    }

    @UsedByNativeCode
    public GameCombStoreEvent[] pollEvents() {
        GameCombStoreEvent[] events = null;
        if (eventQueue.peek() != null) {
            List<GameCombStoreEvent> liveEvents = new ArrayList<GameCombStoreEvent>();
            eventQueue.drainTo(liveEvents);
            events = liveEvents.toArray(new GameCombStoreEvent[liveEvents.size()]);
        }
        return events;
    }

    /**
     * Once the SDK login succeeds, purchase is called again with the same arguments. Because the
     * flag is now false, that call goes straight to startPayment. A failed login is reported as
     * the purchase's finished event, under the same transactionId, so native code still gets a
     * result for the purchase.
     */
    private void doLogin(final String productId, final String productTitle, final int priceInCents, final int payMethod, final String transactionId, final String extras) {
        ActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameCombSDK.getInstance().startLogin(ActivityHelper.getInstance().getActivity(), new Callback() {
                    @Override
                    public void onFinished(int status, String message, String data) {
                        Logging.logInfo(TAG, "GameCombStoreLib.startLogin.onFinished: " + status + " Message: "
                                + message + " Data: " + data + " Extras: " + extras);

                        // 0 means the login succeeded
                        if (status == 0) {
                            needToLoginForOnlinePayment = false;

                            purchase(productId, productTitle, priceInCents, payMethod, transactionId, extras);

                            Logging.logInfo(TAG, "GameCombStoreLib.startLogin..onFinished User Id: " + getUserId(data));
                        } else {
                            // This event carries the login's status, message and data, not a
                            // payment result.
                            PurchaseFinishedEventData purchaseFinishedEventData = new PurchaseFinishedEventData();

                            purchaseFinishedEventData.status = status;
                            purchaseFinishedEventData.message = message;
                            purchaseFinishedEventData.data = data;
                            purchaseFinishedEventData.channelId = getChannelId();
                            purchaseFinishedEventData.extras = extras;
                            purchaseFinishedEventData.transactionId = transactionId;
                            eventQueue.add(GameCombStoreEvent.create(purchaseFinishedEventData));
                        }
                    }
                });
            }
        });

    }

    @UsedByNativeCode
    public void purchase(final String productId, final String productTitle, final int priceInCents, final int payMethod, final String transactionId, final String extras) {
        Logging.logInfo(TAG, "GameCombStoreLib.Purchase productId: " + productId + " productTitle: " + productTitle +
                " priceInCents: " + priceInCents + " payMethod: " + payMethod + " transactionId: " + transactionId + " extras: " + extras);

        // Stays true unless the game data has an isNeedLogin value. A null or empty data string, a
        // missing key or a JSON parse error all keep the default. Boolean.parseBoolean gives true
        // only for "true" in any case, so for example "false" or "no" turn the login off.
        boolean isNeedLogin = true;
        String data = GameCombSDK.getGameData();
        Logging.logInfo(TAG, "GameCombStoreLib.Purchase data:" + data);

        if (data != null && !data.isEmpty())
        {
            try {
                JSONObject jsonData = new JSONObject(data);

                if (jsonData.opt("isNeedLogin") != null)
                {
                    isNeedLogin = Boolean.parseBoolean(jsonData.getString("isNeedLogin"));
                    Logging.logInfo(TAG, "GameCombStoreLib.Purchase isNeedLogin:" + jsonData.getString("isNeedLogin"));
                }
            } catch (JSONException e)
            {
                Logging.logInfo(TAG, "GameCombStoreLib.Purchase Failed to parse data: " + e.toString());
            }
        }
        Logging.logInfo(TAG, "GameCombStoreLib.Purchase isNeededToLogin:" +  (isNeedLogin ? "true" : "false"));
        // A login happens only when all three conditions hold. For example, payMethod 1 with the
        // flag set and isNeedLogin true goes to doLogin, while payMethod 0 (SMS) always pays
        // directly without logging in.
        if (payMethod != PAY_METHOD_SMS && needToLoginForOnlinePayment && isNeedLogin)
            doLogin(productId, productTitle, priceInCents, payMethod, transactionId, extras);
        else {
            ActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameCombSDK.getInstance().startPayment(ActivityHelper.getInstance().getActivity(), priceInCents, productTitle, transactionId, extras, payMethod, new Callback() {
                        @Override
                        public void onFinished(int status, String message, String data) {
                            Logging.logInfo(TAG, "GameCombStoreLib.startPayment.onFinished: " + status + " Message: "
                                    + message + " Data: " + data + " Extras: " + extras + "TransactionId: " + transactionId);

                            // 3 means the user has to log in again before paying
                            if (status == 3) {
                                // The flag is set before doLogin so the retried purchase isn't
                                // sent back to payment before the login finishes. Each status 3
                                // leads to another login and then a fresh payment attempt.
                                needToLoginForOnlinePayment = true;

                                doLogin(productId, productTitle, priceInCents, payMethod, transactionId, extras);
                            } else {
                                // Every status other than 3, whether success or failure, is passed
                                // to native code unchanged. channelId is read when the callback
                                // runs.
                                PurchaseFinishedEventData purchaseFinishedEventData = new PurchaseFinishedEventData();

                                purchaseFinishedEventData.status = status;
                                purchaseFinishedEventData.message = message;
                                purchaseFinishedEventData.data = data;
                                purchaseFinishedEventData.channelId = getChannelId();
                                purchaseFinishedEventData.extras = extras;
                                purchaseFinishedEventData.transactionId = transactionId;
                                eventQueue.add(GameCombStoreEvent.create(purchaseFinishedEventData));
                            }
                        }
                    });
                }
            });
        }
    }
}
