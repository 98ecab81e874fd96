/*
 * Drives the Facebook SDK wrapper under Robolectric. Each test starts a GameActivity, answers the
 * login, game-request or app-link activity the wrapper starts, and reads the SdkEvent objects the
 * wrapper queues. Graph requests go to a local Runs.Server, reached through the facebook.graph.url
 * property, whose replies are set per path in routes. setUp must call start() before a test body
 * runs, since start() initialises the wrapper, sets the application id and drains events left by
 * the launch.
 */
package com.king.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.king.core.GameActivity;
import com.king.facebook.eventdata.AppLinkEventData;
import com.king.facebook.eventdata.CurrentUserEventData;
import com.king.facebook.eventdata.DialogEventData;
import com.king.facebook.eventdata.LoginEventData;
import com.king.facebook.eventdata.MessagePollingEventData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Maps a request path such as /v2.5/me to a status code and body; tests add entries after the
     * server starts, just before the request they trigger, and a later put replaces the answer for
     * the next call.
     */
    private final Map<String, Object[]> routes = new HashMap<String, Object[]>();
    private Runs.Server server;
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    /**
     * awaitEvents waits on the static GetEventQueue and then drains through this instance, so
     * events raised by separate CurrentUser, MessagePolling and Dialog objects are read here.
     */
    private final FacebookSdkWrapper wrapper = new FacebookSdkWrapper();

    @Before
    public void setUp() throws Exception {
        server = new Runs.Server(routes);
        // Set before start() so the wrapper's Graph requests reach the local server; tearDown
        // clears it again.
        System.setProperty("facebook.graph.url", server.url(""));
        // Drops listeners left by an earlier test so only this test's activity results and
        // lifecycle reach the wrapper.
        Runs.clearActivityHelperListeners();
        start(new Intent(Intent.ACTION_MAIN));
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start and resume, so the wrapper is
        // initialised against a live activity.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        activity = controller.get();
        FacebookSdkWrapper.init();
        wrapper.setApplicationId("app-1");
        // Drains whatever the launch queued, so later polls see only the events the test itself
        // causes.
        wrapper.pollEvents();
    }

    @After
    public void tearDown() {
        Runs.clearActivityHelperListeners();
        server.stop();
        System.clearProperty("facebook.graph.url");
    }

    /**
     * Takes the next activity started for a result, checks its action, and feeds the given result
     * back through the shadow. If nothing was started, the lookup returns null and .intent throws.
     */
    private void answer(String action, int resultCode, Intent data) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(activity).receiveResult(request, resultCode, data);
    }

    private SdkEvent[] awaitEvents() {
        // Graph replies arrive on another thread, so a bare pollEvents could return null too
        // early; this waits until the static queue holds something.
        Runs.await(() -> !FacebookSdkWrapper.GetEventQueue().isEmpty());
        return wrapper.pollEvents();
    }

    @Test
    public void loginCancelErrorAndLogout() {
        wrapper.kingEnableLogging();
        wrapper.login(new String[] {"public_profile"});
        // An expiry of 1000 lies long past, so the stored token reads as expired below; logIn uses
        // Long.MAX_VALUE for a token that stays valid.
        answer("com.facebook.LOGIN", Activity.RESULT_OK, new Intent().putExtra("access_token", "tok-1").putExtra("expires", 1000L));
        wrapper.login(new String[] {"public_profile"});
        answer("com.facebook.LOGIN", Activity.RESULT_CANCELED, null);
        wrapper.login(new String[] {"public_profile"});
        // RESULT_OK with an error extra counts as a failure, and its text becomes errorMessage.
        answer("com.facebook.LOGIN", Activity.RESULT_OK, new Intent().putExtra("error", "no network"));

        SdkEvent[] events = wrapper.pollEvents();
        // Each of the three logins queued exactly one event, in call order.
        assertEquals(3, events.length);
        LoginEventData ok = (LoginEventData) events[0].data;
        assertEquals(SdkEvent.TYPE_LOGIN, events[0].type);
        assertTrue(ok.success);
        assertEquals("tok-1", ok.accessToken);
        assertTrue(((LoginEventData) events[1].data).canceled);
        assertEquals("no network", ((LoginEventData) events[2].data).errorMessage);
        // The cancel and the error left the first token in place.
        assertEquals("tok-1", wrapper.getAccessToken());
        assertTrue(wrapper.isCurrentAccessTokenExpired());
        assertEquals("4.0.0-v2.5", wrapper.getSdkVersion());
        // With the queue empty, a poll yields null rather than an empty array.
        assertNull(wrapper.pollEvents());

        // logout is static and queues its own TYPE_LOGOUT event.
        FacebookSdkWrapper.logout();
        events = wrapper.pollEvents();
        assertEquals(SdkEvent.TYPE_LOGOUT, events[0].type);
        assertNull(wrapper.getAccessToken());
        assertEquals(false, wrapper.isCurrentAccessTokenExpired());
        // Pausing the activity is what records the "deactivate" entry checked next.
        controller.pause();
        assertTrue(AppEventsLogger.recorded().containsAll(Arrays.asList("logging enabled", "deactivate")));
    }

    /**
     * Logs in with a token that never expires and drains the login event, so each Graph test's
     * first awaitEvents sees only its own reply.
     */
    private void logIn() {
        wrapper.login(new String[] {"public_profile"});
        answer("com.facebook.LOGIN", Activity.RESULT_OK, new Intent().putExtra("access_token", "tok-2").putExtra("expires", Long.MAX_VALUE));
        wrapper.pollEvents();
    }

    @Test
    public void currentUserAndItsError() {
        logIn();
        routes.put("/v2.5/me", new Object[] {200, "{\"id\":\"42\",\"first_name\":\"Ann\",\"email\":\"ann@example.org\"}"});
        new CurrentUser().requestCurrentUser();
        CurrentUserEventData user = (CurrentUserEventData) awaitEvents()[0].data;
        assertEquals("42 Ann ann@example.org false", user.id + " " + user.nickname + " " + user.email + " " + user.error);
        // The request names exactly id, first_name and email, with the commas encoded as %2C, and
        // carries the token from logIn.
        assertTrue(server.requests.get(0), server.requests.get(0).contains("fields=id%2Cfirst_name%2Cemail&access_token=tok-2"));

        // A 400 with a Graph error body gives error true and the nested message.
        routes.put("/v2.5/me", new Object[] {400, "{\"error\":{\"message\":\"Invalid token\"}}"});
        new CurrentUser().requestCurrentUser();
        user = (CurrentUserEventData) awaitEvents()[0].data;
        assertEquals("true Invalid token", user.error + " " + user.errorMessage);
    }

    @Test
    public void appRequestCountAndItsError() {
        logIn();
        // The count is the length of the data array, so three entries give 3.
        routes.put("/v2.5/me/apprequests", new Object[] {200, "{\"data\":[{\"id\":\"r1\"},{\"id\":\"r2\"},{\"id\":\"r3\"}]}"});
        new MessagePolling().pollForNewMessages();
        MessagePollingEventData count = (MessagePollingEventData) awaitEvents()[0].data;
        assertEquals(3, count.numberOfMessagesAvailable);

        // On a 500 the count falls back to 0, and the message comes from the error body.
        routes.put("/v2.5/me/apprequests", new Object[] {500, "{\"error\":{\"message\":\"down\"}}"});
        new MessagePolling().pollForNewMessages();
        count = (MessagePollingEventData) awaitEvents()[0].data;
        assertEquals("0 true down", count.numberOfMessagesAvailable + " " + count.error + " " + count.errorMessage);
    }

    @Test
    public void gameRequestDialogOutcomes() {
        Dialog dialog = new Dialog();
        // The arguments are message, title, data, recipients and an app-users flag; the check
        // below finds "Lives" in title, "Come and play" in message, and recipients 7 and 8 joined
        // as "7,8".
        dialog.openDialog("Come and play", "Lives", "life:1", new String[] {"7", "8"}, false);
        // peek leaves the request in place so answer() can take it next.
        Intent shown = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("Lives|Come and play|life:1|7,8", shown.getStringExtra("title") + "|" + shown.getStringExtra("message")
                + "|" + shown.getStringExtra("data") + "|" + shown.getStringExtra("to"));
        answer("com.facebook.GAME_REQUEST", Activity.RESULT_OK, new Intent().putExtra("request", "req-9").putExtra("to", new String[] {"7", "8"}));
        DialogEventData sent = (DialogEventData) wrapper.pollEvents()[0].data;
        assertEquals("true req-9 [7, 8]", sent.success + " " + sent.requestId + " " + Arrays.toString(sent.recipients));

        // With the flag true and no recipients, the request carries the APP_USERS filter.
        dialog.openDialog("Come and play", "Lives", "", new String[0], true);
        assertEquals("APP_USERS", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("filters"));
        answer("com.facebook.GAME_REQUEST", Activity.RESULT_CANCELED, null);
        assertTrue(((DialogEventData) wrapper.pollEvents()[0].data).canceled);
        dialog.openDialog("m", "t", "", new String[0], true);
        answer("com.facebook.GAME_REQUEST", Activity.RESULT_OK, new Intent().putExtra("error", "blocked"));
        DialogEventData failed = (DialogEventData) wrapper.pollEvents()[0].data;
        assertTrue(failed.errorMessage.contains("blocked"));
        // Neither the sent request nor the error is marked canceled.
        assertEquals("false false", failed.canceled + " " + sent.canceled);
    }

    @Test
    public void appLinkFromTheLaunchIntentAndDeferred() {
        Bundle referer = new Bundle();
        referer.putString("url", "http://127.0.0.1/from");
        referer.putString("app_name", "Friend");
        Bundle extras = new Bundle();
        extras.putString("gift", "5");
        Bundle appLinkData = new Bundle();
        appLinkData.putString("target_url", "game://open?level=12&mode=hard");
        appLinkData.putBundle("extras", extras);
        appLinkData.putBundle("referer_app_link", referer);
        Intent launch = new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLinkData);
        // Relaunches with the app-link intent instead of the plain setUp launch.
        Runs.clearActivityHelperListeners();
        start(launch);
        // start() drained the queue, so the event read next is raised after the pause and resume.
        controller.pause().resume();
        AppLinkEventData link = (AppLinkEventData) wrapper.pollEvents()[0].data;
        // data lists the target URL's query parameters (level, mode) first and then the extras
        // (gift).
        assertEquals("game://open?level=12&mode=hard http://127.0.0.1/from Friend [level=12, mode=hard, gift=5]",
                link.url + " " + link.refererUrl + " " + link.refererAppName + " " + Arrays.toString(link.data));

        // With no app link in the intent, the link is fetched from the activities path for app-1,
        // the id set in start().
        routes.put("/v2.5/app-1/activities", new Object[] {200,
                "{\"applink_url\":\"game://gift?from=9\",\"applink_args\":{\"extras\":{\"campaign\":\"winter\"}}}"});
        // A plain MAIN intent replaces the app-link intent, so the next resume takes the deferred
        // path.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        controller.pause().resume();
        link = (AppLinkEventData) awaitEvents()[0].data;
        // Here data holds the URL's from=9 followed by the extras' campaign.
        assertEquals("game://gift?from=9 [from=9, campaign=winter]", link.url + " " + Arrays.toString(link.data));
    }
}
