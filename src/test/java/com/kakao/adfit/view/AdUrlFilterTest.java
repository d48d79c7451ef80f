/*
 * Pins the ad URL filter's host allow-list and its parsing of aid and aid_ts cookie strings, which
 * yields a name and pair or null.
 */
package com.kakao.adfit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import kotlin.Pair;
import org.junit.Test;

public class AdUrlFilterTest {
    private final AdUrlFilter filter = AdUrlFilter.INSTANCE;

    @Test
    public void allowedDomain() {
        // Only subdomains of the ad server host pass: the bare host and a host with a further
        // suffix are rejected.
        assertTrue(filter.isAllowedDomain("ad.adserver.example"));
        assertTrue(filter.isAllowedDomain("x.ds.adserver.example"));
        assertFalse(filter.isAllowedDomain("adserver.example"));
        assertFalse(filter.isAllowedDomain("ad.adserver.example.org"));
    }

    @Test
    public void aidParam() {
        // isAidParam is true only when both aid and aid_ts appear, and it is false for null.
        assertTrue(filter.isAidParam("aid=1; aid_ts=2"));
        assertFalse(filter.isAidParam("aid=1"));
        assertFalse(filter.isAidParam("aid_ts=2"));
        assertFalse(filter.isAidParam(null));
        // Parsing trims the input and keeps only the first name=value pair, dropping attributes
        // such as Path and Max-Age.
        assertEquals(new Pair<>(AdUrlFilter.AidParam.AID, "aid=abc"), filter.parseAidParam(" aid=abc; Path=/; Max-Age=9 "));
        assertEquals(new Pair<>(AdUrlFilter.AidParam.AID_TS, "aid_ts=123"), filter.parseAidParam("aid_ts=123"));
        // An empty value, or any name other than aid or aid_ts, gives null.
        assertNull(filter.parseAidParam("aid=; Path=/"));
        assertNull(filter.parseAidParam("aid_ts="));
        assertNull(filter.parseAidParam("uid=abc"));
    }
}
