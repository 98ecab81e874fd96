/*
 * Exercises the video-ad path of AdProviderWrapper: tests set the engine state, call the matching
 * onEnter method and wait for the moveTo, tryMoveTo, sendAdProviderEvent and moveToErrorState
 * calls that NativeEngine records. Ads come from VAST files written to a temporary directory, with
 * media served locally or named by URL, and the video, companion and close-button views are read
 * from GoogleAdImplementationWrapper.mVideoAdViews. The first test replays the recorded calls into
 * an AVVProviderAndroid to check what its tracker records.
 */
package com.king.googlead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.king.adprovider.AdProvider;
import com.king.adprovider.AdRunnable;
import com.king.adprovider.AdProviderWrapper;
import com.king.core.GameActivity;
import com.king.moat.AVVProviderAndroid;
import com.moat.analytics.mobile.king.ReactiveVideoTracker;

import nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testsupport.Runs;

/** The engine's part (entering states, answering moves) is played by each test. */
@RunWith(RobolectricTestRunner.class)
public class AdSessionTest {
    /**
     * Ad id, title, duration in seconds and parameters as reported for the VAST that vast()
     * builds; moves that carry metadata carry this string.
     */
    private static final String METADATA = "ad-7,Bees,4.0,campaign=spring";
    private GameActivity activity;
    private AdProviderWrapper wrapper;
    private File dir;
    private Runs.Server server;
    private final Map<String, Object[]> routes = new HashMap<String, Object[]>();
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered so the ad views can attach their orientation listener,
        // which the first test checks term() removes.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        wrapper = AdProvider.wrapper;
        dir = Files.createTempDirectory("ads").toFile();
        server = new Runs.Server(routes);
        // Clears calls and state recorded by earlier tests.
        NativeEngine.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a 320x480 portrait and a 480x320 landscape companion image and a VAST 3.0 file with
     * one 4-second linear creative pointing at media. It returns the file URI with bracketed
     * placeholders for companion width, height and device orientation as query parameters.
     */
    private String vast(String media) throws Exception {
        File portrait = new File(dir, "portrait.png");
        File landscape = new File(dir, "landscape.png");
        Files.write(portrait.toPath(), Runs.png(320, 480));
        Files.write(landscape.toPath(), Runs.png(480, 320));
        String xml = "<VAST version=\"3.0\"><Ad id=\"ad-7\"><InLine><AdTitle>Bees</AdTitle>"
                + "<AdParameters>campaign=spring</AdParameters><Creatives><Creative><Linear>"
                + "<Duration>00:00:04.000</Duration><MediaFiles><MediaFile type=\"video/mp4\">" + media + "</MediaFile></MediaFiles>"
                + "</Linear></Creative><Creative><CompanionAds>"
                + "<Companion width=\"320\" height=\"480\"><StaticResource>" + portrait.toURI() + "</StaticResource></Companion>"
                + "<Companion width=\"480\" height=\"320\"><StaticResource>" + landscape.toURI() + "</StaticResource></Companion>"
                + "</CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
        File file = new File(dir, "ad.xml");
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        return file.toURI() + "?size=[COMPANION_WIDTH]x[COMPANION_HEIGHT]&o=[DEVICE_ORIENTATION]";
    }

    /**
     * Sets only the state the engine reports; each test makes the wrapper's onEnter call itself.
     */
    private static void enter(AdProvider.State state) {
        NativeEngine.setAdProviderState(state.value);
    }

    /**
     * Loading runs off the test thread, so this polls the text of the recorded calls until it
     * contains the call.
     */
    private static void awaitCall(String call) {
        Runs.await(() -> NativeEngine.calls().toString().contains(call));
    }

