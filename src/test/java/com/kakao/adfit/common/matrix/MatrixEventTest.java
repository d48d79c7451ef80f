/*
 * Tests the Matrix event model's JSON form: creating events, full round trips, lenient reading of
 * missing or mistyped keys, text forms that ignore locale and zone, id parsing and device name
 * tables. The helper read parses text into an event and cycle writes it back out, so a cycle
 * result shows exactly which input keys survive reading.
 */
package com.kakao.adfit.common.matrix;

import static org.junit.Assert.*;

import com.kakao.adfit.matrix.*;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;

public class MatrixEventTest {
    private static MatrixEvent read(String json) throws Exception {
        return MatrixEvent.Companion.fromJson(new JSONObject(json));
    }

    private static String cycle(String json) throws Exception {
        return read(json).toJson().toString();
    }

    @Test
    public void createSetsNewIdNowAndOnlyMaskedFields() throws Exception {
        // Timestamps are compared as strings, which relies on string order matching time order;
        // the event's time must fall between the two reads.
        String before = MatrixTimestamp.Companion.now().toString();
        Throwable t = new IllegalStateException("x");
        MatrixEvent e = MatrixEvent.Companion.create(new MatrixMessage("m"), t, MatrixLevel.WARNING);
        String after = MatrixTimestamp.Companion.now().toString();
        JSONObject j = e.toJson();
        assertSame(t, e.getThrowable());
        // The assertion relies on names() following insertion order, so it pins both which keys
        // create fills and their order; null fields are left out.
        assertEquals("[\"event_id\",\"timestamp\",\"message\",\"level\"]", j.names().toString());
        assertTrue(j.getString("event_id").matches("[0-9a-f]{32}"));
        String ts = j.getString("timestamp");
        assertTrue(ts, before.compareTo(ts) <= 0 && ts.compareTo(after) <= 0);
        assertEquals("{\"formatted\":\"m\"}", j.getJSONObject("message").toString());
        assertEquals("warning", j.getString("level"));
        // Two creates must give different ids, even with a null message and level.
        assertNotEquals(e.getEventId(), MatrixEvent.Companion.create(null, t, null).getEventId());
        // The bitmask 6 marks the second and third arguments as defaulted, so the passed t and
        // INFO are ignored and the result has no throwable and no level key.
        MatrixEvent d = MatrixEvent.Companion.create$default(MatrixEvent.Companion, new MatrixMessage("m"), t, MatrixLevel.INFO, 6, null);
        assertNull(d.getThrowable());
        assertEquals("[\"event_id\",\"timestamp\",\"message\"]", d.toJson().names().toString());
    }

    @Test
    public void fullEventRoundTrips() throws Exception {
        List<MatrixStackFrame> frames = Arrays.asList(new MatrixStackFrame("mod", "run", "A.java", 42, true, false),
                new MatrixStackFrame(null, "main", null, null, null, true));
        MatrixDevice device = new MatrixDevice("dev", "SM-X", "samsung", "galaxy", "fam", "SM-1", "mid", false,
                Arrays.asList("arm64-v8a", "x86"), 4096000000L, 1024L, true, 64000000000L, 32L, 1080, 2340,
                2.0f, 420, "portrait", true, "wifi", 55.5f, 36.6f, false, new MatrixTimestamp(1700000000000L),
                "Asia/Seoul", "ko");
        MatrixEvent e = new MatrixEvent(MatrixId.Companion.generate(), new MatrixTimestamp(1700000001234L), null,
                new MatrixMessage("msg"), "java", "1.0", "7",
                Arrays.asList(new MatrixThread(1L, "main", frames)),
                Arrays.asList(new MatrixException("java.lang.X", "boom", frames, new MatrixMechanism("uncaught", false))),
                MatrixLevel.FATAL, Arrays.asList("fp1", "fp2"), "srv", "production", new MatrixUser("u1"),
                new MatrixSdkPackage("sdk", "3.22.4", Arrays.asList(new MatrixPackage("p", "1"), new MatrixPackage("q", null))),
                new MatrixContexts(new MatrixApp("com.a", "App", "1.2", "12", new MatrixTimestamp(1699999999000L)), device),
                Arrays.asList(new MatrixBreadcrumb(new MatrixTimestamp(1700000000500L), MatrixLevel.INFO, "cat", "http", "bc",
                        Collections.singletonMap("n", 5))),
                new MatrixDebugMeta(Arrays.asList(new MatrixDebugImage("proguard", "uuid-1"))),
                Collections.singletonMap("t", "v"), Collections.singletonMap("x", "y"));
        String text = e.toJson().toString();
        MatrixEvent back = read(text);
        // Equal objects and identical text after parsing show that nothing is lost for a fully
        // populated event.
        assertEquals(e, back);
        assertEquals(text, back.toJson().toString());
        JSONObject j = new JSONObject(text);
        assertEquals(2, j.getJSONObject("threads").getJSONArray("values").getJSONObject(0)
                .getJSONObject("stacktrace").getJSONArray("frames").length());
        assertEquals("bc", j.getJSONArray("breadcrumbs").getJSONObject(0).getString("message"));
        JSONObject dev = j.getJSONObject("contexts").getJSONObject("device");
        // A memory size beyond the int range must come back as a long; 55.5 is exact as a float,
        // so a zero delta holds.
        assertEquals(4096000000L, dev.getLong("memory_size"));
        assertEquals(55.5, dev.getDouble("battery_level"), 0);
    }

