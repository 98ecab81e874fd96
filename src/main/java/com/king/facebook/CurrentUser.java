/*
 * Requests the signed-in user's id, first name and email from the Graph API "/me" endpoint without
 * blocking the caller. When the request completes, one CurrentUserEventData is queued on
 * FacebookSdkWrapper's event queue, whether the request succeeded or failed.
 */
package com.king.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.king.facebook.eventdata.CurrentUserEventData;
import com.king.jnihelpers.UsedByNativeCode;
import com.king.logging.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation for the requesting of the current user's profile information.
 */
public class CurrentUser {

    private static final String tag = CurrentUser.class.getName();

    @UsedByNativeCode
    public CurrentUser() {
    }

    /**
     * The request uses whatever access token is current at call time, and the callback runs after
     * executeAsync returns.
     */
    @UsedByNativeCode
    public void requestCurrentUser() {
        // Set the fields that we want to pull.
        Bundle parameters = new Bundle();
        // Limits the response to the three fields read in the callback.
        parameters.putString("fields", "id,first_name,email");

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        final CurrentUserEventData currentUserEventData = new CurrentUserEventData();

                        if (response.getJSONObject() != null) {
                            JSONObject object = response.getJSONObject();
                            // getString throws when a field is absent, for example email. Fields
                            // read before the failure are kept and later ones keep their defaults:
                            // a missing email still leaves id and nickname set.
                            try {
                                currentUserEventData.id = object.getString("id");
                                currentUserEventData.nickname = object.getString("first_name");
                                currentUserEventData.email = object.getString("email");
                            } catch (JSONException e) {
                                Logging.logWarning(tag, "requestCurrentUser.onCompleted exception " + e.toString());
                            }
                        }

                        // The error check is independent of parsing, and the event is queued in
                        // every case, so the consumer must inspect the error flag.
                        if (response.getError() != null) {
                            currentUserEventData.error = true;
                            currentUserEventData.errorMessage = response.getError().getErrorMessage();
                        }

                        FacebookSdkWrapper.GetEventQueue().add(SdkEvent.create(currentUserEventData));
                    }
                });
        request.executeAsync();
    }
}
