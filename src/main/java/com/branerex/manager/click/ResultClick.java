/*
 * Routes taps on search result items. A cover goes to the screen manager's cover handler, while
 * events, locations and blogs open their detail views through TmbObjClick.
 */
package com.branerex.manager.click;

import com.branerex.manager.TmbScreenManager;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;

public class ResultClick {
	public static void cover( TmbCover cover ) {
		// A null cover is ignored. The other handlers here pass their argument on without a check.
		if ( cover == null ) return;
		TmbScreenManager.handleTmbCover(cover);
	}
	
	public static void event( TmbEvent event ) {
		TmbObjClick.viewDetail(event);
	}
	
	public static void loc( TmbLoc loc ) {
		TmbObjClick.viewDetail(loc);
	}
	
	public static void blog( TmbBlog blog ) {
		TmbObjClick.viewDetail(blog);
	}
}
