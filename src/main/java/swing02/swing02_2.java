/*
 * Runs a system-tray program that allows one running copy, checks a license, loads the settings
 * file and then waits for tray-menu commands. A lock on a file in the user's home blocks a second
 * copy. The license result and readf's parsed lines live in static fields that every menu action
 * reads. The start item calls autowatch, which runs one mycallable per "data=" settings line in
 * its own thread and can also start a quitsyori task whose result is a Swing Timer. The stop item
 * cancels those futures and resets fsu, the shared count that gates the settings, license and
 * start items.
 */
package swing02;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class swing02_2 {
	static int sw = 0;
	static Thread th = null;
	/**
	 * Slot i holds the Future of the watcher built from gtxt[i]; only slots below fsu belong to
	 * the current run.
	 */
	static Future<String> future0 = null;
	static Future<String> future1 = null;
	static Future<String> future2 = null;
	static Future<String> future3 = null;
	static Future<String> future4 = null;
	static Future<String> future5 = null;
	static Future<String> future6 = null;
	static Future<String> future7 = null;
	static Future<String> future8 = null;
	static Future<String> future9 = null;
	/**
	 * Set only when autowatch starts the quitsyori task, which happens under the same condition
	 * the stop item tests before cancelling it.
	 */
	static Future<?> futureA = null;
	/**
	 * Kept so the settings item can refuse to open while a license dialog is still showing.
	 */
	static Licenseform dialog=null;

	/**
	 * A relative path, so it resolves against the working directory of the process.
	 */
	public static String filename = "fdiniset.txt";
	/**
	 * One settings-file line per index, with "" for unused slots; a file with more than 13 lines
	 * throws ArrayIndexOutOfBoundsException inside readf.
	 */
	public static String[] gtxt = new String[13];
	public static String[] stxt = new String[13];
	/**
	 * Set to 1 by readf once at least one line was read; the start item requires it.
	 */
	static int fflg = 0;
	/**
	 * Number of watcher tasks started by the current run, 0 when idle; the settings, license and
	 * start items all test it.
	 */
	static int fsu = 0;
	static int autosw = 0;
	/**
	 * "99:99" means no end time; readf replaces it with the value of an "endt=" line.
	 */
	static String qtime = "99:99";
	/**
	 * Taken from the "logac=" line and passed to logwrite.archive at startup.
	 */
	static int logsv = 0;
	static TrayIcon trayIcon = null;

	/**
	 * Held in a static field so the lock stays in place until the JVM exits.
	 */
	private static FileLock lock;
	private static FileChannel channel;

	static Timer  timer;

	static String vsn="1.01";
	/**
	 * 1 when the license check passed; 0 also forces the quitsyori task to start.
	 */
	static int Licsw=0;
	public static void main(String[] args) throws InterruptedException {
		try {
			int sleepTimeMillis = 0;
			// With the "m" argument startup waits 1.5 s, and the tray setup also skips the automatic
			// start of monitoring.
			if (args.length > 0 && args[0].equals("m")) {// 自動スタートの時は待つ
				sleepTimeMillis = 1500;
				Thread.sleep(sleepTimeMillis);
			}
			// tryLock returns null when another process already holds the lock; an IOException is
			// only printed, and startup then goes on without a lock.
			File file = new File(System.getProperty("user.home"), ".myapp.lock");
			channel = new RandomAccessFile(file, "rw").getChannel();
			lock = channel.tryLock();
			if (lock == null) {
				// ロックが取れない場合、アプリケーションは既に起動している
				JOptionPane.showMessageDialog(null, "このアプリはすでに起動しています。", "警告",
						JOptionPane.ERROR_MESSAGE);
				channel.close();
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The license id comes from the Windows machine GUID, and Licread decides whether it is
		// registered.
		String wpcid  = Licenseform.getpcid(Licenseform.getWindowsMachineGuid());
		String wlisid  = Licenseform.getlisid(wpcid);
		if(Licenseform.Licread(wlisid)) {
			Licsw=1;
			System.out.println("認証ＯＫ");
		}else {
			System.out.println("認証✖");
		}




		// readf must run before archive, because it is readf that sets logsv from the file.
		readf();
		logwrite.archive(logsv);
		logwrite.put("GO");
		stxt = gtxt.clone();


		// The icon stream stays open for the whole tray setup and closes when this try ends.
		try (InputStream iconStream = swing02_2.class.getResourceAsStream("icon.png")) {
			if (!SystemTray.isSupported()) {
				logwrite.put("SystemTray is not supported in this session");
				logwrite.put("To execute for LoginUser or Administrators");
				System.out.println("SystemTray is not supported in this session");
				return;
			}

			trayIcon = new TrayIcon(ImageIO.read(iconStream),"Folder Monitoring Ap");
			trayIcon.setImageAutoSize(true);
			MenuItem item1 = new MenuItem("設定");
			item1.addActionListener(event->{
				if(dialog != null && dialog.isShowing()) {
					JOptionPane.showMessageDialog(null, "ライセンス処理中です。", "警告", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (fsu > 0) {
					JOptionPane.showMessageDialog(null, "監視中は設定できません。", "警告", JOptionPane.ERROR_MESSAGE);
					return;
				}

				try {
					jfre frame = new jfre();
					frame.setVisible(true);
					// Row i of the table mirrors line i of the file, e.g. "data=,a,b,c,true" fills
					// columns 1 to 4 with a, b, c and Boolean true; other prefixes set the auto,
					// end-time and log fields instead.
					for (int i = 0; i < gtxt.length; i++) {
						String[] gyo = gtxt[i].split(",");
						if(gyo[0].equals("data=")) {
							if(gtxt[i].length() > 0) {
								jfre.tb.setValueAt(gyo[1], i, 1);
								jfre.tb.setValueAt(gyo[2], i, 2);
								jfre.tb.setValueAt(gyo[3], i, 3);
								jfre.tb.setValueAt(Boolean.valueOf(gyo[4]), i, 4);
							}
						}else {
							if (gyo[0].equals("auto=")) {
								jfre.check1.setSelected(Boolean.valueOf(gyo[1]));
							}
							if (gyo[0].equals("endt=")) {
								jfre.ftf3.setValue(gyo[1]);
							}
							if (gyo[0].equals("logac=")) {
								jfre.ntxt.setText(gyo[1]);
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			});

			MenuItem item2 = new MenuItem("監視開始");
			item2.addActionListener(event->{
				// fflg stays 0 when the settings file is missing or empty.
				if (fflg == 0) {
					JOptionPane.showMessageDialog(null, "設定ファイルがありません。", "警告", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Any visible window of the program's own, such as the settings frame or the license
				// dialog, blocks the start. The tray icon's own AWT window on Linux is no Swing window.
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof RootPaneContainer) {
						JOptionPane.showMessageDialog(null, "設定中は開始できません。", "警告", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				autowatch();
			});

			MenuItem item3 = new MenuItem("監視終了");
			item3.addActionListener(event->{
				if(fsu == 0) {
					JOptionPane.showMessageDialog(null, "開始中の監視はありません。", "警告", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Cancels only the slots the last autowatch filled; cancel(true) interrupts each
				// running watcher.
				for(int i =0;i < fsu;i++) {
					switch(i) {
					case	0:future0.cancel(true);break;
					case	1:future1.cancel(true);break;
					case	2:future2.cancel(true);break;
					case	3:future3.cancel(true);break;
					case	4:future4.cancel(true);break;
					case	5:future5.cancel(true);break;
					case	6:future6.cancel(true);break;
					case	7:future7.cancel(true);break;
					case	8:future8.cancel(true);break;
					case	9:future9.cancel(true);break;
					}
				}
				if (timer != null && timer.isRunning()) {
					timer.stop();
				}
				if(!qtime.equals("99:99") || Licsw == 0) {
					futureA.cancel(true);
				}
				// Resetting fsu lets the settings, license and start items work again.
				fsu = 0;
				try (InputStream iconStream3 = swing02_2.class.getResourceAsStream("icon.png")) {
					trayIcon.setImage(ImageIO.read(iconStream3))	;
				}catch (IOException e) {
					e.printStackTrace();
				}
				trayIcon.setToolTip("Folder Watch App");
			});

			MenuItem item4 = new MenuItem("Exit");
			item4.addActionListener(event->{
				logwrite.put("END");
				System.exit(0);
			});

			MenuItem item5 = new MenuItem("License");
			item5.addActionListener(event->{
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof RootPaneContainer) {
						JOptionPane.showMessageDialog(null, "設定中はライセンス登録できません。", "警告", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				if (fsu > 0) {
					JOptionPane.showMessageDialog(null, "監視中は設定できません。", "警告", JOptionPane.ERROR_MESSAGE);
					return;
				}
				dialog = new Licenseform();
				dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				dialog.setVisible(true);
			});

			MenuItem item6 = new MenuItem("Version");
			item6.addActionListener(event->{
				JOptionPane.showMessageDialog(null, "Version " + vsn, "info", JOptionPane.INFORMATION_MESSAGE);
			});

			MenuItem item7= new MenuItem("管理者");
			item7.addActionListener(event->{
				kanrifm frame = new kanrifm();
				frame.setVisible(true);
			});

			PopupMenu popupMenu = new PopupMenu();
			// The admin item appears only when syskanri returns true, and the License item only
			// when the license check failed.
			if(Licenseform.syskanri() == true) popupMenu.add(item7);
			if(Licsw==0) popupMenu.add(item5);
			popupMenu.add(item6);
			popupMenu.add(item1);
			popupMenu.add(item2);
			popupMenu.add(item3);
			popupMenu.add(item4);

			trayIcon.setPopupMenu(popupMenu);

			SystemTray systemTray = SystemTray.getSystemTray();
			systemTray.add(trayIcon);
			// With "auto=,true" in the file monitoring starts at once, unless the "m" argument was
			// given.
			if (autosw == 1) {
				if ((args.length > 0) && args[0].equals("m")) {// 自動スタートの時は監視を始めない
				}else {
					autowatch();
				}
			}
		} catch (IOException | AWTException e) {
			// "G99" marks a failed tray setup, and the full stack trace is logged after it.
			logwrite.put("G99");
			// 例外をログに出力する
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String stackTrace = sw.toString();
			logwrite.put(stackTrace);
		}
	}

	private static void autowatch() {
		if (fsu > 0) {
			JOptionPane.showMessageDialog(null, "既に監視中です。", "警告", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Counts the non-empty lines that start with "data="; a non-empty line shorter than five
		// characters makes substring throw.
		fsu = 0;
		for (int i = 0; i < gtxt.length; i++) {
			if (!(gtxt[i].length() > 0)) {
				continue;
			}
			if (gtxt[i].substring(0, 5).equals("data=")) {
				fsu++;
			}
		}
		// With no line that starts with "data=" there is nothing to watch.
		if (fsu == 0) {
			JOptionPane.showMessageDialog(null, "設定処理がありません。", "警告", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A pool of exactly fsu threads, so every watcher runs in a thread of its own.
		ExecutorService executorService = Executors.newFixedThreadPool(fsu);
		String[][] strs = new String[fsu][4];
		// Reads gtxt[0] to gtxt[fsu-1], not the lines that were counted, so the "data=" lines must
		// come first in the file; each needs at least five comma-separated fields.
		for (int i = 0; i < fsu; i++) {
			String[] gyo = gtxt[i].split(",");
			strs[i][0] = gyo[1];strs[i][1] = gyo[2];strs[i][2] = gyo[3];
			strs[i][3] = gyo[4];
			switch(i) {
			case	0:future0 = executorService.submit(new mycallable(strs[i]));	break;
			case	1:future1 = executorService.submit(new mycallable(strs[i]));	break;
			case	2:future2 = executorService.submit(new mycallable(strs[i]));	break;
			case	3:future3 = executorService.submit(new mycallable(strs[i]));	break;
			case	4:future4 = executorService.submit(new mycallable(strs[i]));	break;
			case	5:future5 = executorService.submit(new mycallable(strs[i]));	break;
			case	6:future6 = executorService.submit(new mycallable(strs[i]));	break;
			case	7:future7 = executorService.submit(new mycallable(strs[i]));	break;
			case	8:future8 = executorService.submit(new mycallable(strs[i]));	break;
			case	9:future9 = executorService.submit(new mycallable(strs[i]));	break;
			}
		}
		// The watchers run on; each thread ends when 監視終了 cancels its watcher.
		executorService.shutdown();

		// The watchdog runs when an end time is set ("99:99" means none) or when there is no
		// license. 監視終了 uses the same test to decide whether futureA exists.
		if (!qtime.equals("99:99") || Licsw==0) {
			ExecutorService executorService2 = Executors.newSingleThreadExecutor();
			futureA = executorService2.submit(new quitsyori(qtime,Licsw));
			executorService2.shutdown();
			// get blocks until quitsyori returns its Timer, and when called from a menu item the
			// event thread waits for it.
			try {
				timer = (Timer) futureA.get(); // null戻りもOK
			} catch (InterruptedException | ExecutionException e) {
				e.printStackTrace();
			}
		}
		// The second icon and the tooltip show that monitoring is running; the stop item restores
		// the first icon.
		try (InputStream iconStream2 = swing02_2.class.getResourceAsStream("icon2.png")) {
			trayIcon.setImage(ImageIO.read(iconStream2));
		} catch (IOException e) {
			e.printStackTrace();
		}
		logwrite.put("[Folder watch kaisi]");
		trayIcon.setToolTip("監視実行中");
	}

	public static Boolean readf() {
		// Resets all parsed state first, so a missing file leaves fflg 0, autosw 0, no end time
		// and every line empty.
		fflg = 0;
		autosw = 0;
		qtime = "99:99";
		for (int i = 0; i < gtxt.length; i++) {
			gtxt[i] = "";
		}
		try {
			Path path2 = Paths.get(filename);
			if (!Files.exists(path2)) {
				return false;
			}
			File f = new File(filename);
			// BufferedReaderオブジェクトを生成
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
			String temp = "";
			int x = -1;
			// 1行づつ読み込む
			while ((temp = reader.readLine()) != null) {
				x++;
				gtxt[x] = temp;
				String[] gyo = gtxt[x].split(",");
				if (gyo[0].equals("auto=") && gyo[1].equals("true")) {
					autosw = 1;
				}
				if (gyo[0].equals("endt=")) {
					qtime = gyo[1];
				}
				if (gyo[0].equals("logac=")) {
					// A "logac=" value that is not a number throws NumberFormatException, which
					// neither catch here handles.
					logsv = Integer.parseInt(gyo[1]);
				}
			}
			reader.close();
			// Returns true only when the file had at least one line, matching the setting of fflg.
			if (x >= 0) {
				fflg = 1;
				return true;
			} else {
				return false;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			System.out.println(e);
			return false;
		}
	}
}
