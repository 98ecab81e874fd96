/*
 * Registers the device with GCM and caches the registration ID in SharedPreferences, stamped with
 * the app version code. initialize saves the activity and sender ID, then checks Google Play
 * Services through reflection. If supported, it either reuses a cached ID or registers on a
 * background thread. Either way, the ID is published to GCMIntentService.regId and
 * PushNotificationSystem. The lifecycle helper is created only on supported devices. The static
 * mActivity and GCM_SENDER_ID are read later by the asynchronous registration, so initialize must
 * run first.
 */
package com.king.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.king.logging.Logging;

import java.io.IOException;
import java.lang.reflect.Method;

public class GCMSystem
{
    /**
     * Set by initialize and read both by registerInBackground and by the GCMIntentService
     * constructor.
     */
    public static String GCM_SENDER_ID = "";
    public static final String PROPERTY_REG_ID = "registration_id";

    private static final String REG_ID_PREFERENCES = "RegistrationId";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String TAG = GCMSystem.class.getName();

    /**
     * Kept so the background registration can post to this activity's UI thread and use it as a
     * context.
     */
    private static Activity mActivity = null;
    private static GCMServiceLifeCycleHelper mLifeCycleHelper = null;

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context)
    {
        // The version code stamps the stored registration ID so that an app update invalidates it.
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static SharedPreferences getGCMPreferences(Context context)
    {
        return context.getSharedPreferences(REG_ID_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * An empty string means "no usable ID" and makes initialize register again.
     */
    private static String getRegistrationId(Context context)
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty())
        {
            Logging.logInfo(TAG, "Registration not found.");
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion)
        {
            Logging.logInfo(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * Synchronized so that concurrent calls cannot interleave writes to the static activity,
     * sender ID and helper fields.
     */
    public static synchronized void initialize(Activity activity, String gcmSenderId)
    {
        mActivity = activity;
        GCM_SENDER_ID = gcmSenderId;
        if (isSupported(activity))
        {
            if (isSupported(activity))
            {
                String registrationId = getRegistrationId(mActivity);
                if (registrationId.isEmpty())
                {
                    // Registration involves a blocking network call, so it runs asynchronously.
                    // The cached path publishes the ID immediately.
                    registerInBackground();
                }
                else
                {
                    GCMIntentService.regId = registrationId;
                    PushNotificationSystem.onDeviceIdRegistered(registrationId);
                }
            }
            // Unsupported devices get no lifecycle helper, so the service is never bound from the
            // activity.
            mLifeCycleHelper = new GCMServiceLifeCycleHelper();
        }
    }

   private static int isGooglePlayServicesAvailable(Context context)
    {
        // Zero means Play Services is available; any other value means unsupported.
        int returnCode = 0;
        try
        {
            // Loaded by reflection so this class still loads in builds that lack the Play Services
            // library.
            Class<?>  cls = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            Method method  = cls.getMethod("isGooglePlayServicesAvailable", Context.class);
            // The looked-up method is static, so the receiver passed to invoke is ignored.
            Integer result = (Integer) method.invoke(cls, context);
            returnCode = result.intValue();
            if(returnCode!=0)
            {
               Logging.logInfo(TAG, "Google Play Services is not available. Return Code: " + returnCode);

            }
        }
        catch (Exception e)
        {
            Logging.logException("Google Play Services is not available or is not properly configured for the game. So can't be used. Should not a problem for devices without google play services installed or version that don't need google play, like China or Amazon builds.", e);
            //Compatible with pre-google-play-services versions & proprietary services, not a required exception.
            returnCode = -1 ;
        }
        return returnCode;
    }


    public static boolean isSupported(Context context)
    {
        int resultCode = isGooglePlayServicesAvailable(context);
        if(resultCode!=0)
        {
           Logging.logInfo(TAG, "GMS is not supported on this device. Result Code: " + resultCode);
        }
        return (resultCode==0);
    }



    private static void registerInBackground()
    {
        // The AsyncTask is created on the UI thread no matter which thread called initialize, as
        // older Android versions require.
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        try
                        {
                            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mActivity);
                            // gcm.register blocks on the network, which is why it runs in
                            // doInBackground.
                            String registrationId = gcm.register(GCM_SENDER_ID);
                            GCMIntentService.regId = registrationId;
                            PushNotificationSystem.onDeviceIdRegistered(registrationId);
                            // Stored only after a successful register. An IOException leaves
                            // preferences unchanged, so the next initialize tries again.
                            storeRegistrationId(mActivity, registrationId);
                        }
                        catch (IOException e)
                        {
                            Logging.logInfo( TAG, "Fail to get the RegistrationId" );
                        }
                        return null;
                    }
                }.execute(null, null, null);
            }
        });
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private static void storeRegistrationId(Context context, String regId)
    {
        SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Logging.logInfo(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        // Saving the version next to the ID is what lets getRegistrationId detect an app update.
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously. This is acceptable because the caller already runs off the
        // UI thread.
        editor.commit();
    }

}
