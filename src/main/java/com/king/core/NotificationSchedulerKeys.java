/*
 * Keys of the extras a scheduled local notification job carries.
 */
package com.king.core;

public enum NotificationSchedulerKeys {
    KEY_MSG,
    KEY_TITLE,
    KEY_ACTIVITY_CLASS_NAME,
    KEY_MESSAGE_ID,
    KEY_TRACKING_TYPE,
    KEY_TITLE_KEY
}
