package com.kakao.adfit.media;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Each option carries a fixed label string, which getLabel returns.
 */
public enum ReportOption {
    SHOW_OPT_OUT("opt_out_info"),
    INTERESTED("interested"),
    NOT_INTERESTED("not_interested"),
    SEND_REPORT("report_ad");

    private static final EnumEntries<ReportOption> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;

    ReportOption(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }
}
