/*
 * Carries what a screen change needs: a TmbUrl naming the target screen and its parameters, a
 * title, two display flags and an optional payload object. The constructor is private, so
 * instances come only from the static factories. Each factory builds a TmbUrl from a Screen, from
 * a given url or from a cover's url string, then fills title or contentObj. The blog, event and
 * user factories all go through initWithObject with a default Screen, which an overload can
 * replace. The flags start false, and no factory sets them.
 */
package com.branerex.model.obj;

import com.branerex.model.TmbUrl;
import com.branerex.model.TmbUrl.Screen;

/**
 * 這是跳去下一個 page 所需要的資訊，包括了
 * - url: 要跳去的 page, 以及可能的 parameter
 * - title: 跳去的 page 本來就有的名字
 * - contentObj: 要一起傳送到下一個 page 的資訊
 */
public class TmbPack {
	
	public TmbUrl url;
	public String title = "";
	
	public boolean isShowHKMovie = false;
	public boolean isShowFav = false;
	
	public Object contentObj;
	
	private TmbPack(TmbUrl tmbUrl) {
		url = tmbUrl;
	}
	
	/**
	 * TmbPack with Screen
	 */
	public static TmbPack initWithScreen(Screen screen) {
		
		TmbUrl tmbUrl = new TmbUrl(screen);
		TmbPack tmbPack = new TmbPack(tmbUrl);
		
		return tmbPack;
	}
	
	public static TmbPack initWithUrl(TmbUrl tmbUrl) {
		
		TmbPack tmbPack = new TmbPack(tmbUrl);
		return tmbPack;
	}
	
	public static TmbPack initWithUrl(TmbUrl tmbUrl, String title, Object content) {
		
		TmbPack tmbPack = new TmbPack(tmbUrl);
		tmbPack.title = title;
		tmbPack.contentObj = content;
		
		return tmbPack;
	}
	
	/**
	 * TmbPack from Cover
	 *
	 * contentObj will be set
	 */
	public static TmbPack initWithCover(TmbCover data) {
		
		TmbUrl tmbUrl = new TmbUrl(data.url);
		TmbPack tmbPack = new TmbPack(tmbUrl);
		
		// A cover with empty txt leaves title at its default empty string.
		if (data.txt.length() > 0) {
			tmbPack.title = data.txt;
		}
		tmbPack.contentObj = data;
		
		return tmbPack;
	}
	
    public static TmbPack initWithBlog(TmbBlog data) {
        return initWithObject(data, Screen.BLOG);
    }
    
    public static TmbPack initWithBlog(TmbBlog data, Screen screen) {
        return initWithObject(data, screen);
    }
    
    public static TmbPack initWithEvent(TmbEvent data) {
        return initWithObject(data, Screen.EVENT);
    }
    
    public static TmbPack initWithTmbUsr(TmbUsr data) {
        return initWithObject(data, Screen.PAGE);
    }
    
    public static TmbPack initWithEvent(TmbEvent data, Screen screen) {
        return initWithObject(data, screen);
    }

    public static TmbPack initWithObject(Object data, Screen screen) {
        TmbUrl url = new TmbUrl(screen);
        TmbPack result = new TmbPack(url);
        result.contentObj = data;
        return result;
    }
}
