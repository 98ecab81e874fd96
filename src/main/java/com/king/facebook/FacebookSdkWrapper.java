/*
 * Acts as the static hub that native code calls into for the Facebook SDK. init creates the
 * CallbackManager and LoginManagerAdapter, registers lifecycle and activity result listeners, and
 * starts an access token tracker. login, Dialog, CurrentUser, MessagePolling and AppLinkUtils use
 * those objects, and their SDK callbacks push SdkEvent objects onto the static eventQueue. Native
 * code later drains that queue with pollEvents. init must complete first, because the callback
 * manager and login adapter stay null until it runs.
 */
package com.king.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.ServerProtocol;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.king.core.activityhelper.ActivityHelper;
import com.king.facebook.eventdata.LoginEventData;
import com.king.jnihelpers.UsedByNativeCode;
import com.king.logging.Logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This contains our implementations of the functions in the Facebook SDK,
 * exposed to native code.
 */
public class FacebookSdkWrapper {

    private static final String TAG = FacebookSdkWrapper.class.getName();

    /**
     * Time, in seconds, that idle threads above the core count may wait before they end.
     */
    private static final int KEEP_ALIVE = 1;

    private static CallbackManager callbackManager;
    private static LoginManagerAdapter loginManagerAdapter;
    private static AccessTokenTracker accessTokenTracker;
    private static Executor customFacebookExecutor;
    /**
     * Set to true only by the initialization callback in initFacebook; init's wait loop polls it
     * on older platforms.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * An unbounded, thread-safe queue shared by every producer in the package, where SDK callbacks
     * add events and pollEvents removes them.
     */
    private static BlockingQueue<SdkEvent> eventQueue = new LinkedBlockingQueue<SdkEvent>();

