/*
 * Tests the licence dialog, the request-code and key derivation, the licence file check, and the
 * admin window that turns a request code into a key. setUp clears the recorded message texts and
 * deletes the licence file, so each test starts unlicensed.
 */
package swing02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

public class LicenseformTest {
	private final Path licence = Paths.get(Licenseform.Licname);

	@Before
	public void setUp() throws Exception {
		UiHelper.said.clear();
		Files.deleteIfExists(licence);
	}

	@Test
	public void requestCodeAndKeyFollowTheirRules() {
		// The two ids differ yet give the same code, so the code does not depend on every
		// character of its input.
		assertEquals("341614", Licenseform.getpcid("123456"));
		assertEquals("341614", Licenseform.getpcid("1a2b3c4d-56ef-7890"));
		assertEquals("1524295153333", Licenseform.getlisid("341614"));
	}

	@Test
	public void licenceFileMustHoldTheKey() throws Exception {
		String key = Licenseform.getlisid("341614");
		assertFalse(Licenseform.Licread(key));
		// A well-formed key derived from a neighbouring code must still be refused, so Licread
		// compares the stored key and does not just test that the file exists.
		Files.writeString(licence, "LicenseKeycode=" + Licenseform.getlisid("341615"));
		assertFalse(Licenseform.Licread(key));
		Files.writeString(licence, "LicenseKeycode=" + key);
		assertTrue(Licenseform.Licread(key));
		Files.delete(licence);
	}

	@Test
	public void dialogShowsTheRequestCodeAndRefusesAWrongKey() {
		Licenseform dialog = new Licenseform();
		String code = Licenseform.getpcid(Licenseform.getWindowsMachineGuid());
		assertTrue(UiHelper.components(dialog.getContentPane(), JLabel.class).stream()
				.anyMatch(label -> label.getText().equals(code)));
		// components looks only at direct children of the content pane; index 0 takes the first
		// text field found there.
		JTextField key = UiHelper.components(dialog.getContentPane(), JTextField.class).get(0);
		key.setText("1");
		// A one-digit key is wrong, so registering must show exactly one error box and write no
		// licence file.
		UiHelper.click(dialog.getContentPane(), "登録");
		assertEquals(Arrays.asList("入力値に誤りがあります。"), UiHelper.said);
		assertFalse(Files.exists(licence));
		UiHelper.click(dialog.getContentPane(), "クリア");
		assertEquals("", key.getText());
		dialog.dispose();
	}

	@Test
	public void adminWindowComputesAndCopiesTheKey() throws Exception {
		kanrifm admin = new kanrifm();
		UiHelper.components(admin.getContentPane(), JTextField.class).get(0).setText("341614");
		UiHelper.click(admin.getContentPane(), "算出");
		UiHelper.click(admin.getContentPane(), "コピー");
		// The expected key is recomputed with getlisid, so the admin window must yield the same
		// key the dialog accepts.
		assertEquals(Licenseform.getlisid("341614"),
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		admin.dispose();
	}
}
