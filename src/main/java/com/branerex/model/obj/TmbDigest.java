package com.branerex.model.obj;

import com.branerex.model.util.TmbJSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Digest object. Holds events, locs and locs_resta parsed from server json.
 */
public class TmbDigest extends TmbObj implements Serializable {

    private static final long serialVersionUID = 5702357112009832429L;
    public String        ll        = "";
    private List<TmbEvent> mTmbEvents; // Ordered list of events
    private List<TmbLoc> mTmbLocs; // Ordered list of locs
    private List<TmbLoc> mTmbLocsResta; // Ordered list of locs_resta
    public Integer r               = -1;


    /**
     * creates empty digest object
     */
    private TmbDigest() {
        super();
        mTmbEvents = Collections.emptyList();
        mTmbLocs = Collections.emptyList();
        mTmbLocsResta = Collections.emptyList();
    }

    /**
     * Creates a digest with the json from the server
     * 
     * @param json
     */
    private TmbDigest(TmbJSON json) {
        super(json);
        mTmbEvents = Collections.emptyList();
        mTmbLocs = Collections.emptyList();
        mTmbLocsResta = Collections.emptyList();
        // Lists start as immutable empty lists, so a missing key gives an empty list and never
        // null; callers must not add to them.
        if (json != null && json.isOk()) {
            ll = json.stringWithPathString("ll");
            // r is -1 when the key is absent or not usable.
            r = json.isPathStringOk("r")?json.integerWithPathString("r"):-1;
            TmbJSON jsonEvs = json.jsonWithPathString("evs");
            if (jsonEvs != null) {
                mTmbEvents = TmbEvent.eventsWithJSON(jsonEvs);
            }
            TmbJSON jsonLocs = json.jsonWithPathString("locs");
            if (jsonLocs != null) {
                mTmbLocs = TmbLoc.locsWithJSON(jsonLocs);
            }
            TmbJSON jsonLocsResta = json.jsonWithPathString("locs_resta");
            if (jsonLocsResta != null) {
                mTmbLocsResta = TmbLoc.locsWithJSON(jsonLocsResta);
            }
        }
    }

    /**
     * creates a single digest object for json
     * 
     * @param json
     * @return
     */
    public static TmbDigest digestWithJSON(TmbJSON json) {
        TmbDigest digest = new TmbDigest(json);
        return digest;
    }

    /**
     * creates multiple digest object for json
     * 
     * @param json
     * @return
     */
    public static ArrayList<TmbDigest> digestsWithJSON(TmbJSON json) {
        ArrayList<TmbDigest> digests = new ArrayList<TmbDigest>();
        if (json != null) {
            for (int i = 0; i < json.size(); ++i) {
                TmbJSON item = json.jsonAtIndex(Integer.valueOf(i));
                TmbDigest digest = digestWithJSON(item);
                digests.add(digest);
            }
        }
        return digests;
    }

    public List<TmbEvent> getTmbEvents() {
        return mTmbEvents;
    }

    public List<TmbLoc> getTmbLocs() {
        return mTmbLocs;
    }

    public List<TmbLoc> getTmbLocsResta() {
        return mTmbLocsResta;
    }
}
