/*
 * Handles a tap on a header banner item, choosing by its runtime type. A TmbObj goes to
 * TmbObjClick.banner. A TmbCover with a non-empty img opens a pack built from that img as its url,
 * with cover.txt passed alongside. Any other item is ignored.
 */
package com.branerex.manager.click;

import com.branerex.manager.TmbScreenManager;
import com.branerex.model.TmbPack;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.obj.TmbObj;

public class MessageClick {
	public static void headerBanner( Object item ) {
		
		if ( item instanceof TmbObj ) {
			TmbObjClick.banner( (TmbObj)item, "" );
		} else if ( item instanceof TmbCover ) {
			TmbCover cover = (TmbCover)item;
			if ( cover.img.length() > 0 ) {
				TmbUrl tmbUrl = new TmbUrl(cover.img);
				TmbPack pack = TmbPack.initWithTmbUrl( tmbUrl, cover.txt, null );
				TmbScreenManager.handleTmbPack(pack, false);
			}
		}
	}
}
