/*
 * Parses ad placements from JSON. Each unit has a form string, a list of network configs and two
 * integers, intv and pos; each config carries a network name, id, text, image, link and size.
 * adsWithJson and configsWithJson walk a JSON array by index and hand each element to the private
 * constructors. These keep defaults for absent keys and clamp negative numbers to zero.
 */
package com.branerex.model.obj;

import com.branerex.model.TmbServer;
import com.branerex.model.util.TmbJSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TmbAdUnit {


    public String form = "";
    /**
     * Stays this empty immutable list only when the unit JSON is null; otherwise the constructor
     * replaces it with a fresh ArrayList, which may itself be empty.
     */
    public List<Config> confs = Collections.emptyList();

    public int intv = 0;
    public int pos = 0;

    private TmbAdUnit(TmbJSON unitJSON) {
        if (unitJSON != null){
            form = unitJSON.stringWithPathString("form", "");

            confs = Config.configsWithJson(unitJSON.jsonWithPathString("confs"));

            intv = unitJSON.integerWithPathString("intv", intv);
            pos = unitJSON.integerWithPathString("pos", pos);
            intv = intv >= 0 ? intv : 0;
            pos = pos >= 0 ? pos : 0;
        }
    }

    public static TmbAdUnit adWithJson(TmbJSON unitJSON){
        return new TmbAdUnit( unitJSON );
    }

    public static List<TmbAdUnit> adsWithJson(TmbJSON adsJSON){
        List<TmbAdUnit> ads = new ArrayList<TmbAdUnit>();
        if (adsJSON != null) {
            // One unit per index, added even when the element is null; such a unit keeps every
            // default.
            for (int i = 0; i < adsJSON.size(); ++i) {
                TmbJSON adJSON = adsJSON.jsonAtIndex(Integer.valueOf(i));
                ads.add(adWithJson(adJSON));
            }
        }
        return ads;
    }

    public static class Config {
        public String net = "";

        public String id = "";
        public String txt = "";
        public String img = "";
        public String url = "";

        public int w = 0;
        public int h = 0;

        private Config(TmbJSON confJSON){
            if (confJSON != null) {
                net = confJSON.stringWithPathString("net", "");

                id = confJSON.stringWithPathString("id", id);
                w = confJSON.integerWithPathString("w", w);
                h = confJSON.integerWithPathString("h", h);
                txt = confJSON.stringWithPathString("txt", txt);
                img = confJSON.stringWithPathString("img", img);
                url = confJSON.stringWithPathString("url", url);
                // Relative image paths become absolute on the picture host, e.g. "/ad/1.png"
                // becomes scheme + host + "/ad/1.png". Anything beginning with "http", including
                // https links, is kept as it is.
                if (!img.isEmpty() && !img.startsWith("http")){
                    img = TmbServer.urlPicWithPath(img);
                }

                w = w >= 0 ? w : 0;
                h = h >= 0 ? h : 0;
            }
        }

        public static Config configWithJson(TmbJSON confJSON) {
            return new Config(confJSON);
        }

        public static List<Config> configsWithJson(TmbJSON confsJSON) {
            List<Config> configs = new ArrayList<Config>();
            if (confsJSON != null) {
                for (int i = 0; i < confsJSON.size(); ++i) {
                    TmbJSON confJSON = confsJSON.jsonAtIndex(Integer.valueOf(i));
                    configs.add(configWithJson(confJSON));
                }
            }
            return configs;
        }
    }
}
