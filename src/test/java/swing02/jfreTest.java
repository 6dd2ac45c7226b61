/*
 * Tests the settings window: rows of the table, the auto flag, the end time and the log-days field
 * are saved to swing02_2.filename and read back by readf into gtxt, autosw, qtime and logsv. The
 * window's parts are reached through static fields of jfre, so the helpers act on them after each
 * new jfre. Message boxes and file choosers are answered by UiHelper, which records each message
 * text in said.
 */
package swing02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class jfreTest {
	private static final String NO_END_TIME = "終了時刻の入力がありません。\n99:99がセットされます。";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String folder;
	private String prog;

	@Before
	public void setUp() throws IOException {
		UiHelper.said.clear();
		UiHelper.answer = JOptionPane.YES_OPTION;
		Files.deleteIfExists(Paths.get(swing02_2.filename));
		swing02_2.readf();
		// clone gives stxt its own array, so later writes to gtxt elements do not show through
		// stxt.
		swing02_2.stxt = swing02_2.gtxt.clone();
		folder = tmp.newFolder("w").getPath();
		prog = tmp.newFile("prog.sh").getPath();
	}

	/** A new settings window with its first row filled. */
	private static jfre settings(String folder, String file, String program) {
		jfre frame = new jfre();
		jfre.tb.setValueAt(folder, 0, 1);
		jfre.tb.setValueAt(file, 0, 2);
		jfre.tb.setValueAt(program, 0, 3);
		return frame;
	}

	private static List<String> saved() throws IOException {
		return Files.readAllLines(Paths.get(swing02_2.filename));
	}

	@Test
	public void saveWritesWhatReadfReadsBack() throws Exception {
		// Ten identical data rows plus the auto, end-time and log lines make a full file for
		// readf; after saving, the file holds a single data row, which the expected list pins
		// down.
		List<String> ten = new ArrayList<>(Collections.nCopies(10, "data=," + folder + ",*.txt," + prog + ",false,"));
		ten.addAll(Arrays.asList("auto=,false", "endt=,99:99", "logac=,7"));
		Files.write(Paths.get(swing02_2.filename), ten);
		swing02_2.readf();
		settings(folder, "*.txt", prog + "$%0#%1");
		jfre.tb.setValueAt(true, 0, 4);
		jfre.check1.setSelected(true);
		jfre.ftf3.setValue("17:30");
		// The keys go through the field's document, which drops "x", so "1" and "4" leave 14 to be
		// saved as logac=,14.
		for (String key : new String[] { "1", "x", "4" }) {
			jfre.ntxt.getDocument().insertString(jfre.ntxt.getDocument().getLength(), key, null);
		}
		UiHelper.click(jfre.JPane, "保存");
		assertEquals(Arrays.asList("data=," + folder + ",*.txt," + prog + "$%0#%1,true,", "auto=,true",
				"endt=,17:30", "logac=,14"), saved());
		assertTrue(swing02_2.readf());
		assertEquals("data=," + folder + ",*.txt," + prog + "$%0#%1,true,", swing02_2.gtxt[0]);
		// The saved line auto=,true reads back as autosw 1.
		assertEquals(1, swing02_2.autosw);
		assertEquals("17:30", swing02_2.qtime);
		assertEquals(14, swing02_2.logsv);
		assertTrue(UiHelper.said.isEmpty());
	}

	@Test
	public void saveRefusesBadRows() {
		// Each row fails one check in turn: a folder that does not exist, an empty file pattern, a
		// program whose path before "$" does not exist, and a wholly empty row; one message per
		// row must come in that order.
		String[][] rows = { { folder + "/missing", "*.txt", prog }, { folder, "", prog },
				{ folder, "*.txt", prog + ".missing$%1" }, { "", "", "" } };
		for (String[] row : rows) {
			settings(row[0], row[1], row[2]);
			assertFalse(jfre.setgtxt());
		}
		assertEquals(Arrays.asList("監視フルダーは存在しません。", "入力値がありません。", "起動処理ファイルは存在しません。",
				"設定処理がありません。"), UiHelper.said);
		// A row with a file name but no program passes once the end time is valid.
		settings(folder, "endoffile", "");
		jfre.ftf3.setValue("99:99");
		assertTrue(jfre.setgtxt());
	}

	@Test
	public void endTimeIsAnHHmmTimeOr9999() throws IOException {
		settings(folder, "*.txt", prog);
		jfre.ftf3.setValue("17:30");
		// postActionEvent commits the typed value; 23:61 is refused with the time-format message
		// and replaced with 99:99.
		jfre.ftf3.postActionEvent();
		assertEquals("17:30", jfre.ftf3.getValue());
		jfre.ftf3.setValue("23:61");
		jfre.ftf3.postActionEvent();
		assertEquals("99:99", jfre.ftf3.getValue());
		// With no end time, saving shows the notice and still writes 99:99.
		jfre.ftf3.setValue(null);
		UiHelper.click(jfre.JPane, "保存");
		assertEquals(Arrays.asList("時刻形式が不正です", NO_END_TIME), UiHelper.said);
		assertTrue(saved().contains("endt=,99:99"));
	}

	@Test
	public void chooserPutsThePathIntoTheSelectedCell() {
		settings("", "", "");
		UiHelper.choose = new File(folder);
		// changeSelection picks the target cell; the chosen path must land in that row and column,
		// here row 2 column 1 and row 4 column 3.
		jfre.tb.changeSelection(2, 1, false, false);
		UiHelper.click(jfre.JPane, "フォルダ/ファイル選択");
		UiHelper.choose = new File(prog);
		jfre.tb.changeSelection(4, 3, false, false);
		UiHelper.click(jfre.JPane, "フォルダ/ファイル選択");
		assertEquals(folder, jfre.tb.getValueAt(2, 1));
		assertEquals(prog, jfre.tb.getValueAt(4, 3));
	}

	@Test
	public void closingAsksOnlyWhenEditsAreUnsaved() throws IOException {
		jfre unchanged = settings(folder, "*.txt", prog);
		unchanged.setVisible(true);
		// Saving first leaves nothing unsaved, so closing disposes the window without a confirm
		// box; the one message is the missing end-time notice from that save.
		UiHelper.click(jfre.JPane, "保存");
		close(unchanged);
		assertFalse(unchanged.isDisplayable());
		assertEquals(Arrays.asList(NO_END_TIME), UiHelper.said);

		jfre edited = settings(folder, "*.txt", prog);
		edited.setVisible(true);
		jfre.ftf3.setValue("99:99");
		jfre.ntxt.setText("9");
		// Cancel keeps the window open and the file still holds logac=,0 from the earlier save,
		// where the empty field counted as 0; yes then saves 9 and closes.
		UiHelper.answer = JOptionPane.CANCEL_OPTION;
		close(edited);
		assertTrue(edited.isDisplayable());
		assertTrue(saved().contains("logac=,0"));
		UiHelper.answer = JOptionPane.YES_OPTION;
		close(edited);
		assertFalse(edited.isDisplayable());
		assertTrue(saved().contains("logac=,9"));
		// Three boxes: the first save's notice and the two confirm prompts.
		assertEquals(3, UiHelper.said.size());
	}

	@Test
	public void failedSaveIsShownAndTheEditsStayUnsaved() throws IOException {
		// A directory at the settings path makes the write fail, so the save shows an error, the
		// edits stay unsaved, and closing asks again; cancel keeps the window.
		Files.createDirectory(Paths.get(swing02_2.filename));
		jfre frame = settings(folder, "*.txt", prog);
		frame.setVisible(true);
		jfre.ftf3.setValue("99:99");
		UiHelper.click(jfre.JPane, "保存");
		UiHelper.answer = JOptionPane.CANCEL_OPTION;
		close(frame);
		Files.delete(Paths.get(swing02_2.filename));
		assertTrue(frame.isDisplayable());
		assertEquals("設定ファイルを保存できません。", UiHelper.said.get(0));
		assertEquals(2, UiHelper.said.size());
		frame.dispose();
	}

	private static void close(jfre frame) {
		// Dispatching WINDOW_CLOSING runs the window's close handling as the close button would.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}
}
