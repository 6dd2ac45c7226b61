package swing02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
		Files.write(log, Arrays.asList(old, kept));
		logwrite.put("GO");
		logwrite.put("abc");
		List<String> lines = Files.readAllLines(log);
		assertEquals(4, lines.size());
		assertTrue(lines.get(2).startsWith("DATE:" + today + "  time "));
		assertTrue(lines.get(2).endsWith(" swing02 ---- start ----"));
		assertTrue(lines.get(3).endsWith(" abc"));
		logwrite.archive(2);
		assertEquals(lines.subList(1, 4), Files.readAllLines(log));
		assertTrue(logwrite.getfstr("kept"));
		assertFalse(logwrite.getfstr("old"));
	}
}
