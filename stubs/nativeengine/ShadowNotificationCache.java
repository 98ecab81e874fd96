/*
 * Part of the native engine stand-in (see NativeEngine): where queued notification entries arrive.
 */
package nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.king.core.NotificationCache")
public class ShadowNotificationCache {
    @Implementation
    protected static void onNotification(String message, String type, String payload, String messageId, int notificationType) {
        NativeEngine.record("onNotification", message, type, payload, messageId, notificationType);
    }
}
