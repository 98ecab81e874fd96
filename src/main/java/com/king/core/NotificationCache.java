/*
 * The queue of notification entries waiting for the game: pushes received (PROCESS) and
 * notifications the player opened the game from (CLICK). The engine drains it with runQueue, which
 * runs each entry once, in order, handing its fields to native code. serializeQueue saves the
 * waiting entries in the app's preferences, and runQueue saves the emptied queue. The first
 * deserializeQueue of a process puts the saved entries back in front of the queue; later calls
 * keep the queue as it is, since the saved entries stand in it already.
 */
package com.king.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.king.jnihelpers.UsedByNativeCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NotificationCache
{
    private static final String PREFERENCES = "NotificationCache";
    private static final String KEY_QUEUE = "queue";
    private static final List<OnNotificationRunnable> sQueue = new ArrayList<OnNotificationRunnable>();
    private static boolean sRestored;
    private static Context sContext;

    public enum NotificationType
    {
        PROCESS(0),
        CLICK(1);

        public final int value;

        NotificationType(int value)
        {
            this.value = value;
        }
    }

    public static class OnNotificationRunnable implements Runnable
    {
        private final String mMessage;
        private final String mType;
        private final String mPayload;
        private final String mMessageId;
        private final NotificationType mNotificationType;

        public OnNotificationRunnable(String message, String type, String payload, String messageId, NotificationType notificationType)
        {
            mMessage = message;
            mType = type;
            mPayload = payload;
            mMessageId = messageId;
            mNotificationType = notificationType;
        }

        @Override
        public void run()
        {
            onNotification(mMessage, mType, mPayload, mMessageId, mNotificationType.value);
        }

        JSONObject toJson() throws JSONException
        {
            return new JSONObject().put("message", mMessage).put("type", mType).put("payload", mPayload)
                    .put("messageId", mMessageId).put("notificationType", mNotificationType.name());
        }

        static OnNotificationRunnable fromJson(JSONObject json)
        {
            return new OnNotificationRunnable(json.optString("message", null), json.optString("type", null),
                    json.optString("payload", null), json.optString("messageId", null),
                    NotificationType.valueOf(json.optString("notificationType")));
        }
    }

    private static native void onNotification(String message, String type, String payload, String messageId, int notificationType);

    public static void add(OnNotificationRunnable entry)
    {
        synchronized (sQueue)
        {
            sQueue.add(entry);
        }
    }

    @UsedByNativeCode
    public static void runQueue()
    {
        List<OnNotificationRunnable> entries;
        synchronized (sQueue)
        {
            entries = new ArrayList<OnNotificationRunnable>(sQueue);
            sQueue.clear();
        }
        for (OnNotificationRunnable entry : entries)
        {
            entry.run();
        }
        if (sContext != null)
        {
            serializeQueue(sContext);
        }
    }

    public static void serializeQueue(Context context)
    {
        sContext = context.getApplicationContext();
        JSONArray saved = new JSONArray();
        synchronized (sQueue)
        {
            try
            {
                for (OnNotificationRunnable entry : sQueue)
                {
                    saved.put(entry.toJson());
                }
            }
            catch (JSONException e)
            {
                throw new IllegalStateException(e);
            }
        }
        preferences(context).edit().putString(KEY_QUEUE, saved.toString()).commit();
    }

    public static void deserializeQueue(Context context)
    {
        sContext = context.getApplicationContext();
        synchronized (sQueue)
        {
            if (sRestored)
            {
                return;
            }
            sRestored = true;
            try
            {
                JSONArray saved = new JSONArray(preferences(context).getString(KEY_QUEUE, "[]"));
                for (int i = 0; i < saved.length(); i++)
                {
                    sQueue.add(i, OnNotificationRunnable.fromJson(saved.getJSONObject(i)));
                }
            }
            catch (JSONException e)
            {
                // A damaged save holds nothing to restore.
            }
        }
    }

    private static SharedPreferences preferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
