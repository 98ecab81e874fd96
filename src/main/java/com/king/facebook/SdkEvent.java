/*
 * One event queued for native code, which drains the queue through FacebookSdkWrapper.pollEvents.
 * type says which kind it is, and data holds that kind's event data (null for a logout).
 */
package com.king.facebook;

import com.king.facebook.eventdata.AppLinkEventData;
import com.king.facebook.eventdata.CurrentUserEventData;
import com.king.facebook.eventdata.DialogEventData;
import com.king.facebook.eventdata.LoginEventData;
import com.king.facebook.eventdata.MessagePollingEventData;

/**
 * Instances come only from the static factories, and each factory ties one type code to one data
 * class: login 0, current user 2, message polling 3, dialog 4 and app link 5, while logout 1
 * carries no data. Native code can therefore cast data by type. Both fields are final, so an event
 * never changes after it is made.
 */
public class SdkEvent {
    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_LOGOUT = 1;
    public static final int TYPE_CURRENT_USER = 2;
    public static final int TYPE_MESSAGE_POLLING = 3;
    public static final int TYPE_DIALOG = 4;
    public static final int TYPE_APP_LINK = 5;

    /**
     * Always one of the six TYPE_ constants, since no factory sets any other value.
     */
    public final int type;
    public final Object data;

    /**
     * Private, so outside code cannot pair a type code with data of another kind.
     */
    private SdkEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * A bare null argument to create does not compile because it matches all five overloads; a
     * typed null gives an event with the right type and null data.
     */
    public static SdkEvent create(LoginEventData data) {
        return new SdkEvent(TYPE_LOGIN, data);
    }

    public static SdkEvent create(CurrentUserEventData data) {
        return new SdkEvent(TYPE_CURRENT_USER, data);
    }

    public static SdkEvent create(MessagePollingEventData data) {
        return new SdkEvent(TYPE_MESSAGE_POLLING, data);
    }

    public static SdkEvent create(DialogEventData data) {
        return new SdkEvent(TYPE_DIALOG, data);
    }

    public static SdkEvent create(AppLinkEventData data) {
        return new SdkEvent(TYPE_APP_LINK, data);
    }

    public static SdkEvent createLogoutEvent() {
        return new SdkEvent(TYPE_LOGOUT, null);
    }
}
