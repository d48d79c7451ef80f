package com.kakao.adfit.matrix;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A point in time, written as ISO 8601 UTC text with milliseconds, e.g. 2026-12-12T21:30:00.123Z.
 */
public final class MatrixTimestamp {

    /**
     * Holds the factory methods; the single shared instance is MatrixTimestamp.Companion.
     */
    public static final class MatrixTimestampCompanion {

        public MatrixTimestampCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private MatrixTimestampCompanion() {
        }

        public final MatrixTimestamp now() {
            return new MatrixTimestamp(System.currentTimeMillis());
        }

        /**
         * Reads the text that toString writes; malformed text gives null.
         */
        public final MatrixTimestamp parse(String text) {
            try {
                // Parsing is strict. A date such as 2026-02-30 gives null rather than rolling over
                // into March.
                return new MatrixTimestamp(format().parse(text).getTime());
            } catch (ParseException e) {
                return null;
            }
        }
    }

    public static final MatrixTimestampCompanion Companion = new MatrixTimestampCompanion(null);

    private final long millis;

    /**
     * Milliseconds since the epoch, in UTC. A value of 0 is written as 1970-01-01T00:00:00.000Z.
     */
    public MatrixTimestamp(long millis) {
        this.millis = millis;
    }

    // SimpleDateFormat is not thread-safe, so each use gets its own.
    private static SimpleDateFormat format() {
        // The Z is a literal and the zone is fixed to UTC, so text with any other offset, such as
        // +09:00, does not parse.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict parsing keeps out-of-range fields from being read as a different instant.
        format.setLenient(false);
        return format;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof MatrixTimestamp && millis == ((MatrixTimestamp) other).millis);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }

    @Override
    public String toString() {
        return format().format(new Date(millis));
    }
}
