package com.branerex.model.obj;

import java.io.Serializable;

/**
 * What a "report a mistake" form is about: the page's link and the name shown in its title.
 */
public class TmbReport implements Serializable {

    private static final long serialVersionUID = 3091780917236671240L;

    public String reportUrl = "";
    private String mReportName = "";

    public TmbReport(String reportUrl, String reportName) {
        // Nulls become "", so callers need no null checks.
        this.reportUrl = reportUrl == null ? "" : reportUrl;
        this.mReportName = reportName == null ? "" : reportName;
    }

    public String getReportName() {
        return mReportName;
    }
}
