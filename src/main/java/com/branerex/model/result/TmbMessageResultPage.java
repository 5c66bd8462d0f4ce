/*
 * A page of messages for the paged result base. The "msgs" array becomes the objects, and its raw
 * JSON text is also returned, or "" when the array is absent. A test factory builds a page without
 * JSON and sets the paging fields by hand.
 */
package com.branerex.model.result;

import com.branerex.model.obj.TmbMessage;
import com.branerex.model.util.TmbJSON;

import java.util.Collections;
import java.util.List;

public final class TmbMessageResultPage 
	extends TmbResultPage<TmbMessage> {
	
	public static class Factory extends TmbResultPage.Factory<TmbMessageResultPage> {
		
		@Override
		protected TmbMessageResultPage fromJson(TmbJSON json) {
			return new TmbMessageResultPage(json);
		}
	}
	
	private TmbMessageResultPage(TmbJSON json) {
		super(json);
	}
	
	/**
	 * A missing "msgs" key passes null to `messagesWithJSON`, which returns an empty list.
	 */
	@Override
	protected List<TmbMessage> newObjectsFromJson(TmbJSON json) {		
		return TmbMessage.messagesWithJSON(json.jsonWithPathString("msgs"));
	}
	
	@Override
	protected String newObjectsStringFromJson(TmbJSON json) {
		final TmbJSON jsonMessages = json.jsonWithPathString("msgs");
		
		if (jsonMessages != null) {
			return jsonMessages.toString();
		}
		return "";
	}
	
	/**
	 * The null JSON leaves the page fields to be set directly. The numbers are consistent: 24
	 * items at 20 per page give 2 pages, although only one sample message is stored.
	 */
	public static TmbMessageResultPage resultPageForTesting() {
		TmbMessageResultPage messageResultPage = new TmbMessageResultPage(null);
		messageResultPage.mObjects = Collections.singletonList(TmbMessage.messageForTesting());
		messageResultPage.mPageNumber = 1;
	    messageResultPage.mCountPerPage = 20; 
	    messageResultPage.mCountTotal = 24;
	    messageResultPage.mPageLast = 2;
	    return messageResultPage;
	}

	
}
