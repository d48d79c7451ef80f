package com.kakao.adfit.common.matrix;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Event id: 32 lower-case hex digits, the form of a random UUID without its dashes.
 */
public final class MatrixId {

    public static final class Companion {

        private static final Pattern HEX32 = Pattern.compile("[0-9a-f]{32}");

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final MatrixId generate() {
            // A random UUID's text has 36 characters. Removing its four dashes leaves the 32
            // lower-case hex digits that parse accepts.
            return new MatrixId(UUID.randomUUID().toString().replace("-", ""));
        }

        /**
         * Reads an id written by toString, with or without a UUID's dashes; other text gives null.
         */
        public final MatrixId parse(String text) {
            // Upper-case digits are accepted, but the id is stored lower-cased, so two ids that
            // differ only in case are equal. A null text throws here.
            String value = text.replace("-", "").toLowerCase(Locale.ENGLISH);
            return HEX32.matcher(value).matches() ? new MatrixId(value) : null;
        }
    }

    public static final Companion Companion = new Companion(null);

    private final String value;

    private MatrixId(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof MatrixId && value.equals(((MatrixId) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
