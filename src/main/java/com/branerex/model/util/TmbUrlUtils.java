/*
 * Copies an object's ref and ref_pos into a url's query map, skipping empty ones so existing
 * values stay.
 */
package com.branerex.model.util;

import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbObj;

public class TmbUrlUtils {
    
    public static void replaceQueryRef(TmbUrl url, TmbObj obj) {
        
        if (obj.ref.length() > 0) url.getQueryMap().put("ref", obj.ref);
        if (obj.ref_pos.length() > 0) url.getQueryMap().put("ref_pos", obj.ref_pos);
    }
    
}
