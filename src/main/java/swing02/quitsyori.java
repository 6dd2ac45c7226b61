/*
 * Computes a delay until a quit time and starts a one-shot Swing Timer. When the timer fires, it
 * looks in swing02_2.gtxt for the first "data=" row whose file field is "endoffile". If that row
 * has a command, it runs it the same way the folder watcher does, and then the JVM exits. The
 * timer is returned, or null when the delay does not fit in an int.
 */
package swing02;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Callable;

import javax.swing.Timer;

class quitsyori implements Callable<Timer> {
	private final String qtm;
	private final int lcsw; // 0 のとき15分後と比べて短い側を使う

	public quitsyori(String qtm, int lcsw) {
		this.qtm = qtm;
		this.lcsw = lcsw;
	}

	@Override
	public Timer call() {
		// 指定時刻に endoffile の起動処理を実行して終了するタイマーを作成する
		// 「99:99」 or 時刻 指定
		String[] qtmsp = qtm.split(":"); // 時:分 に分割
		// ----- １回目の対象時刻
		LocalTime wt0 = LocalTime.now();

		// Any string other than "99:99" is parsed as hour:minute. A malformed value throws from
		// parseInt or LocalTime.of.
		if (qtm.equals("99:99")) {
			wt0 = wt0.plusMinutes(15); // １５分後
		} else {
			wt0 = LocalTime.of(Integer.parseInt(qtmsp[0]), Integer.parseInt(qtmsp[1])); // quit時刻起動指定
		}
		// ----- ２回目の対象時刻 15分後 固定
		LocalDateTime wt2 = LocalDateTime.now().plusMinutes(15); // 日付をまたいでも15分後

		logwrite.put("targetTime=" + wt0);
		LocalDateTime n = LocalDateTime.now();
		logwrite.put("LocalDateTime.now=" + LocalDateTime.now());
		LocalDateTime w = LocalDate.now().atTime(wt0);
		logwrite.put("atTime(targetTime)=" + LocalDate.now().atTime(wt0));
		// If now is 23:50 and qtm is "00:10", today's 00:10 has passed, so w moves to tomorrow and
		// d is 20 minutes. With lcsw 0, d2 is 15 minutes and wins.
		if (w.isBefore(n)) {
			// 現在の時刻の以前の場合は翌日の時刻に設定する
			w = w.plusDays(1);
		}
		logwrite.put("waittaime=" + w);
		long d = ChronoUnit.MILLIS.between(n, w);
		long d2 = ChronoUnit.MILLIS.between(n, wt2);
		if (lcsw == 0) { // 連携なし：短い側を待ち時間とする。
			if (d > d2) {
				d = d2;
			}
		}
		logwrite.put("delay=" + d);
		// ----- イベントが発行されるようにタイマーを生成
		Timer timer = null;
		if (d > Integer.MAX_VALUE) {
			logwrite.put("Integer.MAX_VALUE=" + Integer.MAX_VALUE + "----- overtime err -----");
		} else {
			// The listener runs on the event dispatch thread, so waitFor below blocks the user
			// interface until the command ends.
			timer = new Timer((int) d, ev -> {
				int endf = 0;
				String fdf = "";
				String flf = "";
				String apf = "";
				for (int i = 0; i < swing02_2.gtxt.length; i++) {
					String[] gyo = swing02_2.gtxt[i].split(",");
					// In a row, field 1 is the folder, field 2 the file name and field 3 the
					// command.
					if (gyo[0].equals("data=") && swing02_2.gtxt[i].length() > 0) {
						if (gyo[2].equals("endoffile")) {
							fdf = gyo[1]; // swing02登録フォルダ名
							flf = gyo[2]; // ファイル名
							apf = gyo[3]; // 起動処理
							endf = 1; // endoffile設定
							break;
						}
					}
				}
				// endoffile の設定があれば起動処理を実行
				try {
					if (endf == 1) {
						if (apf.length() > 0) {
							logwrite.put("起動処理：" + apf);
							String[] arryfd2 = apf.split("\\$");
							ProcessBuilder pb;
							if (arryfd2.length == 1) {
								System.out.println("START=" + apf);
								pb = new ProcessBuilder(apf);
							} else {
								String hiki = arryfd2[1].replace("#", ",");
								hiki = hiki.replace("%0", fdf);
								hiki = hiki.replace("%1", flf);
								System.out.println("START=" + arryfd2[0] + " " + hiki);
								pb = new ProcessBuilder(arryfd2[0], hiki);
							}
							Process process = pb.start();
							int result = process.waitFor();
							logwrite.put("戻り値：" + result);
							System.out.println("戻り値：" + result);
						}
					}
				} catch (IOException | InterruptedException e2) {
					e2.printStackTrace();
				}
				logwrite.put("++++  Timer end +++++");
				// The exit happens whether or not an endoffile row was found and whether the
				// command succeeded.
				System.exit(0);
			});
			timer.setRepeats(false); // イベントが一度だけ発行されるようにする
			timer.start(); // タイマーを動作させる
		}
		return timer;
	}
}
