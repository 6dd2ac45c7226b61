/*
 * Tests the folder watcher: each mycallable gets a folder, a name pattern, a program and a delete
 * flag, runs on a pooled thread, and starts the program when a matching file appears there. The
 * helper script appends its first argument to out.txt, so ran() lists one line per program run.
 * Failures are checked through the log that logwrite keeps, and cancelling the future must end the
 * watcher.
 */
package swing02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class mycallableTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A cached pool gives each watcher its own thread; tearDown interrupts any still running with
	 * shutdownNow.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private Path out;
	private String prog;

	@Before
	public void setUp() throws IOException {
		Files.deleteIfExists(Paths.get(logwrite.lognm));
		out = tmp.getRoot().toPath().resolve("out.txt");
		Path script = tmp.getRoot().toPath().resolve("prog.sh");
		// The script echoes "$1" into out.txt, so each run adds exactly one line.
		Files.writeString(script, "#!/bin/sh\necho \"$1\" >> '" + out + "'\n");
		script.toFile().setExecutable(true);
		prog = script.toString();
	}

	@After
	public void tearDown() {
		executor.shutdownNow();
	}

	/** Starts a watcher (folder, pattern, program, delete flag) on a new folder. */
	private Path watch(String pattern, String program, String flag) throws IOException {
		Path dir = tmp.newFolder().toPath();
		executor.submit(new mycallable(new String[] { dir.toString(), pattern, program, flag }));
		return dir;
	}

	/**
	 * Polls every 100 ms for up to 10 seconds and returns quietly on timeout, leaving the asserts
	 * that follow to report the failure.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}

	private List<String> ran() {
		try {
			return Files.exists(out) ? Files.readAllLines(out) : new ArrayList<>();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void matchingFileRunsTheProgramAndIsDeletedWhenFlagged() throws Exception {
		Path keeping = watch("*.txt", prog + "$%0#%1", "false");
		Path deleting = watch("*.txt", prog + "$%0#%1", "true");
		// The pause gives both watchers time to start before the files are created.
		Thread.sleep(1000);
		Files.createFile(keeping.resolve("b.txt"));
		Files.createFile(deleting.resolve("a.txt"));
		waitFor(() -> !Files.exists(deleting.resolve("a.txt")));
		assertFalse(Files.exists(deleting.resolve("a.txt")));
		assertTrue(Files.exists(keeping.resolve("b.txt")));
		// As the expected lines show, prog$%0#%1 makes the script record "folder,file"; only the
		// flagged folder loses its file, yet both files cause a run.
		assertEquals(Set.of(deleting + ",a.txt", keeping + ",b.txt"), new HashSet<>(ran()));
	}

	@Test
	public void namePatternsMatchAndMiss() throws Exception {
		// pattern, the names that miss, then the one name that matches
		String[][] cases = { { "*.*", "x.y" }, { "*.txt", "a.csv", "a.txt" }, { "rep.*", "rap.csv", "rep.csv" },
				{ "abc*.txt", "xabc.txt", "abcd.csv", "abcd.txt" }, { "*abc.txt", "abcx.txt", "xabc.txt" },
				{ "data.log", "data.txt", "data.log" }, { "flag", "flag.txt", "flag" } };
		// Each pattern watches its own folder and only the last name of each case may start the
		// program, so a star matches any run of characters and a pattern without one must equal
		// the whole name.
		List<Path> dirs = new ArrayList<>();
		Set<String> hits = new HashSet<>();
		for (String[] c : cases) {
			dirs.add(watch(c[0], prog + "$%1", "false"));
			hits.add(c[c.length - 1]);
		}
		Thread.sleep(1000);
		for (int i = 0; i < cases.length; i++) {
			for (int j = 1; j < cases[i].length; j++) {
				Files.createFile(dirs.get(i).resolve(cases[i][j]));
			}
		}
		// Waits for one run per case, seven here, then compares sets, so a run for a name that
		// should miss shows up as an extra element.
		waitFor(() -> ran().size() >= cases.length);
		assertEquals(hits, new HashSet<>(ran()));
	}

	@Test
	public void failedProgramIsLoggedAndWatchingGoesOnUntilInterrupted() throws Exception {
		Path dir = tmp.newFolder().toPath();
		// The program path does not exist, so every start fails; the watcher must log the failure
		// and go on to handle b.txt.
		Future<String> task = executor.submit(new mycallable(new String[] { dir.toString(), "*.txt", dir + "/missing", "false" }));
		Thread.sleep(1000);
		Files.createFile(dir.resolve("a.txt"));
		waitFor(() -> logwrite.getfstr("Cannot run program"));
		Files.createFile(dir.resolve("b.txt"));
		waitFor(() -> logwrite.getfstr("context=b.txt"));
		assertTrue(logwrite.getfstr("Cannot run program"));
		assertTrue(logwrite.getfstr("context=b.txt"));
		// cancel(true) interrupts the watcher thread; awaitTermination returning true shows it
		// ended within five seconds.
		task.cancel(true);
		executor.shutdown();
		assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
	}

	@Test
	public void stopWhileTheProgramRunsEndsTheWatcher() throws Exception {
		Path dir = tmp.newFolder().toPath();
		// The program sleeps five seconds, so the interrupt arrives while it still runs; ending
		// within three seconds and logging no start failure shows the wait is cut short.
		Future<String> task = executor.submit(new mycallable(new String[] { dir.toString(), "*.txt", "sleep$5", "true" }));
		Thread.sleep(1000);
		Files.createFile(dir.resolve("a.txt"));
		waitFor(() -> logwrite.getfstr("起動処理：sleep$5"));
		Thread.sleep(500);
		task.cancel(true);
		executor.shutdown();
		assertTrue(executor.awaitTermination(3, TimeUnit.SECONDS));
		assertFalse(logwrite.getfstr("プロセス起動失敗"));
	}
}
