package com.branerex.model.obj;

import com.branerex.model.util.Lang;
import com.branerex.model.util.TmbJSON;

import java.io.Serializable;

/**
 * A text in the app's three languages. Parsed keys: en, zh-hk, zh-cn.
 */
public class TmbTxt implements Serializable {

    private static final long serialVersionUID = -6954893066271592154L;

    public String en = "";
    public String zh_hk = "";
    public String zh_cn = "";

    private TmbTxt() {
    }

    public static TmbTxt txtWithNothing() {
        return new TmbTxt();
    }

    /**
     * A missing json gives empty texts.
     */
    public static TmbTxt txtWithJSON(TmbJSON json) {
        TmbTxt txt = new TmbTxt();
        if (json != null) {
            // The JSON keys come from Lang; the fields use underscores because a Java name cannot
            // hold "-".
            txt.en = json.stringWithPathString(Lang.EN);
            txt.zh_hk = json.stringWithPathString(Lang.ZH_HK);
            txt.zh_cn = json.stringWithPathString(Lang.ZH_CN);
        }
        return txt;
    }

    /**
     * The text in the current language; an empty one falls back to the other languages.
     */
    public String txtWithCurrentLang() {
        String lang = Lang.currentLang();
        String text;
        // Each Chinese variant tries the other Chinese one before English; any other language,
        // including an unknown one, starts with English.
        if (Lang.ZH_HK.equals(lang)) {
            text = firstNonEmpty(zh_hk, zh_cn, en);
        } else if (Lang.ZH_CN.equals(lang)) {
            text = firstNonEmpty(zh_cn, zh_hk, en);
        } else {
            text = firstNonEmpty(en, zh_hk, zh_cn);
        }
        return text;
    }

    private static String firstNonEmpty(String... texts) {
        for (String text : texts) {
            if (text != null && text.length() > 0) {
                return text;
            }
        }
        // "" only when all three texts are empty.
        return "";
    }

    @Override
    public String toString() {
        // Depends on the current language, so it is not fit for keys or comparisons.
        return txtWithCurrentLang();
    }
}
