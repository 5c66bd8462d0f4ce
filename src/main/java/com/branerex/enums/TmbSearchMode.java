package com.branerex.enums;

/**
 * Values of the search "m" (mode) query parameter.
 */
public enum TmbSearchMode {
    /** From now on, or the chosen date and time range. */
    DEFAULT("d"),
    /** All coming events. */
    FUTURE("f"),
    /** Past events. */
    PASS("p");

    private final String code;

    TmbSearchMode(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }

    /**
     * A missing or unknown code is the server's default mode, DEFAULT.
     */
    public static TmbSearchMode getMode(String code) {
        for (TmbSearchMode mode : values()) {
            // A null code equals no mode's code, so it too gives DEFAULT.
            if (mode.code.equals(code)) {
                return mode;
            }
        }
        return DEFAULT;
    }
}
