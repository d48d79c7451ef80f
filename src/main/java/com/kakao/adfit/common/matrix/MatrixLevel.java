package com.kakao.adfit.common.matrix;

import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Severity of an event or breadcrumb. toJson writes the name lower-cased.
 */
public enum MatrixLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    FATAL;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Reads a level name in any case; an unknown name gives null.
         */
        public final MatrixLevel parse(String name) {
            try {
                // Locale.ENGLISH keeps the upper-casing from depending on the device locale. Under
                // a Turkish locale, "info" would become "İNFO" and match nothing. A null name
                // throws.
                return MatrixLevel.valueOf(name.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }
}
