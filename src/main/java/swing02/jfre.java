/*
 * Edits the folder-monitoring settings held in swing02_2's static fields and saves them to
 * swing02_2.filename. A ten-row table holds, for each entry, a watched folder, a watched file, a
 * program to start and a delete flag. Below the table are a path picker, a
 * start-monitoring-at-launch check box, an end time and a log retention day count. setgtxt
 * validates the screen and rebuilds swing02_2.gtxt as data=, auto=, endt= and logac= lines, and
 * writetxt writes them. Saving copies gtxt into stxt, so closing the window can tell whether
 * anything changed since the last save.
 */
package swing02;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.text.MaskFormatter;

class jfre extends JFrame {
  private static final long serialVersionUID = 1L;
  /**
   * These fields are static so that the static methods setgtxt and writetxt can reach the widgets
   * of the frame last built.
   */
  public static JPanel JPane;
  public static JTable tb;
  public static JCheckBox check1;
  public static JFormattedTextField ftf3;
  public static NumericTextField ntxt;
  private final JFileChooser fc = new JFileChooser();

  public jfre() {
    setTitle("フォルダー監視");
    //フレームにタイトルをセット

    setResizable(false);
    //サイズ変更不可

    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    //ウィンドウを閉じた時に何もしない（windowClosingで処理）

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    //スクリーンサイズを取得

    int width = screenSize.width;
    int height = screenSize.height;
    //スクリーンサイズから幅と高さを取得

    int xp = 10;
    // Centres the 1070-pixel-wide frame: on a 1920-pixel screen, x = 960 − 535 = 425; screens 1070
    // pixels wide or narrower keep x = 10.
    if ((width / 2) > 535){xp=(width / 2)- 535;}
    setBounds(xp, 100, 1070, 370);
    //位置（X,Y）, サイズ（X,Y）
    
    JPane = new JPanel();
    //JPanelをインスタンス化

    JPane.setLayout(null);
    //レイアウトマネージャを使用しない

    JPane.setBorder(new EmptyBorder(5, 5, 5, 5));
    //余白を設定 上,左,下,右

    setContentPane(JPane);
    //ペインを結合
    
    Object[] ary={"","","","",new Boolean(false)};
    // Every row starts with empty strings and false in the delete column; column 0 is numbered
    // below.
    Object[][] data=new Object[10][5];
    for(int i=0;i<10;i++){
        data[i]=ary;
    }
    //列ヘッダをstring型配列に設定
    String[] columns={"№","監視フォルダー","監視ファイル","起動処理","削除有無"};
    //初期表示用テーブルデータ
    DefaultTableModel model=new DefaultTableModel(data,columns){
      //テーブルにフィールドを追加する
      @Override
      public Class<?> getColumnClass(int column){
        //カラム5(削除有無)をBoolean型として扱う
        if(column == 4)return Boolean.class;
        // Column 4 reports Boolean so the table shows and edits it as a check box; every other
        // column is treated as text.
        return String.class;
      }
      
      @Override
      public boolean isCellEditable(int row,int column){
        // The row-number column is read-only; every other cell can be typed into.
        if (column == 0)return false;
        return true;
      }
    };
    //コンストラクタにテーブルにフィールド(model)を追加する
    
    tb=new JTable(model);
    //tableをインスタンス化
     
    tb.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    //セル幅自動リサイズOFF
     
    tb.setFont(new Font("ＭＳ ゴシック",Font.PLAIN,13));
    //★フォントはテーブルごと
     
    JTableHeader header = tb.getTableHeader();
    //テーブルのヘッダ部分を取得
     
    header.setPreferredSize(new Dimension(header.getWidth(), 25));
    //ヘッダ部分の高さを変更
     
    header.setFont(new Font("ＭＳ ゴシック",Font.BOLD,13));
    //ヘッダのテキストフォント設定 フォント,スタイル,サイズ
     
    tb.setRowHeight(25);
    //セルの高さを変更
     
    DefaultTableColumnModel columnModel = (DefaultTableColumnModel)tb.getColumnModel();
    //TableColumnModel クラスでは、列を扱うメソッドが多数定義
     
    TableColumn column = null;
    //列の幅を設定
    for (int i = 0;i < columnModel.getColumnCount();i++){
      column = columnModel.getColumn(i);
      switch (i){
        case 0:
          column.setPreferredWidth(30);
          break;
        case 1:
          column.setPreferredWidth(400);
          break;
        case 2:
          column.setPreferredWidth(120);
          break;
        case 3:
          column.setPreferredWidth(400);
          break;
        case 4:
          column.setPreferredWidth(65);
          break;
      }
    }
    //テーブルセルにデータ設定
    for (int i=0; i< 10; i++){
      // Stores the Integer row numbers 1 to 10; setgtxt never reads column 0, so these are never
      // saved.
      tb.setValueAt(i+1,i,0);
    }
    
    JScrollPane sp = new JScrollPane(tb);     
    //指定したテーブルを格納するスクロールペインをインスタンス化
     
    sp.setBounds(10, 0, 1033, 250);
    //位置を設定　X座標,Y座標,幅,高さ
    
    tb.setDefaultRenderer(Object.class,new SampleTableCellRenderer02());
    //セルレンダラーを設定
    
    JPane.add(sp);
    //テーブルペインをコンテンツペインに貼り付け
    
    JButton btn1 = new JButton("フォルダ/ファイル選択");
    //監視フォルダーボタンをインスタンス化
     
    btn1.setBounds(10, 280, 170, 30);
    //位置を設定　X座標,Y座標,幅,高さ
     
    JPane.add(btn1); 
    //コンテンツペインにフォルダ設定ボタンを貼り付け
    JButton btn2 = new JButton("保存");
    //保存ボタンをインスタンス化
     
    btn2.setBounds(880, 280, 160, 30);
    //位置を設定　X座標,Y座標,幅,高さ
     
    JPane.add(btn2);
    //コンテンツペインに保存ボタンを貼り付け
    check1 = new JCheckBox("起動時監視開始");
    check1.setBounds(200, 280, 160, 30);
    check1.setFont(new Font("ＭＳ ゴシック",Font.BOLD,16));
    JPane.add(check1);
    //コンテンツペインにチェックボックスを設定
    JLabel label = new JLabel("終了時刻");
    //テキストを設定
    label.setBounds(400, 280, 100, 30); 
    //位置を設定　X座標,Y座標,幅,高さ
    
    label.setFont(new Font("ＭＳ ゴシック",Font.BOLD,16));
    //フォント設定 フォント,スタイル,サイズ
    
    JPane.add(label);
    //コンテンツペインに貼り付け
    MaskFormatter mf = null;
    // The mask accepts four digits around a fixed colon and shows __:__ until typed; if the
    // formatter cannot be built, mf stays null.
    try {
      mf = new MaskFormatter("##:##");
      //文字の範囲を設定
      mf.setPlaceholderCharacter('_');
      mf.setValidCharacters("0123456789");
      //半角数字のみ
    } catch (ParseException e2) {
    }
    ftf3 = new JFormattedTextField(mf);
    //mfを設定
    ftf3.setFont(new Font("ＭＳ ゴシック",Font.BOLD,16));
    ftf3.setHorizontalAlignment(JFormattedTextField.CENTER);
    //フォント設定 フォント,スタイル,サイズ
    
    ftf3.setBounds(470, 280, 80, 30); 
    //位置を設定　X座標,Y座標,幅,高さ
    JPane.add(ftf3);
    //コンテンツペインに貼り付け

    ftf3.addActionListener(e -> {
      // "99:99" means no end time and is kept without parsing. Any other text must be a valid
      // HH:mm time, and it is stored again in LocalTime's HH:mm form; a bad time is set back to
      // "99:99", never to an empty value, which would be saved as "endt=,".
      if (!ftf3.getText().equals("99:99")){
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("HH:mm");
        try {
          LocalTime time = LocalTime.parse(ftf3.getText(), fmt);
          ftf3.setValue(time.toString());
        }catch(DateTimeParseException e1){
          JOptionPane.showMessageDialog(JPane, "時刻形式が不正です");
          ftf3.setValue("99:99");
          ftf3.requestFocusInWindow();
          return;
        }
      }
      // Focus moves on only after the time has been accepted.
      check1.requestFocusInWindow();
    });
    //ftf3エンターキー
    
    JLabel labelg = new JLabel("ログ保存日数");
    //テキストを設定
    labelg.setBounds(570, 280, 110, 30); 
    //位置を設定　X座標,Y座標,幅,高さ
    
    labelg.setFont(new Font("ＭＳ ゴシック",Font.BOLD,16));
    //フォント設定 フォント,スタイル,サイズ
    
    JPane.add(labelg);
    //コンテンツペインに貼り付け

    ntxt = new NumericTextField(3);
    ntxt.setFont(new Font("ＭＳ ゴシック",Font.BOLD,16));
    ntxt.setBounds(680, 280, 50, 30);
    JPane.add(ntxt);
    btn1.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent e){

        // With no selection both are -1 and nothing happens, so a path can only be put into a
        // selected cell of column 1 or 3.
        int row=tb.getSelectedRow();  //選択した行の番号を取得
        int col=tb.getSelectedColumn();  //選択した列の番号を取得
         
        if (col==1 || col==3){  //選択列が１または３ の場合のみ
          // fc is shared, so the exe/bat/jar filter set for column 3 stays on the chooser for
          // later column 1 choices.
          if (col==1){fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);}
          if (col==3){
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fc.setFileFilter(new FileNameExtensionFilter("起動処理","exe","bat","jar"));
          }
          int result=fc.showOpenDialog(null);  //選択ダイアログを表示
           
          if(result == JFileChooser.APPROVE_OPTION){
            File file=fc.getSelectedFile();  //選択したファイルをFileに設定
            // Any open editor is stopped first; otherwise finishing that edit would write the
            // typed text back over the chosen path.
            if (tb.isEditing()){  //選択セルが編集中の場合
               tb.getCellEditor().stopCellEditing();    //編集モードをOFF
            }
            tb.setValueAt(file.getAbsolutePath(), row, col);
          }
        }
      }
    });
    btn2.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
         
        // A null value means no time was ever committed to the field, so 99:99 is put in and the
        // endt line never reads endt=,null.
        if (ftf3.getValue() == null){
          JOptionPane.showMessageDialog(JPane,"終了時刻の入力がありません。\n99:99がセットされます。",
                                        "注意",JOptionPane.WARNING_MESSAGE);
          ftf3.setValue("99:99");
        }
        
        // The write must not happen unless validation succeeds, because a failed setgtxt leaves
        // gtxt only partly rebuilt.
        if (!(setgtxt())){return;}
  
        // stxt keeps the lines last saved; windowClosing compares it with gtxt to find unsaved
        // edits, so it is set only once the file is written.
        if (!(writetxt())){return;}
                
        swing02_2.stxt=swing02_2.gtxt.clone();
      }
    });
    //ウィンドウを閉じた時に処理
    addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
        // With fflg at 0 there is nothing to compare against, so the window just closes.
        if (swing02_2.fflg == 0){  //起動時ｺﾝﾌｨｸﾞ無し
          dispose();
          return;
        }
        // The result is not checked here; whatever gtxt holds afterwards is compared with the last
        // saved lines.
        setgtxt();
        
       if (!(Arrays.equals(swing02_2.stxt,swing02_2.gtxt))) {          //ｺﾝﾌｨｸﾞﾌｧｲﾙと同じは終了
          // Cancel does nothing, and because the close operation is DO_NOTHING_ON_CLOSE, the frame
          // stays open.
          int result = JOptionPane.showConfirmDialog(JPane,"保存処理がされていません？\n"
            + " Y 保存して終了 N 終了 C 取消","確認",JOptionPane.YES_NO_CANCEL_OPTION);
          
          // If validation or the write fails, the method returns and the frame stays open for
          // correction.
          if (result == JOptionPane.YES_OPTION) {          //Yes はファイル保存
            if (!(setgtxt())){return;}
             if (!(writetxt())){return;}
             
             dispose();
          }
          
          if (result == JOptionPane.NO_OPTION) {  //終了
            try {
              // No discards the edits by starting a new instance; restartApplication ends this
              // process.
              RestartUtil.restartApplication(); 
            } catch (IOException e1) {
              e1.printStackTrace();
            }
          }
        }else{
           dispose();
        }
      }
    });
    //ウィンドウ閉じる終了
  }
  
  //テーブルの内容を変数に入れる
  public static Boolean setgtxt(){
    // ix counts the rows that have a folder, so saved rows are packed from index 0 and rows with
    // an empty folder are skipped. All 13 slots are cleared first, so that fewer rows than before
    // leave no old auto/endt/logac lines behind.
    int ix=0;
    Arrays.fill(swing02_2.gtxt, "");    //０クリヤ
    for (int x=0; x< 10; x++){
      // Rows with an empty folder cell are skipped entirely, whatever their other cells hold.
      if (tb.getValueAt(x,1).toString().length() > 0){
        Path path=null; 
        try {
          path = Paths.get(tb.getValueAt(x,1).toString());
        }catch(InvalidPathException e){
          JOptionPane.showMessageDialog(JPane, "不正なフルダーです。","ERROR",JOptionPane.ERROR_MESSAGE);
          tb.changeSelection(x, 1, false,false);
          tb.requestFocusInWindow();
          return false;
        }
        
        // The folder must already exist as a directory; on any failure the offending cell is
        // selected and focused, and false is returned.
        if (!Files.isDirectory(path)){
          JOptionPane.showMessageDialog(JPane, "監視フルダーは存在しません。","ERROR",JOptionPane.ERROR_MESSAGE);
          tb.changeSelection(x, 1, false,false);
          tb.requestFocusInWindow();
          return false;
        }
        for (int i=1;i<5;i++){  //テーブル値取得
          if (i==1){swing02_2.gtxt[ix]="data=,";}    //3項目だけエラーチェック        
          if (i<4){
            // Columns 1 to 3 must all be filled unless the watched file is endoffile, in which
            // case the program cell may stay blank.
            if ((!tb.getValueAt(x,2).toString().equals("endoffile")) && (tb.getValueAt(x,i).toString().equals(""))){
              JOptionPane.showMessageDialog(JPane, "入力値がありません。","ERROR",JOptionPane.ERROR_MESSAGE);
              tb.changeSelection(x, i, false,false);
              tb.requestFocusInWindow();
              return false;             
            }
          }
          // Each cell is followed by a comma, so folder C:\in, file a.csv, program C:\run.bat and
          // a checked delete box give data=,C:\in,a.csv,C:\run.bat,true,.
          swing02_2.gtxt[ix] += tb.getValueAt(x,i).toString()+",";
        }
        // Only the part before the first $ has to exist as a path, so a program cell of
        // C:\run.bat$x checks only C:\run.bat.
        String[] arryap = tb.getValueAt(x,3).toString().split("\\$");
        try {
          path = Paths.get(arryap[0]);
        }catch(InvalidPathException e){
          JOptionPane.showMessageDialog(JPane, "不正な指定です。","ERROR",JOptionPane.ERROR_MESSAGE);
          tb.changeSelection(x, 3, false,false);
          tb.requestFocusInWindow();
          return false;
        }
          if (!Files.exists(path)){
            JOptionPane.showMessageDialog(JPane, "起動処理ファイルは存在しません。","ERROR",JOptionPane.ERROR_MESSAGE);
            tb.changeSelection(x, 3, false,false);
            tb.requestFocusInWindow();
            return false;
          }
      ix++;
      }   
    }
    
    // At least one configured row is required; with none, false is returned and gtxt stays
    // cleared.
    if (ix==0){
      JOptionPane.showMessageDialog(JPane, "設定処理がありません。","ERROR",JOptionPane.ERROR_MESSAGE);
      tb.changeSelection(0, 1, false,false);
      tb.requestFocusInWindow();
      return false;
    }
    
    // Set only after every row has passed, so windowClosing now has saved-style lines to compare.
    swing02_2.fflg=1;  //設定ﾌﾗｸﾞON
    
    if (check1.isSelected()){
      // The three trailing lines follow straight after the last data line; with ten data rows they
      // take slots 10 to 12.
      swing02_2.gtxt[ix]="auto=,true";
    }else{
      swing02_2.gtxt[ix]="auto=,false";
    }
    
    ix++;
    swing02_2.gtxt[ix]="endt=," + ftf3.getValue();
    // qtime keeps the end time as text, for example 18:30 or 99:99.
    swing02_2.qtime = ftf3.getValue().toString();    //画面情報を保存
    
    ix++;
    swing02_2.gtxt[ix]="logac=," + String.valueOf(ntxt.getIntValue());

    return true;
  }
//テーブルの内容を変数に入れる終了
  
  public static Boolean writetxt(){
    try {
      // TRUNCATE_EXISTING drops the lines of any longer earlier file, so the file holds only this
      // save's lines.
      PrintWriter writer = new PrintWriter(new BufferedWriter(
        Files.newBufferedWriter(Paths.get(swing02_2.filename), StandardCharsets.UTF_8, 
        StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)));
      // Entries are written in array order, so the data lines come first, then auto, endt and
      // logac.
      for (int i=0; i< swing02_2.gtxt.length; i++){
        if (swing02_2.gtxt[i]!=""){
          writer.println(swing02_2.gtxt[i]);
        }
      }
      writer.close();
      return true;
    }catch (IOException e1) {
      // On failure false is returned, so the save button leaves stxt unchanged and the edits still
      // count as unsaved.
      e1.printStackTrace();
      JOptionPane.showMessageDialog(JPane, "設定ファイルを保存できません。","ERROR",JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }
//ファイルに保存終了
}
