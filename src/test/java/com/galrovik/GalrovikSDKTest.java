/*
 * Robolectric tests drive GalrovikSDK through its internal entry points and check what it sends to
 * NativeEngine, whose recorded calls the tests compare as strings. setUp builds a GameActivity,
 * starts a local HTTP server from testsupport.Runs over the routes map, adds an accelerometer,
 * then configures and resumes the SDK. NativeEngine is reset afterwards so that each test sees
 * only its own calls. Main-looper work runs only when a test idles the looper, while background
 * work is waited for with Runs.await. Private static SDK state is read by reflection through
 * field.
 */
package com.galrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.king.core.GameActivity;

import nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class GalrovikSDKTest {
    private GameActivity activity;
    private Runs.Server server;
    /**
     * Maps a path to a status and body pair. Tests add entries after setUp has already created the
     * server with this map.
     */
    private final Map<String, Object[]> routes = new HashMap<String, Object[]>();
    private File dir;
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The first reset clears calls made while the activity was built; the second, after
        // configure and resume, clears the calls those two made.
        NativeEngine.reset();
        dir = Files.createTempDirectory("galrovik").toFile();
        server = new Runs.Server(routes);
        sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager gains an accelerometer; configureAndLifecycle later sends an
        // event to its listeners.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertTrue(GalrovikSDK.internalConfigure(activity, true, false));
        GalrovikSDK.internalOnResume();
        NativeEngine.reset();
    }

    @After
    public void tearDown() {
        server.stop();
        GalrovikSDK.internalShowAdComponents(-1, true);
        GalrovikSDK.internalTerminate();
    }

    /**
     * Reads a private static field of GalrovikSDK by name. The generic type is cast at the
     * assignment, so asking for the wrong type fails there with ClassCastException.
     */
    private static <T> T field(String name) {
        return ReflectionHelpers.getStaticField(GalrovikSDK.class, name);
    }

    private File file(String name, byte[] data) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Registers 3000 ms of media for the URI with the shadow player so that preparation succeeds.
     * It then waits for the event (handle, 0, 0), which the tests treat as the ready state.
     */
    private static int requestReadyVideo(String uri, boolean linear) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final int handle = GalrovikSDK.internalRequestVideo(uri, linear);
        Runs.await(() -> NativeEngine.calls("post_video_event").contains("post_video_event(" + handle + ", 0, 0)"));
        return handle;
    }

    @Test
    public void configureAndLifecycle() {
        GalrovikSDK.internalTerminate();
        // Turning the device after terminate reaches no orientation listener.
        SensorEvent turn = ReflectionHelpers.callConstructor(SensorEvent.class, ClassParameter.from(int.class, 3));
        turn.values[1] = 9.8f;
        shadowOf(sensors).sendSensorEventToListeners(turn);
        NativeEngine.reset();
        assertTrue(GalrovikSDK.internalConfigure(activity, false, false));
        // Configure makes exactly one engine call here: a screen size of 320 by 470, the same box
        // the centred video receives in videoBoxFollowsPlacement.
        assertEquals("[on_screen_changed(320, 470)]", NativeEngine.calls().toString());
        GalrovikSDK.internalOnStart();
        GalrovikSDK.internalOnResume();
        assertEquals(true, field("sIsRunning"));
        GalrovikSDK.internalOnPause();
        assertEquals(false, field("sIsRunning"));
        GalrovikSDK.internalOnResume();
        GalrovikSDK.internalOnStop();
        assertEquals(false, field("sIsRunning"));
        GalrovikSDK.internalTerminate();
        // After terminate, an ad request returns handle 0.
        assertEquals(0, GalrovikSDK.internalRequestAd());
        GalrovikSDK.internalConfigure(activity, false, false);
    }

    @Test
    public void videoFromFilePlaysToTheEnd() throws Exception {
        // The bytes do not matter, because the shadow player takes duration from the media info
        // and not from the file.
        String path = file("clip.mp4", new byte[] {0, 0, 0}).getPath();
        int handle = requestReadyVideo(path, false);
        assertEquals(GalrovikSDK.GALROVIK_STATUS_READY_TO_PLAY, GalrovikSDK.internalGetVideoStatus(handle));

        assertEquals(GalrovikSDK.GALROVIK_RESULT_OK, GalrovikSDK.internalPlayVideo(handle, 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Playing with the second argument 1 yields event type 1 with value 1, and the exit button
        // then shows.
        assertTrue(NativeEngine.calls("post_video_event").contains("post_video_event(" + handle + ", 1, 1)"));
        assertEquals(GalrovikSDK.GALROVIK_STATUS_PLAYING, GalrovikSDK.internalGetVideoStatus(handle));
        assertEquals(View.VISIBLE, GalrovikSDKTest.<Button>field("sExitButton").getVisibility());
        assertTrue(GalrovikSDKTest.<android.app.Dialog>field("sVideoDialog").isShowing());
        // The 3000 comes from the media info that requestReadyVideo registered.
        assertEquals(3000, GalrovikSDK.internalGetVideoDuration(handle));

        GalrovikSDK.internalPauseVideo(handle);
        shadowOf(Looper.getMainLooper()).idle();
        GalrovikSDK.internalSetVideoPosition(handle, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, GalrovikSDK.internalGetVideoPosition(handle));
        GalrovikSDK.internalResumeVideo(handle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GalrovikSDK.GALROVIK_RESULT_OK, GalrovikSDK.internalUpdateVideoWindow(handle, 0, 0, 160, 90, false));
        // An ad that has not played yet has no dialog to colour while the content dialog shows.
        int ad = requestReadyVideo(file("ad.mp4", new byte[] {0}).getPath(), true);
        assertEquals(GalrovikSDK.GALROVIK_RESULT_OK, GalrovikSDK.internalUpdateVideoWindow(ad, 0, 0, 160, 90, true));
        shadowOf(Looper.getMainLooper()).idle();
        GalrovikSDK.internalSetOrientation(handle, 2);
        assertTrue(GalrovikSDK.internalGetVideoVolume(handle) >= 0);

        // Playback resumed at 1000 ms, so advancing the clock by 2500 ms passes the 3000 ms end
        // and completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Handles 1 and 2 are the first two requests after setUp. Pausing and resuming the content
        // added types 6 and 7, the ad's ready event came next, and completion sent type 2 with
        // 3000, the full duration.
        assertEquals("[post_video_event(1, 0, 0), post_video_event(1, 1, 1), post_video_event(1, 6, 0), "
                + "post_video_event(1, 7, 1), post_video_event(2, 0, 0), post_video_event(1, 2, 3000)]", NativeEngine.calls("post_video_event").toString());
        assertEquals(GalrovikSDK.GALROVIK_STATUS_FINISHED, GalrovikSDK.internalGetVideoStatus(handle));
        assertTrue(GalrovikSDK.internalReleaseVideo(handle));
        shadowOf(Looper.getMainLooper()).idle();
        // A released handle is unknown from then on and answers FAILED_TO_LOAD, like handle 42 in
        // unknownVideoHandleAnswers.
        assertEquals(GalrovikSDK.GALROVIK_STATUS_FAILED_TO_LOAD, GalrovikSDK.internalGetVideoStatus(handle));
    }

    @Test
    public void videoFromHttpIsReceivedWhenBufferedAndStopIsSkipped() {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Collects each MediaPlayer the SDK creates, so the test can reach its buffering listener.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String url = server.url("/clip.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        int handle = GalrovikSDK.internalRequestVideo(url, true);
        shadowOf(Looper.getMainLooper()).idle();
        // A video over HTTP stays pending after preparation until buffering is reported as
        // complete.
        assertEquals(GalrovikSDK.GALROVIK_STATUS_PENDING, GalrovikSDK.internalGetVideoStatus(handle));
        // The buffering listener is read by reflection from the MediaPlayer's private field.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(players.get(0), "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(players.get(0), 95);
        buffering.onBufferingUpdate(players.get(0), 100);
        // Only one ready event appears, so the update at 95 percent changed nothing and the one at
        // 100 made the video ready.
        assertEquals("[post_video_event(1, 0, 0)]", NativeEngine.calls("post_video_event").toString());

        GalrovikSDK.internalPlayVideo(handle, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Playing with 0 here, against 1 in videoFromFilePlaysToTheEnd, leaves the exit button
        // invisible.
        assertEquals(View.INVISIBLE, GalrovikSDKTest.<Button>field("sExitButton").getVisibility());
        assertTrue(GalrovikSDK.internalStopVideo(handle));
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping after 1000 ms of playback sends type 3 with the position, 1000, as the third
        // event.
        assertEquals("post_video_event(1, 3, 1000)", NativeEngine.calls("post_video_event").get(2));
    }

    @Test
    public void unknownVideoHandleAnswers() {
        assertEquals(GalrovikSDK.GALROVIK_RESULT_INVALID_PARAM, GalrovikSDK.internalPlayVideo(42, 0));
        assertEquals(GalrovikSDK.GALROVIK_STATUS_FAILED_TO_LOAD, GalrovikSDK.internalGetVideoStatus(42));
        // An unknown handle answers -1 for its duration but 0 for its volume and position.
        assertEquals(-1, GalrovikSDK.internalGetVideoDuration(42));
        assertEquals(0, GalrovikSDK.internalGetVideoVolume(42));
        assertEquals(0, GalrovikSDK.internalGetVideoPosition(42));
        assertEquals(GalrovikSDK.GALROVIK_RESULT_INVALID_PARAM, GalrovikSDK.internalUpdateVideoWindow(42, 0, 0, 1, 1, true));
        assertEquals(false, GalrovikSDK.internalStopVideo(42));
        assertEquals(GalrovikSDK.GALROVIK_STATUS_FAILED_TO_LOAD, GalrovikSDK.internalGetImageStatus(42));
        assertEquals(GalrovikSDK.GALROVIK_RESULT_INVALID_PARAM, GalrovikSDK.internalShowImage(42, 3, 0, 0, 0, 0, 0, 0));
    }

    @Test
    public void imageIsReceivedShownAndHidden() throws Exception {
        // The file and the HTTP route serve the same 100 by 50 image.
        routes.put("/banner.png", new Object[] {200, Runs.png(100, 50)});
        final int fromFile = GalrovikSDK.internalRequestImage(file("banner.png", Runs.png(100, 50)).getPath());
        final int fromHttp = GalrovikSDK.internalRequestImage(server.url("/banner.png"));
        final int missing = GalrovikSDK.internalRequestImage(new File(dir, "none.png").getPath());
        // The three loads finish off the main thread. The test waits for all three events, then
        // idles the looper to run the posts they left behind.
        Runs.await(() -> NativeEngine.calls("post_image_event").size() >= 3);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = NativeEngine.calls("post_image_event");
        assertTrue(events.contains("post_image_event(" + fromFile + ", 0)"));
        assertTrue(events.contains("post_image_event(" + fromHttp + ", 0)"));
        // A missing file reports -1 instead of 0.
        assertTrue(events.contains("post_image_event(" + missing + ", -1)"));
        assertEquals(3, events.size());
        assertEquals(GalrovikSDK.GALROVIK_STATUS_FAILED_TO_LOAD, GalrovikSDK.internalGetImageStatus(missing));

        GalrovikSDK.internalSetupAdView();
        // Stretch scaling keeps the explicit 200 by 80 size and maps the bottom and left placement
        // bits to matching gravity.
        assertEquals(GalrovikSDK.GALROVIK_RESULT_OK, GalrovikSDK.internalShowImage(fromFile,
                GalrovikSDK.GALROVIK_PLACEMENT_BOTTOM | GalrovikSDK.GALROVIK_PLACEMENT_LEFT, GalrovikSDK.GALROVIK_SCALING_STRETCH, 0, 0, 0, 200, 80));
        // Full scaling fits the 100 by 50 image to the 320 width, which gives a height of 50 times
        // 3.2, or 160. The fourth argument 1 puts it in sAdView2, while 0 used sAdView.
        assertEquals(GalrovikSDK.GALROVIK_RESULT_OK, GalrovikSDK.internalShowImage(fromHttp,
                GalrovikSDK.GALROVIK_PLACEMENT_CENTER, GalrovikSDK.GALROVIK_SCALING_FULL, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout.LayoutParams behind = (FrameLayout.LayoutParams) GalrovikSDKTest.<View>field("sAdView").getLayoutParams();
        assertEquals(200, behind.width);
        assertEquals(80, behind.height);
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, behind.gravity);
        FrameLayout.LayoutParams front = (FrameLayout.LayoutParams) GalrovikSDKTest.<View>field("sAdView2").getLayoutParams();
        assertEquals(320, front.width);
        assertEquals(160, front.height);
        assertEquals(Gravity.CENTER, front.gravity);

        GalrovikSDK.internalHideImage(fromFile);
        shadowOf(Looper.getMainLooper()).idle();
        // The three entries after the load events: showing sends 1 for each image, and hiding
        // sends 2.
        assertEquals("[post_image_event(" + fromFile + ", 1), post_image_event(" + fromHttp + ", 1), post_image_event(" + fromFile + ", 2)]",
                NativeEngine.calls("post_image_event").subList(3, 6).toString());
        assertTrue(GalrovikSDK.internalReleaseImage(fromFile));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GalrovikSDK.GALROVIK_STATUS_FAILED_TO_LOAD, GalrovikSDK.internalGetImageStatus(fromFile));
    }

    @Test
    public void downloadsReachTheEngineCappedWhereAsked() {
        routes.put("/data", new Object[] {200, new byte[10000]});
        final int whole = GalrovikSDK.internalRequestDownload(server.url("/data"), 0);
        // A cap of 4096 delivers exactly 4096 of the 10000 bytes, while 0 delivers all of them.
        final int capped = GalrovikSDK.internalRequestDownload(server.url("/data"), 4096);
        final int missing = GalrovikSDK.internalRequestDownload(server.url("/missing"), 0);
        final int bad = GalrovikSDK.internalRequestDownload("no such place", 0);
        // Four engine calls means one per request, whether it completed or failed.
        Runs.await(() -> NativeEngine.calls().size() >= 4);
        List<String> calls = NativeEngine.calls("on_download_complete");
        assertTrue(calls.contains("on_download_complete(" + whole + ", byte[10000])"));
        assertTrue(calls.contains("on_download_complete(" + capped + ", byte[4096])"));
        assertEquals(2, calls.size());
        List<String> failures = NativeEngine.calls("on_download_failed");
        assertEquals(2, failures.size());
        assertTrue(failures.contains("on_download_failed(" + missing + ", Server returned HTTP 404 Not Found)"));
        // The failure reason carries the HTTP status line, or the exception's text for a URL with
        // no protocol.
        assertTrue(failures.contains("on_download_failed(" + bad + ", java.net.MalformedURLException: no protocol: no such place)"));
    }

    @Test
    public void cancelledDownloadFailsAndReleasesItsWakeLock() throws Exception {
        final CountDownLatch sent = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        // Declares 8192 bytes but sends only 4096. It then signals the test and blocks until the
        // task has been cancelled.
        server.http.createContext("/slow", exchange -> {
            exchange.sendResponseHeaders(200, 8192);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[4096]);
            out.flush();
            sent.countDown();
            try {
                cancelled.await();
            } catch (InterruptedException e) {
                return;
            }
            out.write(new byte[4096]);
            out.close();
        });
        final List<String> reports = new CopyOnWriteArrayList<String>();
        final DownloadTask task = new DownloadTask(activity, new DownloadTask.OnDownloadCompleted() {
            @Override
            public void onDownloadCompleted(DownloadTask caller, byte[] result) {
                reports.add("completed " + result.length);
            }

            @Override
            public void onDownloadFailed(DownloadTask caller, String reason) {
                reports.add("failed " + reason);
            }
        }, 0);
        task.execute(server.url("/slow"));
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        // cancel(false) does not interrupt the worker. The latch is released afterwards so the
        // server can finish the body and the task can end.
        task.cancel(false);
        cancelled.countDown();
        Runs.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("[failed Download cancelled]", reports.toString());
        // Even after a cancelled download, the task reports only the failure and releases its wake
        // lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void adControlsFollowTheirLayoutsAndMasksAndReachTheEngine() {
        // Component 2 is the exit button and component 3 the link, as the gravity checks below
        // show. A bottom placement without left or right bits centres horizontally.
        GalrovikSDK.setComponentLayout(2, true, false, false, GalrovikSDK.GALROVIK_PLACEMENT_TOP | GalrovikSDK.GALROVIK_PLACEMENT_RIGHT, 0, 0, 0, 0, 0);
        GalrovikSDK.setComponentLayout(3, true, false, false, GalrovikSDK.GALROVIK_PLACEMENT_BOTTOM, 0, 0, 0, 0, 0);
        GalrovikSDK.setLinkText("Visit");
        GalrovikSDK.internalSetupAdView();
        Button exit = field("sExitButton");
        Button link = field("sLinkButton");
        TextView time = field("sAdTimeText");
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) exit.getLayoutParams()).gravity);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) link.getLayoutParams()).gravity);
        // The time text got no layout here and falls back to centre gravity.
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) time.getLayoutParams()).gravity);
        assertEquals("Visit", link.getText().toString());

        GalrovikSDK.internalShowExitButton(true);
        GalrovikSDK.internalShowLink(true);
        GalrovikSDK.internalShowAdTime(true, 75.5f, 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals(View.VISIBLE, time.getVisibility());
        // Index 0 is shown as 1 of 3. The 75.5 seconds become 1 minute and 15 seconds, written as
        // 1.15 with the fraction dropped.
        assertEquals("Ad 1/3 : (1.15)", time.getText().toString());

        // Mask bits 4 and 16 with false hide the exit button and the time text. The link, whose
        // bit is not set, keeps its state.
        GalrovikSDK.internalShowAdComponents(4 | 16, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, exit.getVisibility());
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals(View.INVISIBLE, time.getVisibility());

        exit.performClick();
        link.performClick();
        GalrovikSDKTest.<View>field("sTouchView").performClick();
        // Clicks on the exit button, the link and the touch view each reach the engine in click
        // order.
        assertEquals("[on_exit_or_skip(), on_tap_link(), on_tap_ad()]", NativeEngine.calls().toString());
    }

    @Test
    public void adTimeTextForEachCase() {
        GalrovikSDK.internalSetupAdView();
        TextView time = field("sAdTimeText");
        GalrovikSDK.internalShowAdTime(true, 5f, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // With a count of 1 the index is left out, and 5 seconds are written as 0.05.
        assertEquals("Ad : (0.05)", time.getText().toString());
        GalrovikSDK.internalShowAdTime(true, -1f, 1, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // A time of -1 leaves out the time part. Index 1 of 3 shows as 2/3.
        assertEquals("Ad 2/3", time.getText().toString());
        GalrovikSDK.internalShowAdTime(true, -1f, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // With both parts left out, the text is empty.
        assertEquals("", time.getText().toString());
    }

    @Test
    public void backKeyWithOsControlsSkips() throws Exception {
        int handle = requestReadyVideo(file("clip.mp4", new byte[] {1}).getPath(), true);
        GalrovikSDK.internalPlayVideo(handle, 1);
        shadowOf(Looper.getMainLooper()).idle();
        NativeEngine.reset();
        android.app.Dialog controls = field("sMediaControlDialog");
        // A back key press and release on the media control dialog reports a skip to the engine.
        controls.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        controls.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals("[on_exit_or_skip()]", NativeEngine.calls().toString());
    }

    @Test
    public void videoBoxFollowsPlacement() {
        // Component 0 lays out the video requested with false, and component 1 the one requested
        // with true.
        GalrovikSDK.setComponentLayout(0, true, false, false, GalrovikSDK.GALROVIK_PLACEMENT_BOTTOM | GalrovikSDK.GALROVIK_PLACEMENT_RIGHT, 0, 0, 0, 100, 50);
        GalrovikSDK.setComponentLayout(1, true, false, false, GalrovikSDK.GALROVIK_PLACEMENT_CENTER, 0, 0, 0, 0, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("a"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("b"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        int placed = GalrovikSDK.internalRequestVideo("a", false);
        int centred = GalrovikSDK.internalRequestVideo("b", true);
        HashMap<Integer, Object> requests = field("sVideoRequests");
        // Placed bottom right, the 100 by 50 box starts at x 320 minus 100, which is 220, and y
        // 470 minus 50, which is 420.
        assertEquals("220,420,100,50", box(requests.get(placed)));
        // Zero sizes with centre placement fill the whole 320 by 470 screen.
        assertEquals("0,0,320,470", box(requests.get(centred)));
    }

    /**
     * Reads the four private box fields of a video request by reflection.
     */
    private static String box(Object request) {
        return ReflectionHelpers.getField(request, "mVideoX") + "," + ReflectionHelpers.getField(request, "mVideoY") + ","
                + ReflectionHelpers.getField(request, "mVideoW") + "," + ReflectionHelpers.getField(request, "mVideoH");
    }

    @Test
    public void urisAndAdHandles() {
        routes.put("/track", new Object[] {200, "ok"});
        // Opening a URI starts an ACTION_VIEW activity for it.
        assertTrue(GalrovikSDK.internalGoToURI("http://127.0.0.1/landing"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1/landing", started.getDataString());

        // Posting a URI sends a GET to it, which the server then logs.
        assertTrue(GalrovikSDK.internalPostURI(server.url("/track?event=start")));
        Runs.await(() -> server.requests.contains("GET /track?event=start"));

        int first = GalrovikSDK.internalRequestAd();
        int image = GalrovikSDK.internalRequestImage("none");
        // Waits for the image request's wake lock to be released, so that its load has ended
        // before the next ad request.
        Runs.await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        int second = GalrovikSDK.internalRequestAd();
        // Ad and image requests draw handles from one shared counter, so the three requests get
        // consecutive values.
        assertEquals(first + 1, image);
        assertEquals(image + 1, second);
        GalrovikSDK.internalSetCurrentAd(second);
        assertEquals(second, GalrovikSDK.sCurrentAdHandle);
    }
}
