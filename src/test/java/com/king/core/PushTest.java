/*
 * Tests push messaging and local notifications. It covers registration cached in shared
 * preferences, a broadcast push reaching GCMIntentService through the receiver, and notification
 * display. It also covers the NotificationCache queue that hands notifications to NativeEngine,
 * suppression while the game is in the foreground, and jobs scheduled through JobSchedulerService.
 * Before each test, setUp launches a fresh GameActivity, drains the queue, resets the engine log
 * and clears the ActivityHelper singleton's listeners. Those listeners are cleared again after
 * each test.
 */
package com.king.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;

import nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.List;

import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Runs.clearActivityHelperListeners();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The queue is drained before the reset so leftovers from earlier work cannot show up in a
        // test's expected engine calls.
        NotificationCache.runQueue();
        NativeEngine.reset();
    }

    @After
    public void tearDown() {
        Runs.clearActivityHelperListeners();
    }

    /**
     * The payload is derived from the message id so tests can tell pushes apart: "m1" gives
     * "payload-m1".
     */
    private static Intent push(String message, String messageId) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.king.core")
                .putExtra("title", "News").putExtra("msg", message).putExtra("tt", "promo").putExtra("pl", "payload-" + messageId)
                .putExtra("msgid", messageId);
    }

    /** Plays the system: the push reaches the receiver, which starts the service with it. */
    private Intent deliver(Intent push) {
        activity.sendBroadcast(push);
        // The broadcast reaches the receiver only once the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Services started earlier, for example during launch, are skipped until one carries the
        // push action. If none does, started becomes null and the loop throws.
        do {
            started = shadowOf(activity.getApplication()).getNextStartedService();
        } while (!push.getAction().equals(started.getAction()));
        return started;
    }

    @Test
    public void registrationIsCachedPerAppVersion() {
        GCMSystem.initialize(activity, "sender-1");
        // Registration completes off the calling thread, so the test waits until the id is stored.
        Runs.await(() -> activity.getSharedPreferences("RegistrationId", 0).contains("registration_id"));
        String id = GCMIntentService.regId;
        assertTrue(id, id.endsWith(":com.king.core:sender-1"));
        assertEquals("[onDeviceIdRegistered(" + id + ")]", NativeEngine.calls().toString());

        NativeEngine.reset();
        GCMSystem.initialize(activity, "sender-1");
        // The assertion follows initialize with no wait, so the id reported here must come from
        // the cached preference.
        assertEquals("[onDeviceIdRegistered(" + id + ")]", NativeEngine.calls().toString());

        NativeEngine.reset();
        // Raising the package version code makes the cached id stale, so registering again with
        // sender-2 runs and stores appVersion 7.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.king.core").versionCode = 7;
        GCMSystem.initialize(activity, "sender-2");
        Runs.await(() -> activity.getSharedPreferences("RegistrationId", 0).getInt("appVersion", 0) == 7);
        assertTrue(GCMIntentService.regId.endsWith(":sender-2"));
        assertEquals(7, activity.getSharedPreferences("RegistrationId", 0).getInt("appVersion", 0));
    }

    @Test
    public void pushShowsNotificationQueuesItAndTheQueueSurvivesARestart() {
        Intent started = deliver(push("Free lives!", "m1"));
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("News", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Free lives!", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // A new process: the queue in memory is gone and comes back from what the service saved.
        ReflectionHelpers.<List<?>>getStaticField(NotificationCache.class, "sQueue").clear();
        // sRestored is reset so that creating the service restores the saved queue again instead
        // of skipping it.
        ReflectionHelpers.setStaticField(NotificationCache.class, "sRestored", false);
        Robolectric.buildIntentService(GCMIntentService.class, new Intent()).create();
        NotificationCache.runQueue();
        assertEquals("[onNotification(Free lives!, promo, payload-m1, m1, 0)]", NativeEngine.calls().toString());
        NotificationCache.runQueue();
        // A second run adds no call, so running the queue empties it.
        assertEquals(1, NativeEngine.calls().size());
    }

    @Test
    public void foregroundGameGetsNoNotificationAndClicksAreQueued() {
        GCMSystem.initialize(activity, "sender-1");
        // The service is created by hand and its binder registered, so the activity's bind to
        // GCMIntentService reaches this instance.
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, new Intent()).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, GCMIntentService.class), service.onBind(null));
        // Pause then resume makes the activity bind to the service, and idling runs the connection
        // callback that sets the foreground flag.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, ReflectionHelpers.getField(service, "isActivityInForeground"));
        service.onHandleIntent(deliver(push("Hello", "m2")));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        controller.pause();
        assertEquals(false, ReflectionHelpers.getField(service, "isActivityInForeground"));
        // Pausing clears the flag and unbinds the one connection.
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        service.onHandleIntent(deliver(push("Back soon", "m3")));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);

        // Replaying the notification's click intent queues a third entry with the same id m3, an
        // empty message and payload, and flag 1.
        controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        NotificationCache.runQueue();
        assertEquals("[onNotification(Hello, promo, payload-m2, m2, 0), onNotification(Back soon, promo, payload-m3, m3, 0), "
                + "onNotification(, promo, , m3, 1)]", NativeEngine.calls("onNotification").toString());
    }

    /**
     * JobParameters has no public constructor, so one taking a PersistableBundle is found by
     * reflection. If several match, the last one wins.
     */
    private static JobParameters parameters(JobInfo job) throws Exception {
        Constructor<?> constructor = null;
        for (Constructor<?> candidate : JobParameters.class.getDeclaredConstructors()) {
            if (java.util.Arrays.asList(candidate.getParameterTypes()).contains(PersistableBundle.class)) {
                constructor = candidate;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                // The first int parameter gets the job id and any later int gets 0. Booleans get
                // false, the bundle gets the job's extras, and other parameters stay null.
                args[i] = idSet ? 0 : job.getId();
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = job.getExtras();
            }
        }
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }

    @Test
    public void localNotificationIsScheduledFiredAndCancelled() throws Exception {
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(JobSchedulerService.isServiceAvailable(activity));
        JobSchedulerService.showNotificationAt(activity, 5, "Lives are full", "Come back", System.currentTimeMillis() + 60000, "camp-1", "local", "rm-1");
        JobSchedulerService.showNotificationAt(activity, 6, "Too late", "Past", System.currentTimeMillis() - 1000, "camp-2", "local", "rm-2");
        // The second request's time is already past, so it is not scheduled and only job 5 is
        // pending.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        JobInfo job = scheduler.getPendingJob(5);
        // The latency is the remaining delay, 60000 ms minus the time since the call, so it stays
        // above 50000.
        assertTrue(job.getMinLatencyMillis() > 50000);

        JobSchedulerService service = Robolectric.setupService(JobSchedulerService.class);
        // Returning false tells the scheduler no work is still running for this job; the
        // notification is shown during the call itself.
        assertFalse(service.onStartJob(parameters(job)));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Lives are full", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), click.getComponent().getClassName());
        // Clicking the notification opens GameActivity with the NOTIFICATION extra set to 1.
        assertEquals(1, click.getIntExtra("NOTIFICATION", 0));

        // Cancelling by the same id 5 removes the pending job.
        JobSchedulerService.cancelJob(activity, 5);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }
}
