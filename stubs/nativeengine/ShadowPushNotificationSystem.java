/*
 * Part of the native engine stand-in (see NativeEngine): where the push registration id arrives.
 */
package nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.king.core.PushNotificationSystem")
public class ShadowPushNotificationSystem {
    @Implementation
    protected static void onDeviceIdRegistered(String registrationId) {
        NativeEngine.record("onDeviceIdRegistered", registrationId);
    }
}
