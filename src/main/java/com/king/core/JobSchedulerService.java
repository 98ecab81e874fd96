/*
 * Schedules one-off local notifications through the platform JobScheduler and shows them when the
 * job fires. showNotificationAt packs the notification data into a PersistableBundle, and
 * scheduleJob turns an absolute wall-clock time into a relative delay for the job. When the system
 * later runs the job, onStartJob reads the same bundle keys back and hands them to Notifier. Jobs
 * are identified by caller-chosen ids, which cancelJob and cancelAllJobs use to remove pending
 * work.
 */
package com.king.core;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PersistableBundle;

import com.king.logging.Logging;

import java.util.List;

public class JobSchedulerService extends JobService {
    private static boolean isServiceAvailableChecked = false;
    /**
     * Holds the result of the last package-manager query in isServiceAvailable, and stays true
     * until that query has run.
     */
    private static boolean isServiceAvailable = true;
    private static final String TAG = JobSchedulerService.class.getSimpleName();

    public static void cancelAllJobs(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(
                Context.JOB_SCHEDULER_SERVICE);
        // JobScheduler's cancelAll removes every job this app has scheduled, not only the
        // notification jobs.
        scheduler.cancelAll();
    }

    public static void cancelJob(Context context, int jobId) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(
                Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(jobId);
    }

    public static boolean isServiceAvailable(Context context) {
        if (!isServiceAvailableChecked) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(context, JobSchedulerService.class);
            // An explicit intent for this class resolves only if the service is declared in the
            // app's manifest.
            List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
            // A non-empty match list counts as available.
            isServiceAvailable = resolveInfos.size() > 0;
            Logging.logInfo(TAG, "isServiceAvailable " + (isServiceAvailable ? "true" : "false"));
        }
        return isServiceAvailable;
    }

    private static void scheduleJob(final Context context, int jobId, long millis,
            PersistableBundle extras) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(
                Context.JOB_SCHEDULER_SERVICE);
        long now = System.currentTimeMillis();
        // millis is an absolute epoch time, so for example millis = now + 5000 gives a 5000 ms
        // minimum latency.
        long delay = millis - now;
        // A time that is now or already past gives a delay of zero or less, so the job is only
        // logged and never scheduled.
        if (delay > 0) {
            JobInfo.Builder builder;
            builder = new JobInfo.Builder(
                    jobId,
                    new ComponentName(context, JobSchedulerService.class.getName()))
                    .setMinimumLatency(delay)
                    .setExtras(extras);
            // schedule returns a positive result only on success; scheduling again with an id
            // already in use replaces that pending job.
            if (scheduler.schedule(builder.build()) <= 0) {
                Logging.logInfo(TAG, "Something went wrong, Couldn't shedule the job " + jobId);
            } else {
                Logging.logInfo(TAG, "Job " + jobId + " schedules for next " + delay + " millis.");
            }
        } else {
            Logging.logInfo(TAG, "Job " + jobId + " can't be scheduled."
                    + " I set up for the past " + (-delay) + " millis.");
        }
    }

    public static void showNotificationAt(final Context context, int jobId,
            String title, String message,
            long millis, String campId, String trackingType, String analyticsRichmediaId) {
        // The constructor argument only sets the initial capacity; the bundle still grows to hold
        // all six entries.
        final PersistableBundle extras = new PersistableBundle(3);
        extras.putString(NotificationSchedulerKeys.KEY_MSG.toString(), message);
        extras.putString(NotificationSchedulerKeys.KEY_TITLE.toString(), title);
        // Stores the runtime class name of the given context, which onStartJob later passes to
        // Notifier.
        extras.putString(NotificationSchedulerKeys.KEY_ACTIVITY_CLASS_NAME.toString(),
                context.getClass().getName());
        extras.putString(NotificationSchedulerKeys.KEY_MESSAGE_ID.toString(), campId);
        extras.putString(NotificationSchedulerKeys.KEY_TRACKING_TYPE.toString(), trackingType);
        extras.putString(NotificationSchedulerKeys.KEY_TITLE_KEY.toString(),
                analyticsRichmediaId);
        scheduleJob(context, jobId, millis, extras);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logging.logInfo(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logging.logInfo(TAG, "onDestroy");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // String.format gets an already concatenated string, so it acts on that text as its format
        // string.
        Logging.logInfo(TAG,
                String.format("Got job " + params.getJobId()));
        PersistableBundle extras = params.getExtras();
        String message = extras.getString(NotificationSchedulerKeys.KEY_MSG.toString());
        String messageId = extras.getString(NotificationSchedulerKeys.KEY_MESSAGE_ID.toString());
        // A job whose bundle has no message produces no notification, but it still finishes.
        if (message != null) {
            Notifier.showNotification(this,
                    extras.getString(NotificationSchedulerKeys.KEY_ACTIVITY_CLASS_NAME.toString()),
                    extras.getString(NotificationSchedulerKeys.KEY_TITLE.toString()),
                    message,
                    extras.getString(NotificationSchedulerKeys.KEY_TRACKING_TYPE.toString()),
                    messageId,
                    extras.getString(NotificationSchedulerKeys.KEY_TITLE_KEY.toString()), true);
        }
        // Returning false tells the system the work finished synchronously, so jobFinished is not
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job that is stopped early.
        return false;
    }
}
