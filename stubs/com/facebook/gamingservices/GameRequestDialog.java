/* Stand-in for the Facebook SDK (gaming service, not served here): the local stand-in account
 * sends the game request, and the registered callback gets success with a local request id. */
package com.facebook.gamingservices;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public static final class Result {
        private final String requestId;

        public Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(CallbackManagerImpl.GAME_REQUEST_CODE);
    }

    @Override
    protected Result toResult(String id) {
        return new Result(id);
    }
}
