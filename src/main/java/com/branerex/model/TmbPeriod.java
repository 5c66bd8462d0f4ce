/*
 * Builds period records from JSON. The constructor copies raw date, time and offset fields from a
 * TmbJSON, then derives Date values from them using the tz offset in seconds. periodsWithJSON
 * accepts either an array with one period per element, or an object whose keys are type codes,
 * each holding such an array. Derived Dates are set only in the constructor, so editing the
 * strings afterwards, as periodForTesting does, leaves them unchanged. Type maps numeric codes to
 * constants, falling back to UNKNOWN.
 */
package com.branerex.model;

import com.branerex.model.obj.TmbLoc;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.TmbDateFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class TmbPeriod implements Serializable
{
	private static final long serialVersionUID = 8464257450144916534L;
	public long prid;
	public String date_a = "";
	public String time_a = "";
	public String date_b = "";
	public String time_b = "";
	public String date_y = "";
	public String ts_z = "";
	public boolean allday;
	public boolean xholiday;
	public int rpt;
	public int tz;
	public TmbLoc loc;
	public String name = "";
	public String img = "";
	public String url = "";
	public String detail = "";
	public String txt = "";
	public Type type;
	
	/**
	 * dta/dtb hold start and end instants built from date plus time; da/db/dy hold date-only
	 * values for date_a, date_b and date_y.
	 */
	public Date dta;
	public Date dtb;
	public Date da;
	public Date db;
	public Date dy;
	public boolean rpt_set;
	public int span_across;
	
	public static TmbPeriod periodWithJSON(TmbJSON json)
	{
		return new TmbPeriod(json);
	}
	
	public static ArrayList<TmbPeriod> periodsWithJSON(TmbJSON json)
	{
		ArrayList<TmbPeriod> result = new ArrayList<>();
		
		// A null wrapper, or one wrapping neither an array nor an object, yields an empty list
		// rather than null.
		if(json != null)
		{
			if(json.object() instanceof JSONArray)
			{
				result = periodsWithJSONArray(json);
			}
			else if(json.object() instanceof JSONObject)
			{
				result = periodsWithJSONObject(json);
			}
		}
		return result;
	}

	private static ArrayList<TmbPeriod> periodsWithJSONArray(TmbJSON json)
	{
		// Caller must pass a wrapper around a JSONArray; the cast fails otherwise.
		int count = ((JSONArray)json.object()).length();
		ArrayList<TmbPeriod> result = new ArrayList<>(count);
		for(int i = 0; i < count; i++)
		{
			TmbJSON j = json.jsonAtIndex(i);
			result.add(periodWithJSON(j));
		}
		return result;
	}
	
	/******************************************************************************************
	 takes out periods from an object keyed by type code, e.g. {"0":[{period obj},{period obj},...], ... }
	******************************************************************************************/
	private static ArrayList<TmbPeriod> periodsWithJSONObject(TmbJSON json)
	{
		ArrayList<TmbPeriod> result = new ArrayList<>();
		Type[] types = Type.values();
		for(Type t : types)
		{
			// Keys are decimal code strings such as "0" or "254"; absent keys are skipped, and
			// results are appended in the declaration order of Type, not key order.
			String typeIdx = Integer.toString(t.code());
			TmbJSON j = json.jsonWithPathString(typeIdx);
			if(j != null)
			{
				result.addAll(periodsWithJSONArray(j));
			}
		}
		return result;
	}
	
	public TmbPeriod(TmbJSON json)
	{
		// A null source leaves every field at its default, so derived Dates stay null, rpt_set
		// false and span_across 0.
		if(json == null)
			return;

		prid = json.integerWithPathString("prid").intValue();
		date_a = json.stringWithPathString("date_a");
		time_a = json.stringWithPathString("time_a");
		date_b = json.stringWithPathString("date_b");
		time_b = json.stringWithPathString("time_b");
		date_y = json.stringWithPathString("date_y");
		ts_z = json.stringWithPathString("ts_z");
		allday = json.boolWithPathString("allday");
		xholiday = json.boolWithPathString("xholiday");
		rpt = json.integerWithPathString("rpt");
		tz = json.integerWithPathString("tz");
		// With a loc/oid path the whole loc object is parsed; otherwise a location is made from
		// its name alone.
		if(json.isPathOk(TmbJSON.arrayListObjectWithStrings("loc, oid")))
			loc = TmbLoc.locWithJSON(json.jsonWithPathString("loc"));
		else
			loc = TmbLoc.locWithName(json.stringWithPath(TmbJSON.arrayListObjectWithStrings("loc, name")));
		type = Type.getPeriodType(json.integerWithPathString("type"));	// numeric
		img = json.stringWithPathString("img");
		name = json.stringWithPathString("name");
		url = json.stringWithPathString("url");
		detail = json.stringWithPathString("detail");
		
		
		dta = TmbDateFormatter.dateFromNormalString(date_a, time_a, tz);
		dtb = TmbDateFormatter.dateFromNormalString(date_b, time_b, tz);
		try
		{
			// If the day-adding helper throws, the exception is swallowed and dtb keeps the end
			// without the extra day.
			if(allday == true)
			{
				// all-day periods end one day after date_b/time_b
				dtb = TmbCalendar.dateByAddingDaysToDate(1, dtb);
			}
		}
		catch(Exception e)
		{
			
		}
		da = TmbDateFormatter.dateFromNormalString(date_a, tz);	
		db = TmbDateFormatter.dateFromNormalString(date_b, tz);
		dy = TmbDateFormatter.dateFromNormalString(date_y, tz);
		
		try
		{
			// Any exception here leaves rpt_set false; with the test data, 2015-02-13 against
			// 2015-02-17 would give true.
			rpt_set = !date_a.equals(date_y);	// true if different date		
		}
		catch(Exception e)
		{
			
		}
		// Counted on date-only values, so times of day do not change the span.
		span_across = TmbCalendar.daysBetweenDates(da, db);
		txt = json.stringWithPathString("txt");
	}
	
	public long getTimeZoneOffsetMillis()
	{
		// tz is in seconds, so 28800 gives 28,800,000 ms, an eight-hour offset.
		return tz * 1000;
	}
	
	public int getTimeZoneOffsetSeconds()
	{
		return tz;
	}

	public TimeZone getTimeZone()
	{
		return TmbCalendar.timeZoneFromOffsetSeconds(tz);
	}
	
	public static TmbPeriod periodForTesting()
	{
		// Passing null skips all parsing, so the fields below are set by hand and no Dates are
		// derived.
		TmbPeriod p = new TmbPeriod(null);
		p.date_a = "2015-02-13";
		p.time_a = "12:00:00";
		p.date_b = "2015-02-14";
		p.time_b = "00:00:00";
		p.date_y = "2015-02-17";
		p.ts_z = "2015-02-18 00:00:00";
		p.tz = 28800;
		p.txt = "13 - 17 Feb noon (12hr)";
		p.loc = TmbLoc.locForTesting();
		p.name = "period name";
		p.type = Type.NORMAL;
		p.detail = "period detail, period detail, period detail\nperiod detail, period detail, period detail\nperiod detail, period detail, period detail\nperiod detail, period detail, period detail\n";
		return p;
	}

	//===============================================================================================
    //  Type
    //    0		NORMAL
    //    1		BRANEREX_TICKETING
    //    2		RESERVED
    //    254	PAYPAL
    //    3		EXTERNAL_TICKETING
    //    255	GOOGLE_DOC
	
	public static enum Type
	{
		NORMAL(0),
		BRANEREX_TICKETING(1),
		RESERVED(2),
		PAYPAL(254),
		EXTERNAL_TICKETING(3),
		GOOGLE_DOC(255),
		UNKNOWN(-1);
		
		private int code;
		Type(int code)
		{
		this.code = code;
		}
		
		public int code()
		{
		return this.code;
		}
		
		public static Type getPeriodType(int code)
		{
			// Linear scan over all constants; a code matching none, such as 4, returns UNKNOWN,
			// and -1 also returns UNKNOWN.
			for(Type t : Type.values())
			{
				if(t.code() == code)
					return t;
			}
			return UNKNOWN;
		}
	}
}
