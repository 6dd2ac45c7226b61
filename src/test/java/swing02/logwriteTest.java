/*
 * Tests the log writer: put appends lines headed with today's date, archive drops entries older
 * than the given number of days, getfstr searches the log, and the file must not stay open
 * afterwards.
 */
package swing02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class logwriteTest {
	@Test
	public void putAppendsDatedLinesArchiveKeepsTheLastDaysGetfstrFinds() throws Exception {
		Path log = Paths.get(logwrite.lognm);
		LocalDate today = LocalDate.now();
		String old = "DATE:" + today.minusDays(3) + "  time 10:00 old";
		String kept = "DATE:" + today.minusDays(2) + "  time 10:00 kept";
		Files.write(log, Arrays.asList(old, "\tat old", kept));
		logwrite.put("GO");
		logwrite.put("監視開始\n\tat trace");
		List<String> lines = Files.readAllLines(log);
		// Six lines: the three seeded, a start marker written for "GO", and the two-line message
		// with its trace line kept as written.
		assertEquals(6, lines.size());
		assertTrue(lines.get(3).startsWith("DATE:" + today + "  time "));
		assertTrue(lines.get(3).endsWith(" swing02 ---- start ----"));
		assertTrue(lines.get(4).endsWith(" 監視開始"));
		logwrite.archive(2);
		// archive(2) keeps the entry from two days ago and everything after it, and drops the
		// three-day-old entry together with its continuation line.
		assertEquals(lines.subList(2, 6), Files.readAllLines(log));
		assertTrue(logwrite.getfstr("監視開始"));
		assertFalse(logwrite.getfstr("old"));
		assertFalse(logOpen());
	}

	/** Whether this process still holds the log open. */
	private static boolean logOpen() throws IOException {
		// Reads this process's open descriptors under /proc/self/fd, so the check works only on
		// Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalPath().endsWith(logwrite.lognm)) {
				return true;
			}
		}
		return false;
	}
}