    @Test
    public void missingOrWrongTypedKeysGiveNullFields() throws Exception {
        // Absent fields are left out on writing rather than written as null, so an empty object
        // writes back as {}.
        MatrixEvent empty = read("{}");
        assertEquals("{}", empty.toJson().toString());
        // Every value here has the wrong type or form (a short id, bad timestamp, unknown level,
        // string where an array or object is expected), or is empty where it needs content, and
        // each is read as absent, so the event equals the empty one.
        assertEquals(empty, read("{\"event_id\":\"zz\",\"timestamp\":\"bad\",\"message\":1,\"platform\":3,"
                + "\"threads\":[],\"exception\":{},\"level\":\"nope\",\"fingerprint\":\"f\",\"user\":\"u\","
                + "\"breadcrumbs\":{},\"tags\":\"x\",\"extra\":[]}"));
        // Empty objects for these parts survive a cycle as empty objects.
        String parts = "{\"message\":{},\"user\":{},\"sdk\":{},\"contexts\":{\"app\":{},\"device\":{}},\"debug_meta\":{}}";
        assertEquals(parts, cycle(parts));
        // Mistyped fields inside app and device are dropped while their containers stay: the
        // numeric build, text start time, text memory size, string density and numeric online
        // flag.
        assertEquals("{\"contexts\":{\"app\":{},\"device\":{}}}", cycle("{\"contexts\":{\"app\":{\"app_build\":12,"
                + "\"app_start_time\":\"x\"},\"device\":{\"memory_size\":\"big\",\"screen_density\":\"2\",\"online\":1}}}"));
    }

    @Test
    public void entriesOfWrongKindAreDropped() throws Exception {
        // Inside arrays and maps, entries of the wrong kind are skipped one by one and the rest
        // keep their order: numbers among thread objects, strings among frames, nulls among
        // breadcrumbs, and non-string tag or extra values.
        assertEquals("{\"threads\":{\"values\":[{\"id\":2,\"stacktrace\":{\"frames\":[{\"lineno\":3}]}}]},"
                + "\"exception\":{\"values\":[{\"type\":\"T\"}]},\"fingerprint\":[\"a\"],"
                + "\"sdk\":{\"packages\":[{\"name\":\"n\"}]},\"contexts\":{\"device\":{\"archs\":[\"arm64\"]}},"
                + "\"breadcrumbs\":[{\"message\":\"m\"}],\"debug_meta\":{\"images\":[{\"type\":\"t\"}]},"
                + "\"tags\":{\"a\":\"b\"},\"extra\":{\"y\":\"z\"}}",
                cycle("{\"threads\":{\"values\":[1,{\"id\":2,\"stacktrace\":{\"frames\":[\"f\",{\"lineno\":3}]}}]},"
                + "\"exception\":{\"values\":[\"x\",{\"type\":\"T\"}]},\"fingerprint\":[1,\"a\"],"
                + "\"sdk\":{\"packages\":[\"p\",{\"name\":\"n\"}]},\"contexts\":{\"device\":{\"archs\":[1,\"arm64\"]}},"
                + "\"breadcrumbs\":[null,\"s\",{\"message\":\"m\"}],\"debug_meta\":{\"images\":[1,{\"type\":\"t\"}]},"
                + "\"tags\":{\"a\":\"b\",\"n\":1},\"extra\":{\"o\":{},\"y\":\"z\",\"t\":true}}"));
    }

