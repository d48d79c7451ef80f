package com.kakao.adfit.view;

import java.util.List;

import unnamed.EnumEntries;
import unnamed.EnumUtils;
import unnamed.ListUtils;
import unnamed.Pair;
import unnamed.SliceUtils;
import unnamed.StringUtils;
import unnamed.TextUtil;

public final class AdUrlFilter {
    public static final AdUrlFilter INSTANCE = new AdUrlFilter();

    private static final List allowedDomains = ListUtils.listOf("ad.adserver.example", "ds.adserver.example");

    private AdUrlFilter() {
    }

    /**
     * Suffix match on the host, so any subdomain of an allowed domain passes, as does any host
     * merely ending in the same text.
     */
    public final boolean isAllowedDomain(String host) {
        List domains = allowedDomains;
        if (domains == null || !domains.isEmpty()) {
            for (String domain : (List<String>) domains) {
                if (host.endsWith(domain)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only when the value contains both "aid=" and "aid_ts="; null gives false.
     */
    public final boolean isAidParam(String value) {
        boolean hasAid;
        boolean result;
        if (value != null) {
            hasAid = TextUtil.contains(value, "aid=", false);
            if (hasAid) {
                result = TextUtil.contains(value, "aid_ts=", false);
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    public final Pair parseAidParam(String value) {
        String trimmed;

        trimmed = TextUtil.trim(value).toString();

        AidParam type;
        String token;
        // "aid_ts=" is tested first because a value starting with it would otherwise never be told
        // apart.
        if (StringUtils.startsWith(trimmed, "aid_ts=", false)) {
            type = AidParam.AID_TS;
        } else {
            if (!StringUtils.startsWith(trimmed, "aid=", false)) {
                return null;
            }

            type = AidParam.AID;
        }

        // Drop any cookie attributes after the first ';'
        int separator = TextUtil.indexOf(trimmed, ';', 0, 6);
        if (separator > 0) {
            token = SliceUtils.substringFrom(trimmed, separator);
        } else {
            token = trimmed;
        }

        int equals = TextUtil.indexOf(token, '=', 0, 6);
        // Null when nothing follows the '=', e.g. "aid=" has '=' at index 3 and length 4, so 4 >=
        // 4.
        return equals + 1 >= token.length() ? null : new Pair(type, token);
    }

    public static enum AidParam {
        AID,
        AID_TS;
        private static final EnumEntries entries = EnumUtils.entriesOf(values());
    }
}
