package com.lorvera.sdk.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lorvera.sdk.core.activity.LorveraPopupActivity;
import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.utilities.LorveraConstant.LorveraWebRequestActionType;
import com.lorvera.sdk.video.activity.LorveraVideoPlayerActivity;

public class LorveraClickHandler {
    /**
     * Each field references the same array as its LorveraConstant counterpart. directLoadList
     * feeds isNormalHttpLink and newIntentLoadList feeds isVideoLink. The two external lists feed
     * isExternalLink and openExternalBrowser, and internalURLprefixList feeds isInternalLink and
     * cropInternalPrefix.
     */
    private static String[] directLoadList = LorveraConstant.directLoadList;
    private static String[] newIntentLoadList = LorveraConstant.newIntentLoadList;
    private static String[] externalURLprefixList = LorveraConstant.externalURLprefixList;
    private static String[] internalURLprefixList = LorveraConstant.internalURLprefixList;
    private static String[] externalURLSuffixList = LorveraConstant.externalURLSuffixList;

    /**
     * Returns the type of the first predicate that matches, so the order below decides every
     * overlap; when none match, the result stays ERROR. url must not be null, because the first
     * check calls startsWith on it.
     */
    public static LorveraWebRequestActionType getLorveraWebRequestActionType(String url){
        LorveraWebRequestActionType type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR;

            if(isMraidLink(url)){
                type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION;
            }else if(isLorveraLink(url)){
                type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION;
            }else if (isLorveraApi(url)) {
                type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK;
            }else if(isInternalLink(url)){
                type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK;
            }else if (isExternalLink(url)) {
                type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK;
            }else if (isVideoLink(url)) {
                type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK;
            } else if (isTelLink(url)) {
                type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK;
            } else if (isSmsLink(url)) {
                type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK;
            }else if (isMarketLink(url)) {
                type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK;
            }else if (isNormalHttpLink(url)) {
                type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK;
            }else if (isEmailLink(url)) {
                type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK;
            }

        return type;
    }

    public static boolean isLorveraApi(String url) {
        // indexOf returns -1 when the marker is absent and 0 when the URL starts with it, so the >
        // 0 test counts only a match after the first character.
        return url.indexOf("/hmapi/api/") > 0;
    }

    private static boolean isInternalLink(String url) {
        boolean needOverride = false;
        for (int i=0; i<internalURLprefixList.length; i++) {
            String prefix = internalURLprefixList[i];
            if (url.startsWith(prefix)) {
                needOverride = true;
                break;
            }
        }
        return needOverride;
    }

    /**
     * Prefix markers are tried before suffix markers, and a match of either kind returns true at
     * once.
     */
    private static boolean isExternalLink(String url) {
        boolean needOverride = false;
        for (int i=0; i<externalURLprefixList.length; i++) {
            String prefix = externalURLprefixList[i];
            if (url.startsWith(prefix)) {
                needOverride = true;
                return needOverride;
            }
        }

        for (int i=0; i<externalURLSuffixList.length; i++) {
            String suffix = externalURLSuffixList[i];
            if (url.endsWith(suffix)) {
                needOverride = true;
                return needOverride;
            }
        }
        return needOverride;
    }

    private static boolean isVideoLink(String url) {
        boolean needOverride = false;
        String urlBody = url.split("\\?")[0];
        String[] bodySiblings = urlBody.split("#");
        for (int i=0; i<newIntentLoadList.length; i++) {
            String fileExt = newIntentLoadList[i];
            if (bodySiblings[0].endsWith(fileExt)) {
                needOverride = true;
                break;
            }
        }
        return needOverride;
    }

    private static boolean isTelLink(String url) {
        return url.startsWith("tel:");
    }

    private static boolean isSmsLink(String url) {
        return url.startsWith("sms:");
    }

    private static boolean isMarketLink(String url) {
        return url.startsWith("market:");
    }

    /**
     * Matches the email: scheme, not mailto:. openEmailRequest rewrites it to mailto: before
     * launching.
     */
    private static boolean isEmailLink(String url) {
        return url.startsWith("email:");
    }

    private static boolean isNormalHttpLink(String url) {
        boolean needOverride = false;
        for (int i=0; i<directLoadList.length; i++) {
            String prefix = directLoadList[i];
            if (url.startsWith(prefix)) {
                needOverride = true;
                break;
            }
        }
        return needOverride;
    }

    private static boolean isMraidLink(String url) { return url.startsWith("mraid:"); }

