package com.branerex.model.obj;

import com.branerex.model.util.TmbJSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One bought ticket: its id, the HTML of its QR code and of its details.
 *
 * Parsed keys: id_tix, id_hex, html_qr, html_detail.
 */
public class TmbTix implements Serializable {

    private static final long serialVersionUID = -1839453017209876734L;

    public String id_tix = "";
    public String id_hex = "";
    public String html_qr = "";
    public String html_detail = "";

    private TmbTix(TmbJSON json) {
        // An unusable json leaves every field "".
        if (json != null && json.isOk()) {
            // smartString so a numeric id sent as 12.0 reads "12".
            id_tix = json.smartStringWithPathString("id_tix");
            id_hex = json.stringWithPathString("id_hex");
            html_qr = json.stringWithPathString("html_qr");
            html_detail = json.stringWithPathString("html_detail");
        }
    }

    /**
     * Never null, unlike TmbPic.picWithJSON; a null json gives a ticket with empty fields.
     */
    public static TmbTix tixWithJSON(TmbJSON json) {
        return new TmbTix(json);
    }

    /**
     * A missing array gives an empty list.
     */
    public static List<TmbTix> tixsWithJSON(TmbJSON json) {
        List<TmbTix> tixs = new ArrayList<TmbTix>();
        if (json != null) {
            for (int i = 0; i < json.size(); i++) {
                TmbJSON item = json.jsonAtIndex(i);
                // Only JSON nulls are skipped; a non-object element still adds a ticket, with
                // empty fields.
                if (item != null) {
                    tixs.add(tixWithJSON(item));
                }
            }
        }
        return tixs;
    }

    @Override
    public String toString() {
        return String.format("TmbTix(id_tix: %s)", id_tix);
    }
}
