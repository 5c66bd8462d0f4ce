/*
 * Holds a cover's text, image and link, parsed from a single JSON object or from an array, with
 * relative image paths turned into server picture URLs. The constructors are private, so every
 * instance comes from the factories, including empty and fixed test covers.
 */
package com.branerex.model.obj;

import com.branerex.model.TmbServer;
import com.branerex.model.util.TmbJSON;

import java.io.Serializable;
import java.util.ArrayList;

public class TmbCover implements Serializable {

    public static final String TXT        = "txt";
    public static final String IMG        = "img";
    public static final String URL        = "url";
    
    public String txt        = "";
    public String img        = "";
    public String url        = "";

    /**
     * private constructor to create empty cover object
     */
    private TmbCover() {}

    private TmbCover(TmbJSON json) {
        txt        = json.stringWithPathString(TXT);
        img        = json.stringWithPathString(IMG);
        if(!img.isEmpty() && !img.startsWith("http")) { // absolute links are kept as they are
            img = TmbServer.urlPicWithPath(img);
        }
        url        = json.stringWithPathString(URL);
    }

    public static TmbCover coverWithJSON(TmbJSON json) {
        TmbCover cover = new TmbCover(json);
        return cover;
    }

    /**
     * @return empty cover object
     */
    public static TmbCover emptyCover() {
        TmbCover cover = new TmbCover();
        return cover;
    }

    public static TmbCover coverForTesting() {
        TmbCover cover = new TmbCover();
        cover.img = "img.jpg";
        cover.txt = "Cover Text";
        cover.url = "tmb://";
        return cover;
    }

    /**
     * parse list of cover json
     * 
     * @param json
     * @return
     */
    public static ArrayList<TmbCover> coversWithJSON(TmbJSON json) {
        ArrayList<TmbCover> covers = new ArrayList<TmbCover>();
        if (json != null) {
            for (int i = 0; i < json.size(); ++i) {
                TmbJSON item = json.jsonAtIndex(i);
                // Null or failed items are skipped, so the result can be shorter than the array.
                if (item != null && item.isOk()) {
                    TmbCover cover = coverWithJSON(item);
                    covers.add(cover);
                }
            }
        }
        return covers;
    }

    @Override
    public String toString() {
        return String.format("%s: %s, %s: %s %s: %s", TXT, txt, IMG, img, URL, url);
    }
    
}
