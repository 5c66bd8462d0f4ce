/*
 * Summarizes a search URL as a header row in a list. For people, category, location and time, it
 * shows either a chip with the chosen value or, when the query leaves that filter unset, the
 * matching prompt item inside DigestTypeView. Walk-in and keyword appear only as chips. bindData
 * hands the URL and the listener collection to setupDigestTypeView, which looks up the child
 * views, decides each filter from one TmbSearch, wires the click listeners, and finally hides the
 * prompt row, the chip group and the divider when they have nothing visible.
 */
package com.branerex.view.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.branerex.app.R;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbCity;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbLocGroup;
import com.branerex.model.util.GPS;
import com.branerex.util.SLDateUtils;
import com.branerex.util.TmbDateFormatter;
import com.branerex.util.TmbDateUtil;
import com.branerex.view.listener.OnItemViewClickListener;
import com.branerex.view.listview.listitem.ItemView;

import java.util.Collection;
import java.util.LinkedHashMap;

public class DigestView extends LinearLayout implements ItemView {

	/**
	 * Row of prompt items for the filters the query leaves unset; the whole row is hidden when all
	 * four of its items are gone.
	 */
	private DigestTypeView digestTypeView;
	/**
	 * Separator between the prompt row and the chip group; it stays visible only when both of them
	 * show something.
	 */
	private View divider;
	private DigestChipItem timeChip;
	private DigestChipItem walkinChip;
	private DigestChipItem catChip;
	private DigestChipItem pplChip;
	private DigestChipItem locChip;
	private DigestChipItem keywordChip;
	private View chipGroupView;
	
	public DigestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DigestView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DigestView(Context context) {
		super(context);
	}

	private void setTmbUrl(TmbUrl tmbUrl, Collection<?> listeners) {
		setupDigestTypeView(tmbUrl, listeners);
	}
	
