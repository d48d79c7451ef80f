/*
 * Elapsed realtime in milliseconds, which keeps counting through deep sleep. start is read once,
 * when Clock is first initialized, and getNow reads the clock again on each call, so
 * getNow().millis() - getStart().millis() gives the time passed since then.
 */
package com.kakao.adfit.view;

import android.os.SystemClock;

/**
 * Monotonic time since the SDK's classes were loaded.
 */
public final class Clock {
    public static final TimeSource INSTANCE = new TimeSource(new Time(SystemClock.elapsedRealtime()));

    private Clock() {
    }

    public static final class TimeSource {
        private final Time start;

        private TimeSource(Time start) {
            this.start = start;
        }

        public Time getStart() {
            return start;
        }

        public Time getNow() {
            return new Time(SystemClock.elapsedRealtime());
        }
    }

    public static final class Time {
        private final long millis;

        private Time(long millis) {
            this.millis = millis;
        }

        public long millis() {
            return millis;
        }
    }
}
