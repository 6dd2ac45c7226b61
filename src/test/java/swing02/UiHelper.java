package swing02;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Answers the program's message boxes and file choosers during a test, and finds its components.
 */
class UiHelper {
	/** The text of each message box answered, in order. */
	static final List<String> said = new CopyOnWriteArrayList<>();
	/** The button pressed in a confirm box. */
	static volatile int answer = JOptionPane.YES_OPTION;
	/** The file picked in a file chooser. */
	static volatile File choose;

	private static final Thread test = Thread.currentThread();

	static {
		// A dialog is answered only while the test thread waits in its modal loop: by then the dialog
		// has posted COMPONENT_SHOWN, on which a JOptionPane clears its value, and hiding it ends the
		// wait. invokeLater puts the answer behind that event.
		new Timer(100, e -> {
			if (waiting()) {
				SwingUtilities.invokeLater(() -> {
					for (Window w : Window.getWindows()) {
						if (waiting() && w.isShowing() && w instanceof JDialog) {
							answer((JDialog) w);
						}
					}
				});
			}
		}).start();
	}

	private static boolean waiting() {
		return Arrays.stream(test.getStackTrace()).anyMatch(f -> f.getClassName().equals("java.awt.WaitDispatchSupport"));
	}

	private static void answer(JDialog w) {
		for (JOptionPane pane : components(w.getContentPane(), JOptionPane.class)) {
			said.add(String.valueOf(pane.getMessage()));
			pane.setValue(answer);
		}
		for (JFileChooser chooser : components(w.getContentPane(), JFileChooser.class)) {
			chooser.setSelectedFile(choose);
			chooser.approveSelection();
		}
	}

	static <T> List<T> components(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
		}
		return found;
	}

	static void click(Container c, String text) {
		for (JButton button : components(c, JButton.class)) {
			if (button.getText().equals(text)) {
				button.doClick();
			}
		}
	}
}
