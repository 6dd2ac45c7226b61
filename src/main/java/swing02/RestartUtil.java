/*
 * Restarts the program by launching a new JVM on the swing02_2 class with the argument m, then
 * exits the current one. The launch form depends on where swing02_2 was loaded from: a jar is
 * started with -jar, and anything else with the current class path.
 */
package swing02;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

public class RestartUtil {
  public static void restartApplication() throws IOException{
    String java = System.getProperty("java.home") + "/bin/java";
    //javaの実行パス
    
    URL url=swing02_2.class.getProtectionDomain().getCodeSource().getLocation();
    String path=url.toString();
    System.out.println(path);
    // A code source ending in .jar is started with -jar, and unlike the class-path branch, the new
    // process does not inherit this console.
    if(path.endsWith(".jar")){
      logwrite.put("再起動JAR実行です。");
      try{
        File file=new File(swing02_2.class.getProtectionDomain().getCodeSource().getLocation().
          toURI());
        //jarの場所を取得
        //jarのフルパスで起動（作業フォルダーはそのまま）
        File jar=new File(file.getAbsolutePath());
        //Fileオブジェクトを作成
        new ProcessBuilder(java, "-jar", jar.getPath(), "m").start();
        //jar実行
      }catch(URISyntaxException e){
        // A bad location URI aborts with an unchecked exception, so System.exit is not reached.
        throw new RuntimeException(e);
      }
    }else{
      logwrite.put("再起動Eclipse実行です。");
      //現在起動しているプログラムのクラスを取得
      String classpath = System.getProperty("java.class.path");
      String className = swing02_2.class.getName();
      //再起動用プロセスの作成
      ProcessBuilder pb = new ProcessBuilder(java, "-cp", classpath, className, "m");
      //標準入出力を再起動前のプロセスと同じに設定
      pb.inheritIO();
      //プログラムを起動
      pb.start();
    }
  //アプリケーションを終了
  System.exit(0);
  }
}
