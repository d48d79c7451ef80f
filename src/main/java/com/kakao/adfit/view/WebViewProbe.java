package com.kakao.adfit.view;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Tells, before WebView is touched, whether touching it now is safe: WebView's provider must be
 * installed and no other process may hold the lock on the app's WebView data directory.
 */
public final class WebViewProbe {
    public static final WebViewProbe INSTANCE = new WebViewProbe();
    // Kept open: closing it would drop every lock this process holds on the file, WebView's too.
    private static RandomAccessFile lockFile;
    /**
     * This is the file that lockFile is open on. It is read and written only under the class lock.
     */
    private static File lockPath;

    private WebViewProbe() {
    }

    /**
     * OTHER_BUSY means another process holds the lock. SELF_EVAL_FAIL means the check itself
     * threw.
     */
    public enum SkipReason {
        OTHER_BUSY,
        SELF_EVAL_FAIL
    }

    /**
     * The private constructor limits the results to the three nested subclasses.
     */
    public abstract static class ProbeResult {

        private ProbeResult() {
        }

        public static final class ProbeSafe extends ProbeResult {
        }

        public static final class ProbeUnavailable extends ProbeResult {
        }

        public static final class ProbeBusy extends ProbeResult {
            private final SkipReason skipReason;

            public ProbeBusy(SkipReason skipReason) {
                this.skipReason = skipReason;
            }

            public SkipReason getSkipReason() {
                return skipReason;
            }
        }
    }

    public static final class ProbeOutcome {
        private final ProbeResult state;
        private final long elapsedMs;

        public ProbeOutcome(ProbeResult state, long elapsedMs) {
            this.state = state;
            this.elapsedMs = elapsedMs;
        }

        public ProbeResult getState() {
            return state;
        }

        public long getElapsedMs() {
            return elapsedMs;
        }
    }

    /**
     * A failure of the check itself counts as busy, since it can't tell that WebView is free.
     */
    public final ProbeOutcome probe(Context context) {
        // elapsedRealtime() is monotonic, so a change of the wall clock can't distort elapsedMs.
        long start = SystemClock.elapsedRealtime();
        ProbeResult state;
        try {
            state = check(context);
        } catch (Throwable e) {
            state = new ProbeResult.ProbeBusy(SkipReason.SELF_EVAL_FAIL);
        }
        return new ProbeOutcome(state, SystemClock.elapsedRealtime() - start);
    }

    private static ProbeResult check(Context context) throws IOException {
        // Null means no WebView provider is installed or enabled.
        if (WebView.getCurrentWebViewPackage() == null) {
            return new ProbeResult.ProbeUnavailable();
        }
        // WebView takes a process lock on this file while it uses the data directory; a file that
        // isn't there yet means no WebView has used it.
        File file = new File(context.getDataDir(), "app_webview/webview_data.lock");
        if (!file.exists()) {
            return new ProbeResult.ProbeSafe();
        }
        // lockFile and lockPath are shared between callers on any thread.
        synchronized (WebViewProbe.class) {
            if (!file.equals(lockPath)) {
                // The mode is "rw" because an exclusive tryLock() needs a writable channel.
                lockFile = new RandomAccessFile(file, "rw");
                lockPath = file;
            }
            try {
                // This gives null when another process holds the lock. If this process holds it,
                // it throws OverlappingFileLockException.
                FileLock lock = lockFile.getChannel().tryLock();
                if (lock == null) {
                    return new ProbeResult.ProbeBusy(SkipReason.OTHER_BUSY);
                }
                // The lock is released at once so the probe doesn't itself keep WebView out of the
                // directory.
                lock.release();
            } catch (OverlappingFileLockException e) {
                // This process's own WebView holds the lock.
            }
        }
        return new ProbeResult.ProbeSafe();
    }
}
