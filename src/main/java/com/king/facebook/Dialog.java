/*
 * Shows a Facebook game request dialog and reports how it ended as a DialogEventData on
 * FacebookSdkWrapper's event queue. The constructor registers the result callback with the shared
 * CallbackManager. Results reach that callback only because FacebookSdkWrapper.init forwards
 * onActivityResult to the same manager, so init must run before a Dialog is built.
 */
package com.king.facebook;

import com.facebook.FacebookCallback;
import com.facebook.FacebookDialog;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.king.core.activityhelper.ActivityHelper;
import com.king.facebook.eventdata.DialogEventData;
import com.king.jnihelpers.UsedByNativeCode;
import com.king.logging.Logging;

import java.util.List;

/**
 * This contains our implementations of the functions in the Facebook SDK to show a dialog.
 *
 */
public class Dialog {

    private static final String tag = FacebookDialog.class.getName();
    /**
     * Built at construction time from the current activity, so ActivityHelper must already hold
     * one.
     */
    private GameRequestDialog requestDialog = new GameRequestDialog(ActivityHelper.getInstance().getActivity());

    @UsedByNativeCode
    public Dialog() {
        Logging.logInfo(tag, "FacebookDialog Constructed");
        requestDialog.registerCallback(FacebookSdkWrapper.GetCallBackManager(), new FacebookCallback<GameRequestDialog.Result>() {
            // Each outcome fills a new DialogEventData, so fields set by one outcome, such as
            // canceled or errorMessage, do not reach events queued by later dialogs.
            private DialogEventData dialogEventData = new DialogEventData();

            @Override
            public void onCancel() {
                Logging.logInfo(tag, "onCancel");
                dialogEventData = new DialogEventData();
                dialogEventData.success = false;
                dialogEventData.canceled = true;
                FacebookSdkWrapper.GetEventQueue().add(SdkEvent.create(dialogEventData));
            }

            @Override
            public void onError(FacebookException error) {
                Logging.logInfo(tag, "onError " + error);
                dialogEventData = new DialogEventData();
                dialogEventData.success = false;
                dialogEventData.errorMessage = error.toString();
                FacebookSdkWrapper.GetEventQueue().add(SdkEvent.create(dialogEventData));

            }

            @Override
            public void onSuccess(GameRequestDialog.Result gameRequestResult) {
                Logging.logInfo(tag, "onSuccess " + gameRequestResult + " " + gameRequestResult.getRequestId());

                List<String> recipientList = gameRequestResult.getRequestRecipients();
                dialogEventData = new DialogEventData();
                dialogEventData.success = true;
                // Copies the SDK's recipient list into an array sized to match.
                dialogEventData.recipients = recipientList.toArray(new String[recipientList.size()]);
                dialogEventData.requestId = gameRequestResult.getRequestId();

                FacebookSdkWrapper.GetEventQueue().add(SdkEvent.create(dialogEventData));
            }
        });

    }

    @UsedByNativeCode
    public void openDialog(final String message, final String title, final String data, final String[] to, final boolean useAppUsers) {

        StringBuilder sb = new StringBuilder();
        // Joins the recipients with commas, so ["1","2"] becomes "1,2"; the to array must be
        // non-null even when useAppUsers makes the list unused.
        for (String recipient : to) {
            if (sb.length() > 0) sb.append(",");
            sb.append(recipient);
        }

        GameRequestContent.Builder builder = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .setData(data);

        // When useAppUsers is true, the joined list is ignored and the APP_USERS filter is set
        // instead; otherwise the explicit recipients are sent with setTo.
        if (useAppUsers) {
            builder.setFilters(GameRequestContent.Filters.APP_USERS);
        } else {
            builder.setTo(sb.toString());
        }

        GameRequestContent gameRequestContent = builder.build();
        requestDialog.show(gameRequestContent);
    }


}
