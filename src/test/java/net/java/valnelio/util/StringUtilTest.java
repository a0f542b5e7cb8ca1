/*
 * Checks StringUtil's stream readers: read returns a whole stream as one string, or null when it
 * is empty, and the CSV and TSV readers turn lines into ArgMap rows keyed by a header line.
 */
package net.java.valnelio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import net.java.valnelio.common.type.ArgMap;

public class StringUtilTest {
	static ByteArrayInputStream stream(String s) {
		return new ByteArrayInputStream(s.getBytes());
	}

	@Test
	public void readsAStreamLargerThanItsBufferWholeAndEmptyAsNull() throws Exception {
		String big = "0123456789abcdef".repeat(5000);
		assertEquals(big, StringUtil.read(stream(big)));
		assertNull(StringUtil.read(stream("")));
	}

	@Test
	public void readsCSVRowsUnderTheHeader() throws Exception {
		// The leading ',skipped' line is not used as the header; the empty second header cell is
		// named Col B, the cell beyond the header is dropped and the short Jane row only has Name.
		List<ArgMap> rows = StringUtil.readCSVStream(stream(",skipped\nName,,Age\nBob,b,30,extra\nJane\n"));
		assertEquals(2, rows.size());
		assertEquals(Map.of("Name", "Bob", "Col B", "b", "Age", "30"), rows.get(0));
		assertEquals(Map.of("Name", "Jane"), rows.get(1));
	}

	@Test
	public void rejectsAOneCellOrMarkupHeader() {
		assertThrows(Exception.class, () -> StringUtil.readCSVStream(stream("Name\nBob\n")));
		// A header of a single cell, or one starting with '<html>', makes the reader throw.
		assertThrows(Exception.class, () -> StringUtil.readCSVStream(stream("<html>,x\n1,2\n")));
	}

	@Test
	public void readsTSVKeepingAQuotedTab() throws Exception {
		List<ArgMap> rows = StringUtil.readTSVStream(stream("a\tb\n1\t\"x\ty\"\n"));
		assertEquals(List.of(Map.of("a", "1", "b", "x\ty")), rows);
	}
}
