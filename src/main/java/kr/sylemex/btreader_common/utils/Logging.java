package kr.sylemex.btreader_common.utils;

import android.util.Log;

/**
 * The app's log lines, all under one tag; the parts given are joined into one line.
 */
public class Logging {

	private static final String TAG = "BTReader";

	public static void d(String... $messages) {
		Log.d(TAG, join($messages));
	}

	public static void i(String... $messages) {
		Log.i(TAG, join($messages));
	}

	public static void w(String... $messages) {
		Log.w(TAG, join($messages));
	}

	private static String join(String[] $messages) {
		StringBuilder line = new StringBuilder();
		for (String message : $messages) {
			line.append(message);
		}
		return line.toString();
	}
}
