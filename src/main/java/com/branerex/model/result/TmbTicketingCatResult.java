/*
 * A single-page result that reads a list of covers from "covers" under "elem" as ticketing
 * categories. It is empty when there are none, and it is built only through the nested Factory.
 */
package com.branerex.model.result;

import com.branerex.model.obj.TmbCover;
import com.branerex.model.util.TmbJSON;

import java.util.Collections;
import java.util.List;

public final class TmbTicketingCatResult extends TmbOnePageResult {
	public List<TmbCover> mTicketingCats = Collections.emptyList();
	private TmbTicketingCatResult(TmbJSON json) {
		super(json);
		if (json != null) {
			TmbJSON elem = json.jsonWithPathString("elem");
			if (elem != null) {
				final TmbJSON coversJSON = elem.jsonWithPathString("covers");
				// When "covers" is absent, the immutable empty default is kept, so isEmpty returns
				// true.
				if (coversJSON != null) mTicketingCats = TmbCover.coversWithJSON(coversJSON);
			}
		}
	}
	@Override
	public boolean isEmpty() {
		return mTicketingCats.isEmpty();
	}
	public static class Factory extends TmbOnePageResult.Factory<TmbTicketingCatResult> {
		@Override
		protected TmbTicketingCatResult fromJson(TmbJSON json) {
			return new TmbTicketingCatResult(json);
		}
	}
}
