/* Stand-in for the Facebook SDK (share service, not served here): the local stand-in account
 * posts the content, and the registered callback gets success with a local post id, or an error
 * for media content without media. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.internal.LocalAccount;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareMediaContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
        super(CallbackManagerImpl.SHARE_REQUEST_CODE);
    }

    public boolean canShow(ShareContent content, Mode mode) {
        return content != null;
    }

    /**
     * Ignores mode, which the real dialog uses to choose how it shares.
     */
    public void show(ShareContent content, Mode mode) {
        show(content);
    }

    @Override
    protected String validate(ShareContent content) {
        if (content instanceof ShareMediaContent && ((ShareMediaContent) content).getMedia().isEmpty()) {
            return "Must specify at least one medium in ShareMediaContent.";
        }
        return null;
    }

    @Override
    protected Sharer.Result toResult(String id) {
        return new Sharer.Result(LocalAccount.USER_ID + "_" + id);
    }
}
