/*
 * Watches one folder for newly created entries and reacts to names that match a pattern. On a
 * match it can run a command, can delete the file after a one-second pause, and can exit the JVM.
 * The task loops until it is interrupted or the watch key becomes invalid. It returns "error1"
 * when registration fails, "error2" on interruption and "error3" for an invalid key. Every event
 * is logged through logwrite.put before matching.
 */
package swing02;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.Watchable;
import java.util.concurrent.Callable;

class mycallable implements Callable<String> {
	/**
	 * fd[0] is the watched folder, fd[1] the name pattern, fd[2] a command spec that may be empty,
	 * and fd[3] the delete flag read with Boolean.valueOf. All four entries are read.
	 */
	private final String[] fd;

	public mycallable(String[] fd) {
		this.fd = fd;
	}

	@Override
	public String call() throws Exception {
		logwrite.put("監視開始FD=" + fd[0]);
		System.out.println("監視開始FD=" + fd[0]);
		WatchService wchsc;
		try {
			wchsc = FileSystems.getDefault().newWatchService();
			Watchable wcpath = Paths.get(fd[0]);
			// Only creations are reported; modifications and deletions in the folder raise no
			// events.
			wcpath.register(wchsc, StandardWatchEventKinds.ENTRY_CREATE);
		} catch (IOException e1) {
			e1.printStackTrace();
			return "error1";
		}
		while (true) {
			WatchKey key;
			try {
				// take blocks until an event arrives. An interrupt while waiting closes the
				// service and ends the task with "error2".
				key = wchsc.take();
			} catch (InterruptedException e) {
				System.out.println("監視終了");
				wchsc.close();
				return "error2";
			}
			for (WatchEvent<?> event : key.pollEvents()) {
				WatchEvent.Kind<?> kind = event.kind();
				Object context = event.context();
				logwrite.put("kind=" + kind + ", context=" + context);
				// 作成された時処理の監視ファイル確認===========================
				int hit = 0;
				String cfile = context.toString().trim();
				// Names are split on every dot and only the first two parts are compared, so
				// "a.b.csv" has extension part "b".
				String[] arycn = cfile.split("\\.");
				String[] aryfd = fd[1].split("\\.");
				// A pattern with exactly one dot uses the wildcard rules. "*.*" matches anything,
				// "*.csv" matches any name whose second part is csv, and "name.*" matches on the
				// first part.
				if (aryfd.length == 2) { // 名前.拡張子 形式の指定
					if (aryfd[0].equals("*") && aryfd[1].equals("*")) {
						hit = 1;
					}
					if (aryfd[0].equals("*") && arycn.length > 1 && arycn[1].equals(aryfd[1])) {
						hit = 1;
					}
					if (aryfd[1].equals("*") && arycn[0].equals(aryfd[0])) {
						hit = 1;
					}
					// Only a star at the start or end of the name part is handled. For "rep*.txt",
					// "rep*" without its star is "rep", and the first three characters of "report"
					// are "rep", so "report.txt" matches. A star in the middle matches only
					// through exact equality below.
					if (hit == 0 && aryfd[0].indexOf("*") >= 0) { // 名前にワイルドカードを含む場合
						if (aryfd[0].substring(0, 1).equals("*")) {
							if (arycn[0].length() >= aryfd[0].replace("*", "").length() && aryfd[0].replace("*", "")
									.equals(arycn[0].substring(arycn[0].length() - aryfd[0].replace("*", "").length())))
								hit = 1;
						}
						if (aryfd[0].substring(aryfd[0].length() - 1).equals("*")) {
							if (arycn[0].length() >= aryfd[0].replace("*", "").length() && aryfd[0].replace("*", "")
									.equals(arycn[0].substring(0, aryfd[0].replace("*", "").length())))
								hit = 1;
						}
						// This overrides a wildcard name match when a fixed extension differs.
						if (!aryfd[1].equals("*") && (arycn.length < 2 || !arycn[1].equals(aryfd[1]))) {
							hit = 0; // 拡張子が一致しなければ対象外
						}
					}
					if (hit == 0 && cfile.equals(fd[1])) {
						hit = 1;
					}
				} else if (cfile.equals(fd[1])) { // ファイル名そのものの指定
					hit = 1;
				}
				// ＝＝＝＝＝＝＝＝監視ファイル確認処理終了=================================================

				// ----- 一致時の処理：起動処理・削除・終了
				if (hit == 1) {
					try {
						int endsw = 0;
						if (fd[1].equals("endoffile")) {
							logwrite.put("++++ exit for endoffile  +++++");
							endsw = 1;
						}
						if (fd[2].length() > 0) {
							logwrite.put("起動処理：" + fd[2]);
							// "コマンド$引数" 形式：引数の # は , に、%0 はフォルダ、%1 はファイル名に置換
							String[] arryfd2 = fd[2].split("\\$");
							ProcessBuilder pb;
							if (arryfd2.length == 1) {
								System.out.println("START=" + fd[2]);
								pb = new ProcessBuilder(fd[2]);
							} else {
								String hiki = arryfd2[1].replace("#", ",");
								hiki = hiki.replace("%0", fd[0]);
								hiki = hiki.replace("%1", cfile);
								System.out.println("START=" + arryfd2[0] + " " + hiki);
								pb = new ProcessBuilder(arryfd2[0], hiki);
							}
							Process process = pb.start();
							// waitFor blocks this loop, so later events are handled only after the
							// command ends.
							int result = process.waitFor();
							logwrite.put("戻り値：" + result);
							System.out.println("戻り値：" + result);
						}
						// Boolean.valueOf is true only for "true" in any letter case.
						if (Boolean.valueOf(fd[3])) {
							// The folder and the file name are joined by Paths.get, which holds on
							// Windows and on Linux. The one-second pause comes before deleting.
							Path p = Paths.get(fd[0], cfile);
							try {
								Thread.sleep(1000); // １秒待ってから削除
								Files.delete(p);
							} catch (IOException x) {
								System.out.println(x);
							}
						}
						if (endsw == 1) {
							System.exit(0);
						}
					} catch (InterruptedException e2) {
						// Stopped while the program runs or before the delete: the interrupt is kept,
						// so take() above ends the task.
						Thread.currentThread().interrupt();
						break;
					} catch (Exception e2) {
						logwrite.put("プロセス起動失敗：" + e2.toString());
						System.out.println(e2.toString());
						System.out.println("プロセス起動失敗");
					}
				}

			}
			// The key must be reset to receive more events. It returns false when the folder can
			// no longer be watched.
			boolean valid = key.reset();
			if (!valid) {
				System.out.println("WatchKey が無効になりました");
				wchsc.close();
				return "error3";
			}
		}
	}
}
