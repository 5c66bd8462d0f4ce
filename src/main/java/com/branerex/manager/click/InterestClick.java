/*
 * Sends tracking events for the chosen categories. continueButton walks the collection and skips
 * null entries. For each category of type NATURE, it sends a "category" event carrying that
 * category's code and the caller's ref.
 */
package com.branerex.manager.click;

import com.branerex.common.TmbApp;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbCat;

import java.util.Collection;

public class InterestClick {
	public static void continueButton( Collection<TmbCat> catCollection, String ref ) {
		
		for ( TmbCat tmbCat : catCollection ) {
			
			if ( tmbCat != null ) {
				if ( tmbCat.type() == TmbCat.Type.NATURE ) {
					TmbApp app = TmbApp.get();
					TmbGATracker.trackEvent( "category", tmbCat.code(), ref );
				}
			}
		}
	}
}
