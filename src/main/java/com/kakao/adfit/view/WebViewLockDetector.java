/*
 * Reports a WebView probe result that was not safe as a warning event to the matrix reporter. A
 * process-wide AtomicBoolean behind the static Companion gate lets only the first tryAcquire
 * succeed, and nothing in this class sets it back to false. The caller builds an instance from the
 * probe state, entry path and probe time, then calls send. Send skips safe states and reports the
 * rest as a fingerprinted event tagged with result, entry path and WebView version.
 */
package com.kakao.adfit.view;

import com.kakao.adfit.common.matrix.MatrixEvent;
import com.kakao.adfit.common.matrix.MatrixLevel;
import com.kakao.adfit.common.matrix.MatrixReporter;
import com.kakao.adfit.matrix.MatrixMessage;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;

public final class WebViewLockDetector {

    /**
     * Probe outcome; decides whether send reports anything and which result label is used.
     */
    private final WebViewProbe.ProbeResult state;

    private final EntryPath entryPath;

    /**
     * Probe duration in milliseconds, sent as the eval_elapsed_ms extra.
     */
    private final long elapsedMs;

    public static final class ProbeGate {

        private ProbeGate() {
        }

        // Lets only the first caller through
        public final boolean tryAcquire() {
            return WebViewLockDetector.isRunning().compareAndSet(false, true);
        }
    }

    public static enum EntryPath {
        MAIN_DIRECT,
        BACKGROUND_DIRECT,
        BACKGROUND_BOUNCE;
    }

    public WebViewLockDetector(WebViewProbe.ProbeResult state, EntryPath entryPath, long elapsedMs) {
        this.state = state;
        this.entryPath = entryPath;
        this.elapsedMs = elapsedMs;
    }

    /**
     * Maps the probe state to a report label; any other state or skip reason throws
     * NoWhenBranchMatchedException.
     */
    private final String getLockResult() {
        WebViewProbe.ProbeResult result = this.state;
        String label;
        if (result instanceof WebViewProbe.ProbeResult.ProbeSafe) {
            label = "safe";
        } else if (result instanceof WebViewProbe.ProbeResult.ProbeUnavailable) {
            label = "unavailable";
        } else {
            if (!(result instanceof WebViewProbe.ProbeResult.ProbeBusy)) {
                throw new NoWhenBranchMatchedException();
            }

            WebViewProbe.SkipReason reason = ((WebViewProbe.ProbeResult.ProbeBusy) result).getSkipReason();
            switch (reason) {
                case OTHER_BUSY:
                    label = "skip_other_busy";
                    break;
                case SELF_EVAL_FAIL:
                    label = "skip_self_eval_fail";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }

        return label;
    }

    private final MatrixEvent buildReport() {

        MatrixEvent event = MatrixEvent.Companion.create(
                MatrixMessage.FACTORY.fromString("WebView lock detector evaluation"), null,
                MatrixLevel.WARNING);

        // Events are grouped by outcome, e.g. ["webview-lock-detector", "skip_other_busy"].
        String[] fingerprint = new String[]{"webview-lock-detector", this.getLockResult()};
        String lockResult = fingerprint[1];
        // Threads and breadcrumbs are set to empty lists, so the event carries none.
        event.setThreads(EmptyList.INSTANCE);
        event.setBreadcrumbs(EmptyList.INSTANCE);
        event.setFingerprint(CollectionsKt.listOf(fingerprint));
        // entry_path is the enum name in lower case, e.g. BACKGROUND_BOUNCE becomes
        // "background_bounce".
        Pair[] tags = new Pair[]{
                new Pair("result", lockResult),
                new Pair("entry_path", this.entryPath.name().toLowerCase(Locale.ROOT)),
                new Pair("webview_version", WebViewInfo.INSTANCE.getWebViewVersion())};
        event.setTags(MapsKt.mapOf(tags));

        // Elapsed time is sent as text, e.g. 1250 becomes "1250".
        Map extra = Collections.singletonMap("eval_elapsed_ms", String.valueOf(this.elapsedMs));
        event.setExtra(extra);

        return event;
    }

    public final void send() {
        if (this.state instanceof WebViewProbe.ProbeResult.ProbeSafe) {
            return;
        }

        // If building or reporting throws, including the NoWhenBranchMatchedException for an
        // unmapped state, the throwable itself is reported instead.
        try {
            MatrixReporter.INSTANCE.report(this.buildReport());
        } catch (Throwable e) {
            MatrixReporter.INSTANCE.report(e);
        }

    }

    public static final AtomicBoolean isRunning() {
        return isRunning;
    }


    /**
     * Created before isRunning during class setup. This works because tryAcquire reads isRunning
     * only when it is called.
     */
    public static final ProbeGate Companion = new ProbeGate();
    private static final AtomicBoolean isRunning = new AtomicBoolean(false);
}
