package com.branerex.enums;

/**
 * How a web view screen shows its toolbar: NORMAL without logo or title, LOGO with the app logo
 * (and no going back inside the page), TITLE with the loaded page's title.
 */
public enum WebViewFragmentMode {
    /**
     * Only NORMAL pages get the web menu in MenuFactory.
     */
    NORMAL,
    LOGO,
    TITLE
}
