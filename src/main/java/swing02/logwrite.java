/*
 * Appends time-stamped records to a log file, searches it for text, and trims it to recent days.
 * put opens, appends and closes the file on each call. Each record it writes begins with "DATE:"
 * and an ISO date, which archive relies on to read the date back. archive writes the lines it
 * keeps to tmp.log and then moves that file over the log. The methods share only the log file
 * name.
 */
package swing02;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalTime;

public class logwrite {
	/**
	 * This is a relative path, resolved against the working directory, and all three methods use
	 * it.
	 */
	static String lognm = "runglog.log";

	// ログ出力 pr文字列()======================================================
	public static void put(String pr) {
		// アプリケーション ログにメッセージを追加します。
		String rec = null;
		// ----- log出力用日時作成 ----------------------------------
		LocalDate dt = LocalDate.now();
		LocalTime ctm = LocalTime.now();
		// A switch on a String throws NullPointerException for a null pr. "GO" and "END" become
		// start and end markers, and any other text is logged as given.
		switch (pr) {
		case "GO":
			rec = "DATE:" + dt + "  time " + ctm + " swing02 ---- start ----";
			break;
		case "END":
			rec = "DATE:" + dt + "  time " + ctm + " swing02 ----- end -----";
			break;
		default:
			rec = "DATE:" + dt + "  time " + ctm + " " + pr;
		}
		// ----- 書き込み処理 -------------
		try {
			// 後ろ追加(新規時の作成)
			PrintWriter wrtr = new PrintWriter(new BufferedWriter(
					Files.newBufferedWriter(Paths.get(lognm), StandardCharsets.UTF_8,
							StandardOpenOption.CREATE, StandardOpenOption.APPEND)));
			wrtr.println(rec);
			wrtr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true at the first line containing fstr. It returns false when no line matches, the
	 * file is missing or reading fails. An empty fstr matches any file with at least one line.
	 */
	public static Boolean getfstr(String fstr) {
		File lgf = new File(lognm); // logファイル生成
		// The log is read in the UTF-8 it is written in, and the reader is closed on every return.
		try (BufferedReader br = new BufferedReader(new FileReader(lgf, StandardCharsets.UTF_8))) {
			String loglin = "";
			while ((loglin = br.readLine()) != null) {
				if (loglin.contains(fstr)) {
					return true;
				}
			}
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			System.out.println(e);
			return false;
		}
	}

	// ----- log ファイルをcnt日間のアーカイブにする処理 -------
	public static void archive(int cnt) {
		Path pt = Paths.get(lognm);
		if (!Files.exists(pt)) {
			return; // log ファイルがないと処理しない。
		}
		// ----- tmp.log.ファイルへの出力処理 ----------------
		try {
			PrintWriter wrtr = new PrintWriter(new BufferedWriter(Files.newBufferedWriter(Paths.get("tmp.log"),
					StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)));
			File lgf = new File(lognm); // logファイル生成
			BufferedReader br = new BufferedReader(
					new InputStreamReader(new FileInputStream(lgf), StandardCharsets.UTF_8));
			String loglin = "";
			String hdt = "";
			LocalDate ndt = LocalDate.now();
			// Starting at today means lines before the first "DATE:" record are kept.
			LocalDate skdt = ndt;
			// For cnt=7 the cutoff is today minus 8 days. isAfter then keeps records dated today
			// minus 7 through today, which is eight calendar days.
			LocalDate sagyohi = ndt.minusDays(cnt).plusDays(-1); // 本日からの日数の処理日（cnt=7なら一週間）
			while ((loglin = br.readLine()) != null) {
				// A line that does not begin with "DATE:", such as a line of a stack trace put as one
				// record, goes with the record before it.
				if (loglin.startsWith("DATE:")) {
					// The line starts with "DATE:", so indexOf gives 0 and characters 5 to 14 are
					// the ten-character yyyy-MM-dd date that put writes.
					hdt = loglin.substring(loglin.indexOf("DATE:") + 5, 15);
					skdt = LocalDate.parse(hdt);
				}
				if (skdt.isAfter(sagyohi)) { // 日付部分(yyyy-MM-dd)で比較する
					wrtr.println(loglin);
				}
			}
			br.close();
			wrtr.close();
			// ----- 一時ファイルを ログ ファイル名にする処理 -------------
			Path ph = Paths.get("tmp.log");
			Path pr = ph.resolveSibling(lognm);
			// REPLACE_EXISTING lets the trimmed copy overwrite the existing log.
			Files.move(ph, pr, StandardCopyOption.REPLACE_EXISTING);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
