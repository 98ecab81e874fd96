/*
 * Receives push messages and hands each to GCMIntentService while holding a partial wake lock, so
 * the device stays awake until the service calls completeWakefulIntent for that intent.
 */
package com.king.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
    private static final String EXTRA_WAKE_LOCK_ID = "com.king.core.wakelockid";
    private static final Map<Integer, PowerManager.WakeLock> sWakeLocks = new HashMap<Integer, PowerManager.WakeLock>();
    private static int sNextId = 1;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GCMBroadcastReceiver");
        Intent serviceIntent = new Intent(intent).setComponent(new ComponentName(context, GCMIntentService.class));
        synchronized (sWakeLocks)
        {
            int id = sNextId++;
            serviceIntent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            wakeLock.acquire(60 * 1000);
            sWakeLocks.put(id, wakeLock);
        }
        context.startService(serviceIntent);
    }

    /** Releases the wake lock taken for this intent; false when it holds none. */
    public static boolean completeWakefulIntent(Intent intent)
    {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        synchronized (sWakeLocks)
        {
            PowerManager.WakeLock wakeLock = sWakeLocks.remove(id);
            if (wakeLock == null)
            {
                return false;
            }
            if (wakeLock.isHeld())
            {
                wakeLock.release();
            }
            return true;
        }
    }
}
