package com.lorvera.sdk.utilities.Helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorvera.sdk.core.modal.LorveraModal;
import com.lorvera.sdk.utilities.LorveraLogController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LorveraMRAIDHelper {

	public Map<String, String> parseCommandUrl(String commandUrlString) {
		LorveraLogController.debug("[LorveraMRAIDHelper] parseCommandUrl url :" + commandUrlString);

		// Strip the "mraid://" scheme prefix
		String url = commandUrlString.substring(8);
		String commandName = url;
		Map<String, String> paramsMap = new HashMap<String, String>();
	
		// Without a '?', the whole remainder is the command name and the parameter map stays
		// empty.
		int indexOfPOSIX = url.indexOf('?');
		if (indexOfPOSIX != -1) {
			commandName = url.substring(0, indexOfPOSIX);
			
			url = url.substring(indexOfPOSIX + 1, url.length());
			String [] params = url.split("&");
			int paramsLength = params.length;
			for (int i = 0; i < paramsLength; i++) {
				int equalePos = params[i].indexOf('=');
				// Splits at the first '=', so "a=b=c" yields name a and value b=c; a pair with no
				// '=' gives index -1 and substring throws.
				String name = params[i].substring(0, equalePos);
				String type = params[i].substring(equalePos + 1, params[i].length());
				paramsMap.put(name, type);
			}
		}

		Map<String, String> commandMap = null;
		if (!isKnownCommand(commandName)) {
			LorveraLogController.debug("[LorveraMRAIDHelper] parseCommandUrl " + commandUrlString + " command " + commandName + " is unknown");
		} else if (!hasRequiredParameters(commandName, paramsMap)) {
			LorveraLogController.debug("[LorveraMRAIDHelper] parseCommandUrl " + commandUrlString + " command  URL" + commandUrlString + " is missing parameters");
		} else {
			commandMap = new HashMap<String, String>();
			commandMap.put("command", commandName);
			// Added after "command", so a query parameter literally named command would replace
			// the parsed name.
			commandMap.putAll(paramsMap);
		}
		return commandMap;
	}

	/**
	 * Exact, case-sensitive match against the ten supported command names.
	 */
	private boolean isKnownCommand(String command) {
		List<String> commandList = Arrays.asList("close", "createCalendarEvent", "expand", "open", "playVideo", "resize", "setOrientationProperties", "setResizeProperties", "storePicture", "useCustomClose");
		return commandList.contains(command) ? true : false;
	}

	/**
	 * Only checks that the required keys exist, not their values; commands without a branch here,
	 * such as close, expand or resize, need nothing and always pass.
	 */
	private boolean hasRequiredParameters(String command, Map<String, String> paramsMap) {
		boolean result = true;

		if (command.equals("createCalendarEvent")) {
			if (!paramsMap.containsKey("eventJSON")) {
				result = false;
			}
		} else if (command.equals("open") || command.equals("playVideo") || command.equals("storePicture")) {
			if (!paramsMap.containsKey("url")) {
				result = false;
			}
		} else if (command.equals("setOrientationProperties")) {
			if (!(paramsMap.containsKey("allowOrientationChange") && paramsMap.containsKey("forceOrientation"))) {
				result = false;
			}
		} else if (command.equals("setResizeProperties")) {
			if (!(paramsMap.containsKey("width") && 
				  paramsMap.containsKey("height") && 
				  paramsMap.containsKey("offsetX") &&
				  paramsMap.containsKey("offsetY") &&
				  paramsMap.containsKey("customClosePosition") &&
				  paramsMap.containsKey("allowOffscreen"))) {
				result = false;
			}
		} else if (command.equals("useCustomClose")) {
			if (!paramsMap.containsKey("useCustomClose")) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Return visible string in readable string
	 * @param visibility a View visibility constant
	 * @return the constant's name, or "UNKNOWN"
	 */
	public static String getVisibilityString(int visibility) {
	    String visibilityString;
	    switch(visibility) {
	    case View.VISIBLE:
	        visibilityString = "VISIBLE"; break;
	    case View.INVISIBLE:
	        visibilityString = "INVISIBLE"; break;
	    case View.GONE:
	        visibilityString = "GONE"; break;
	    default:
	        visibilityString = "UNKNOWN"; break;
	    }
	    return visibilityString;
	}

	/**
	 * Return Base64 String as Drawable
	 * @param mResource resources used to create the drawable
	 * @param configString Base64-encoded image data
	 * @return the decoded image as a drawable
	 */
	public static Drawable getDrawableFromBase64(Resources mResource, String configString) {
		// Flag 0 is Base64.DEFAULT; invalid Base64 throws IllegalArgumentException, and bytes that
		// are not a decodable image give a null bitmap.
		byte[] decodedByte = Base64.decode(configString, 0);
		Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
		Drawable icon = new BitmapDrawable(mResource, bitmap);
		return icon;
	}

	/**
	 * Opens the system calendar's insert screen prefilled from an event JSON string; any failure,
	 * from malformed JSON to a missing "start" or no activity to handle the intent, is only
	 * logged. The event title comes from "description" and its description from "summary".
	 */
	@TargetApi(14)
	@SuppressLint("SimpleDateFormat")
	public static void createCalendarEvent(Context mContext, String inputString) {
		String eventJSON = inputString;
		try {
			// Removes every backslash and the quotes around nested objects so an escaped string
			// such as {\"start\":...} parses as plain JSON; backslashes inside values are removed
			// too.
			eventJSON = eventJSON
					.replace("\\", "")
					.replace("\"{", "{")
					.replace("}\"", "}");

			// JSON Event
			JSONObject value = new JSONObject(eventJSON);
			String description = value.optString("description", "Untitled");
			String location = value.optString("location", "unknown");
			String summary = value.optString("summary");

			String[] dateFormats = new String[] { "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ssZ" };

			String[] dates = new String[2];
			dates[0] = value.getString("start");
			dates[1] = value.optString("end");
			long[] time = new long[2];
			for (int j = 0; j < 2; j++) {
				if (TextUtils.isEmpty(dates[j])) {
					continue;
				}

				// Rewrites a trailing offset like +05:30 as +0530, the form SimpleDateFormat's Z
				// letter parses.
				dates[j] = dates[j].replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");

				// The minute-only pattern is tried before the one with seconds; the first that
				// parses wins, and if neither does the slot keeps 0.
				for (String dateFormat : dateFormats) {
					try {
						SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
						if (j == 0) {
							time[j] = formatter.parse(dates[j]).getTime();
						} else {
							time[j] = formatter.parse(dates[j]).getTime();
						}
						break;
					} catch (ParseException e) {
					}
				}
			}

			Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
			intent.putExtra(Events.TITLE, description);
			intent.putExtra(Events.DESCRIPTION, summary);
			intent.putExtra(Events.EVENT_LOCATION, location);
			// Zero stands for an absent or unparsed time, so only positive times are passed to the
			// intent.
			if (time[0] > 0) {
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, time[0]);
			}
			if (time[1] > 0) {
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, time[1]);
			}

			mContext.startActivity(intent);
		} catch (Exception e) {
			LorveraLogController.error("[LorveraMRAIDHelper] createCalendarEvent() Exception event String : " + eventJSON);
		}
	}

	/**
	 * Scales a value by the screen's dp width over the properties' width: factor = (widthPixels /
	 * density) / width. E.g. 1080 px at density 3 is 360 dp; with width 320 the factor is 1.125,
	 * so 100 becomes 112 after truncation. A missing or non-numeric width makes parseInt throw
	 * NumberFormatException.
	 */
	public static Integer getResizedValue(Integer value, Map<String, String> properties, DisplayMetrics metrics) {
		int newValue;

		float dpi = metrics.density;
		int width = metrics.widthPixels;
		float dpWidth = (float) ((width / dpi) / Integer.parseInt(properties.get("width")));

		newValue = (int) (value * dpWidth);
		return newValue;
	}

	public static Integer getCalculatedHeight(LorveraModal lorveraModal,
			DisplayMetrics metrics) {
		Integer calculatedHeight;
		// For example, a height of 50 at density 2 gives 100 px. The result is truncated,
		// not rounded.
		if (Integer.valueOf(lorveraModal.width) == 320) {
			// 320-wide modals are specified in dp, need to convert to px
			float dpi = metrics.density;
			calculatedHeight = (int) (Integer.valueOf(lorveraModal.height) * dpi);
		} else {
			// All other sizes are in px;
			calculatedHeight = Integer.valueOf(lorveraModal.height);
		}
		return calculatedHeight;
	}

	
}
