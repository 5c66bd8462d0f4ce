/*
 * Maps one JSON record into a serializable message with an id, text, post time, author id, name
 * and icon, and a message count. `messagesWithJSON` maps each element of a JSON array the same
 * way, and `messageForTesting` fills in sample values. Every field starts as an empty string, null
 * date or zero. A null or not-ok JSON therefore yields a blank message rather than null.
 */
package com.branerex.model.obj;

import com.branerex.model.TmbCalendar;
import com.branerex.model.TmbServer;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.TmbLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TmbMessage implements Serializable{

	private static final TmbLogger logger = TmbLogger.getInstance(TmbMessage.class.getSimpleName());
	
	private TmbMessage() {
		this(null);
	}
	
	/**
	 * Instance field initializers run before this body even though the fields are declared further
	 * down. When `json` is null or not ok, the message keeps those defaults.
	 */
	private TmbMessage(TmbJSON json) {
		if (json != null && json.isOk()) {
			mid = json.smartStringWithPathString("mid");
			content = json.stringWithPathString("content");
			postTime = json.dateWithPathString("ts_born");
			userId = json.stringWithPathString("utid");
			username = json.stringWithPathString("uname");
			userIcon = json.stringWithPathString("upic");
			cntMsg = json.integerWithPathString("cnt_msg");
			
			// relative icon paths are resolved against the picture server
			if (!userIcon.startsWith("http")) {
				userIcon = TmbServer.urlPicWithPath(userIcon);
			}
		}
	}
	
	public static TmbMessage messageWithJSON(TmbJSON json) {
		return new TmbMessage(json);
	}
	
	/**
	 * A null array gives an immutable empty list; otherwise a new list holds one message per index
	 * from 0 to size-1, in order. An element that is not ok becomes a blank message instead of
	 * being skipped, so the result size always equals json.size().
	 */
	public static List<TmbMessage> messagesWithJSON(TmbJSON json) {
		if (json == null) {
			return Collections.emptyList();
		}
		
		List<TmbMessage> results = new ArrayList<TmbMessage>();		
		for (int i = 0; i < json.size(); ++i) {
			TmbMessage message = messageWithJSON(json.jsonAtIndex(i));
			results.add(message);
		}		
		return results;
	}
	
	/**
	 * Only text, date, name and icon are set, so mid and userId stay empty and cntMsg stays 0.
	 */
	public static TmbMessage messageForTesting() {
		TmbMessage message = new TmbMessage();
		message.content = "message content, message content, message content\nmessage content, message content";
		message.postTime = TmbCalendar.todayDate();
		message.username = "branerex";
		message.userIcon = "icon.jpg";
		return message;
	}
	
	public String mid = "";
	public String content = "";
	public Date postTime;
	public String userId = "";
	public String username = "";
	public String userIcon = "";
	public int cntMsg = 0;
	
	/**
	 * Only mid and postTime appear, e.g. "mid: 12, postTime: null" for a message parsed without a
	 * ts_born date.
	 */
	@Override
	public String toString() {
		return String.format("mid: %s, postTime: %s", mid, postTime);
	}
	
}
