/*
 * Shows the Facebook SDK share dialog for a link and reports the outcome with a short toast. share
 * stores its arguments in the shareObject field and reads the current access token. performShare
 * then reads that field, builds ShareLinkContent for the dialog, and registers a result callback
 * on the activity's CallbackManager when one exists. Calls must go through share, because
 * performShare returns early while the field is still null.
 */
package com.branerex.manager.share;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.branerex.activity.TmbActivity;
import com.branerex.app.R;
import com.branerex.util.TmbLogger;

public class FacebookShare {
    private TmbActivity mActivity;
    private TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName());

    public FacebookShare(TmbActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Holds the share fields, each turned from null into an empty string, so later length checks
     * and Uri.parse calls never receive null.
     */
    private class ShareObject {
        public String name ="";
        public String caption="";
        public String description="";
        public String link="";
        public String picture="";

        public ShareObject(String name, String caption, String description, String link, String picture) {
            this.name = name == null ? "" : name;
            this.caption = caption == null ? "" : caption;
            this.description = description == null ? "" : description;
            this.link = link == null ? "" : link;
            this.picture = picture == null ? "" : picture;
        }
    }

    private void performShare(AccessToken token) {
        final ShareObject shareObject = this.shareObject;
        if (shareObject == null) {
            return;
        }

        // Only non-empty fields go into this bundle, keyed by their field names.
        Bundle postParams = new Bundle();
        if ((null != shareObject.name) && (shareObject.name.length() > 0))
            postParams.putString("name", shareObject.name);
        if ((null != shareObject.caption) && (shareObject.caption.length() > 0))
            postParams.putString("caption", shareObject.caption);
        if ((null != shareObject.description) && (shareObject.description.length() > 0))
            postParams.putString("description", shareObject.description);
        if ((null != shareObject.link) && (shareObject.link.length() > 0))
            postParams.putString("link", shareObject.link);
        if ((null != shareObject.picture) && (shareObject.picture.length() > 0))
            postParams.putString("picture", shareObject.picture);

        // The dialog's title comes from caption, not name, so name appears only in the bundle.
        ShareDialog shareDialog = new ShareDialog(mActivity);
        shareDialog.show(new ShareLinkContent.Builder()
                .setContentTitle(shareObject.caption)
                .setContentDescription(shareObject.description)
                .setContentUrl(Uri.parse(shareObject.link))
                .setImageUrl(Uri.parse(shareObject.picture))
                .build()
        );

        // Without a CallbackManager on the activity the dialog still opens, but no toast follows
        // its result.
        CallbackManager callbackManager = mActivity.fbCallbackManager;
        if (null != callbackManager) {
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // A success that carries no post id shows the same cancel message as onCancel.
                    if (result.getPostId() != null){
                        Toast.makeText(mActivity, mActivity.getString(R.string.opt_share) + mActivity.getString(R.string.p_ok), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.opt_share) + mActivity.getString(R.string.p_cancel), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {
                    Toast.makeText(mActivity, mActivity.getString(R.string.opt_share) + mActivity.getString(R.string.p_cancel), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(FacebookException e) {
                    // Every error shows one generic message; the exception's details are not shown
                    // to the user.
                    Toast.makeText(mActivity, mActivity.getString(R.string.opt_share) + mActivity.getString(R.string.p_err), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Each call replaces the stored ShareObject, so the dialog shows the values from the latest
     * call.
     */
    public void share(String name, String caption, String description, String link, String picture){
        mLogger.debug("share()");
        this.shareObject = new ShareObject(name, caption, description, link, picture);

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        mLogger.debug("token: %s", accessToken);
        performShare(accessToken);
    }

    /**
     * This field is shared between share and performShare.
     */
    private ShareObject shareObject;

    private void login() {

    }
}
