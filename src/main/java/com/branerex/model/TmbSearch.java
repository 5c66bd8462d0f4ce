/*
 * Holds a search as string entries in the query map of a wrapped TmbUrl, which is the only search
 * state: m for mode, da/db for dates, ta/tb for times, w for walk-in, n for nearby, ll/r for
 * location, c/cf/cp for categories, q for keyword, and ref. Static factories build preset
 * searches. Setters keep related keys consistent through setOrRemoveQuery, which deletes a key
 * instead of storing an empty value. Getters parse the strings back into typed values, and
 * getTitle joins them into one readable summary. Every accessor reads and writes the same map, so
 * changes made through the TmbUrl show up here and the other way round.
 */
package com.branerex.model;

import android.content.Context;
import android.text.TextUtils;

import com.branerex.enums.TmbDatePeriod;
import com.branerex.enums.TmbSearchMode;
import com.branerex.enums.TmbTimeSection;
import com.branerex.foundation.R;
import com.branerex.model.TmbCat.Type;
import com.branerex.model.obj.TmbCity;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbLocGroup;
import com.branerex.model.util.GPS;
import com.branerex.util.SLDateUtils;
import com.branerex.util.TmbDateFormatter;
import com.branerex.util.TmbDateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class TmbSearch implements Serializable{

	public static final String PARA_REF = "ref";
	public final static int TmbSearchQueryMaxLength = 32;
    public static final String LOC_URL_SEPARATOR = ",";
    /**
     * Hour of day from which isTomorrow returns true, so walk-in searches made at 20:00 or later
     * target the next day.
     */
    private static final int HOUR_TMR = 20;
    
	public TmbUrl tmbUrl;
	private static final long serialVersionUID = -5709163416673424299L;
	
	// search with no specific scenario
	public TmbSearch() {
		this(TmbUrl.Screen.SEARCH);
	}
	
	public TmbSearch(TmbUrl.Screen screen) {
		this(new TmbUrl(screen));
	}
	
	/**
	 * Rejects a TmbUrl without a native screen, so getScreen's check holds for any instance built
	 * through these constructors.
	 */
	public TmbSearch(TmbUrl tmbUrl) {
		if(tmbUrl.nativeScreen == null) {
			throw new IllegalArgumentException("Screen of TmbUrl must not be null!");
		}
		this.tmbUrl = tmbUrl;
	}
	
	public static TmbSearch searchWithTmbUrl(TmbUrl u) {
		return new TmbSearch(u);
	}

    /**
     * Sets mode to the DEFAULT code, n=1 and ref=now, but no ll or r.
     */
    public static TmbSearch searchNowNearby(){
        TmbSearch s = new TmbSearch(TmbUrl.Screen.SEARCH);
        s.getQueryMap().put("m", TmbSearchMode.DEFAULT.code());
        s.getQueryMap().put("n", "1");
        s.getQueryMap().put("ref", "now");
        return s;
    }
    
    // 18:00 - 24:00 tonite
    public static TmbSearch searchTonite(Context ctx) {
    	TmbSearch search = new TmbSearch(TmbUrl.Screen.SEARCH);
    	search.getQueryMap().put("da", TmbDateFormatter.normalStringFromToday());
    	search.getQueryMap().put("ta", "18");
    	search.getQueryMap().put("tb", "24");
    	return search;
    }
    
    public static TmbSearch searchToday(Context ctx) {
    	TmbSearch search = new TmbSearch(TmbUrl.Screen.SEARCH);
    	search.getQueryMap().put("da",  TmbDateFormatter.normalStringFromToday());
		return search;
    }
    
    public static TmbSearch searchTomorrow(Context ctx) {
    	TmbSearch search = new TmbSearch(TmbUrl.Screen.SEARCH);
    	search.getQueryMap().put("da",  TmbDateFormatter.normalStringFromTomorrow());
		return search;
    }
    
    public static TmbSearch searchTodayOrTomorrowWalkin(Context ctx) {
    	// Before 20:00 the search covers today from the next whole hour to 24. For example, at
    	// 15:xx ta becomes hourToHH(16) and tb becomes 24. From 20:00 on it covers all of tomorrow
    	// with no time bounds. Walk-in is set in both cases.
    	boolean isTomorrow = isTomorrow();
		TmbSearch search = isTomorrow ? searchTomorrow(ctx) : searchToday(ctx);
		if(!isTomorrow) {
			search.getQueryMap().put("ta",  TimePickerModel.hourToHH(TimePickerModel.currentHour() + 1));
	    	search.getQueryMap().put("tb", "24");
		}
    	search.getQueryMap().put("w", "1");
    	return search;
    }
    
    public static TmbSearch searchWeekend(Context ctx) {
        // Offsets are measured from today's weekday number wd. When wd is 0, both da and db are
        // today. Otherwise da is today plus 6 - wd days and db is today plus 7 - wd days. For
        // example, wd=3 gives da three days ahead and db four days ahead.
        Date dt = TmbCalendar.todayDate();
        int wd = TmbCalendar.dayOfWeek(dt);
        TmbSearch s = new TmbSearch(TmbUrl.Screen.SEARCH);
        s.getQueryMap().put("da", TmbDateFormatter.normalStringFromDate(
        		TmbCalendar.dateByAddingDaysToDate((wd == 0 ? 0 : 6 - wd), dt)));
        s.getQueryMap().put("db", TmbDateFormatter.normalStringFromDate(
        		TmbCalendar.dateByAddingDaysToDate((wd == 0 ? 0 : 7 - wd), dt)));
        return s;
    }

    /**
     * Mode is "f" with the tid. ref is added only for a non-empty name, so a null or empty name
     * leaves ref absent.
     */
    public static TmbSearch searchWithUsrTIDAndName(String tid, String name){
    	TmbSearch s = new TmbSearch(TmbUrl.Screen.SEARCH);
    	s.getQueryMap().put("m", "f");
    	s.getQueryMap().put("tid", tid);
    	if (name != null && !name.isEmpty()){
    		s.getQueryMap().put("ref", name);
    	}
    	return s;
    }

    public static TmbSearch searchWithKeyword(String queryterms) {
        TmbSearch s = new TmbSearch(TmbUrl.Screen.SEARCH);
        s.getQueryMap().put("m", "f");
        s.getQueryMap().put("q", queryterms);
        return s;
    }

    public static TmbSearch searchNearby(Double lat, Double lng) {
        // Nearby search with a fixed 2500 radius that also sets n=1.
        return searchLocation(lat, lng, 2500, true); // default radius
    }
    
    public static TmbSearch searchLocation(Double lat, Double lng, int radius) {
    	return searchLocation(lat, lng, radius, false);
    }
    
    /**
     * Both coordinate overloads end here. The search always gets mode "f", ll formatted by
     * GPS.formatLatLng and r as a decimal string. n=1 is added only when nearby is true.
     */
    public static TmbSearch searchLocation(Double lat, Double lng, int radius, boolean nearby) {
    	TmbSearch s = new TmbSearch(TmbUrl.Screen.SEARCH);
        s.getQueryMap().put("m", "f");
        if(nearby) {
        	s.getQueryMap().put("n", "1");
        }
        s.getQueryMap().put("ll", GPS.formatLatLng(lat, lng));
        s.getQueryMap().put("r", Integer.toString(radius));
        return s;
    }

	/**
	 * Unlike the coordinate overloads, this sets no mode and stores latLng exactly as given,
	 * together with the perm value.
	 */
	public static TmbSearch searchLocation(String latLng, int radius, String permalink) {
		TmbSearch s = new TmbSearch(TmbUrl.Screen.SEARCH);
		s.getQueryMap().put("perm", permalink);
		s.getQueryMap().put("ll", latLng);
        s.getQueryMap().put("r", Integer.toString(radius));
		return s;
	}
    
	public static boolean isTomorrow() {
		return TimePickerModel.currentHour() >= HOUR_TMR;
	}

	/**
	 * Collects title parts in a fixed order (date/time, walk-in, nature, form and people
	 * categories, city and location, keyword) and joins them with ", ". Only modes p, d or no mode
	 * add date text. Any other mode skips straight to walk-in.
	 */
	public String getTitle(Context ctx, boolean shortFormat) {
        List<String> arr = new ArrayList<String>();
        String m = this.mode();
        String da = this.da();
        String db = this.db();
        String ta = this.ta();
        String tb = this.tb();
          // mode=p
        if ("p".equals(m) ) {
            arr.add(ctx.getString(R.string.date_past));
        }
          // date string         
        else if (TextUtils.isEmpty(m) || "d".equals(m)) {
            boolean isValidDa = TmbDateFormatter.isSearchDateStringOk(da);
            boolean isValidDb = TmbDateFormatter.isSearchDateStringOk(db);
            boolean isValidTa = TmbDateFormatter.isSearchTimeStringOk(ta);
            boolean isValidTb = TmbDateFormatter.isSearchTimeStringOk(tb);
              // no valid date or time string
            if (!isValidDa && !isValidDb && !isValidTa && !isValidTb) {
                arr.add(ctx.getString(R.string.time_now));
            } 
              // only the end date is valid
            else if (!isValidDa && isValidDb) {
                arr.add(String.format(ctx.getString(R.string.p_until), TmbDateFormatter.toShortDateFormat(ctx, db, shortFormat)));
            }
            else {
                  // convert all to valid format
                if (!isValidDa) {
                    da = TmbDateFormatter.normalStringFromToday();
                }
                if (!isValidDb) {
                    db = da;
                }
                String timestart = TmbDateFormatter.normalizeSearchTimeString(ta, "00:00:00");
                String timeend = TmbDateFormatter.normalizeSearchTimeString(tb, "24:00:00");
                if (timeend.equals("24:00:00")) {
                    timeend = "00:00:00";
                    db = TmbDateFormatter.normalStringFromDate(
                            SLDateUtils.addDay(1, TmbDateFormatter.dateFromNormalString(db)));
                }
                // Gap in seconds between the normalized start and end. For example, 18:00:00 to
                // 24:00:00 on day D rolls to D+1 00:00:00, which gives 21600 and picks the
                // fourth-quarter label below.
                int secondGap = TmbDateUtil.secondsBetween(
                        TmbDateFormatter.dateFromNormalString(da, timestart),
                        TmbDateFormatter.dateFromNormalString(db, timeend));
                String dateStart = TmbDateFormatter.toShortDateFormat(ctx, da, shortFormat);
                String dateEnd = TmbDateFormatter.toShortDateFormat(ctx, db, shortFormat);
                String timeStart = TmbDateFormatter.toShortTimeFormat(ctx, timestart);
                String timeEnd = TmbDateFormatter.toShortTimeFormat(ctx, timeend);
                // A window of one hour or less shows only the start date and time.
                if (secondGap <= 60 * 60) {
                    String str = String.format("%s %s", dateStart, timeStart);
                    arr.add(str);
                }
                  // 6 hrs
                else if (timestart.equals("00:00:00") && secondGap == 21600) {
                    arr.add(String.format("%s %s", dateStart, ctx.getString(R.string.time_day_q1)));
                }
                else if (timestart.equals("06:00:00") && secondGap == 21600) {
                    arr.add(String.format("%s %s", dateStart, ctx.getString(R.string.time_day_q2)));
                }
                else if (timestart.equals("12:00:00") && secondGap == 21600) {
                    arr.add(String.format("%s %s", dateStart, ctx.getString(R.string.time_day_q3)));
                }
                else if (timestart.equals("18:00:00") && secondGap == 21600) {
                    arr.add(String.format("%s %s", dateStart, ctx.getString(R.string.time_day_q4)));
                }
                  // 24 hrs
                else if (timestart.equals("00:00:00") && secondGap == 86400) {
                    arr.add(String.format("%s", dateStart));
                }
                  // normal calculation for date
                else if (da.equals(db)) {
                    arr.add(String.format("%s %s - %s", dateStart, timeStart, timeEnd));
                }
                else {
                    String str = "";
                    // The end was rolled to 00:00:00 of the day after the last day. When both
                    // times are midnight, one day is subtracted to show the last full day. For
                    // example, da=D and db=D+2 with no times rolls db to D+3 and gives the title
                    // "D - D+2".
                    if (!timestart.equals("00:00:00") || !timeend.equals("00:00:00")) {
                        str = String.format("%s %s - %s %s", dateStart, timeStart, dateEnd, timeEnd);
                    }
					else {
						String last_end = TmbDateFormatter.normalStringFromDate(SLDateUtils.addDay(-1, TmbDateFormatter.dateFromNormalString(db)));
						str = String.format("%s - %s", dateStart, TmbDateFormatter.toShortDateFormat(ctx, last_end, shortFormat));
					}
                    arr.add(str);
                }
            }
        }
        // Walk-in is appended whatever the mode, even when no date text was added.
        if (isWalkIn()) arr.add(ctx.getString(R.string.opt_walkin));
        
          // nature category
        TmbCat ncat = c();
        if (ncat != null) {
            arr.add(ncat.name(ctx));
        }
          // form category
        TmbCat fcat = cf();
        if (fcat != null) {
            arr.add(fcat.name(ctx));
        }
          // people category
        TmbCat pcat = cp();
        if (pcat != null) {
            arr.add(pcat.name(ctx));
        }

  		String cityName = "";
  		LinkedHashMap<String,String> curPara = this.getQueryMap();
  		TmbCity city;
  		// An explicit rg or city key is matched against the known cities. Otherwise the current
  		// city is used. When nothing matches, city is null and cityName stays empty.
  		if (curPara.containsKey("rg") || curPara.containsKey("city")){
  			city = new TmbCity(null);
  			city.rg = getQueryMap().get("rg");
  			city.city = getQueryMap().get("city");
  			List<TmbCity> lstCities = TmbCity.getCities();
        	city = TmbCity.getMatchedCity(lstCities, city);
  		} else {
  			city = TmbCity.getCurrentCity();  		
  		}
  		if(city != null){
  			cityName = city.txt.txtWithCurrentLang(); 
  		}
        GPS gps = gps();
        String loc = "";
        // Location text needs ll to parse to two values. Nearby searches name the closest known
        // location, or show a generic nearby label when its name is empty. Other searches use the
        // matching location's name, or fall back to the raw coordinates.
        if(gps != GPS.NotFound) {
        	if(isNearby()) {
        		TmbLoc nearest = TmbLocGroup.locOfClosestLocationToGPSWithMaxRadius(gps);
        		if(nearest.name.length() > 0) {
        			loc = String.format(ctx.getString(R.string.p_near), nearest.name);
            	} else {
            		loc = ctx.getString(R.string.opt_nearby);
            	}
        	} else {
				TmbLoc optLoc = TmbLocGroup.getLoc(gps);
				if (optLoc.name.length() > 0)
					loc = optLoc.name;
				else {
					loc = String.format(ctx.getString(R.string.p_near), GPS.formatLatLng(gps.lat, gps.lng));
				}
        	}
        }

		// City and location share one part when both exist. Otherwise whichever is non-empty is
		// used alone.
		if (cityName.length() > 0 && loc.length() > 0)
			arr.add(String.format("%s %s", cityName, loc));
		else if (cityName.length() > 0)
			arr.add(cityName);
		else if (loc.length() > 0)
			arr.add(loc);

		  // q=key words
		String rawKeyword = q();
		if(rawKeyword != null && rawKeyword.length() > 0) {
			arr.add(rawKeyword);
		}
		
		return TextUtils.join(", ", arr);
    }

    public void countOnly() {
        getQueryMap().put("cnt", "1");
    }

    private String category() { return getQueryMap().get("c"); }
    
    /**
     * Returns GPS.NotFound when ll is missing or does not split into exactly two comma-separated
     * parts. A non-numeric part makes Double.valueOf throw NumberFormatException to the caller. An
     * absent r gives radius 0.
     */
    public GPS gps() {
        String ll = ll();
        String r = r();
        if (ll == null) {
            return GPS.NotFound;
        }
        String[] strlatlng = ll.split(LOC_URL_SEPARATOR);
        if (strlatlng.length != 2) {
            return GPS.NotFound;
        }
        double lat = Double.valueOf(strlatlng[0]);
        double lng = Double.valueOf(strlatlng[1]);
        return new GPS(lat, lng, -1, r == null ? 0 : Integer.parseInt(r));
    }

    public String mode() { return getQueryMap().get("m"); }
    public String da() { return getQueryMap().get("da"); }
    public String db() { return getQueryMap().get("db"); }
    public String ta() { return getQueryMap().get("ta"); }
    public String tb() { return getQueryMap().get("tb"); }

    public TmbCat c() { return TmbCat.getCat(Type.NATURE, getQueryMap().get("c")); }
    public TmbCat cf() { return TmbCat.getCat(Type.FORM, getQueryMap().get("cf")); }
    public TmbCat cp() { return TmbCat.getCat(Type.PEOPLE, getQueryMap().get("cp")); }
    
    public String q() { return getQueryMap().get("q"); }
    public String ll() { return getQueryMap().get("ll"); }
    public String r() { return getQueryMap().get("r"); }
    
    private boolean isPage() { return getQueryMap().get("tid") != null; }
    private boolean isPast() { return "p".equals(mode()); }
    private boolean isStarted() { return "o".equals(mode()); }
    public boolean isWalkIn() { return "1".equals(getQueryMap().get("w")); }
    public boolean isNearby() { return "1".equals(getQueryMap().get("n")); }
    
    private void setQueryIfNotExit(String paramKey, String paramValue) {
    	LinkedHashMap<String, String> queries = getQueryMap();
    	if(!queries.containsKey(paramKey)) {
    		queries.put(paramKey, paramValue);
    	}
    }
    
    public TmbUrl.Screen getScreen() {
    	if(tmbUrl.nativeScreen == null) {
    		throw new IllegalStateException("Screen of TmbUrl must not be null");
    	}
		return tmbUrl.nativeScreen;
	}
	
    public LinkedHashMap<String, String> getQueryMap() {
		return tmbUrl.getQueryMap();
	}
    
    public String getApiPathWithQuery() {
		return tmbUrl.getApiPathWithQuery();
	}
	
	public TmbUrl getTmbUrl() {
		return tmbUrl;
	}
	
    /**
     * Central write path: a null or empty value removes the key rather than storing "". The
     * setters below clear parameters by passing "".
     */
    private void setOrRemoveQuery(String paramKey, String paramValue) {
    	if(!TextUtils.isEmpty(paramValue)) {
    		getQueryMap().put(paramKey, paramValue);
    	} else {
    		getQueryMap().remove(paramKey);
    	}
    }
    
    private void setMode(TmbSearchMode mode) {
    	setOrRemoveQuery("m", mode.code());
	}
    
    public void setKeyword(String keyword){
    	setOrRemoveQuery("q", keyword);
    }

	/**
	 * A non-null period first calls setDate(null), which removes da, sets mode FUTURE and clears
	 * ref. The period's own mode then overwrites FUTURE, and ref is written last so "now"
	 * survives. A null period sets mode DEFAULT and does not touch da. Time bounds are cleared in
	 * both cases.
	 */
	public void setDatePeriod(TmbDatePeriod datePeriod) {
		if(datePeriod != null) {
			setDate(null);
			setMode(datePeriod.mode());
		} else {
			setMode(TmbSearchMode.DEFAULT);
		}
		setTimeSection(TmbTimeSection.ALL);
    	setOrRemoveQuery(PARA_REF, datePeriod == TmbDatePeriod.NOW ? "now" : "");
	}
	
	/**
	 * Removes da, ta, tb and ref, and sets mode FUTURE.
	 */
	public void resetDatePeriod() {
		setDate(null);
		setMode(TmbSearchMode.FUTURE);
		setTimeSection(TmbTimeSection.ALL);
    	setOrRemoveQuery(PARA_REF, "");
	}
	
	/**
	 * A non-null date calls setDatePeriod(null) first. That call resets mode to DEFAULT and clears
	 * times and ref, but does not call back into setDate, so the two never recurse. The date is
	 * then written as yyyy-MM-dd.
	 */
	public void setDate(Date date) {
		if(date != null) {
			setDatePeriod(null);
			setOrRemoveQuery("da", TmbDateUtil.format(date, "yyyy-MM-dd"));
		} else {
			setOrRemoveQuery("da", "");
			setMode(TmbSearchMode.FUTURE);
		}
		// ref becomes "today" for today's date and "week" when daysBetween(today, date) is under
		// 7. Otherwise it is removed, and a null date always removes it.
		String ref = "";
		if(date != null) {
			if(TmbDateUtil.isToday(date)) {
				ref = "today";
			} else if(TmbDateUtil.daysBetween(TmbCalendar.todayDate(), date) < 7) {
				ref = "week";
			}
		}
		setOrRemoveQuery(PARA_REF, ref);
	}
	
	/**
	 * ALL removes both ta and tb. Any other section writes its start and end, and an empty value
	 * removes that key instead.
	 */
	public void setTimeSection(TmbTimeSection timeSection) {
		if(timeSection != TmbTimeSection.ALL) {
			setOrRemoveQuery("ta", timeSection.start());
	    	setOrRemoveQuery("tb", timeSection.end());
		} else {
			setOrRemoveQuery("ta", "");
	    	setOrRemoveQuery("tb", "");
		}
	}
	
	public void setWalkIn(boolean isWalkIn) {
		setOrRemoveQuery("w", isWalkIn ? "1" : "");
	}
	
	/**
	 * c and cf are both cleared first, so at most one of them stays set. A PEOPLE category, or
	 * null, leaves both cleared and does not touch cp.
	 */
	public void setCategory(TmbCat category) {
		setOrRemoveQuery("c", ""); // remove nature cat if exist
    	setOrRemoveQuery("cf", ""); // remove form cat if exist
		if(category != null) {
			if(category.type() == Type.NATURE) {
				setOrRemoveQuery("c", category.code());
			} else if(category.type() == Type.FORM) {
				setOrRemoveQuery("cf", category.code());
			}
		}
	}
	
	/**
	 * A real GPS sets n=1 and writes ll and r. GPS.NotFound goes through setLoc(TmbLoc.ALL), which
	 * removes n, ll and r.
	 */
	public void setNearby(GPS gps) {
		if(gps != GPS.NotFound) {
			setOrRemoveQuery("n", "1");
			setLocation(gps);
		} else {
			setLoc(TmbLoc.ALL);
		}
	}
	
	/**
	 * NEARBY only sets n=1 and keeps any ll/r already present. ALL removes n, ll and r. Any other
	 * location removes n and writes its GPS through setLocation.
	 */
	public void setLoc(TmbLoc loc) {
		if(loc != TmbLoc.NEARBY) {
			setOrRemoveQuery("n", "");
			if(loc != TmbLoc.ALL) {
				setLocation(loc.gps());
			} else {
				setOrRemoveQuery("ll", "");
				setOrRemoveQuery("r", "");
			}
		} else {
			setOrRemoveQuery("n", "1");
		}
	}
	
	/**
	 * A not-found GPS removes ll and r instead of writing placeholder coordinates.
	 */
	private void setLocation(GPS gps) {
		if(!gps.isNotFound()) {
			setOrRemoveQuery("ll", GPS.formatLatLng(gps.lat, gps.lng));
			setOrRemoveQuery("r", Integer.toString(gps.radius));
		} else {
			setOrRemoveQuery("ll", "");
			setOrRemoveQuery("r", "");
		}
	}
	
	public void removeLocation() {
		setOrRemoveQuery("ll", "");
		setOrRemoveQuery("r", "");
	}
	
	/**
	 * Only a PEOPLE-type category is stored in cp. A null or other-type category removes cp.
	 */
	public void setPeople(TmbCat people) {
		if(people != null && people.type() == Type.PEOPLE) {
			setOrRemoveQuery("cp", people.code());
		} else {
			setOrRemoveQuery("cp", "");
		}
	}
	
	private TmbSearchMode getMode() {
		return TmbSearchMode.getMode(mode());
	}
	
	public String getKeyword() {
		String rawKeyword = q();
		return rawKeyword == null ? "" : rawKeyword;
	}

	/**
	 * Returns null whenever da parses as a date, so an explicit date takes priority over any
	 * period implied by the mode.
	 */
	public TmbDatePeriod getDatePeriod() {
		if(this.getDate() != null) {
			return null;
		} else {
			return TmbDatePeriod.getDatePeriod(getMode());
		}
	}

	public Date getDate() {
		return TmbDateUtil.parse(da(), "yyyy-MM-dd");
	}

	public TmbTimeSection getTimeSection() {
		return TmbTimeSection.getTimeSection(ta(), tb());
	}
	
	// nature category first, then form category
	public TmbCat getCategory() {
		TmbCat category = c();
		if(category == null) {
			category = cf();
		}
		return category;
	}
	
	/**
	 * n=1 takes precedence over ll. Without n, a missing ll or one that does not split into two
	 * parts means ALL.
	 */
	public TmbLoc getLoc() {
		if(isNearby()) {
			return TmbLoc.NEARBY;
		}
		
		String latLngString = ll();
		if(latLngString == null) {
			return TmbLoc.ALL;
		}
		
		String[] latLngArray = latLngString.split(LOC_URL_SEPARATOR);
		if(latLngArray.length != 2) {
			return TmbLoc.ALL;
		}
		
		// falls back to 0,0 if either value can't be parsed
		double lat = 0;
		double lng = 0;
		try {
			double parsedLat = Double.parseDouble(latLngArray[0]);
			double parsedLng = Double.parseDouble(latLngArray[1]);
			lat = parsedLat;
			lng = parsedLng;
		} catch(NumberFormatException ex) {
			lat = 0;
			lng = 0;
		}
		
		return TmbLocGroup.getLoc(new GPS(lat, lng));
	}
	
	public TmbCat getPeople() {
		return cp();
	}
	
	/**
	 * True for any screen other than SEARCH and DIGEST. On those two screens it needs one
	 * criterion: a mode other than PASS or FUTURE, a parseable date, a category, a non-empty ll, a
	 * people category or a keyword. Walk-in, time bounds, n or tid alone do not make it true.
	 */
	public boolean isOkForSearch() {
		return (
				this.getScreen() != TmbUrl.Screen.SEARCH && this.getScreen() != TmbUrl.Screen.DIGEST
			) || 
			(this.getMode() != TmbSearchMode.PASS && this.getMode() != TmbSearchMode.FUTURE)
			||
			this.getDate() != null ||
			this.getCategory() != null || 
			!TextUtils.isEmpty(this.ll()) ||
			this.getPeople() != null ||
			!TextUtils.isEmpty(this.getKeyword());
	}
}