    @Test
    public void textFormsIgnoreDeviceLocaleAndZone() throws Exception {
        // The defaults are saved and restored in finally so the changed locale and zone do not
        // leak into other tests.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        // Under a Turkish locale, lower-casing "INFO" with the default locale gives a dotless i.
        // The Seoul offset would show up in any timestamp formatted in local time.
        Locale.setDefault(new Locale("tr", "TR"));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            for (MatrixLevel l : MatrixLevel.values()) {
                assertEquals(l.name().toLowerCase(Locale.ROOT), MatrixEvent.Companion.create(null, null, l).toJson().getString("level"));
            }
            // Level text is read without regard to case and written back in lower case.
            assertEquals("{\"level\":\"info\",\"breadcrumbs\":[{\"level\":\"fatal\"}]}",
                    cycle("{\"level\":\"INFO\",\"breadcrumbs\":[{\"level\":\"fAtAl\"}]}"));
            MatrixTimestamp t = new MatrixTimestamp(1234567890123L);
            // The time prints in UTC with milliseconds and a Z suffix, and parses back to the same
            // value.
            assertEquals("2009-02-13T23:31:30.123Z", t.toString());
            assertEquals(t, MatrixTimestamp.Companion.parse(t.toString()));
            // Text without the T separator and zone gives null rather than an exception.
            assertNull(MatrixTimestamp.Companion.parse("2009-02-13 23:31:30"));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void idIs32HexDigitsAndParseRejectsOtherText() {
        String id = MatrixId.Companion.generate().toString();
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, MatrixId.Companion.parse(id).toString());
        String uuid = UUID.randomUUID().toString();
        // A dashed, upper-case UUID parses to the same 32 lower-case digits without dashes.
        assertEquals(uuid.replace("-", ""), MatrixId.Companion.parse(uuid.toUpperCase(Locale.ROOT)).toString());
        // Rejected: empty, non-hex, 31 and 33 digits, and a non-hex first digit at the right
        // length.
        for (String bad : new String[] {"", "xyz", id.substring(1), id + "0", "g" + id.substring(1)}) {
            assertNull(bad, MatrixId.Companion.parse(bad));
        }
    }

    @Test
    public void deviceNamesAndBreadcrumbCreate() throws Exception {
        MatrixDevice.Factory f = MatrixDevice.FACTORY;
        // Orientation names map 0 and 2 to portrait and 1 and 3 to landscape; 4 and negative
        // values give null.
        assertEquals(Arrays.asList("portrait", "landscape", "portrait", "landscape", null, null),
                Arrays.asList(f.orientationName(0), f.orientationName(1), f.orientationName(2), f.orientationName(3),
                        f.orientationName(4), f.orientationName(-1)));
        // Connection names cover only 1, 2 and 3; 0 and 4 give null.
        assertEquals(Arrays.asList(null, "cellular", "wifi", "ethernet", null), Arrays.asList(f.connectionTypeName(0),
                f.connectionTypeName(1), f.connectionTypeName(2), f.connectionTypeName(3), f.connectionTypeName(4)));
        String before = MatrixTimestamp.Companion.now().toString();
        JSONObject b = MatrixBreadcrumb.Companion.create("m", "c", MatrixLevel.ERROR).toJson();
        String after = MatrixTimestamp.Companion.now().toString();
        String ts = b.getString("timestamp");
        assertTrue(ts, before.compareTo(ts) <= 0 && ts.compareTo(after) <= 0);
        // A created breadcrumb is stamped between the two reads and writes timestamp, level,
        // category and message in that order.
        assertEquals("{\"timestamp\":\"" + ts + "\",\"level\":\"error\",\"category\":\"c\",\"message\":\"m\"}", b.toString());
        // Mask 6 defaults the category and level arguments, leaving only timestamp and message.
        assertEquals("[\"timestamp\",\"message\"]", MatrixBreadcrumb.MatrixBreadcrumbCompanion.create$default(
                MatrixBreadcrumb.Companion, "m", "c", MatrixLevel.ERROR, 6, null).toJson().names().toString());
    }
}
