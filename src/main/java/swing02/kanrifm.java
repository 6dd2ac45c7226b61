/*
 * A fixed-size window that turns a request code into a license code and lets the user copy the
 * result. The calculate button passes the text field's content to Licenseform.getlisid and shows
 * the returned text in the colored label. The copy button puts that label's current text on the
 * system clipboard, so pressing it before calculating copies an empty string.
 */
package swing02;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class kanrifm extends JFrame {
	private static final long serialVersionUID = 1L;
	private JPanel contentPane;

	public kanrifm() {
		// Closing the window disposes only this frame instead of exiting the application.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		// With no layout manager, every component below is placed by its own setBounds pixel
		// rectangle, so a new component needs explicit bounds or it stays invisible.
		contentPane.setLayout(null);
		setTitle("ライセンス算出");
		setResizable(false);
		setContentPane(contentPane);

		JLabel reql = new JLabel("ﾗｲｾﾝｽ申請ｺｰﾄﾞ");
		reql.setBounds(10, 10, 200, 30);
		reql.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 16));
		contentPane.add(reql);

		JTextField reqt = new JTextField(20);
		reqt.setBounds(150, 10, 200, 30);
		reqt.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 20));
		contentPane.add(reqt);

		JLabel keyl = new JLabel("ﾗｲｾﾝｽｺｰﾄﾞ");
		keyl.setBounds(10, 50, 200, 30);
		keyl.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 16));
		contentPane.add(keyl);

		JLabel kylabel = new JLabel("");
		kylabel.setBounds(150, 50, 200, 30);
		kylabel.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 16));
		kylabel.setForeground(Color.WHITE);
		kylabel.setBackground(Color.BLUE);
		kylabel.setOpaque(true);
		kylabel.setBorder(new LineBorder(Color.GREEN, 1));
		contentPane.add(kylabel);

		JButton sumbutton1 = new JButton("算出");
		sumbutton1.setActionCommand("Cancel");
		sumbutton1.setBounds(100, 150, 100, 30);
		contentPane.add(sumbutton1);

		JButton copybutton1 = new JButton("コピー");
		copybutton1.setActionCommand("Cancel");
		copybutton1.setBounds(250, 150, 100, 30);
		contentPane.add(copybutton1);

		sumbutton1.addActionListener(e -> {
			String idstr = reqt.getText();
			// The label is the only place the result is kept, and the copy button reads it back
			// from there.
			kylabel.setText(Licenseform.getlisid(idstr));
		});
		copybutton1.addActionListener(e -> {
			StringSelection cs = new StringSelection(kylabel.getText());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(cs, null);
		});
	}
}
