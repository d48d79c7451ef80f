/*
 * Turns the outcome of one WebView user-agent read into a single Matrix event and hands it to the
 * shared reporter. The constructor captures every value and send builds the event from them, so no
 * other setup is needed first. ReportFlags exposes a config switch that callers can read before
 * building a report.
 */
package com.kakao.adfit.view;

import com.kakao.adfit.common.matrix.MatrixEvent;
import com.kakao.adfit.common.matrix.MatrixLevel;
import com.kakao.adfit.common.matrix.MatrixReporter;
import com.kakao.adfit.matrix.MatrixMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how a WebView user-agent read that was posted to the main thread went.
 */
public final class WebViewReport {
    private final boolean timeoutHit;
    private final long latencyMs;
    private final boolean uaCached;
    private final Throwable error;
    private final Throwable crash;

    public WebViewReport(boolean timeoutHit, long latencyMs, boolean uaCached, Throwable error, Throwable crash) {
        this.timeoutHit = timeoutHit;
        this.latencyMs = latencyMs;
        this.uaCached = uaCached;
        this.error = error;
        this.crash = crash;
    }

    public final void send() {
        // Any one of timeout, error or crash makes the event a warning; a 40 ms read with nothing
        // thrown goes in as info.
        boolean failed = timeoutHit || error != null || crash != null;
        // Only crash is attached as the event's throwable; error shows up only as text in extra.
        MatrixEvent event = MatrixEvent.Companion.create(
                MatrixMessage.FACTORY.fromString("WebView user agent timing"), crash,
                failed ? MatrixLevel.WARNING : MatrixLevel.INFO);
        Map<String, String> tags = new HashMap<>();
        tags.put("timeout_hit", String.valueOf(timeoutHit));
        tags.put("ua_cached", String.valueOf(uaCached));
        event.setTags(tags);
        Map<String, String> extra = new HashMap<>();
        extra.put("latency_ms", String.valueOf(latencyMs));
        // String.valueOf writes "null" when there was no error or crash, so both keys are always
        // present.
        extra.put("error", String.valueOf(error));
        extra.put("crash", String.valueOf(crash));
        event.setExtra(extra);
        MatrixReporter.INSTANCE.report(event);
    }

    public static final class ReportFlags {

        private ReportFlags() {
        }

        public static boolean isEnabled() {
            return AdFitConfig.isWebViewReportEnabled();
        }
    }
}
