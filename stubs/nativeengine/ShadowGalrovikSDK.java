/*
 * Part of the native engine stand-in (see NativeEngine): GalrovikSDK's natives.
 */
package nativeengine;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.galrovik.GalrovikSDK")
public class ShadowGalrovikSDK {
    @Implementation
    protected static void on_app_activity_result(int requestCode, int resultCode, Intent data) {
        NativeEngine.record("on_app_activity_result", requestCode, resultCode, data);
    }

    @Implementation
    protected static void on_app_start() {
        NativeEngine.record("on_app_start");
    }

    @Implementation
    protected static void on_app_stop() {
        NativeEngine.record("on_app_stop");
    }

    @Implementation
    protected static void on_app_pause() {
        NativeEngine.record("on_app_pause");
    }

    @Implementation
    protected static void on_app_resume() {
        NativeEngine.record("on_app_resume");
    }

    @Implementation
    protected static void on_exit_or_skip() {
        NativeEngine.record("on_exit_or_skip");
    }

    @Implementation
    protected static void on_tap_link() {
        NativeEngine.record("on_tap_link");
    }

    @Implementation
    protected static void on_tap_ad() {
        NativeEngine.record("on_tap_ad");
    }

    @Implementation
    protected static void on_screen_changed(int width, int height) {
        NativeEngine.record("on_screen_changed", width, height);
    }

    @Implementation
    protected static boolean init(Activity activity, int gl, boolean logging, boolean showToasts) {
        NativeEngine.record("init", activity, gl, logging, showToasts);
        // Results are NativeEngine's preset answers looked up by method name, so the arguments
        // given never change what is returned.
        return NativeEngine.answerBoolean("init");
    }

    @Implementation
    protected static void term() {
        NativeEngine.record("term");
    }

    @Implementation
    protected static boolean play_ad(int callback) {
        NativeEngine.record("play_ad", callback);
        return NativeEngine.answerBoolean("play_ad");
    }

    @Implementation
    protected static int request_ad(String partnerId) {
        NativeEngine.record("request_ad", partnerId);
        // Handles come from NativeEngine's preset answer for the method name, not from any ad the
        // stub requested.
        return NativeEngine.answerInt("request_ad");
    }

    @Implementation
    protected static int get_ad_status(int adHandle) {
        NativeEngine.record("get_ad_status", adHandle);
        return NativeEngine.answerInt("get_ad_status");
    }

    @Implementation
    protected static boolean post_video_event(int callback, int event, int time) {
        NativeEngine.record("post_video_event", callback, event, time);
        return NativeEngine.answerBoolean("post_video_event");
    }

    @Implementation
    protected static boolean post_image_event(int callback, int event) {
        NativeEngine.record("post_image_event", callback, event);
        return NativeEngine.answerBoolean("post_image_event");
    }

    @Implementation
    protected static boolean post_ad_event(int callback, int event) {
        NativeEngine.record("post_ad_event", callback, event);
        return NativeEngine.answerBoolean("post_ad_event");
    }

    @Implementation
    protected static boolean parse_vast(int downloadHandle, byte[] data) {
        NativeEngine.record("parse_vast", downloadHandle, data);
        return NativeEngine.answerBoolean("parse_vast");
    }

    @Implementation
    protected static boolean on_download_complete(int downloadHandle, byte[] data) {
        NativeEngine.record("on_download_complete", downloadHandle, data);
        return NativeEngine.answerBoolean("on_download_complete");
    }

    @Implementation
    protected static boolean on_download_failed(int downloadHandle, String error) {
        NativeEngine.record("on_download_failed", downloadHandle, error);
        return NativeEngine.answerBoolean("on_download_failed");
    }
}
