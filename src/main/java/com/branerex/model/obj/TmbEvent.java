/*
 * Models an event parsed from server JSON on top of the fields shared through TmbObj: fee and
 * ticket text, flags, a main category plus a category list, its periods, and related events parsed
 * recursively through eventsWithJSON. Location lookups walk the periods and match each period's
 * loc by oid, returning the first hit. Equality rests on oid alone.
 */
package com.branerex.model.obj;

import com.branerex.model.TmbCat;
import com.branerex.model.TmbCatPickerModel;
import com.branerex.model.TmbPeriod;
import com.branerex.model.TmbServer;
import com.branerex.model.util.GPS;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.TmbLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Event Branerex Object
 * 
 */

public class TmbEvent extends TmbObj implements Serializable {
    
    private static final long serialVersionUID = -6780711818836789610L;

    private static final TmbLogger logger = TmbLogger.getInstance(TmbEvent.class.getSimpleName());

    public TmbCat          cat;
    public String          fee               = "";
    public String          txt_tix           = "";
    /**
     * Filled only with categories that TmbCat.getCat resolves; other codes are dropped.
     */
    public List<TmbCat>    cats              = new ArrayList<TmbCat>(); /* list of
                                                                                 * categories
                                                                                 * current
                                                                                 * event is binded
                                                                                 * to */
    public boolean         free              = true;
    /**
     * Read from the JSON key "w".
     */
    public boolean walkin = false;
    public boolean adult = false;

    /**
     * Replaced wholesale by the parsed list when usable JSON is present.
     */
    public ArrayList<TmbPeriod> prs        = new ArrayList<TmbPeriod>(); /* list of periods */
    public ArrayList<TmbEvent>  relate     = new ArrayList<TmbEvent>(); /* list of related events */

    /**
     * private constructor to create a new event object
     * 
     * @param json
     */
    private TmbEvent(TmbJSON json, boolean isThumbnail) {
        super(json);
        // Null or failed JSON leaves every default in place, e.g. free stays true and the lists
        // stay empty.
        if ((json != null) && json.isOk()) {
            fee     = json.stringWithPathString("fee");
            txt_tix = json.stringWithPathString("txt_tix");
            free    = json.boolWithPathString("free");
            walkin  = json.boolWithPathString("w");
            cat     = TmbCat.getCat(null, json.stringWithPathString("cat"));
            TmbJSON catList = json.jsonWithPathString("cats");
            if (catList != null) {
                for (int i = 0; i < catList.size(); ++i) {
                    TmbJSON item = catList.jsonAtIndex(i);
                    if (item != null) {
                        // Each array element is turned back into a string and looked up as a
                        // category code.
                        TmbCat catTemp = TmbCat.getCat(null, item.toString());
                        if (catTemp != null) {
                            cats.add(catTemp);
                        }
                    }
                }
            }
            prs     = TmbPeriod.periodsWithJSON(json.jsonWithPathString("prs"));
            // The result is discarded; the "elem" subtree is not mapped to any field.
            json.jsonWithPathString("elem"); //ignore elem parsing
            // Related events go through the same constructor, so each can carry its own related
            // events to whatever depth the JSON has.
            relate  = eventsWithJSON(json.jsonWithPathString("relate"));
            // bm is not declared here, so it is inherited from TmbObj.
            bm      = json.boolWithPathString("bm");
        }
    }

    /**
     * creates a single event object for json
     * 
     * @param json
     * @return
     */
    public static TmbEvent eventWithJSON(TmbJSON json) {
        TmbEvent event = new TmbEvent(json, false);
        return event;
    }

    /**
     * creates multiple event objects for json
     * 
     * @param json
     * @return
     */
    public static ArrayList<TmbEvent> eventsWithJSON(TmbJSON json) {
        ArrayList<TmbEvent> events = new ArrayList<TmbEvent>();
        if (json != null) {
            // Every item becomes an event, including ones whose JSON is null or not ok, which then
            // keep their default values.
            for (int i = 0; i < json.size(); ++i) {
                TmbJSON item = json.jsonAtIndex(Integer.valueOf(i));
                TmbEvent event = eventWithJSON(item);
                events.add(event);
            } 
        }
        return events;
    }

    public static TmbEvent thumbnailWithJSON(TmbJSON json) {
        TmbEvent tmbEvent = new TmbEvent(json, true);
        return tmbEvent;
    }

    public static ArrayList<Object> thumbnailsWithJSON(TmbJSON json) {
        // A null array gives an empty list; the list is presized to the element count.
        int size = json == null ? 0: json.size();
        ArrayList<Object> tmbEvents = new ArrayList<Object>(size);
        for (int i = 0; i < size; ++i) {
            tmbEvents.add(thumbnailWithJSON(json.jsonAtIndex(Integer.valueOf(i))));
        }
        return tmbEvents;
    }

    /**
     * Fixture built from null JSON, using the first nature category and the first form category
     * from TmbCatPickerModel.
     */
    public static TmbEvent eventForTesting() {
        TmbEvent tmbEvent = new TmbEvent(null, false);
        tmbEvent.name = "Event Name";
        tmbEvent.cat = (TmbCat) TmbCatPickerModel.getNatureCats().get(0);
        tmbEvent.cats.add(tmbEvent.cat);
        tmbEvent.cats.add(TmbCatPickerModel.getFormCats().get(0));

        tmbEvent.prs.add(TmbPeriod.periodForTesting());
        tmbEvent.cnt_dislike = 8888;
        tmbEvent.cnt_like = 17776;
        tmbEvent.cnt_msg = 987654321;
        tmbEvent.cnt_view = 123456789;
        tmbEvent.cnt_star = 2.3;
        tmbEvent.uname = "Branerex";
        tmbEvent.utube = "youtubeid";
        tmbEvent.detail = "event detail, event detail, event detail";
        return tmbEvent;
    }

    /**
     * Returns GPS.NotFound when no period's loc has this oid.
     */
    public GPS gpsOfLoc(String loc_oid) {
        for (Object item : prs) {
            if (!(item instanceof TmbPeriod)) {
                continue;
            }
            TmbPeriod period = (TmbPeriod) item;

            if (period.loc != null && period.loc.oid.equals(loc_oid)) {
                return period.loc.gps();
            }

        }

        return GPS.NotFound;
    }

    /**
     * @param locOid
     * @return the location object or null
     */
    public TmbLoc locWithID(String locOid) {
        // Stops at the first period whose loc has the oid; periods without a loc are skipped.
        for (TmbPeriod period : prs) {
            if (period.loc != null && period.loc.oid.equals(locOid)) {
                return period.loc;
            }
        }
        return null;
    }

    /**
     * @param locOid
     * @return the location name or null
     */
    public String nameOfLoc(String locOid) {
        // Same scan as locWithID but returns the loc's name; null when nothing matches.
        for (Object item : prs) {
            if (!(item instanceof TmbPeriod)) {
                continue;
            }
            TmbPeriod period = (TmbPeriod) item;
            if (period.loc != null && period.loc.oid.equals(locOid)) {
                return period.loc.name;
            }
        }
        return null;
    }

    /**
     * Canonical link built from this event's oid, with the false flag passed through to TmbServer.
     */
    public String getCanonUrlString() {
        return TmbServer.urlEventWithID(this.oid, false);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TmbEvent) {
            TmbEvent e = (TmbEvent) obj;
            // Compares only oid; other fields may differ.
            return e.oid.equals(this.oid);
        }
        return false;
    }

    @Override
    public String toString() {
        // E.g. "oid: 42, name: Jazz Night".
        return String.format("oid: %s, name: %s", oid, name);
    }
}
