package com.branerex.model.obj;

import com.branerex.model.util.TmbJSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields every content object (event, blog, place, page, digest) reads from its JSON: id and
 * name, the referrer it was reached from, the user's bookmark and like, counts, the author,
 * details, contacts and pictures.
 *
 * Parsed keys: oid, name, ref, ref_pos, bm, like, cnt_like, cnt_dislike, cnt_msg, cnt_view,
 * cnt_bm, cnt_star, uname, utid, utube, detail, html_detail, area, tel, mail, url, rg, city,
 * pics.
 */
public class TmbObj implements Serializable {

    private static final long serialVersionUID = -4415735932046917423L;

    /** Width / height of a picture whose size is not known. */
    public static final float DEFAULT_WIDTH_HEIGHT_RATIO = 16f / 9f;

    public String oid = "";
    public String name = "";

    /** Where the object was reached from, sent back as the ref / ref_pos query of its screen. */
    public String ref = "";
    public String ref_pos = "";

    /** Bookmarked by the user. */
    public boolean bm = false;
    /** The user's vote: true liked, false disliked, null neither. */
    public Boolean like = null;

    public int cnt_like = 0;
    public int cnt_dislike = 0;
    public int cnt_msg = 0;
    public int cnt_view = 0;
    public int cnt_bm = 0;
    /** Average rating, 0 to 5. */
    public double cnt_star = 0;

    /** Author (organiser page) name and id. */
    public String uname = "";
    public String utid = "";
    /** YouTube video id. */
    public String utube = "";

    public String detail = "";
    public String html_detail = "";

    /** Telephone country code (without "+") and number. */
    public String area = "";
    public String tel = "";
    public String mail = "";
    public String url = "";

    /** Region and city codes of where the object is, e.g. "tw" and "northern". */
    public String rg = "";
    public String city = "";

    /** Pictures; the first is the cover (thumbnail), the second the banner. */
    public List<TmbPic> pics = new ArrayList<TmbPic>();

    protected TmbObj() {
    }

    /**
     * A null or unusable json leaves every field at its default.
     */
    protected TmbObj(TmbJSON json) {
        // Fields keep their "" / 0 / false / empty-list defaults here, never null, so subclasses
        // and views can read them without checks.
        if (json == null || !json.isOk()) {
            return;
        }
        // smartString so a numeric id sent as 12.0 reads "12", not "12.0"; utid below is read the
        // same way.
        oid = json.smartStringWithPathString("oid");
        name = json.stringWithPathString("name");
        ref = json.stringWithPathString("ref");
        ref_pos = json.stringWithPathString("ref_pos");
        bm = json.boolWithPathString("bm");
        // Read apart from the other flags because it has three states, not two.
        like = likeWithJSON(json);
        cnt_like = json.integerWithPathString("cnt_like");
        cnt_dislike = json.integerWithPathString("cnt_dislike");
        cnt_msg = json.integerWithPathString("cnt_msg");
        cnt_view = json.integerWithPathString("cnt_view");
        cnt_bm = json.integerWithPathString("cnt_bm");
        cnt_star = json.doubleWithPathString("cnt_star", 0);
        uname = json.stringWithPathString("uname");
        utid = json.smartStringWithPathString("utid");
        utube = json.stringWithPathString("utube");
        detail = json.stringWithPathString("detail");
        html_detail = json.stringWithPathString("html_detail");
        area = json.stringWithPathString("area");
        tel = json.stringWithPathString("tel");
        mail = json.stringWithPathString("mail");
        url = json.stringWithPathString("url");
        rg = json.stringWithPathString("rg");
        city = json.stringWithPathString("city");
        // A missing or JSON-null "pics" gives an empty list, so pics is not null after parsing.
        pics = TmbPic.picsWithJSON(json.jsonWithPathString("pics"));
    }

    /**
     * "like": true / 1 is liked, false / -1 disliked, anything else neither.
     */
    private static Boolean likeWithJSON(TmbJSON json) {
        TmbJSON like = json.jsonWithPathString("like");
        // Missing and JSON null both count as no vote.
        if (like == null) {
            return null;
        }
        Object value = like.object();
        // A real boolean is taken as it is; any other value goes through integer parsing.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Numbers are truncated, so 0.5 gives 0 (no vote); the string "1" counts as liked, but the
        // string "true" fails to parse and gives no vote.
        int vote = json.integerWithPathString("like", 0);
        if (vote > 0) {
            return Boolean.TRUE;
        } else if (vote < 0) {
            return Boolean.FALSE;
        }
        return null;
    }

    /**
     * The cover picture (the first one); "" when there is none.
     */
    public String coverImageURL() {
        return coverImageURL(false);
    }

    /**
     * large asks for the picture's large version where it has one.
     */
    public String coverImageURL(boolean large) {
        return pics.size() > 0 ? pics.get(0).imageURL(large) : "";
    }

    /**
     * The banner picture (the second one, else the cover); "" when there is none.
     */
    public String bannerImageURL() {
        return bannerImageURL(false);
    }

    public String bannerImageURL(boolean large) {
        if (pics.size() > 1) {
            return pics.get(1).imageURL(large);
        }
        // With a single picture the banner and the cover are the same image.
        return coverImageURL(large);
    }

    /**
     * Width / height of the cover picture, DEFAULT_WIDTH_HEIGHT_RATIO when its size is unknown.
     */
    public float coverWidthHeightRatio() {
        if (pics.size() > 0) {
            TmbPic pic = pics.get(0);
            // Both sizes must be positive; a zero height would divide to Infinity or NaN. For
            // example, 1280 by 720 gives about 1.78.
            if (pic.w > 0 && pic.h > 0) {
                return (float) pic.w / pic.h;
            }
        }
        return DEFAULT_WIDTH_HEIGHT_RATIO;
    }

    @Override
    public String toString() {
        // getSimpleName, so subclasses print their own class name.
        return String.format("%s(oid: %s, name: %s)", getClass().getSimpleName(), oid, name);
    }
}