    private static boolean isLorveraLink(String url) { return url.startsWith("lorvera:"); }

    public static void openExternalBrowser(String url, final Activity mRootActivity) {
        String resultUrl = url;
        if (url != null) {
            for (String s : externalURLSuffixList) {
                if (url.endsWith(s)) {
                    resultUrl = url.replace(s, "");
                    LorveraLogController.debug("[LorveraWebViewClient] match external postfix, resultUrl = [" + resultUrl + "]");
                    break;
                }
            }

            // A matching prefix takes precedence over the suffix result
            for (String s : externalURLprefixList) {
                if (url.startsWith(s)) {
                    resultUrl = url.replace(s, "");
                    LorveraLogController.debug("[LorveraWebViewClient] match external postfix, resultUrl = [" + resultUrl + "]");
                    break;
                }
            }

            Uri uri = Uri.parse(resultUrl);
            mRootActivity.startActivity(new Intent(Intent.ACTION_VIEW,uri));
        } else {
            LorveraLogController.error("LorveraClickHandler openExternalBrowser  url == null");
        }
    }

    /**
     * Passes the URL to LorveraVideoPlayerActivity under the videoURL extra. When called from a
     * LorveraPopupActivity, that popup is finished after the player starts.
     */
    public static void openVideoPlayer(String url, final Activity mRootActivity) {
        Intent intent = new Intent(mRootActivity, LorveraVideoPlayerActivity.class);
        intent.putExtra("videoURL", url);
        mRootActivity.startActivity(intent);
        if (mRootActivity instanceof LorveraPopupActivity) {
            mRootActivity.finish();
        }
    }

