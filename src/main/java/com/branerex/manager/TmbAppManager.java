/*
 * Static helpers for the current Android screen. One opens a url in whatever app handles
 * ACTION_VIEW. The others raise or set brightness on the given activity's window only, leaving the
 * system setting unchanged.
 */
package com.branerex.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

import com.branerex.util.TmbLogger;

public class TmbAppManager {

    private static final TmbLogger sLogger = TmbLogger.getInstance(TmbAppManager.class.getSimpleName());

    public static void openExternalBrowser(Context context, String urlString) {
        sLogger.debug("openExternalBrowser()");
        sLogger.debug("urlString: %s", urlString);
        if(context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlString));
            // resolveActivity guards startActivity, so a url no app can handle is ignored instead
            // of throwing ActivityNotFoundException; a null context does nothing.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }

    public static void changeBrightnessIfLowerThan(Activity activity, float threadhold) {
        if (activity != null) {
            try {
                int defaultBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                // The system value runs 0..255 and is scaled to the 0..1 range of threadhold;
                // example: 64/255 is about 0.25, below 0.5, so the window is set to 0.5. A missing
                // setting is silently skipped.
                float currentBrightness = (float) defaultBrightness / 255.0f;
                if(currentBrightness < threadhold)
                    changeBrightness(activity, threadhold);
            } catch (Settings.SettingNotFoundException e) {
            }
        }
    }

    public static void changeBrightness(Activity activity, float brightness) {
        if (activity != null) {
            float f = brightness;
            // out-of-range values fall back to the system default (-1)
            if (f != -1.0f) {
                if (f < 0.0f || f > 1.0f)
                    f = -1.0f;
            }
            // Changed window attributes take effect only once passed back through setAttributes.
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.screenBrightness = f;
            activity.getWindow().setAttributes(layoutParams);
        }
    }

}
