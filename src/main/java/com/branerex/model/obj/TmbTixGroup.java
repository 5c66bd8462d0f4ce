/*
 * Maps a JSON record into a serializable group entry with ids, display names, a picture, a past
 * flag, a count and two integer timestamps. On a successful parse it also builds a `TmbUrl` for
 * the TIX screen, keyed by id_trxn and id_stock. `getApiPathWithQuery` and `absUrl` turn that url
 * into a relative and an absolute address, and fall back to the empty path when no url was built.
 * `tixGroupsWithJSON` maps each array element in order, and `tixGroupForTesting` fills in sample
 * values.
 */
package com.branerex.model.obj;

import com.branerex.manager.network.TmbConnection;
import com.branerex.model.TmbUrl;
import com.branerex.model.util.TmbJSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TmbTixGroup implements Serializable {

    private TmbTixGroup() {
        this(null);
    }

    /**
     * When `json` is null or not ok, every field keeps its default and `mTmbUrl` stays null, so
     * `getApiPathWithQuery` later returns "".
     */
    private TmbTixGroup(TmbJSON json) {
        if (json != null && json.isOk()) {
            this.id_stock = json.smartStringWithPathString("id_stock");
            this.id_trxn = json.smartStringWithPathString("id_trxn");
            this.id_hex = json.stringWithPathString("id_hex");
            this.oid = json.smartStringWithPathString("oid");
            this.obj_name = json.stringWithPathString("obj_name");
            this.stock_name = json.stringWithPathString("stock_name");
            this.time_name = json.stringWithPathString("time_name");
            this.loc_name = json.stringWithPathString("loc_name");
            this.oid_name = json.stringWithPathString("oid_name");
            this.pic = TmbPic.picWithJSON(json.jsonWithPathString("pic"));
            this.is_past = json.boolWithPathString("is_past");
            this.cnt_tix = json.integerWithPathString("cnt_tix");
            this.ts_born = json.integerWithPathString("ts_born");
            this.ts_update = json.integerWithPathString("ts_update");

            // The url is built after the ids are read, because `put` stores the current string
            // values. Reassigning id_trxn or id_stock afterwards does not change the url.
            mTmbUrl = new TmbUrl(TmbUrl.Screen.TIX);
            mTmbUrl.getQueryMap().put("id_trxn", this.id_trxn);
            mTmbUrl.getQueryMap().put("id_stock", this.id_stock);
        }
    }

    /**
     * Two cases collapse to "": no url was built, or the url itself returned a null path.
     */
    public String getApiPathWithQuery() {
        String apiPathWithQuery = null;
        if (mTmbUrl != null) {
            apiPathWithQuery = mTmbUrl.getApiPathWithQuery();
        }
        return apiPathWithQuery == null ? "" : apiPathWithQuery;
    }

    public String absUrl() {
        return TmbConnection.getAbsoluteURL(getApiPathWithQuery());
    }


    public static TmbTixGroup tixGroupWithJSON(TmbJSON json) {
        return new TmbTixGroup(json);
    }

    /**
     * Same rule as the message list: null gives an immutable empty list, and otherwise each index
     * yields one item, with not-ok elements kept as blank groups.
     */
    public static List<TmbTixGroup> tixGroupsWithJSON(TmbJSON json) {
        if (json == null) {
            return Collections.emptyList();
        }

        List<TmbTixGroup> results = new ArrayList<TmbTixGroup>();
        for (int i = 0; i < json.size(); ++i) {
            TmbTixGroup item = tixGroupWithJSON(json.jsonAtIndex(i));
            results.add(item);
        }
        return results;
    }

    // Sample data
    public static TmbTixGroup tixGroupForTesting() {
        // Built through the no-argument constructor, so `mTmbUrl` stays null and
        // `getApiPathWithQuery` returns "" for this sample. `pic` also stays null.
        TmbTixGroup tixGroup = new TmbTixGroup();
        tixGroup.id_stock = "4343";
        tixGroup.id_trxn = "3421";
        tixGroup.id_hex = "D5D57107C42";
        tixGroup.ts_born = 1460698178;
        tixGroup.ts_update = 1460698208;
        tixGroup.oid = "1022383";
        tixGroup.oid_name = "eid";
        tixGroup.obj_name = "Testing Event";
        tixGroup.stock_name = "Testing 2 (free)";
        tixGroup.time_name = "30 Dec (Fri)";
        tixGroup.loc_name = "Hong Kong";
        tixGroup.is_past = false;
        tixGroup.cnt_tix = 5;
        return tixGroup;
    }


    /**
     * A fixed value keeps serialized instances readable as long as the class stays compatible.
     */
    private static final long serialVersionUID = 6210926785548222236L;

    public String id_stock = "";
    public String id_trxn = "";
    public String id_hex = "";
    public String oid = "";
    public String obj_name = "";
    public String stock_name = "";
    public String time_name = "";
    public String loc_name = "";
    public String oid_name = "";
    public TmbPic pic = null;
    public boolean is_past = false;
    public int cnt_tix = 0;
    private TmbUrl mTmbUrl;
    public int ts_born = 0;
    public int ts_update = 0;

    /**
     * The four flags below are never set by the parsing code shown; they start false and are left
     * to callers.
     */
    public boolean hasCache;
    
    public boolean hasError;
    
    public boolean needUpdate;

    public boolean flagUpdated;

}