	/**
	 * The layout must already contain every id looked up below. The lookups repeat on each bind,
	 * and each filter block sets both its prompt item and its chip, so a reused view takes its
	 * visibilities from the new URL, except where a setup method leaves its chip untouched.
	 */
	private void setupDigestTypeView(TmbUrl tmbUrl, Collection<?> listeners) {
		digestTypeView = (DigestTypeView) findViewById(R.id.digest_type_view);
		divider = findViewById(R.id.digest_view_divider);
		timeChip = (DigestChipItem) findViewById(R.id.digest_chip_time_item);
		walkinChip = (DigestChipItem) findViewById(R.id.digest_chip_walkin_item);
		catChip = (DigestChipItem) findViewById(R.id.digest_chip_cat_item);
		pplChip = (DigestChipItem) findViewById(R.id.digest_chip_ppl_item);
		locChip = (DigestChipItem) findViewById(R.id.digest_chip_loc_item);
		keywordChip = (DigestChipItem) findViewById(R.id.digest_chip_keyword_item);
		chipGroupView = findViewById(R.id.digest_chip_group_view);

		// Every filter decision below reads this one parsed search, mostly through its query map
		// keyed by short parameter names.
		TmbSearch search = new TmbSearch(tmbUrl);

		//for people
		if (search.getQueryMap().containsKey("cp")) {
			// A "cp" key means people are already chosen, so the prompt item hides and the chip
			// takes its place.
			digestTypeView.getPplDigestItemView().setVisibility(View.GONE);
			setupPplChip(search);
		} else {
			digestTypeView.getPplDigestItemView().setVisibility(View.VISIBLE);
			pplChip.setVisibility(View.GONE);
		}
		
		//for categories
		if (search.getQueryMap().containsKey("c")||search.getQueryMap().containsKey("cf")) {
			// Either "c" or "cf" counts as a chosen category; when both resolve, setupCatChip
			// writes cf's name last.
			digestTypeView.getCatDigestItemView().setVisibility(View.GONE);
			setupCatChip(search);
		} else {
			digestTypeView.getCatDigestItemView().setVisibility(View.VISIBLE);
			catChip.setVisibility(View.GONE);
		}
		
		//for location
		if (search.getQueryMap().containsKey("ll")||search.getQueryMap().containsKey("r")) {
			// Either "ll" or "r" counts as a chosen location, even when setupLocChip later finds
			// no name to show.
			digestTypeView.getLocDigestItemView().setVisibility(View.GONE);
			setupLocChip(search);
		} else {
			digestTypeView.getLocDigestItemView().setVisibility(View.VISIBLE);
			locChip.setVisibility(View.GONE);
		}
		
		//for date&time
		if (((search.getQueryMap().containsKey("m"))&& !search.getQueryMap().get("m").equals("f") && (search.getQueryMap().containsKey("da"))) ||
				"d".equals(search.getQueryMap().get("m")) && !search.getQueryMap().containsKey("da") &&
				!search.getQueryMap().containsKey("db")&&!search.getQueryMap().containsKey("ta")&&!search.getQueryMap().containsKey("tb")) {
			// Because && binds tighter than ||, the chip shows in two cases: m is present, is not
			// "f" and da is present; or m is "d" and none of da, db, ta or tb is present. Any
			// other mix keeps the prompt item.
			digestTypeView.getTimeDigestItemView().setVisibility(View.GONE);
			setupTimeChip(search);
		} else {
			digestTypeView.getTimeDigestItemView().setVisibility(View.VISIBLE);
			timeChip.setVisibility(View.GONE);
		}
		
		//for walkin
		if (search.isWalkIn()) {
			// Walk-in and keyword have no prompt item, so only their chips change.
			setupWalkinChip(search);
		} else {
			walkinChip.setVisibility(View.GONE);
		}
		
		//for keyword
		if (!TextUtils.isEmpty(search.getKeyword())) {
			setupKeywordChip(search);
		} else {
			keywordChip.setVisibility(View.GONE);
		}		
		
		// A DigestViewOnClickListener goes to the prompt row. A DigestChipItemOnClickListener is
		// shared by all six chips, each registered with its own DigestViewType. Other objects in
		// the collection are ignored.
		for (Object listener: listeners) {
			if (listener instanceof DigestTypeView.DigestViewOnClickListener) {
				digestTypeView.setOnClickListener((DigestTypeView.DigestViewOnClickListener)listener);
			}
			else if (listener instanceof DigestChipItem.DigestChipItemOnClickListener){
				pplChip.setOnClickListener((DigestChipItem.DigestChipItemOnClickListener)listener,(DigestTypeView.DigestViewType.PPL));
				catChip.setOnClickListener((DigestChipItem.DigestChipItemOnClickListener)listener,(DigestTypeView.DigestViewType.CAT));
				locChip.setOnClickListener((DigestChipItem.DigestChipItemOnClickListener)listener,(DigestTypeView.DigestViewType.LOC));
				timeChip.setOnClickListener((DigestChipItem.DigestChipItemOnClickListener)listener,(DigestTypeView.DigestViewType.TIME));
				walkinChip.setOnClickListener((DigestChipItem.DigestChipItemOnClickListener)listener,(DigestTypeView.DigestViewType.WALKIN));
				keywordChip.setOnClickListener((DigestChipItem.DigestChipItemOnClickListener)listener,(DigestTypeView.DigestViewType.KEYWORD));
				
			}
		}
		// This must stay after every filter block because it only reads the visibilities they set;
		// when all four prompt items are gone, the row and the divider go too.
		if (digestTypeView.getPplDigestItemView().getVisibility() == View.GONE &&
				digestTypeView.getLocDigestItemView().getVisibility() == View.GONE &&
				digestTypeView.getTimeDigestItemView().getVisibility() == View.GONE &&
				digestTypeView.getCatDigestItemView().getVisibility() == View.GONE) {
			digestTypeView.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			digestTypeView.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}
		
		// The divider is hidden here again when no chip is visible, so it ends up visible only
		// when the prompt row and at least one chip both show.
		if (pplChip.getVisibility() == View.GONE &&
				catChip.getVisibility() == View.GONE &&
				locChip.getVisibility() == View.GONE &&
				timeChip.getVisibility() == View.GONE &&
				walkinChip.getVisibility() == View.GONE &&
				keywordChip.getVisibility() == View.GONE) {
			divider.setVisibility(View.GONE);
			chipGroupView.setVisibility(View.GONE);
		} else {
			chipGroupView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setupPplChip(TmbSearch search) {
		// cp() is dereferenced directly; the caller reaches this only when the query map has a
		// "cp" key.
		pplChip.setText(search.cp().name(getContext()));
		
		pplChip.setVisibility(View.VISIBLE);
	}
	
	private void setupCatChip(TmbSearch search) {
	
		// When both c() and cf() are non-null, the cf name is written last and wins; when both are
		// null, the chip's visibility is left as it was.
		if (search.c()!=null) {
			catChip.setText(search.c().name(getContext()));		
			catChip.setVisibility(View.VISIBLE);
		}
		
		if (search.cf()!=null) {
			catChip.setText(search.cf().name(getContext()));		
			catChip.setVisibility(View.VISIBLE);
		}

	}
	
	private void setupLocChip(TmbSearch search) {
		// Builds two candidate labels, a city name and a place name from the search's GPS point,
		// and shows the place name when it is non-empty, else the city name; if both are empty the
		// chip is left unchanged.
		LinkedHashMap<String,String> queryMap = search.getQueryMap();
		String cityName = "";
		String locName = "";
		TmbCity city = null;
		// An explicit rg or city parameter is matched against the known cities through a template
		// TmbCity; without either, the current city is used.
		if (queryMap.containsKey("rg") || queryMap.containsKey("city"))
		{
			TmbCity baseCity = new TmbCity(null);
			baseCity.rg = (String)search.getQueryMap().get("rg");
			baseCity.city = (String)search.getQueryMap().get("city");
			city = TmbCity.getMatchedCity(TmbCity.getCities(), baseCity);
		}
		else
			city = TmbCity.getCurrentCity();
		
		if (city != null)
			cityName = city.txt.txtWithCurrentLang();
		GPS gps = search.gps();

		// GPS.NotFound is compared by reference, so only that exact instance skips the place
		// lookup.
		if (gps != GPS.NotFound) {
			// Nearby searches take the closest location within the maximum radius and put its name
			// into the p_near string, or use the plain nearby label when the name is empty.
			// Otherwise the location at the point is used, and an unnamed one shows as p_near
			// around the formatted coordinates.
			if (search.isNearby()) {
				TmbLoc loc = TmbLocGroup.locOfClosestLocationToGPSWithMaxRadius(gps);
				if (loc.name.length() > 0) {
					locName = String.format(getContext().getString(R.string.p_near), loc.name);
				} else {
					locName = getContext().getString(R.string.opt_nearby);
				}
			} else {
				TmbLoc loc = TmbLocGroup.getLoc(gps);

				if (loc.name.length() > 0)
				{
					locName = loc.name;
				} else {
					locName = String.format(getContext().getString(R.string.p_near),
							GPS.formatLatLng(gps.lat, gps.lng));
				}
			}
		}
		
		if(locName.length() > 0)
		{
			locChip.setText(String.format("%s", locName));
			locChip.setVisibility(View.VISIBLE);
		}
		else
		{
			if(cityName.length() > 0)
			{
				locChip.setText(cityName);
				locChip.setVisibility(View.VISIBLE);
			}
			else if(locName.length() > 0)
			{
				locChip.setText(locName);
				locChip.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void setupTimeChip(TmbSearch search) {
	
		String textDate = "";
		// Only modes "p", empty and "d" produce a label; any other mode leaves the chip's text and
		// visibility as they were.
		String mode = search.mode();
		if ("p".equals(mode)) {
			textDate = getContext().getString(R.string.date_past);
			timeChip.setText(textDate);
			timeChip.setVisibility(View.VISIBLE);

		} else if (TextUtils.isEmpty(mode) || "d".equals(mode)) {
			String da = search.da();
			String db = search.db();
			String ta = search.ta();
			String tb = search.tb();

			boolean daOK = TmbDateFormatter.isSearchDateStringOk(da);
			boolean dbOK = TmbDateFormatter.isSearchDateStringOk(db);
			boolean taOK = TmbDateFormatter.isSearchTimeStringOk(ta);
			boolean tbOK = TmbDateFormatter.isSearchTimeStringOk(tb);

			// No valid date or time at all reads as now.
			if (!daOK && !dbOK && !taOK && !tbOK) {
				textDate = getContext().getString(R.string.time_now);
				timeChip.setText(textDate);
				timeChip.setVisibility(View.VISIBLE);
			}
			else {

				// An end date without a valid start date is shown as "until" that date, and the
				// times are ignored.
				if (!daOK && dbOK) {
					String textUntil = getContext().getString(R.string.p_until);
					textDate = String.format(textUntil,
							TmbDateFormatter.toShortDateFormat(getContext(), db, false));
					timeChip.setText(textDate);
					timeChip.setVisibility(View.VISIBLE);
				} else {
					// Missing parts are filled so the range is complete: the start date defaults
					// to today, the end date to the start date, and ta and tb are normalized with
					// "00:00:00" and "24:00:00" passed as fallbacks.
					if (!daOK)da=TmbDateFormatter.normalStringFromToday();
					if (!dbOK)db=da;

					ta = TmbDateFormatter.normalizeSearchTimeString(ta, "00:00:00");
					tb = TmbDateFormatter.normalizeSearchTimeString(tb, "24:00:00");
					// An end of "24:00:00" becomes midnight of the next day so the span can be
					// computed from real dates. For example, a bare start date gives da 00:00:00
					// to the next day 00:00:00, a span of 86400.
					if (tb.equals("24:00:00")) {
						db = TmbDateFormatter.normalStringFromDate(SLDateUtils.addDay(1,
								TmbDateFormatter.dateFromNormalString(db)));
						tb = "00:00:00";
					}

					// span is the range length in seconds and chooses among the labels below.
					int span = TmbDateUtil.secondsBetween(
							TmbDateFormatter.dateFromNormalString(da, ta),
							TmbDateFormatter.dateFromNormalString(db, tb));

					String textDateA = TmbDateFormatter.toShortDateFormat(getContext(), da, false);
					String textDateB = TmbDateFormatter.toShortDateFormat(getContext(), db, false);
					String textTimeA = TmbDateFormatter.toShortTimeFormat(getContext(), ta);
					String textTimeB = TmbDateFormatter.toShortTimeFormat(getContext(), tb);

					// Labels are tried in order. Up to one hour shows only the start. A six-hour
					// block starting at 00, 06, 12 or 18 shows the date with a quarter-of-day
					// label; for example, 12:00 to 18:00 gives span 21600 and time_day_q3. A whole
					// day from midnight shows only the date, and a same-day range shows one date
					// with two times.
					if (span <= 3600) {
						textDate = String.format("%s %s", textDateA, textTimeA);
					} else if (ta.equals("00:00:00") && span == 6 * 3600) {
						textDate = String.format("%s %s", textDateA, getContext()
								.getString(R.string.time_day_q1));
					} else if (ta.equals("06:00:00") && span == 6 * 3600) {
						textDate = String.format("%s %s", textDateA, getContext()
								.getString(R.string.time_day_q2));
					} else if (ta.equals("12:00:00") && span == 6 * 3600) {
						textDate = String.format("%s %s", textDateA, getContext()
								.getString(R.string.time_day_q3));
					} else if (ta.equals("18:00:00") && span == 6 * 3600) {
						textDate = String.format("%s %s", textDateA, getContext()
								.getString(R.string.time_day_q4));
					} else if (ta.equals("00:00:00") && span == 24 * 3600) {
						textDate = String.format("%s", textDateA);
					} else if (da.equals(db)) {
						textDate = String.format("%s %s - %s", textDateA, textTimeA, textTimeB);
					} else if (ta.equals("00:00:00") && tb.equals("00:00:00")) {
						// Midnight to a later midnight covers whole days, so the shown end date
						// moves back one day to be inclusive: a range ending at db 00:00 displays
						// the day before db as its last day.
						String dbFixed = TmbDateFormatter.normalStringFromDate(SLDateUtils.addDay(-1,
								TmbDateFormatter.dateFromNormalString(db)));
						String textDateBFixed = TmbDateFormatter.toShortDateFormat(getContext(),dbFixed,false);
						textDate = String.format("%s - %s", textDateA, textDateBFixed);
					} else {
						// Anything else shows both dates and both times.
						textDate = String.format("%s %s - %s %s", textDateA, textTimeA, textDateB, textTimeB);
					}
					
					timeChip.setText(textDate);
					timeChip.setVisibility(View.VISIBLE);
				}
			}
		}
	
	}
	
	private void setupWalkinChip(TmbSearch search) {
		walkinChip.setText(getContext().getString(R.string.opt_walkin));
		
		walkinChip.setVisibility(View.VISIBLE);
	}
	
	private void setupKeywordChip(TmbSearch search) {
		keywordChip.setText(search.getKeyword());
		
		keywordChip.setVisibility(View.VISIBLE);
	}
	

	@Override
	public void bindData(Data data, OnItemViewClickListener itemClickListener) {
		// data.mObject must be a TmbUrl. itemClickListener is not used; clicks come only from the
		// listeners in data.mListeners.
		setTmbUrl((TmbUrl) data.mObject, data.mListeners);
	}
}
