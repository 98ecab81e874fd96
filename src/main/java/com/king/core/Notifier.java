/*
 * Shows a system notification that opens the game's activity. The click intent carries the extras
 * GCMServiceLifeCycleHelper reads: NOTIFICATION (1 for a local notification, 2 for a push), tt (the
 * type) and msgid (the message id), with the rest of the notification's data.
 */
package com.king.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Both overloads build the same click intent; the shorter one passes null for the image type,
 * second message and link. messageId's hash is both the notification id and the PendingIntent
 * request code. A later notification with the same id therefore replaces the shown one and updates
 * the extras its click delivers. message2 goes only into the expanded text and never into the
 * intent.
 */
public class Notifier
{
    private static final String CHANNEL_ID = "game";

    public static void showNotification(Context context, String activityClassName, String title, String message,
                                        String type, String messageId, String titleKey, boolean isLocal)
    {
        showNotification(context, activityClassName, title, message, type, messageId, titleKey, isLocal, null, null, null);
    }

    public static void showNotification(Context context, String activityClassName, String title, String message,
                                        String type, String messageId, String titleKey, boolean isLocal,
                                        String imageType, String message2, String link)
    {
        // CLEAR_TOP with SINGLE_TOP hands a click to a running instance of the activity through
        // onNewIntent instead of starting another one on top of it.
        Intent clickIntent = new Intent().setComponent(new ComponentName(context.getPackageName(), activityClassName))
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("NOTIFICATION", isLocal ? 1 : 2)
                .putExtra("tt", type)
                .putExtra("msgid", messageId)
                .putExtra("title_key", titleKey)
                .putExtra("img", imageType)
                .putExtra("link", link);
        // A null messageId gives id 0, so all such notifications share one slot. Different ids can
        // also share a hash, as "Aa" and "BB" both give 2112.
        int notificationId = messageId == null ? 0 : messageId.hashCode();
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so a click carries the newest notification's data. FLAG_IMMUTABLE keeps
        // other apps from filling in the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists only updates its name, so calling this before
        // each notification leaves the user's channel settings as they are.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game", NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Without a non-empty message2 the notification has no expanded style and shows only
        // message.
        if (message2 != null && !message2.isEmpty())
        {
            builder.setStyle(new Notification.BigTextStyle().bigText(message2));
        }
        manager.notify(notificationId, builder.build());
    }
}
