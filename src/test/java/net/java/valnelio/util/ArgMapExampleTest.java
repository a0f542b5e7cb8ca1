/*
 * Runs ArgMapExample.main with System.out sent to a buffer and expects exactly two lines, each
 * ended by the platform line separator.
 */
package net.java.valnelio.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ArgMapExampleTest {
	@Test
	public void mainPrintsTheCSVRows() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			ArgMapExample.main(new String[0]);
		} finally {
			// Restoring System.out in finally keeps a main that throws from leaving later tests
			// printing into the buffer.
			System.setOut(out);
		}
		String nl = System.lineSeparator();
		assertEquals("First=Bob, Last=Smith" + nl + "First=Jane, Last=Doe" + nl, buf.toString());
	}
}
