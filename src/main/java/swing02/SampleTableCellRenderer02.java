package swing02;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer of the settings table (jfre).
 */
class SampleTableCellRenderer02 extends DefaultTableCellRenderer {
  private static final long serialVersionUID = 1L;
}