    private static final Object LOCK = new Object();
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example: with 4 processors, the core pool size is 5 and the maximum is 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    /**
     * Capacity 128: the executor adds threads beyond the core count only once this queue is full.
     * Past the maximum threads plus 128 queued tasks, the default rejection policy throws
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);


    @UsedByNativeCode
    public FacebookSdkWrapper() {
    }

    public static CallbackManager GetCallBackManager() {
        return callbackManager;
    }

    public static BlockingQueue<SdkEvent> GetEventQueue() {
        return eventQueue;
    }

    private static Executor getCustomExecutor() {
        // The lock makes concurrent first callers share a single executor instead of each creating
        // one.
        synchronized (LOCK) {
            if (customFacebookExecutor == null) {
                customFacebookExecutor =
                        new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                                TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
            }
        }
        return customFacebookExecutor;
    }

    public static LoginManagerAdapter getLoginManagerAdapter() {
        return loginManagerAdapter;
    }

    @UsedByNativeCode
    public static void init() {

        Logging.logInfo(TAG, "### init " + Build.VERSION.SDK_INT + " " + Build.VERSION_CODES.HONEYCOMB);
        final ActivityHelper activityHelper = ActivityHelper.getInstance();
        callbackManager = CallbackManager.Factory.create();

        // The custom executor is installed only below Honeycomb, and before sdkInitialize, so the
        // SDK uses it from the start.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            FacebookSdk.setExecutor(getCustomExecutor());
        }

        final Activity activity = activityHelper.getActivity();
        final Context context = activity.getApplicationContext();

        // Lollipop and later initialize synchronously on the calling thread. Older versions post
        // initialization to the UI thread and then block below until it finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FacebookSdk.sdkInitialize(context);
            Logging.logInfo(TAG, "Facebook isInitialized: " + FacebookSdk.isInitialized());
        }
        else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Logging.logInfo(TAG, "### Facebook sdk initialize is called now");
                    initFacebook(context);
                }
            });

            // This blocks the current thread
            while (!initialized.get())
                try {
                    Logging.logInfo(TAG, "### Waiting for FacebookSdk.InitializeCallback");
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
        }

        loginManagerAdapter = new LoginManagerAdapter();

        // onCreate and onResume switch AppEventsLogger on and onPause switches it off; onResume
        // also checks the current intent for an app link each time.
        activityHelper.addActivityLifeCycleListener(new ActivityHelper.ActivityLifeCycleListener() {
            @Override
            public void onPause() {
                Logging.logInfo(TAG, "### onPause");
                AppEventsLogger.deactivateApp(ActivityHelper.getInstance().getActivity());
            }

            @Override
            public void onResume() {
                Logging.logInfo(TAG, "### onResume");
                AppEventsLogger.activateApp(ActivityHelper.getInstance().getActivity());
                AppLinkUtils.processIntentForAppLink(ActivityHelper.getInstance().getActivity().getIntent());
            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                AppEventsLogger.activateApp(ActivityHelper.getInstance().getActivity());
            }

            @Override
            public void onNewIntent(Intent newIntent) {

            }
        });

        activityHelper.addActivityResultListener(new ActivityHelper.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Logging.logInfo(TAG, "### onActivityResult " + requestCode + " " + resultCode + " " + data);
                try {
                    // Every activity result is forwarded so that login and dialog callbacks fire.
                    // Any exception is logged and swallowed, so the activity keeps running.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                } catch (FacebookSdkNotInitializedException exception) {
                    Logging.logException("### onActivityResult error :", exception);
                } catch (Exception exception) {
                    Logging.logException("### onActivityResult error", exception);
                }
            }
        });


        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // A null token is mapped to "", so both sides can be compared as strings.
                String oldToken = oldAccessToken == null ? "" : oldAccessToken.getToken();
                String newToken = currentAccessToken == null ? "" : currentAccessToken.getToken();

                // Only a change from some token to none queues a logout. Login or refresh queues
                // nothing here, so a current token of "abc" becoming null produces exactly one
                // logout event.
                if (!oldToken.equals("") && newToken.equals("")) {
                    Logging.logInfo(TAG, "### onCurrentAccessTokenChanged: token removed");
                    FacebookSdkWrapper.eventQueue.add(SdkEvent.createLogoutEvent());
                }

            }
        };

        accessTokenTracker.startTracking();

    }

    private static void initFacebook(Context context) {

        // The callback may run after this method returns; init's wait loop depends on it setting
        // the flag.
        FacebookSdk.sdkInitialize(context, new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                Logging.logInfo(TAG, "### onInitialized");
                initialized.set(true);
            }
        });

    }

    @UsedByNativeCode
    public static void kingEnableLogging() {
        AppEventsLogger.kingEnableLogging();
    }

    @UsedByNativeCode
    public static void logout() {
        Logging.logInfo(TAG, "### logout");
        // Clearing the current token triggers the tracker registered in init, which queues the
        // logout event if a token existed.
        LoginManager.getInstance().logOut();
    }

    @UsedByNativeCode
    public String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            Logging.logInfo(TAG, "### getAccessToken: present");
            return accessToken.getToken();
        }
        Logging.logInfo(TAG, "### getAccessToken: null");
        return null;
    }

    @UsedByNativeCode
    public String getSdkVersion() {
        // The result has the form "<sdk version>-<Graph API version>".
        String versionString = FacebookSdk.getSdkVersion() + "-" + ServerProtocol.getAPIVersion();
        Logging.logInfo(TAG, "### getSdkVersion: " + versionString);
        return versionString;
    }

    @UsedByNativeCode
    public boolean isCurrentAccessTokenExpired() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // No token counts as not expired; otherwise the token is expired when its expiry time lies
        // before now.
        boolean expired = accessToken != null ? accessToken.getExpires().before(new Date()) : false;

        Logging.logInfo(TAG, "### isCurrentAccessTokenExpired: " + expired);

        return expired;
    }

    @UsedByNativeCode
    public void setApplicationId(String appId) {
        FacebookSdk.setApplicationId(appId);
    }

    @UsedByNativeCode
    public void login(String[] readPermission) {
        Logging.logInfo(TAG, "### login " + Arrays.asList(readPermission));
        // Returns right away. The outcome arrives through the callback after onActivityResult
        // reaches the callback manager, and one LoginEventData per login call collects it.
        getLoginManagerAdapter().logInWithReadPermissions(ActivityHelper.getInstance().getActivity(), Arrays.asList(readPermission), new FacebookCallback<LoginResult>() {
            private LoginEventData loginEventData = new LoginEventData();

            @Override
            public void onSuccess(LoginResult loginResult) {
                Logging.logInfo(TAG, "###    onSuccess " + loginResult);
                loginEventData.success = true;
                loginEventData.accessToken = loginResult.getAccessToken().getToken();
                FacebookSdkWrapper.eventQueue.add(SdkEvent.create(loginEventData));
            }

            @Override
            public void onCancel() {

                Logging.logInfo(TAG, "###    onCancel");
                loginEventData.success = false;
                loginEventData.canceled = true;
                FacebookSdkWrapper.eventQueue.add(SdkEvent.create(loginEventData));

            }

            @Override
            public void onError(FacebookException exception) {

                Logging.logInfo(TAG, "###    onError " + exception);
                loginEventData.success = false;
                loginEventData.errorMessage = exception.getMessage();
                FacebookSdkWrapper.eventQueue.add(SdkEvent.create(loginEventData));
            }
        });

    }

    /**
     * Returns null rather than an empty array when nothing is pending. drainTo moves every queued
     * event, including any added after the isEmpty check, and keeps insertion order.
     */
    @UsedByNativeCode
    public SdkEvent[] pollEvents() {
        SdkEvent[] result = null;
        if (!eventQueue.isEmpty()) {
            Logging.logInfo(TAG, "### pollEvents:");
            List<SdkEvent> events = new ArrayList<SdkEvent>();
            FacebookSdkWrapper.eventQueue.drainTo(events);
            for (SdkEvent event : events) {
                Logging.logInfo(TAG, "###     event:" + event.type);
            }
            result = events.toArray(new SdkEvent[events.size()]);
        }
        return result;

    }

}