    /**
     * Goes through init, Loading, LoadingAd and AboutToPlay in order, waiting after each step for
     * the wrapper's move to the next state (3, then 4) with the metadata and session id 77. The
     * final idle runs the UI work posted for AboutToPlay, after which the wrapper has moved to 6.
     */
    private void load(String adTag, boolean preload) {
        wrapper.onEnterInit(77);
        enter(AdProvider.State.Loading);
        wrapper.onEnterLoading(adTag, 500, preload, 1f);
        awaitCall("moveTo(3, " + METADATA + ", 77)");
        enter(AdProvider.State.LoadingAd);
        wrapper.onEnterLoadingAd();
        awaitCall("moveTo(4, " + METADATA + ", 77)");
        enter(AdProvider.State.AboutToPlay);
        wrapper.onEnterAboutToPlay();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void playTo(MyVideoView video, int position) {
        video.seekTo(position);
        // Advances the main looper by 250 ms so posted progress checks run against the new
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    @Test
    public void adPlaysThroughQuartilesToItsEndCardAndMoatFollows() throws Exception {
        load(vast("http://127.0.0.1/ad.mp4"), false);
        MyVideoView video = GoogleAdImplementationWrapper.mVideoAdViews.getVideoView();
        ShadowVideoView device = shadowOf(video);
        assertEquals("http://127.0.0.1/ad.mp4", device.getVideoPath());
        // The game view stays hidden while the ad plays.
        assertEquals(View.INVISIBLE, GoogleAdImplementationWrapper.mVideoAdViews.getGameView().getVisibility());
        assertTrue(NativeEngine.calls().toString().contains("moveTo(6, " + METADATA + ", 77)"));
        // With 4000 ms the quartiles fall at 1000, 2000 and 3000, so positions 1100, 2100 and 3100
        // each pass exactly one of them.
        device.setDuration(4000);
        playTo(video, 1100);

        // Losing focus makes the wrapper ask for PlayingPaused (tryMoveTo 14); the test then
        // enters it as the engine would.
        wrapper.appLostFocus();
        enter(AdProvider.State.PlayingPaused);
        wrapper.onEnterPlayingPaused();
        assertEquals(ShadowVideoView.PAUSE, device.getCurrentVideoState());
        wrapper.appGotFocus();
        enter(AdProvider.State.PlayingResumed);
        wrapper.onEnterPlayingResumed();
        assertEquals(ShadowVideoView.START, device.getCurrentVideoState());
        enter(AdProvider.State.Playing);
        playTo(video, 2100);
        playTo(video, 3100);
        // Completion is fired by hand; the wrapper then moves to DisplayingCompanionAd by itself,
        // as the next check shows.
        device.getOnCompletionListener().onCompletion(null);
        assertEquals(AdProvider.State.DisplayingCompanionAd.value, NativeEngine.adProviderState());
        wrapper.onEnterDisplayingCompanionAd();
        assertEquals(View.VISIBLE, GoogleAdImplementationWrapper.mVideoAdViews.getButtonCloseCompanion().getVisibility());
        assertEquals(View.VISIBLE, GoogleAdImplementationWrapper.mVideoAdViews.getCompanionViewPortrait().getVisibility());
        GoogleAdImplementationWrapper.mVideoAdViews.getButtonCloseCompanion().performClick();
        enter(AdProvider.State.AdSessionCompleted);
        wrapper.onEnterAdSessionCompleted();
        assertEquals(View.VISIBLE, GoogleAdImplementationWrapper.mVideoAdViews.getGameView().getVisibility());

        // Builds one line per call, leaving out currentState, and replays each call into the
        // tracker as the engine would forward it.
        StringBuilder moves = new StringBuilder();
        AVVProviderAndroid moat = new AVVProviderAndroid();
        for (NativeEngine.Call call : NativeEngine.calls()) {
            if (!call.method.equals("currentState")) {
                moves.append(call.method).append(' ').append(call.args[0]).append(' ').append(call.args[1]).append('\n');
            }
            // Entering Playing (6) sets up tracking with the metadata string and reports the
            // start.
            if (call.method.equals("moveTo") && call.args[0].equals(AdProvider.State.Playing.value)) {
                moat.setUpMoatTracker((String) call.args[1]);
                moat.onVideoStarted();
            } else if (call.method.equals("sendAdProviderEvent")) {
                String playhead = (String) call.args[1];
                // Events 9, 10 and 11 map to first quartile, midpoint and third quartile, with the
                // playhead in args[1].
                switch ((Integer) call.args[0]) {
                    case 9: moat.onVideoFirstQuartile(playhead); break;
                    case 10: moat.onVideoMidPoint(playhead); break;
                    case 11: moat.onVideoThirdQuartile(playhead); break;
                }
            } else if (call.method.equals("tryMoveTo") && call.args[0].equals(AdProvider.State.PlayingPaused.value)) {
                moat.onVideoPaused((String) call.args[1]);
            } else if (call.method.equals("moveTo") && call.args[0].equals(AdProvider.State.PlayCompleted.value)) {
                // Completion is reported at the full 4000 ms.
                moat.onVideoCompleted("4000");
            }
        }
        // Trace: 3, 4 and 6 while loading and starting; the first quartile at 1100; pause 14 and
        // resume 15; midpoint and third quartile; 7 on completion and 9 for the companion, each
        // asked for again through tryMoveTo; and 11 at the end.
        assertEquals("moveTo 3 " + METADATA + "\nmoveTo 4 " + METADATA + "\nmoveTo 6 " + METADATA + "\n"
                + "tryMoveTo 6 " + METADATA + "\nsendAdProviderEvent 9 1100\n"
                + "tryMoveTo 14 1100\ntryMoveTo 15 1100\n"
                + "sendAdProviderEvent 10 2100\nsendAdProviderEvent 11 3100\n"
                + "tryMoveTo 15 3100\nmoveTo 7 3100\nmoveTo 9 " + METADATA + "\n"
                + "tryMoveTo 15 3100\ntryMoveTo 7 3100\ntryMoveTo 9 " + METADATA + "\n"
                + "moveTo 11 " + METADATA + "\n", moves.toString());
        // The tracker is a private field of AVVProviderAndroid, so it is read by reflection.
        ReactiveVideoTracker tracker = ReflectionHelpers.getField(moat, "mMoatVideoTracker");
        // Runs tracker work posted to the main thread before its record is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Setup first, then the start, each quartile and the pause at their playheads, and
        // completion at 4000.
        assertEquals("[partner YOUR_MOAT_PARTNER_CODE, "
                + "track {level1=, level2=, level3=ad-7, level4=Bees, slicer1=com.king.core, slicer2=USER_INITIATED} 4000ms MyVideoView, "
                + "AD_EVT_START, AD_EVT_FIRST_QUARTILE@1100, AD_EVT_PAUSED@1100, AD_EVT_MID_POINT@2100, AD_EVT_THIRD_QUARTILE@3100, AD_EVT_COMPLETE@4000]",
                tracker.recorded().toString());
        // Ending the ad views stops their orientation listener.
        GoogleAdImplementationWrapper.mVideoAdViews.term();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void callerWaitingForTheUiThreadResumesWhenTheWorkRanFirst() throws Exception {
        final boolean[] ran = new boolean[1];
        final AdRunnable work = new AdRunnable() {
            @Override
            public void wrappedCode() {
                ran[0] = true;
            }
        };
        // runOnUiThreadAndWait blocks its caller until the work has run; as a daemon, the thread
        // cannot keep the JVM alive if it hangs.
        Thread caller = new Thread(() -> work.runOnUiThreadAndWait(activity));
        caller.setDaemon(true);
        // Holding the lock keeps the caller from reaching wait until the UI thread has run the work.
        synchronized (work) {
            caller.start();
            Runs.await(() -> ran[0]);
        }
        // A caller still waiting after the five-second join would still be alive and fail the
        // check.
        caller.join(5000);
        assertFalse(caller.isAlive());
    }

    @Test
    public void missingVastEndsInLoadFailed() {
        wrapper.onEnterInit(77);
        enter(AdProvider.State.Loading);
        // A VAST URI that points at no file.
        wrapper.onEnterLoading(new File(dir, "none.xml").toURI().toString(), 500, false, 1f);
        awaitCall("moveToErrorState");
        List<String> errors = NativeEngine.calls("moveToErrorState");
        // 16 is the load-failed state, with type LOAD and code 1005, and the session id 77 ends
        // the call.
        assertTrue(errors.get(0), errors.get(0).startsWith("moveToErrorState(16, LOAD, 1005, "));
        assertTrue(errors.get(0), errors.get(0).endsWith(", -1, 77)"));
    }

    @Test
    public void mediaThatWillNotPlayEndsInPlayFailed() throws Exception {
        load(vast("http://127.0.0.1/broken.mp4"), false);
        MyVideoView video = GoogleAdImplementationWrapper.mVideoAdViews.getVideoView();
        enter(AdProvider.State.Playing);
        // Feeds a media-player error with what 1 and extra -1004, which the error text below
        // repeats.
        shadowOf(video).getOnErrorListener().onError(null, 1, -1004);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> errors = NativeEngine.calls("moveToErrorState");
        // 17 is the play-failed state, with type PLAY and code 400.
        assertTrue(errors.get(0), errors.get(0).startsWith("moveToErrorState(17, PLAY, 400, "));
        assertTrue(errors.get(0), errors.get(0).contains("IMAAdErrorMessage: the player could not play http://127.0.0.1/broken.mp4;"));
        assertTrue(errors.get(0), errors.get(0).contains("mediaPlayerErrorCodeWhat: 1; mediaPlayerErrorCodeExtra: -1004;"));
        AVVProviderAndroid moat = new AVVProviderAndroid();
        moat.onVideoStarted();
        moat.setUpMoatTracker(METADATA);
        // The tracker gets the error text from args[4] of the last recorded call.
        moat.onVideoPlayFailed((String) NativeEngine.calls().get(NativeEngine.calls().size() - 1).args[4]);
        ReactiveVideoTracker tracker = ReflectionHelpers.getField(moat, "mMoatVideoTracker");
        // The play failure shows up in the tracker as a stop.
        assertEquals("AD_EVT_STOPPED", tracker.recorded().get(1));
        enter(AdProvider.State.PlayFailed);
        wrapper.onEnterPlayFailed();
        // Entering PlayFailed shows the game view again.
        assertEquals(View.VISIBLE, GoogleAdImplementationWrapper.mVideoAdViews.getGameView().getVisibility());
    }

    @Test
    public void preloadedAdPlaysFromTheCachedFile() throws Exception {
        // A 3000-byte body with its size known lets the preload finish.
        routes.put("/ad.mp4", new Object[] {200, new byte[3000]});
        String cached = activity.getCacheDir() + "/videoAd.mp4";
        // The shadowed MediaMetadataRetriever returns nothing for paths it was not given, so the
        // cache path is registered as having video.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(cached), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        load(vast(server.url("/ad.mp4")), true);
        // The whole body lands in videoAd.mp4 in the cache directory, and playback uses that file
        // rather than the URL.
        assertEquals(3000, new File(cached).length());
        assertEquals(cached, shadowOf(GoogleAdImplementationWrapper.mVideoAdViews.getVideoView()).getVideoPath());
        assertTrue(NativeEngine.calls().toString().contains("moveTo(6, " + METADATA + ", 77)"));
    }

    @Test
    public void preloadWithoutItsSizeEndsInLoadFailed() throws Exception {
        // The same 3000 bytes, sent chunked so the download has no declared size.
        routes.put("/ad.mp4", new Object[] {200, new byte[3000], "chunked"});
        wrapper.onEnterInit(77);
        enter(AdProvider.State.Loading);
        wrapper.onEnterLoading(vast(server.url("/ad.mp4")), 500, true, 1f);
        awaitCall("moveToErrorState");
        String error = NativeEngine.calls("moveToErrorState").get(0);
        // 16 is load failed, here with type LOAD_ERR_KING and code 5005, and the message names the
        // 3000 bytes that did arrive.
        assertTrue(error, error.startsWith("moveToErrorState(16, LOAD_ERR_KING, 5005, "));
        assertTrue(error, error.contains("Error: progress was 3000"));
    }
}
