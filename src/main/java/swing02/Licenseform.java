/*
 * Registers a license for this machine and later checks whether one is registered. The dialog
 * turns the digits of the Windows MachineGuid into a six-digit application code and shows it.
 * getlisid turns that code into the expected key. A typed key that matches is written as
 * LicenseKeycode=<key> to fdmlicense.dat in the working directory, and then the process exits so
 * the user restarts it. Licread reads that file's first line and tests whether it contains a given
 * code; syskanri only tests whether sysadrator.ini exists.
 */
package swing02;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class Licenseform extends JDialog {

	private static final long serialVersionUID = 1L;
  /**
   * This is a relative name, so both the OK handler and Licread resolve it against the process's
   * working directory.
   */
  static String Licname="fdmlicense.dat";

  public Licenseform() {
    JPanel buttonPane = new JPanel(); 
    //インスタンス化

    setTitle("ライセンス登録");
    setBounds(100, 100, 450, 300);
    
    // With no layout manager, every component is placed by its own setBounds call, so moving one
    // means editing its coordinates.
    buttonPane.setLayout(null);
    buttonPane.setBorder(new EmptyBorder(5, 5 ,5, 5));
    //余白を設定 上,左,下,右

    setContentPane(buttonPane);
    
    setResizable(false);
    //サイズ変更不可
    
    String Pcid = getpcid(getWindowsMachineGuid());
    
    //---------- 追加分
    JLabel labela = new JLabel("ﾗｲｾﾝｽ申請ｺｰﾄﾞ");
    //テキストを設定
    labela.setBounds(10, 10, 200, 30); 
    //位置を設定　X座標,Y座標,幅,高さ

    labela.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 16));
    //フォント設定 フォント,スタイル,サイズ

    buttonPane.add(labela);
    //コンテンツペインに貼り付け
    
    JLabel labelb = new JLabel(Pcid);
    //テキストを設定
    labelb.setBounds(180, 10, 100, 30);
    //位置を設定　X座標,Y座標,幅,高さ

    labelb.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 20));
    //フォント設定 フォント,スタイル,サイズ

    labelb.setForeground(Color.BLUE);
    //文字色設定

    buttonPane.add(labelb);
    //コンテンツペインに貼り付け

    JLabel labelc = new JLabel("ﾗｲｾﾝｽ ｷｰ ｺｰﾄﾞ");
    //テキストを設定
    labelc.setBounds(10, 50, 200, 30); 
    //位置を設定　X座標,Y座標,幅,高さ

    labelc.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 16));
    //フォント設定 フォント,スタイル,サイズ

    buttonPane.add(labelc);
    //コンテンツペインに貼り付け

    JTextField textFieldc=new JTextField(20);
    //その他の入力キー
    textFieldc.setBounds(180, 50, 200, 30); 
    //位置を設定　X座標,Y座標,幅,高さ

    textFieldc.setFont(new Font("ＭＳ ゴシック", Font.BOLD, 20));
    //フォント設定 フォント,スタイル,サイズ

    buttonPane.add(textFieldc);
    //コンテンツペインに貼り付け

    JButton okButton = new JButton("登録");
    //ボタンをインスタンス化

    okButton.setActionCommand("OK");
    //ボタンタイトルを設定

    okButton.setBounds(150, 200, 100, 30); 
    //位置を設定　X座標,Y座標,幅,高さ

    buttonPane.add(okButton);
    //コンテンツペインに貼り付け
    
    getRootPane().setDefaultButton(okButton);
    //デフォルトのボタンを設定

    JButton cancelButton = new JButton("クリア");
    //ボタンをインスタンス化

    cancelButton.setActionCommand("Cancel");
    //ボタンタイトルを設定

    cancelButton.setBounds(300, 200, 100, 30); 
    //位置を設定　X座標,Y座標,幅,高さ

    buttonPane.add(cancelButton);
    //コンテンツペインに貼り付け
    
    okButton.addActionListener(e -> {    
      // The typed text must equal the whole key computed from the application code shown in
      // labelb; any extra spaces make the comparison fail.
      String val = textFieldc.getText();    
      if (val.equals(getlisid(Pcid))){
        try {
          // CREATE with TRUNCATE_EXISTING replaces any earlier license file, which leaves the key
          // on the first line, where Licread looks.
          PrintWriter writer = new PrintWriter(new BufferedWriter(
            Files.newBufferedWriter(Paths.get(Licname), StandardCharsets.UTF_8, 
            StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)));
          writer.println("LicenseKeycode=" + val);
          writer.close();
          JOptionPane.showMessageDialog(buttonPane, "☆登録完了☆\n再起動して下さい。"
            , "Info", JOptionPane.INFORMATION_MESSAGE);
          dispose();
          // The process ends here, so the new license only takes effect on a fresh start, as the
          // message tells the user.
          System.exit(0);
        } catch (IOException e1) {
          // On a write error the user sees no message and the dialog stays open.
          e1.printStackTrace();
        }
      }else{
        JOptionPane.showMessageDialog(buttonPane, "入力値に誤りがあります。"
          , "Error", JOptionPane.ERROR_MESSAGE);
      }
    });

    cancelButton.addActionListener(e -> {
      textFieldc.setText("");
    });

    // This is queued on the event thread so that focus is requested after the dialog has been
    // shown.
    SwingUtilities.invokeLater(() -> {
      textFieldc.requestFocusInWindow();;
    });

    // Clears the default button set above, so pressing Enter in the field does not press 登録.
    buttonPane.getRootPane().setDefaultButton(null);

  }  
  //初期設定終了

  //PCのユニークIDを取得
  public static String getWindowsMachineGuid() {
    try {
      // Runs the reg command and scans its output for the line holding MachineGuid; that line is
      // split on whitespace.
      Process process = new ProcessBuilder("reg", "query"
        , "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Cryptography", "/v", "MachineGuid").start();
    
      try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(process.getInputStream()))){
          String line;
          while ((line = reader.readLine()) != null) {
              if (line.contains("MachineGuid")) {
                  String[] parts = line.trim().split("\\s+");
                  return parts[parts.length - 1]; // 最後の部分がGUID
              }
          }
      }
    } catch (Exception e) {
        // Any exception while starting the command or reading its output is printed, and null is
        // returned.
        e.printStackTrace();
    }
    return null; // 見つからなかった場合
  }
  //Windows用
  //レジストリのMachineGuidを取得

  public static String getpcid(String Pcid){
    long numid =0;
    // Only the GUID's digits are kept, and at most the first six are used; a GUID with no digits
    // makes parseLong throw NumberFormatException.
    String numbers = Pcid.replaceAll("[^0-9]","");
    if (numbers.length() > 6){
      numid = Long.parseLong(numbers.substring(0,6));
    }else{
      numid = Long.parseLong(numbers);    
    }
    numid = numid+115674;    //ライセンス申請ｺｰﾄﾞ
    System.out.println(numid);
    // Example: digits 123456… give 123456 + 115674 = 239130, and 239130 / 7 = 34161.428…, rounded
    // to 34161.4286; removing the point and keeping six characters gives 341614. The quotient is
    // never below 16524.857, so the string always has at least six digits.
    double dnum = numid/7.0;
    double result = Math.round(dnum*10000)/10000.0;
    String pccd = String.valueOf(result).replace(".","").substring(0,6);
    System.out.println(pccd);
    return String.valueOf(pccd);
  }
  //ライセンス申請ｺｰﾄﾞを生成

  public static String getlisid(String Pcno){
    String lkey = "";
    // Pcno is expected to be the six-digit code from getpcid; non-numeric input makes parseLong
    // throw.
    Long dn = Long.parseLong(Pcno);    //申請ｺｰﾄﾞを戻す
    dn = dn + 115674;
    double dnum = dn/3.0;
    double result = Math.round(dnum*10000)/10000.0;
    String numbers2 = String.valueOf(result).replaceAll("[^0-9]","");
    int spls=0;
    for (int i = 0;i < numbers2.length();i++){
      // This adds character codes, not digit values, so each digit contributes 48 plus its value.
      spls = spls + numbers2.charAt(i);
    }
    // Example: code 341614 gives 457288 / 3 = 152429.3333; its ten digits sum to 35, plus 10 × 48
    // = 515, and replacing the point with 515 gives the key 1524295153333.
    if (String.valueOf(result).contains(".")){
      lkey = String.valueOf(result).replace(".",String.valueOf(spls));
    }else{
      lkey = String.valueOf(result) + String.valueOf(spls);
    }
    return lkey;
  }
  //ﾗｲｾﾝｽｷｰｺｰﾄﾞを生成
  
  public static Boolean Licread(String Lcode) {
    try{    
      File f = new File(Licname);
      BufferedReader reader = new BufferedReader(new InputStreamReader(
        new FileInputStream(f), StandardCharsets.UTF_8));
      String temp="";
      temp = reader.readLine();
      reader.close();
      // Only the first line is tested, and a match anywhere in it passes, such as
      // LicenseKeycode=<key> containing the key.
      if (temp.contains(Lcode)) {return true;}
      else{return false;}
    }catch(FileNotFoundException e){
      // A missing license file simply counts as not registered.
      return false;
    }catch(IOException e){
      System.out.println(e);
      return false;
    }
  }
  //ライセンスファイルチェックOK=true
  public static Boolean syskanri() {
    //システム管理者用チェック
    Path path = Paths.get("sysadrator.ini");
    if (Files.exists(path)) {return true;}
      return false;
  }
}
