/*
 * Tests the one-shot Swing timer that quitsyori returns: with flag 1 it waits until the given
 * HH:mm end time, on the next day if that time has passed; with flag 0 it waits at most 15
 * minutes, also for 99:99.
 */
package swing02;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.swing.Timer;

import org.junit.Test;

public class quitsyoriTest {
	private static final long MINUTE = 60_000;

	@Test
	public void timerWaitsUntilTheEndTimeAndAtMost15MinutesUnlicensed() {
		DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
		String inTwoHours = LocalTime.now().plusHours(2).format(hhmm);
		String anHourAgo = LocalTime.now().minusHours(1).format(hhmm);
		assertDelay(120 * MINUTE, new quitsyori(inTwoHours, 1));
		// An end time an hour ago rolls over to the next day, giving 23 hours.
		assertDelay(23 * 60 * MINUTE, new quitsyori(anHourAgo, 1));
		assertDelay(15 * MINUTE, new quitsyori(inTwoHours, 0));
		assertDelay(15 * MINUTE, new quitsyori("99:99", 0));
	}

	/** The timer is stopped at once: it never fires in a test. */
	private static void assertDelay(long expected, quitsyori q) {
		Timer timer = q.call();
		timer.stop();
		assertFalse(timer.isRepeats());
		// HH:mm drops the seconds and time passes before call(), so the delay may fall up to a
		// minute and a second short: at 10:00:45 an end time of 12:00 gives 119 min 15 s.
		assertTrue(timer.getInitialDelay() + " ms", timer.getInitialDelay() > expected - MINUTE - 1000
				&& timer.getInitialDelay() <= expected);
	}
}
