package com.branerex.enums;

/**
 * Query keys in the order a saved search writes them, so the same search always gives the same
 * link. Keys not listed are UNKNOWN and go last.
 */
public enum TmbSortableKey {
    /**
     * Declaration order is the order keys are written; moving a constant changes the link of every
     * saved search.
     */
    REGION("rg"),
    CITY("city"),
    MODE("m"),
    TMB_USR_ID("tid"),
    DATE_START("da"),
    DATE_END("db"),
    TIME_START("ta"),
    TIME_END("tb"),
    WALK_IN("w"),
    CATEGORY_BY_NATURE("c"),
    CATEGORY_BY_FORM("cf"),
    CATEGORY_BY_PEOPLE("cp"),
    NEARBY("n"),
    LAT_LNG("ll"),
    RADIUS("r"),
    PERM("perm"),
    KEYWORD("q"),
    UNKNOWN("");

    private final String code;

    TmbSortableKey(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }

    public static TmbSortableKey getKey(String code) {
        for (TmbSortableKey key : values()) {
            // UNKNOWN is skipped here; any code not listed, or null, falls through to it.
            if (key != UNKNOWN && key.code.equals(code)) {
                return key;
            }
        }
        return UNKNOWN;
    }
}
