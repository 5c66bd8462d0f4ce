/*
 * Describes one navigation target: a TmbUrl naming a screen or address, plus an optional title, a
 * content object and three display flags the caller sets after creation. The constructor is
 * private, so packs come only from the static factories. These parse a URL string, take a bare
 * Screen, or pair a model object with the Screen that shows it through initWithObject.
 */
package com.branerex.model;

import com.branerex.model.TmbUrl.Screen;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbReport;
import com.branerex.model.obj.TmbUsr;

public class TmbPack {
	public TmbUrl url;

	public String title = "";
	public Object contentObj;
	public boolean isShowHKMovie = false;
    public boolean isShowFav = false;
	public boolean isDigestPanelShow = false;

	private TmbPack(TmbUrl url) {
		this.url = url;
	}

	public static TmbPack initWithScreen(Screen screen) {
		return new TmbPack(new TmbUrl(screen));
	}

	public static TmbPack initWithUrl(String s) {
		return initWithTmbUrl(new TmbUrl(s));
	}

	public static TmbPack initWithTmbUrl(TmbUrl url) {
		return new TmbPack(url);
	}

	public static TmbPack initWithTmbUrl(TmbUrl url, String title, Object contentObj) {
		TmbPack pack = new TmbPack(url);
		pack.title = title;
		pack.contentObj = contentObj;
		return pack;
	}

	public static TmbPack initWithCover(TmbCover cover) {
		// The cover's URL string is parsed into the target, and the title is replaced only when
		// the cover text is non-empty, otherwise it stays "".
		TmbUrl url = new TmbUrl(cover.url);
		TmbPack pack = new TmbPack(url);
		if (cover.txt.length() > 0) pack.title = cover.txt;
		pack.contentObj = cover;
		return pack;
	}

	public static TmbPack initWithBlog(TmbBlog blog) {
        return initWithObject(blog, Screen.BLOG);
    }

    public static TmbPack initWithReport(TmbReport report) { return initWithObject(report, Screen.REPORT); }

	/**
	 * These overloads let a caller send the same object to a screen other than its usual one.
	 */
	public static TmbPack initWithBlog(TmbBlog blog, Screen screen) {
	    return initWithObject(blog, screen);
    }

	public static TmbPack initWithEvent(TmbEvent event) {
        return initWithObject(event, Screen.EVENT);
    }

	public static TmbPack initWithLoc(TmbLoc loc) {
        return initWithObject(loc, Screen.LOC);
    }

	/**
	 * A user opens the PAGE screen, not a user-specific one.
	 */
	public static TmbPack initWithTmbUsr(TmbUsr usr) {
        return initWithObject(usr, Screen.PAGE);
    }

	public static TmbPack initWithEvent(TmbEvent event, Screen screen) {
        return initWithObject(event, screen);
    }

	/**
	 * A period opens the WEB screen, with the period itself as the content object.
	 */
	public static TmbPack initWithPeriod(TmbPeriod period) {
		TmbPack pack = initWithScreen(Screen.WEB);
		pack.contentObj = period;
		return pack;
	}

    /**
     * The URL is built from the screen alone; none of the object's data goes into it, so the
     * receiving screen must read contentObj.
     */
    public static TmbPack initWithObject(Object object, Screen screen){
        TmbPack pack = new TmbPack(new TmbUrl(screen));
        pack.contentObj = object;
        return pack;
    }

	@Override
	public String toString() {
		// Prints e.g. "TmbPack [url=..., title=..., contentObj=...]"; the three flags are left
		// out.
		return String.format("%s [%s=%s, %s=%s, %s=%s]", TmbPack.class.getSimpleName(),
		                     "url", url,
		                     "title", title,
		                     "contentObj", contentObj
		);
	}
}
