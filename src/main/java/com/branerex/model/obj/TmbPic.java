package com.branerex.model.obj;

import com.branerex.model.TmbServer;
import com.branerex.model.util.TmbJSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture: its URL, an optional large version and its size in pixels. Paths on the server
 * ("/pic/1.jpg") are made absolute on the picture host.
 *
 * Parsed keys: url, url_l, w, h.
 */
public class TmbPic implements Serializable {

    private static final long serialVersionUID = 7379870613914113473L;

    public String url = "";
    public String url_l = "";
    public int w = 0;
    public int h = 0;

    private TmbPic(TmbJSON json) {
        if (json == null || !json.isOk()) {
            return;
        }
        // A pics array may hold bare URL strings as well as objects.
        if (json.object() instanceof String) {
            // a bare URL
            url = absolute(json.toString());
            return;
        }
        url = absolute(json.stringWithPathString("url"));
        url_l = absolute(json.stringWithPathString("url_l"));
        // Negative sizes are clamped to 0, which coverWidthHeightRatio treats as unknown.
        w = Math.max(0, json.integerWithPathString("w"));
        h = Math.max(0, json.integerWithPathString("h"));
    }

    private static String absolute(String path) {
        // "http" also matches "https"; an empty path stays empty so picsWithJSON can drop it.
        if (path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        // "pic/1.jpg" and "/pic/1.jpg" become the same path on the picture host.
        return TmbServer.urlPicWithPath(path.startsWith("/") ? path : "/" + path);
    }

    /**
     * null for a missing json.
     */
    public static TmbPic picWithJSON(TmbJSON json) {
        if (json == null) {
            return null;
        }
        return new TmbPic(json);
    }

    /**
     * Pictures without a URL are left out.
     */
    public static List<TmbPic> picsWithJSON(TmbJSON json) {
        List<TmbPic> pics = new ArrayList<TmbPic>();
        if (json != null) {
            for (int i = 0; i < json.size(); i++) {
                TmbPic pic = picWithJSON(json.jsonAtIndex(i));
                // A null entry (out of range or JSON null) and a picture with only url_l are both
                // dropped.
                if (pic != null && pic.url.length() > 0) {
                    pics.add(pic);
                }
            }
        }
        return pics;
    }

    public String imageURL() {
        return url;
    }

    /**
     * The large version when asked for and there is one, else the picture itself.
     */
    public String imageURL(boolean large) {
        return large && url_l.length() > 0 ? url_l : url;
    }
}
