/*
 * Turns an event or a throwable into a JSON report and POSTs it on the single reporter thread. A
 * report is sent only after MatrixManager.initialize has created that thread and AdFitConfig holds
 * a report URL; otherwise it is dropped.
 */
package com.kakao.adfit.common.matrix;

import com.kakao.adfit.matrix.MatrixException;
import com.kakao.adfit.matrix.MatrixMechanism;
import com.kakao.adfit.view.AdFitConfig;
import com.kakao.adfit.view.AdLogger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

/**
 * Sends error reports as their JSON to the endpoint the host app set. Reporting never throws into
 * the caller.
 */
public final class MatrixReporter {
    public static final MatrixReporter INSTANCE = new MatrixReporter();

    private MatrixReporter() {
    }

    /**
     * Completes the event on the calling thread, so its thread is the reporting one, then posts it
     * off that thread.
     */
    public final void report(MatrixEvent event) {
        // Both are required; if either is missing, the event is neither filled nor serialized.
        ExecutorService sender = MatrixManager.INSTANCE.getSender();
        String url = AdFitConfig.getReportUrl();
        if (sender == null || url == null) {
            return;
        }
        try {
            MatrixHub.INSTANCE.fill(event);
            // The body is serialized here, so changes made to the event after report returns do
            // not reach what is sent.
            String body = event.toJson().toString();
            sender.execute(() -> post(url, body));
        } catch (Throwable e) {
            AdLogger.error("Failed to report: " + e, e);
        }
    }

    public final void report(Throwable throwable) {
        MatrixEvent event = MatrixEvent.Companion.create(null, throwable, MatrixLevel.ERROR);
        // The frames come from the throwable's own stack, while fill still adds the current
        // thread's stack as the event's thread.
        event.setException(Collections.singletonList(new MatrixException(
                throwable.getClass().getName(), throwable.getMessage(),
                MatrixHub.framesOf(throwable.getStackTrace()), new MatrixMechanism("generic", true))));
        report(event);
    }

    private static void post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Each wait is capped at 10 s; later reports queue behind a slow send on the one
            // sender thread.
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any 2xx passes, e.g. 204 / 100 = 2; a 302 or 500 is only logged, and the report is
            // not retried.
            if (code / 100 != 2) {
                AdLogger.warn("Report was refused: HTTP " + code);
            }
        } catch (Throwable e) {
            AdLogger.error("Failed to send report: " + e, e);
        } finally {
            // The connection is released whether the send succeeded or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
