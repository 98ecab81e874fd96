/*
 * Stand-in for the Facebook SDK (a sign-in service this build cannot have): the game request dialog. show starts the dialog activity for a
 * result with the content in its extras; the result intent carries request and to (the
 * recipients), or error, and a cancelled result is a cancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialog;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog implements FacebookDialog<GameRequestContent> {
    public static final int REQUEST_CODE = 0xface + 1;
    public static final String ACTION = "com.facebook.GAME_REQUEST";

    public static final class Result {
        private final String mRequestId;
        private final List<String> mRecipients;

        Result(String requestId, List<String> recipients) {
            mRequestId = requestId;
            mRecipients = recipients;
        }

        public String getRequestId() {
            return mRequestId;
        }

        public List<String> getRequestRecipients() {
            return mRecipients;
        }
    }

    private final Activity mActivity;

    public GameRequestDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManager.Routing) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Result(data.getStringExtra("request"), Arrays.asList(data.getStringArrayExtra("to"))));
                }
            }
        });
    }

    @Override
    public void show(GameRequestContent content) {
        // The content goes out unchecked here, whereas the SDK's dialog rejects content that has
        // no message or that sets recipients and filters together.
        Intent intent = new Intent(ACTION);
        intent.putExtra("title", content.getTitle());
        intent.putExtra("message", content.getMessage());
        intent.putExtra("data", content.getData());
        intent.putExtra("to", content.getTo());
        intent.putExtra("filters", content.getFilters() == null ? null : content.getFilters().name());
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }
}
