/*
 * Static helpers shared across the SDK: screen metrics and dp-to-pixel conversion, base64 bitmap
 * decoding, HTML page builders for image banners and popups, and a tracking call for ad actions.
 * The banner and popup pages run scripts that call interface.getImageSize and
 * interface.pageIsFinishLoading. The WebView that loads them must therefore provide a JavaScript
 * object named interface with those methods. track takes the campaign from the ad URL, reads a
 * stored device ID and sends one request through LorveraHTTPManager only when that ID is present.
 * No state is kept between calls.
 */
package com.lorvera.sdk.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.utilities.Helper.LorveraHTTPManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class LorveraUtil {

    /**
     * Always returns true; no condition is checked.
     */
    public static boolean enableLorveraBanner () {
        return true;
    }

    /**
     * True from API level 11 onward, the level at which hardware acceleration for views became
     * available.
     */
    public static boolean supportHardwareAccelerated () {
        if (Build.VERSION.SDK_INT >= 11) {
            return true;
        } else {
            return false;
        }
    }

    private static String escapeJavaScript(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Converts dp to pixels, rounding to the nearest whole number for non-negative input. For
     * example, 11 dp at density 1.5 is 16.5, plus 0.5 gives 17.0, which truncates to 17.
     */
    public static int getRealPixel(Activity context, int mDefaultValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (mDefaultValue * scale + 0.5f);
    }

    /**
     * Builds a banner page whose image fills its box. A non-empty href wraps the image in a link
     * and an empty one leaves it unlinked; href must not be null because its length is read.
     */
    public static String makeBanner(String mImageUrl, String href, int width, int height) {
        String htmlString = "";

        // header
        if (href.length() > 0) {
            // Both header variants share the same head, styles and script. When the image loads,
            // imageOnLoad reports its natural width and height to interface.getImageSize and then
            // calls interface.pageIsFinishLoading. The href is HTML-encoded so that quotes in it
            // cannot end the attribute.
            htmlString += "<html><head><meta name=\"viewport\" "
                    + "content=\"width=device-width, initial-scale=1.0, "
                    + "minimum-scale=1.0, " + "user-scalable=1\" />"
                    + "<style>body{margin:0;font-size:x-small;}.ads{"
                    + "text-align:right;padding-right:5;color:#000000;"
                    + "font-size:8pt;font-family:Helvetica}.adsHot{"
                    + "color:#E05C12;font-weight:bold;}.adsMob{color:#9DB103;"
                    + "font-weight:bold;}</style><script type=\"text/javascript"
                    + "\">" + "function getImageWidth() {"
                    + "var img = document.getElementsByTagName(\"img\");"
                    + "return img[0].naturalWidth;" + "}"
                    + "function getImageHeight() {"
                    + "var img = document.getElementsByTagName(\"img\");"
                    + "return img[0].naturalHeight;" + "}"
                    + "function setImageSize(width, height) {"
                    + "var img = document.getElementsByTagName(\"img\");"
                    + "img[0].width = width;" + "img[0].height = height;"
                    + "document.body.offsetLeft = 0;"
                    + "}"
                    + "function imageOnLoad() {"
                    + "interface.getImageSize(getImageWidth(), getImageHeight());"
                    + "interface.pageIsFinishLoading();"
                    + "}"
                    + "</script>"
                    + "</head>"
                    + "<body>"
                    + "<div style=\"text-align:center;\"><a href=\""
                    + TextUtils.htmlEncode(href)
                    + "\">";
        } else {
            // Same head and script as the linked variant, without the opening anchor.
            htmlString += "<html><head><meta name=\"viewport\" "
                    + "content=\"width=device-width, initial-scale=1.0, "
                    + "minimum-scale=1.0, user-scalable=1\" />"
                    + "<style>body{margin:0;font-size:x-small;}"
                    + ".ads{text-align:right;padding-right:5;color:#000000;"
                    + "font-size:8pt;font-family:Helvetica}"
                    + ".adsHot{color:#E05C12;font-weight:bold;}"
                    + ".adsMob{color:#9DB103;font-weight:bold;}</style>"
                    + "<script type=\"text/javascript"
                    + "\">"
                    + "function getImageWidth() {"
                    + "var img = document.getElementsByTagName(\"img\");"
                    + "return img[0].naturalWidth;"
                    + "}"
                    + "function getImageHeight() {"
                    + "var img = document.getElementsByTagName(\"img\");"
                    + "return img[0].naturalHeight;"
                    + "}"
                    + "function setImageSize(width, height) {"
                    + "var img = document.getElementsByTagName(\"img\");"
                    + "img[0].width = width;" + "img[0].height = height;"
                    + "document.body.offsetLeft = 0;"
                    + "}"
                    + "function imageOnLoad() {"
                    + "interface.getImageSize(getImageWidth(), getImageHeight());"
                    + "interface.pageIsFinishLoading();"
                    + "}"
                    + "</script></head><body><div style=\"text-align:center;\">";
        }
        // img placeholder
        htmlString += "<img src=\"" + TextUtils.htmlEncode(String.valueOf(mImageUrl)) + "\" border=\"0\""
                + " width=100% height=100%" + " onload=\"imageOnLoad()\" />";
        // footer
        if (href.length() > 0) {
            // Uses the same test as the header, so the anchor is closed only when it was opened.
            htmlString += "</a>";
        }
        htmlString += "</div></body></html>";
        return htmlString;
    }

    /**
     * Builds a popup page that loads the image by script once the page has loaded. The script then
     * scales the image to fit inside the body while keeping its aspect ratio.
     */
    public static String makePopup(String mImageUrl, String href, int fixWidth, int fixHeight) {
        // the given size is not used; the page always sizes itself to the body
        int innerWidth = -1;
        int innerHeight = -1;
        // script holds the generated JavaScript. The image URL is inserted with escapeJavaScript
        // because it sits inside a double-quoted script string rather than an HTML attribute.
        String script, innerString;
        if (innerWidth > 0 && innerHeight > 0) {
            script = "<script language=\"javascript\"> "
                    + "var img; "
                    + "var imageOrgWidth; "
                    + "var imageOrgHeight; "
                    + "function resize() { "
                    + "var innerWidth = " + innerWidth + "; "
                    + "var innerHeight = " + innerHeight + "; "
                    + "var imageWidth = imageOrgWidth; "
                    + "var imageHeight = imageOrgHeight; "
                    + "var guessWidth = 0; var guessHeight = 0; "
                    + "var rate = innerWidth/imageWidth; "
                    + "guessWidth = innerWidth; "
                    + "guessHeight = imageHeight*rate; "
                    + "if(guessHeight > innerHeight) { "
                    + "var rate2 = innerHeight/imageHeight; "
                    + "guessWidth = imageWidth*rate2; "
                    + "guessHeight = innerHeight; "
                    + "} "
                    + "document.getElementById(\"img1\").style.width = guessWidth; "
                    + "document.getElementById(\"img1\").style.height = guessHeight; "
                    + "interface.pageIsFinishLoading();" + "} "
                    + "window.onload = function() { "
                    + "img = new Image(); "
                    + "img.src = \"" + escapeJavaScript(mImageUrl) + "\"; "
                    + "img.id = \"img1\"; "
                    + "img.name = \"img1\"; "
                    + "img.onload = function() { "
                    + "imageOrgWidth = img.width; "
                    + "imageOrgHeight = img.height; "
                    + "document.getElementById(\"hotmobimg\").appendChild(img); "
                    + "resize();" + "} "
                    + "}" + "</script>";

            innerString = "";
            if (href != null) {
                innerString = "<a id=\"hotmobimg\" name=\"hotmobimg\" href=\""
                        + TextUtils.htmlEncode(href) + "\">";
            }
            innerString += "";
            if (href != null) {
                innerString += "</a>";
            }

            return "<html>"
                    + script
                    + "<body onresize=\"resize()\" style=\"background-color:#FFFFFF;overflow:hidden;padding:0;margin:0;\" "
                    + "width= \"100&#37;\">"
                    + "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100&#37;\" height=\"100&#37;\" "
                    + "align=\"center\" valign=\"center\"><tr><td><center>"
                    + innerString
                    + "</center></td></tr></table>"
                    + "</body>" + "</html>";
        } else {
            // Fit-inside scaling: the image first matches the body width, then shrinks to the body
            // height if it is too tall. In a 320x480 body, a 640x100 image gets rate 0.5 and
            // becomes 320x50. A 100x400 image gets rate 3.2, giving a height of 1280 that is too
            // tall, so rate2 of 1.2 gives 120x480. Math.ceil rounds fractional sizes up.
            script = "<script language=\"javascript\"> "
                    + "var img; "
                    + "var imageOrgWidth; "
                    + "var imageOrgHeight; "
                    + "function resize() { "
                    + "var innerWidth = document.body.clientWidth; "
                    + "var innerHeight = document.body.clientHeight; "
                    + "var imageWidth = imageOrgWidth; "
                    + "var imageHeight = imageOrgHeight; "
                    + "var guessWidth = 0; var guessHeight = 0; "
                    + "var rate = innerWidth/imageWidth; "
                    + "guessWidth = innerWidth; "
                    + "guessHeight = Math.ceil(imageHeight*rate); "
                    + "if(guessHeight > innerHeight) { "
                    + "var rate2 = innerHeight/imageHeight; "
                    + "guessWidth = Math.ceil(imageWidth*rate2); "
                    + "guessHeight = innerHeight; "
                    + "} "
                    + "document.getElementById(\"img1\").style.width = guessWidth; "
                    + "document.getElementById(\"img1\").style.height = guessHeight; "
                    + "interface.pageIsFinishLoading();" + "} "
                    + "window.onload = function() { "
                    + "img = new Image(); " + "img.src = \""
                    + escapeJavaScript(mImageUrl)
                    + "\"; "
                    + "img.id = \"img1\"; "
                    + "img.name = \"img1\"; "
                    + "img.onload = function() { "
                    + "imageOrgWidth = img.width; "
                    + "imageOrgHeight = img.height; "
                    + "document.getElementById(\"hotmobimg\").appendChild(img); "
                    + "resize();" + " " + "} " + "}" + "</script>";

            innerString = "";
            // The anchor carries the id hotmobimg, which the script uses as the container for the
            // image it creates; in the markup it starts empty.
            if (href != null) {
                innerString = "<a id=\"hotmobimg\" name=\"hotmobimg\" href=\""
                        + TextUtils.htmlEncode(href) + "\">";
            }
            innerString += "";
            if (href != null) {
                innerString += "</a>";
            }

            // onresize reruns resize, so the image is refitted whenever the body size changes, and
            // the table centers it both ways.
            return "<html>"
                    + script
                    + "<body onresize=\"resize()\" style=\"background-color:#FFFFFF;overflow:hidden;padding:0;margin:0;\" "
                    + "width= \"100&#37;\">"
                    + "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100&#37;\" height=\"100&#37;\" "
                    + "align=\"center\" valign=\"center\"><tr><td><center>"
                    + innerString
                    + "</center></td></tr></table>"
                    + "</body>" + "</html>";
        }
    }

    /**
     * Width in pixels from the display metrics of the activity's resources; it follows the current
     * orientation.
     */
    public static int getScreenWidth (Activity activity) {
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight (Activity activity) {
        final  DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Density in dots per inch, such as 160 for mdpi or 480 for xxhdpi.
     */
    public static int getScreenDensityDPI (Activity activity) {
        final  DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    /**
     * Decodes base64 image data into a bitmap and marks it with the given density, so drawing
     * scales it by the ratio of the screen density to that value.
     */
    public static Bitmap getBitmapFromBase64String (String base64String, int dpi) {
        byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        decodedByte.setDensity(dpi);
        return decodedByte;
    }

    /**
     * Assumes 640 dpi, the xxxhdpi density, so on a 320 dpi screen the bitmap is drawn at half its
     * pixel size.
     */
    public static Bitmap getBitmapFromBase64String (String base64String) {
        return getBitmapFromBase64String(base64String, 640);
    }

    /**
     * Reports an ad action for the ad in bean, using the c parameter of bean.url as the campaign.
     * The request goes out only if the URL parses and a non-empty device ID is stored; otherwise
     * the method returns without doing anything.
     */
    public static void track (LorveraModal bean,
                              String adCode,
                              String action,
                              Activity activity) {

        String campaign = null;
        String regURL = bean.url;

        List<NameValuePair> params;
        try {
            params = URLEncodedUtils.parse(new URI(regURL), "UTF-8");
            // If c occurs more than once, the last value wins. If it is absent, campaign stays
            // null and is written as the text null in the tracking URL.
            for (NameValuePair param : params) {
                campaign = param.getName().equals("c") ? param.getValue() : campaign;
            }
        } catch (URISyntaxException e) {
            // A malformed ad URL drops the tracking call silently.
            return;
        }

        // Private preferences file read for the device ID. This method never writes it, and a
        // missing key reads as empty.
        SharedPreferences prefs = activity.getSharedPreferences(
                "LorveraDeviceID", Context.MODE_PRIVATE);

        String deviceID = prefs.getString("lorveraDeviceId", "");
        if (!deviceID.equals("")) {
            String urlString = "https://track.adsdk.example/onAction?a=" + action +
                    "&k=" + bean.adCode + "&c=" + campaign + "&i=" + deviceID;
            // A new LorveraHTTPManager is created on each call to send this one request.
            LorveraHTTPManager httpManager = new LorveraHTTPManager(activity);
            httpManager.startRequest(urlString);
        }
    }


}
