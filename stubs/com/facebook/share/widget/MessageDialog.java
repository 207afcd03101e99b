/* Stand-in for the Facebook SDK (Messenger share, not served here): the local stand-in account
 * sends the content, and the registered callback gets success with a local post id. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.internal.LocalAccount;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class MessageDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    public MessageDialog(Activity activity) {
        super(CallbackManagerImpl.MESSAGE_REQUEST_CODE);
    }

    public boolean canShow(ShareContent content) {
        return content != null;
    }

    @Override
    protected Sharer.Result toResult(String id) {
        return new Sharer.Result(LocalAccount.USER_ID + "_" + id);
    }
}
