package com.branerex.enums;

import android.content.Context;

import com.branerex.model.util.Lang;

/**
 * The app's languages, as listed for choosing; each is named in its own language.
 */
public enum TmbLang {
    EN(Lang.EN, "English"),
    /**
     * Names are fixed strings, not resources, so each language keeps its own name in every UI
     * language.
     */
    ZH_HK(Lang.ZH_HK, "繁體中文"),
    ZH_CN(Lang.ZH_CN, "简体中文");

    private final String code;
    private final String nativeName;

    TmbLang(String code, String nativeName) {
        this.code = code;
        this.nativeName = nativeName;
    }

    /** The code Lang takes, e.g. "zh-hk". */
    public String code() {
        return code;
    }

    /**
     * The context is not used; the name is the same whatever language the UI is in.
     */
    public String name(Context context) {
        return nativeName;
    }
}
