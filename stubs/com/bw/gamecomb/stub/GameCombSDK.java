/*
 * Stand-in for the GameComb SDK (a billing service, not served here). Login always succeeds, as a
 * guest with an id made once per process. A payment answers 3 (log in again) for an online payment
 * before a login and otherwise 1, unpaid: no payment is ever taken. Answers come on the main
 * thread after the call returns. The channel id and the game data are settings the run gives, the
 * system properties gamecomb.channel.id and gamecomb.game.data (a JSON object).
 */
package com.bw.gamecomb.stub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class GameCombSDK {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_UNPAID = 1;
    public static final int STATUS_LOGIN_AGAIN = 3;
    private static final int PAY_METHOD_SMS = 0;

    private static final GameCombSDK sInstance = new GameCombSDK();

    private final String mGuestId = "guest-" + UUID.randomUUID();
    private boolean mLoggedIn;

    public static GameCombSDK getInstance() {
        return sInstance;
    }

    public static String getGameData() {
        return System.getProperty("gamecomb.game.data");
    }

    public String getChannelId() {
        return System.getProperty("gamecomb.channel.id");
    }

    public void setLogoutCallback(Callback callback) {
        // this stand-in never logs out, so the callback is never called
    }

    public void startLogin(Activity activity, final Callback callback) {
        mLoggedIn = true;
        answer(callback, STATUS_SUCCESS, "login succeeded", "{\"userId\":\"" + mGuestId + "\"}");
    }

    public void startPayment(Activity activity, int priceInCents, String productTitle, String transactionId,
                             String extras, int payMethod, Callback callback) {
        if (payMethod != PAY_METHOD_SMS && !mLoggedIn) {
            answer(callback, STATUS_LOGIN_AGAIN, "login required", null);
        } else {
            answer(callback, STATUS_UNPAID, "payment not completed",
                    "{\"transactionId\":\"" + transactionId + "\",\"priceInCents\":" + priceInCents + "}");
        }
    }

    private static void answer(final Callback callback, final int status, final String message, final String data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(status, message, data);
            }
        });
    }
}
