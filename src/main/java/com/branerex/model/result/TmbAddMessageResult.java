/*
 * Parses the reply to adding a message. The superclass records the page state, then elem.msg
 * becomes the single message and elem.msgs the list. The paging hooks return null, and the result
 * counts as empty exactly when no single message was parsed.
 */
package com.branerex.model.result;

import com.branerex.model.obj.TmbMessage;
import com.branerex.model.util.TmbJSON;

import java.util.Collections;
import java.util.List;

public final class TmbAddMessageResult extends TmbResultPage {
	
	public TmbMessage mMessage;
	public List<TmbMessage> tmbMessageList = Collections.emptyList();
	
	/**
	 * Both keys are optional. If either is missing or null, `mMessage` stays null or the list
	 * stays the immutable empty list.
	 */
	private TmbAddMessageResult(TmbJSON json) {
		super(json);
		TmbJSON elem = json.jsonWithPathString("elem");
		if(elem != null){
			if(!elem.isNullWithPathString("msg")){
				mMessage = TmbMessage.messageWithJSON(elem.jsonWithPathString("msg"));
			}
			if(!elem.isNullWithPathString("msgs"))
				tmbMessageList = TmbMessage.messagesWithJSON(elem.jsonWithPathString("msgs"));
		}
		
	}

	@Override
	protected List newObjectsFromJson(TmbJSON json) {
		return null;
	}

	@Override
	protected String newObjectsStringFromJson(TmbJSON json) {
		return null;
	}

	@Override
	public boolean isEmpty() {
		return mMessage == null;
	}

	public static TmbAddMessageResult parse(TmbJSON json){
		return new TmbAddMessageResult(json);
	}
	
}
