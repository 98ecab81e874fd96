/*
 * Couples the host activity's lifecycle to GCMIntentService and records notification clicks. Each
 * resume binds to the service, creating it if needed, and the connection callback marks the
 * activity as foreground. Each pause marks it as background and unbinds. On create and on new
 * intent, the launching intent is checked for the notification marker, and a CLICK entry is queued
 * in NotificationCache. GCMSystem.initialize builds this helper, which registers itself with the
 * ActivityHelper singleton.
 */
package com.king.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.king.core.activityhelper.ActivityHelper;
import com.king.logging.Logging;

public class GCMServiceLifeCycleHelper
{
    private static final String TAG = GCMServiceLifeCycleHelper.class.getSimpleName();

    /**
     * True between a successful connection and the next pause or disconnect. It ensures
     * setActivityInBackground is called only while connected; a binding still pending at pause is
     * unbound through bindRequested.
     */
    boolean serviceBounded;
    /**
     * True from a resume's bindService until the next pause, connected or not.
     */
    boolean bindRequested;
    ServiceConnection serviceConnection;
    private GCMIntentService service;


    public GCMServiceLifeCycleHelper()
    {
        final ActivityHelper activityHelper = ActivityHelper.getInstance();

        serviceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder serviceToBind)
            {
                serviceBounded = true;
                GCMIntentService.LocalBinder binder = (GCMIntentService.LocalBinder) serviceToBind;
                service = binder.getGCMIntentService();
                // Binding starts in onResume, so a completed connection means the activity is
                // visible.
                service.setActivityInForeground();
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // Called when the connection is lost unexpectedly. Resetting here keeps onPause
                // from calling into a service that is gone.
                serviceBounded = false;
                service = null;
            }
        };

        activityHelper.addActivityLifeCycleListener(new ActivityHelper.ActivityLifeCycleListener()
        {
            @Override
            public void onDestroy()
            {
                Logging.logInfo(TAG, "### onDestroy");
            }

            @Override
            public void onCreate(Bundle savedInstanceState)
            {
                Logging.logInfo(TAG, "### onCreate");
                // On a cold start, the intent that launched the activity may come from a
                // notification click.
                Intent i = activityHelper.getActivity().getIntent();
                handlePush(i);
            }

            @Override
            public void onNewIntent(Intent intent)
            {
                Logging.logInfo(TAG, "### onNewIntent");
                handlePush(intent);
            }

            @Override
            public void onPause()
            {
                Logging.logInfo(TAG, "### onPause serviceBounded: " + (serviceBounded ? "true" : "false") );
                if (serviceBounded)
                {
                    service.setActivityInBackground();
                    activityHelper.getActivity().unbindService(serviceConnection);
                    // unbindService does not trigger onServiceDisconnected, so the flag has to be
                    // cleared here.
                    serviceBounded = false;
                }
                else if (bindRequested)
                {
                    // Paused before the connection arrived: dropping the binding keeps a late
                    // connection from marking the paused activity as foreground.
                    activityHelper.getActivity().unbindService(serviceConnection);
                }
                bindRequested = false;
            }

            @Override
            public void onResume()
            {
                Logging.logInfo(TAG, "### onResume serviceConnection: " + (serviceConnection != null ? "true" : "false") );
                Intent serviceIntent = new Intent(activityHelper.getActivity(), GCMIntentService.class);
                // BIND_AUTO_CREATE starts the service if it is not running. Every resume binds
                // afresh and is paired with the unbind in onPause.
                bindRequested = activityHelper.getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        });
    }

    protected void handlePush(Intent intent)
    {
        if (intent.getExtras() != null)
        {
            Logging.logInfo(TAG, "handlePush for listener");
            // getInt returns 0 when the key is missing, so ordinary launch intents skip the branch
            // below.
            int pushType = intent.getExtras().getInt("NOTIFICATION");
            // 2 marks a launch from a remote notification click
            if (pushType == 2)
            {
                Logging.logInfo(TAG, "Game started by remote notification click");
                String type = intent.getExtras().getString("tt");
                String messageId = intent.getExtras().getString("msgid");
                // Click entries carry empty message and payload strings. Only the type and message
                // ID identify the notification.
                NotificationCache.add(new NotificationCache.OnNotificationRunnable("", type, "", messageId, NotificationCache.NotificationType.CLICK));
            }
        }
    }

}
