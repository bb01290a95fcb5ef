/*
 * Reads and writes three keys in one private SharedPreferences file. Music and sound effects
 * default to on, and the best score defaults to 0 when nothing is stored.
 */
package com.eldelia.util;

import android.content.Context;
import android.content.SharedPreferences;

//设置与最高分，存于应用私有存储
public class FileUtil {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("naughtyball", Context.MODE_PRIVATE);
	}

	public static boolean readMusic(Context context) {
		return prefs(context).getBoolean("music", true);
	}

	public static void writeMusic(Context context, boolean on) {
		// commit writes synchronously, so each write call blocks the calling thread until the
		// value is on disk.
		prefs(context).edit().putBoolean("music", on).commit();
	}

	public static boolean readMusicEffect(Context context) {
		return prefs(context).getBoolean("effect", true);
	}

	public static void writeMusicEffect(Context context, boolean on) {
		prefs(context).edit().putBoolean("effect", on).commit();
	}

	public static int readScore(Context context) {
		return prefs(context).getInt("score", 0);
	}

	public static void writeScore(Context context, int score) {
		prefs(context).edit().putInt("score", score).commit();
	}
}
