/*
 * A text field whose document drops any insertion that is not wholly ASCII digits, and whose text
 * is read back as an int, with empty text counted as 0.
 */
package swing02;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field that takes digits only (ログ保存日数).
 */
class NumericTextField extends JTextField {
  private static final long serialVersionUID = 1L;

  public NumericTextField(int columns) {
    super(columns);
  }

  @Override
  protected Document createDefaultModel() {
    // The check sees the whole inserted string, so a paste holding any non-digit is dropped
    // entirely rather than filtered down to its digits.
    return new PlainDocument() {
      private static final long serialVersionUID = 1L;

      @Override
      public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        //半角数字以外は入力しない
        if (str != null && str.matches("[0-9]*")) {
          super.insertString(offs, str, a);
        }
      }
    };
  }

  //入力値を数値で返す（空は0）
  public int getIntValue() {
    if (getText().isEmpty()) {return 0;}
    // The filter does not limit length, so more digits than an int holds, such as 9999999999, make
    // parseInt throw NumberFormatException.
    return Integer.parseInt(getText());
  }
}
