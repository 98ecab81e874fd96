/*
 * Counts the current user's pending app requests by asking the Graph API for "/me/apprequests".
 * The request is built and started on the UI thread. When it completes, one
 * MessagePollingEventData, holding the length of the returned data array and any error, is queued
 * on FacebookSdkWrapper's event queue.
 */
package com.king.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.king.core.activityhelper.ActivityHelper;
import com.king.facebook.eventdata.MessagePollingEventData;
import com.king.jnihelpers.UsedByNativeCode;
import com.king.logging.Logging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This contains our implementations of the functions in the Facebook SDK
 * to count the pending app requests of the current user.
 */
public class MessagePolling {

    private static final String tag = MessagePolling.class.getName();

    @UsedByNativeCode
    public MessagePolling() {
    }

    @UsedByNativeCode
    public void pollForNewMessages() {

        // Posting to the UI thread means pollForNewMessages returns before the request is even
        // created, so results reach native code only through pollEvents.
        ActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set the fields that we want to pull.
                Bundle parameters = new Bundle();
                // Asks only for the data field, whose array length is the count reported.
                parameters.putString("fields", "data");

                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/apprequests",
                        parameters,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                final MessagePollingEventData messagePollingEventData = new MessagePollingEventData();

                                if (response.getJSONObject() != null) {
                                    JSONObject object = response.getJSONObject();
                                    try {
                                        // getJSONArray throws when "data" is missing, leaving the
                                        // count at its default. Example: a response whose data
                                        // array holds 3 requests sets numberOfMessagesAvailable to
                                        // 3.
                                        JSONArray data = object.getJSONArray("data");
                                        if (data != null) {
                                            messagePollingEventData.numberOfMessagesAvailable = data.length();
                                        }
                                    } catch (JSONException e) {
                                        Logging.logWarning(tag, "pollForNewMessages.onCompleted exception " + e.toString());
                                    }
                                }

                                // The error fields are filled independently of parsing, and
                                // exactly one event is queued per completed request, whether it
                                // succeeded or not.
                                if (response.getError() != null) {
                                    messagePollingEventData.error = true;
                                    messagePollingEventData.errorMessage = response.getError().getErrorMessage();
                                }

                                FacebookSdkWrapper.GetEventQueue().add(SdkEvent.create(messagePollingEventData));
                            }
                        });
                request.executeAsync();
            }
        });

    }
}
