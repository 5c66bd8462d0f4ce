/*
 * A page of blocks for the paged result base. `newObjectsFromJson` maps the "blocks" array and
 * needs the application instance, and `newObjectsStringFromJson` returns that array's raw JSON
 * text, or "" when it is absent.
 */
package com.branerex.model.result;

import com.branerex.common.TmbApp;
import com.branerex.model.obj.TmbBlock;
import com.branerex.model.util.TmbJSON;

import java.util.Collections;
import java.util.List;

public final class TmbHomeResultPage 
	extends TmbResultPage<TmbBlock> {
	
	public static class Factory extends TmbResultPage.Factory<TmbHomeResultPage> {
		
		@Override
		protected TmbHomeResultPage fromJson(TmbJSON json) {
			return new TmbHomeResultPage(json);
		}
	}
	
	private TmbHomeResultPage(TmbJSON json) {
		super(json);
	}
	
	@Override
	protected List<TmbBlock> newObjectsFromJson(TmbJSON json) {
		
		final TmbJSON jsonBlocks = json.jsonWithPathString("blocks");
		
		// `blocksWithJson` takes the application instance. Without one, the page yields an empty
		// list even when blocks are present in the JSON.
		final TmbApp app = TmbApp.get();
		if (app != null) {
			return TmbBlock.blocksWithJson(app, jsonBlocks);
		} else {
			return Collections.emptyList();
		}
	}
	
	@Override
	protected String newObjectsStringFromJson(TmbJSON json) {
		
		final TmbJSON jsonBlocks = json.jsonWithPathString("blocks");
		
		if (jsonBlocks != null) {
			return jsonBlocks.toString();
		}
		return "";
	}

	
}
