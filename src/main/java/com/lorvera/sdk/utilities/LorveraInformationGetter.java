/*
 * Computes a web view size with a 16:23 width-to-height ratio, or 23:16 when forceLandscape is
 * set. The size is first measured from the screen at construction, and calcWebView can recompute
 * it from a given area. In HTML mode the governing side snaps down to 320, 480, 640, 960 or 1280;
 * otherwise it uses the full measured side.
 */
package com.lorvera.sdk.utilities;

import android.app.Activity;

public class LorveraInformationGetter {

    private int webViewWidth;
    private int webViewHeight;

    private boolean forceLandscape;
    private boolean showHTML;

    private Activity activity;

    public LorveraInformationGetter(Activity activity, boolean forceLandscape, boolean showHTML){
        this.activity = activity;
        this.forceLandscape = forceLandscape;
        this.showHTML = showHTML;

        calcDefaultSize();
    }

    private void calcDefaultSize() {
        if (!forceLandscape && showHTML) {
            int screenWidth = LorveraUtil.getScreenWidth(activity);
            // Rounds down to a multiple of 320, so only 0, 320, 640, 960 or values of at least
            // 1280 reach the ladder. A 1080 screen gives 960, with height 960/16*23 = 1380. A 480
            // screen rounds to 320, but the exact-480 branch restores 480, giving height 690.
            // Below 320 the width rounds to 0 and falls back to 320.
            int width = screenWidth - screenWidth % 320;
            if (width >= 1280) {
                width = 1280;
            } else if (width >= 960) {
                width = 960;
            } else if (width >= 640) {
                width = 640;
            } else if (screenWidth == 480) {
                width = 480;
            } else {
                width = 320;
            }
            webViewWidth = width;
            // Dividing by 16 first is exact here because every bucket value is divisible by 16.
            webViewHeight = (width / 16) * 23;
        } else if (forceLandscape && showHTML) {
            int screenHeight = LorveraUtil.getScreenHeight(activity);
            int height = screenHeight - screenHeight % 320;
            if (height >= 1280) {
                height = 1280;
            } else if (height >= 960) {
                height = 960;
            } else if (height >= 640) {
                height = 640;
            } else if (screenHeight == 480) {
                height = 480;
            } else {
                height = 320;
            }
            webViewHeight = height;
            // The ratio is applied to the height in landscape, so a height of 640 yields a width
            // of 920.
            webViewWidth = (height / 16) * 23;
        } else if (!forceLandscape && !showHTML) {
            int width = LorveraUtil.getScreenWidth(activity);
            webViewWidth = width;
            // Float math keeps the fraction until the cast truncates it. A width of 1000 gives
            // 62.5 * 23 = 1437.5, stored as 1437.
            webViewHeight = (int) (((float) width / 16F) * 23F);
        } else if (forceLandscape && !showHTML) {
            int height = LorveraUtil.getScreenHeight(activity);
            webViewHeight = height;
            webViewWidth = (int) (((float) height / 16F) * 23F);
        }
    }

    /**
     * Recomputes both sizes from a caller-supplied area, using the same rules as calcDefaultSize,
     * and overwrites the values set by the constructor. Only totalWidth matters when
     * forceLandscape is false, and only totalHeight when it is true.
     */
    public void calcWebView(int totalWidth, int totalHeight) {
        if (!forceLandscape && showHTML) {
            int width = totalWidth;
            width -= width % 320;
            if (width >= 1280) {
                width = 1280;
            } else if (width >= 960) {
                width = 960;
            } else if (width >= 640) {
                width = 640;
            } else if (totalWidth == 480) {
                width = 480;
            } else {
                width = 320;
            }
            webViewWidth = width;
            webViewHeight = (width / 16) * 23;
        } else if (forceLandscape && showHTML) {
            int height = totalHeight;
            height -= height % 320;
            if (height >= 1280) {
                height = 1280;
            } else if (height >= 960) {
                height = 960;
            } else if (height >= 640) {
                height = 640;
            } else if (totalHeight == 480) {
                height = 480;
            } else {
                height = 320;
            }
            webViewHeight = height;
            webViewWidth = (height / 16) * 23;
        } else if (!forceLandscape && !showHTML) {
            int width = totalWidth;
            webViewWidth = width;
            webViewHeight = (int) (((float) width / 16F) * 23F);
        } else if (forceLandscape && !showHTML) {
            int height = totalHeight;
            webViewHeight = height;
            webViewWidth = (int) (((float) height/ 16F) * 23F);
        }
    }

    public int getWebViewWidth() {
        return webViewWidth;
    }

    public int getWebViewHeight() {
        return webViewHeight;
    }
}
