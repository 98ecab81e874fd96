/*
 * Receives GCM intents on the IntentService worker thread and sorts them by message type. Send
 * errors and server deletions are only logged. Data messages go to SendMessage, which may show a
 * system notification and always queues a PROCESS entry in NotificationCache. A client in the same
 * process binds through LocalBinder and flips the foreground flag; while that flag is set, visual
 * notifications are suppressed. The NotificationCache queue is restored in onCreate and saved in
 * onDestroy, so entries outlive each run of the service.
 */
package com.king.core;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.king.logging.Logging;

public class GCMIntentService extends IntentService
{
    private final static String TAG = GCMIntentService.class.getSimpleName();
    /**
     * Static so that GCMSystem can publish the registration ID without a service instance, either
     * from stored preferences or after a background registration.
     */
    public static String regId = null;
    /**
     * Returned on every bind, so each in-process client gets this same service instance.
     */
    private IBinder binder = new LocalBinder();
    /**
     * Written only through the two setActivity methods and read by SendMessage. It starts false,
     * so notifications are shown when no activity has bound.
     */
    private volatile boolean isActivityInForeground = false;

    public GCMIntentService()
    {
        // IntentService uses this string to name its worker thread. It is read at construction, so
        // the sender ID should be set by GCMSystem.initialize first.
        super(GCMSystem.GCM_SENDER_ID);
    }

    /**
     * The launcher activity's class name is passed to Notifier so the notification can target it.
     * This relies on the package declaring a launch intent.
     */
    private String getActivityClassName()
    {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return resultIntent.getComponent().getClassName();
    }

    /**
     * Used as the notification title when the message carries no "title" extra.
     */
    private String getAppLabel()
    {
        Context context = getApplicationContext();
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    protected void OnError(String errorId)
    {
        Logging.logInfo(TAG, String.format("Error %s", errorId));
    }

    /**
     * Extras that are absent fall back to defaults: "ts" becomes -1 and "msgid" becomes "-1". The
     * other string extras stay null and are passed on as they are.
     */
    protected void SendMessage(Intent intent)
    {
        Logging.logInfo(TAG, String.format("MESSAGE INTENT %s", intent.toString()));

        String title = intent.getStringExtra("title");
        if (title == null)
        {
            title = getAppLabel();
        }

        String message = intent.getStringExtra("msg");
        long time = intent.getLongExtra("ts", -1);
        String type = intent.getStringExtra("tt");
        String payload = intent.getStringExtra("pl");
        String imageType = intent.getStringExtra("img");
        String message2 = intent.getStringExtra("msg2");
        String link = intent.getStringExtra("link");
     
        String messageId = "-1";
        if (intent.getStringExtra("msgid") != null)
        {
            messageId = intent.getStringExtra("msgid");
        }

        Context context = getApplicationContext();

        boolean visual_notification = true;
        String parameterValue;
        // Boolean.parseBoolean returns true only for "true" in any case. For example, "false" or
        // "yes" both yield false and suppress the notification, while a missing extra keeps the
        // default of true.
        parameterValue = intent.getStringExtra("visual_notification");
        if (parameterValue != null)
        {
            visual_notification = Boolean.parseBoolean(parameterValue);
        }

        String activityClassName = getActivityClassName();

        Logging.logInfo(TAG, String.format("GOT %s/%s TYPE %s PAYLOAD %s TIME %d IMAGE %s", title, message, type, payload, time, imageType));

        // A system notification appears only when visual notifications are allowed and no bound
        // activity has reported itself in the foreground.
        if ( visual_notification == true && !isActivityInForeground)
        {
            Logging.logInfo(TAG, "Launching system notification.");

            Notifier.showNotification(context, activityClassName, title, message, type, messageId, "", false, imageType, message2 ,link );
        }

        // Queued whether or not a notification was shown, so the app still receives the message
        // and payload while it is in the foreground.
        NotificationCache.add(new NotificationCache.OnNotificationRunnable(message, type, payload, messageId, NotificationCache.NotificationType.PROCESS));
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Restores queued entries saved by a previous instance before any intent is handled.
        NotificationCache.deserializeQueue(this.getApplicationContext());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // IntentService stops itself once its queue drains, so this runs after each batch and
        // saves what SendMessage added.
        NotificationCache.serializeQueue(this.getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        Bundle extras = intent.getExtras();
        // With empty extras no branch runs, but the wakeful completion below still happens.
        if (!extras.isEmpty())
        {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
            {
                OnError("Send error: " + extras.toString());
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            {
                OnError("Deleted messages on server: " + extras.toString());
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                SendMessage(intent);
            }
        }

        // Ends the wakeful handoff for this intent. It runs on every path, including ignored
        // message types and empty extras.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    public void setActivityInBackground()
    {
        Logging.logInfo(TAG, "Activity is in background");
        this.isActivityInForeground = false;
    }

    public void setActivityInForeground()
    {
        Logging.logInfo(TAG, "Activity is in foreground");
        this.isActivityInForeground = true;
    }

    /**
     * The cast in the binding client works only because client and service share a process.
     */
    public class LocalBinder extends Binder
    {
        public GCMIntentService getGCMIntentService()
        {
            return GCMIntentService.this;
        }
    }
}
