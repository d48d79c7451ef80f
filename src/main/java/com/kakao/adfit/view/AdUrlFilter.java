/*
 * Screens ad URLs and cookie strings without keeping any state beyond the fixed domain list. A
 * host passes when it ends with one of two fixed ad-server domains. A cookie string counts when it
 * holds both an aid= and an aid_ts= pair. A single cookie can be split into its type and its
 * name=value token.
 */
package com.kakao.adfit.view;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import kotlin.text.StringsKt;

public final class AdUrlFilter {
    public static final AdUrlFilter INSTANCE = new AdUrlFilter();

    private static final List<String> allowedDomains = CollectionsKt.listOf("ad.adserver.example", "ds.adserver.example");

    private AdUrlFilter() {
    }

    /**
     * Suffix match, so any subdomain of a listed domain passes too; host must not be null.
     */
    public final boolean isAllowedDomain(String host) {
        for (String domain : allowedDomains) {
            if (host.endsWith(domain)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both substrings must be present; null, or a value holding only one of them, gives false.
     */
    public final boolean isAidParam(String value) {
        boolean hasAid;
        boolean result;
        if (value != null) {
            hasAid = StringsKt.contains(value, "aid=", false);
            if (hasAid) {
                result = StringsKt.contains(value, "aid_ts=", false);
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Example: " aid=abc; Path=/" trims to "aid=abc; Path=/", matches AID, is cut at the ';' to
     * "aid=abc" and gives (AID, "aid=abc"). "aid=" alone gives null because nothing follows '=',
     * and any other prefix gives null.
     */
    public final Pair parseAidParam(String value) {
        String trimmed;

        trimmed = StringsKt.trim(value).toString();

        AidParam type;
        String token;
        if (StringsKt.startsWith(trimmed, "aid_ts=", false)) {
            type = AidParam.AID_TS;
        } else {
            if (!StringsKt.startsWith(trimmed, "aid=", false)) {
                return null;
            }

            type = AidParam.AID;
        }

        // Drop any cookie attributes after the first ';'
        int separator = StringsKt.indexOf(trimmed, ';', 0, false);
        if (separator > 0) {
            token = trimmed.substring(0, separator);
        } else {
            token = trimmed;
        }

        int equals = StringsKt.indexOf(token, '=', 0, false);
        return equals + 1 >= token.length() ? null : new Pair(type, token);
    }

    public static enum AidParam {
        AID,
        AID_TS;
    }
}