    /**
     * Shows a confirmation dialog only when the modal supplies content, confirm and cancel text.
     * If any of them is missing or mModal is null, the store URL opens immediately, unchanged.
     */
    public static void openGooglePlay(final String url, final Activity mRootActivity, LorveraModal mModal) {
        if (url == null) {
            LorveraLogController.error("[LorveraClickHandler] openGooglePlay url = null");
            return;
        }
        try {
            String localContent = null;
            String localConfirm = null;
            String localCancel = null;
            if (mModal != null) {
                // A value counts only if it holds non-whitespace characters, so a string of spaces
                // is treated the same as null.
                if (mModal.content != null && mModal.content.trim().length() > 0) {
                    localContent = mModal.content;
                }
                if (mModal.confirm != null && mModal.confirm.trim().length() > 0) {
                    localConfirm = mModal.confirm;
                }
                if (mModal.cancel != null && mModal.cancel.trim().length() > 0) {
                    localCancel = mModal.cancel;
                }
            }

            if (localContent != null && localConfirm != null && localCancel != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mRootActivity);
                builder.setMessage(localContent);
                builder.setPositiveButton(localConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openGooglePlayAction(url, mRootActivity);
                    }
                });
                // With a null listener the cancel button only dismisses the dialog, and nothing is
                // opened.
                builder.setNegativeButton(localCancel, null);
                builder.create().show();
            } else {
                openGooglePlayAction(url, mRootActivity);
            }
        } catch (Exception e) {
            LorveraLogController.error("[LorveraClickHandler] openDialRequest() Error:", e);
        }
    }

    /**
     * Catches every Exception, whereas the dial, SMS and email actions catch only
     * ActivityNotFoundException.
     */
    private static void openGooglePlayAction(String url, Activity mRootActivity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mRootActivity.startActivity(intent);
        } catch (Exception e) {
            LorveraLogController.error("[LorveraClickHandler] openGooglePlayAction() Error:", e);
        }
    }

    public static void openDialRequest(String url, final Activity mRootActivity, LorveraModal mModal) {
        if (url == null) {
            LorveraLogController.error("[LorveraClickHandler] openDialRequest url == null");
            return;
        }
        try {
            final String request = url.replace("//", "");
            String localContent = null;
            String localConfirm = null;
            String localCancel = null;
            if (mModal != null) {
                if (mModal.content != null && mModal.content.trim().length() > 0) {
                    localContent = mModal.content;
                }
                if (mModal.confirm != null && mModal.confirm.trim().length() > 0) {
                    localConfirm = mModal.confirm;
                }
                if (mModal.cancel != null && mModal.cancel.trim().length() > 0) {
                    localCancel = mModal.cancel;
                }
            }

            if (localContent != null && localConfirm != null && localCancel != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mRootActivity);
                builder.setMessage(localContent);
                builder.setPositiveButton(localConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDialAction(request, mRootActivity);
                    }
                });
                builder.setNegativeButton(localCancel, null);
                builder.create().show();
            } else {
                openDialAction(request, mRootActivity);
            }
        } catch (Exception e) {
            LorveraLogController.error("[LorveraClickHandler] openDialRequest() Error:", e);
        }
    }

    /**
     * Receives the URI already stripped of //. Only ActivityNotFoundException is caught here.
     */
    private static void openDialAction(String url, Activity mRootActivity) {
        try {
            Uri uri = Uri.parse(url);
            mRootActivity.startActivity(new Intent(Intent.ACTION_VIEW,uri));
        } catch (ActivityNotFoundException e) {
            LorveraLogController.error("[LorveraClickHandler] openDialAction() Error:", e);
        }
    }

    public static void openSMSRequest(String url, final Activity mRootActivity, LorveraModal mModal) {
        if (url == null) {
            LorveraLogController.error("[LorveraClickHandler] openSMSRequest url == null");
            return;
        }
        try {
            final String request = url.replace("//", "");
            String localContent = null;
            String localConfirm = null;
            String localCancel = null;
            if (mModal != null) {
                if (mModal.content != null && mModal.content.trim().length() > 0) {
                    localContent = mModal.content;
                }
                if (mModal.confirm != null && mModal.confirm.trim().length() > 0) {
                    localConfirm = mModal.confirm;
                }
                if (mModal.cancel != null && mModal.cancel.trim().length() > 0) {
                    localCancel = mModal.cancel;
                }
            }

            if (localContent != null && localConfirm != null && localCancel != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mRootActivity);
                builder.setMessage(localContent);
                builder.setPositiveButton(localConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSMSAction(request, mRootActivity);
                    }
                });
                builder.setNegativeButton(localCancel, null);
                builder.create().show();
            } else {
                openSMSAction(request, mRootActivity);
            }
        } catch (Exception e) {
            LorveraLogController.error("[LorveraClickHandler] openSMSRequest() Error:", e);
        }
    }

    private static void openSMSAction(String url, Activity mRootActivity) {
        try {
            Uri uri = Uri.parse(url);
            mRootActivity.startActivity(new Intent(Intent.ACTION_VIEW,uri));
        } catch (ActivityNotFoundException e) {
            LorveraLogController.error("[LorveraClickHandler] openSMSAction() Error:", e);
        }
    }

    public static void openEmailRequest(String url, final Activity mRootActivity, LorveraModal mModal) {
        if (url == null) {
            LorveraLogController.error("[LorveraClickHandler] openDialRequest url == null");
            return;
        }
        try {
            final String request = url.replace("//", "").replace("email:", "mailto:");
            String localContent = null;
            String localConfirm = null;
            String localCancel = null;
            if (mModal != null) {
                if (mModal.content != null && mModal.content.trim().length() > 0) {
                    localContent = mModal.content;
                }
                if (mModal.confirm != null && mModal.confirm.trim().length() > 0) {
                    localConfirm = mModal.confirm;
                }
                if (mModal.cancel != null && mModal.cancel.trim().length() > 0) {
                    localCancel = mModal.cancel;
                }
            }

            if (localContent != null && localConfirm != null && localCancel != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mRootActivity);
                builder.setMessage(localContent);
                builder.setPositiveButton(localConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openEmailAction(request, mRootActivity);
                    }
                });
                builder.setNegativeButton(localCancel, null);
                builder.create().show();
            } else {
                openEmailAction(request, mRootActivity);
            }
        } catch (Exception e) {
            LorveraLogController.error("[LorveraClickHandler] openEmailRequest() Error:", e);
        }
    }

    private static void openEmailAction(String url, Activity mRootActivity) {
        try {
            Uri uri = Uri.parse(url);
            // Launches ACTION_SENDTO with the mailto: URI, not ACTION_VIEW as the other actions
            // do.
            mRootActivity.startActivity(new Intent(Intent.ACTION_SENDTO,uri));
        } catch (ActivityNotFoundException e) {
            LorveraLogController.error("[LorveraClickHandler] openEmailAction() Error:", e);
        }
    }

    public static String cropInternalPrefix(String url) {
        String result =  "";
        for (String prefix : internalURLprefixList) {
            if (url.startsWith(prefix)) {
                result = url.substring(prefix.length());
                break;
            }
        }
        return result;
    }

}
