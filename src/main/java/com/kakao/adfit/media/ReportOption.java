/*
 * Enumerates ad report actions, each with a fixed string label that getLabel returns unchanged.
 */
package com.kakao.adfit.media;

public enum ReportOption {
    SHOW_OPT_OUT("opt_out_info"),
    INTERESTED("interested"),
    NOT_INTERESTED("not_interested"),
    SEND_REPORT("report_ad");

    private final String label;

    ReportOption(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }
}
