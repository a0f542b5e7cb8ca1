/*
 * Exercises JSON through its static methods: decoding into Long, Double, Boolean, null, String,
 * ArgMap and List values, compact and indented encoding, date and byte encoding, typed-array round
 * trips, date encoding from many threads at once, padded base64, and rebuilding objects through a
 * converter registered on ArgMap. The converter test adds to ArgMap's static registry, so the
 * Point converter stays registered for any test that runs after it.
 */
package net.java.valnelio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import net.java.valnelio.common.type.ArgMap;

public class JSONTest {
	static final String SAMPLE = "[1, [true, false, null, 12345, 12.35, 12e22, \"123jdjda\\u1234a\\\"a\\\\a\\/a\\ba\\fa\\na\\ra\\tabc\",{\"a\":\"c\",\"b\":2}], {}, []]";

	@Test
	public void decodesTheSampleAndEncodesItBackCompact() {
		List<Object> top = JSON.decodeToList(SAMPLE);
		assertEquals(4, top.size());
		// Whole numbers decode as Long, so the expected value must be 1L; an Integer 1 would not
		// be equal.
		assertEquals(1L, top.get(0));
		List<?> inner = (List<?>)top.get(1);
		assertEquals(Boolean.TRUE, inner.get(0));
		assertEquals(Boolean.FALSE, inner.get(1));
		assertNull(inner.get(2));
		assertEquals(12345L, inner.get(3));
		assertEquals(12.35, inner.get(4));
		assertEquals(12e22, inner.get(5));
		assertEquals("123jdjda\u1234a\"a\\a/a\ba\fa\na\ra\tabc", inner.get(6));
		ArgMap nested = (ArgMap)inner.get(7);
		assertEquals("c", nested.getString("a"));
		assertEquals(2, nested.getInt("b", 0));
		assertEquals(new ArgMap(), top.get(2));
		assertEquals(Arrays.asList(), top.get(3));
		assertEquals("[1,[true,false,null,12345,12.35,1.2E23,\"123jdjda\u1234a\\\"a\\\\a/a\\ba\\fa\\na\\ra\\tabc\",{\"a\":\"c\",\"b\":2}],{},[]]",
				JSON.encode(top));
	}

	@Test
	public void encodesIndentedDatesAndBytesAndRejectsMalformedInput() {
		ArgMap m = new ArgMap();
		m.put("a", Arrays.asList(1, 2));
		// With an indent of 2, each nesting level adds two spaces and each element sits on its own
		// line.
		assertEquals("{\n  \"a\":[\n    1,\n    2\n  ]\n}", JSON.encode(m, 2));

		Date date = new Date(1234567890123L);
		m.put("a", date);
		assertEquals("{\"a\":\"" + JSON.RFC3339_FORMAT.format(date) + "\"}", JSON.encode(m));
		m.put("a", new byte[] { 1, 2, 3 });
		// Byte arrays encode as base64 strings: bytes 1, 2, 3 give AQID.
		assertEquals("{\"a\":\"AQID\"}", JSON.encode(m));

		// A missing colon and a missing comma must each throw.
		assertThrows(RuntimeException.class, () -> JSON.decode("{\"a\" 1}"));
		assertThrows(RuntimeException.class, () -> JSON.decode("[1 2]"));
	}

	@Test
	public void typedArraysRoundTrip() {
		ArgMap m = new ArgMap();
		m.put("s", new String[] { "a\"b", "c\\d" });
		m.put("f", new float[] { 1.5f, 2 });
		m.put("d", new double[] { 0.25, 3 });
		m.put("l", new long[] { 1L << 40, -2 });
		m.put("i", new int[] { 5, -6 });
		m.put("h", new short[] { 7, 8 });
		m.put("b", new boolean[] { true, false });
		ArgMap back = JSON.decodeToArgMap(JSON.encode(m));
		assertArrayEquals((String[])m.get("s"), (String[])back.get("s"));
		assertArrayEquals((float[])m.get("f"), (float[])back.get("f"), 0f);
		assertArrayEquals((double[])m.get("d"), (double[])back.get("d"), 0);
		assertArrayEquals((long[])m.get("l"), (long[])back.get("l"));
		assertArrayEquals((int[])m.get("i"), (int[])back.get("i"));
		assertArrayEquals((short[])m.get("h"), (short[])back.get("h"));
		assertArrayEquals((boolean[])m.get("b"), (boolean[])back.get("b"));
		// An int[] placed inside a List rather than an ArgMap decodes as a plain List of Long
		// values.
		assertEquals(Arrays.asList(Arrays.asList(5L, -6L)), JSON.decode(JSON.encode(Arrays.asList(m.get("i")))));
	}

	@Test
	public void encodesDatesFromManyThreadsAtOnce() throws Exception {
		List<String> bad = new java.util.concurrent.CopyOnWriteArrayList<String>();
		Thread[] threads = new Thread[8];
		for ( int t = 0; t < threads.length; t++ ) {
			// The long literal keeps t * 100000000000L from overflowing int; each thread gets its
			// own date.
			Date date = new Date(t * 100000000000L);
			// Each thread builds its expected text with its own SimpleDateFormat, so the test
			// passes only if JSON's formatter gives this pattern in the default time zone while
			// shared across threads.
			String expected = "\"" + new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(date) + "\"";
			threads[t] = new Thread(() -> {
				for ( int i = 0; i < 2000; i++ ) {
					try {
						String json = JSON.encode(date);
						if ( !json.equals(expected) ) bad.add(json);
					} catch ( RuntimeException e ) {
						bad.add(e.toString());
					}
				}
			});
			threads[t].start();
		}
		for ( Thread thread : threads ) thread.join();
		assertEquals(0, bad.size());
	}

	@Test
	public void encodesBase64WithPadding() {
		// One, two and three input bytes give two, one and zero '=' padding characters.
		assertEquals("TQ==", JSON.encodeToBase64("M".getBytes()));
		assertEquals("TWE=", JSON.encodeToBase64("Ma".getBytes()));
		assertEquals("TWFu", JSON.encodeToBase64("Man".getBytes()));
	}

	@Test
	public void registeredConverterRoundTripsThroughType() {
		ArgMap.registerArgConverter(new ArgMap.ArgConverter() {
			public ArgMap toArgMap(Object o) {
				ArgMap m = new ArgMap();
				m.put("x", ((Point)o).x);
				m.put("y", ((Point)o).y);
				return m;
			}
			public Object fromArgMap(ArgMap map) {
				return new Point(map.getInt("x", 0), map.getInt("y", 0));
			}
			public String getArgTypeName() {
				return Point.class.getName();
			}
		});
		String json = JSON.encode(new Point(3, 4));
		// The message argument is the JSON itself, shown when the _type key is missing.
		assertTrue(json, json.contains("\"_type\":\"java.awt.Point\""));
		assertEquals(new Point(3, 4), JSON.decode(json));
	}
}
