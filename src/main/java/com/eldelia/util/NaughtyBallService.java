/*
 * Sends plain GET requests and reads only the first whitespace-delimited token of the reply. Every
 * failure is caught here, so callers never see an exception.
 */
package com.eldelia.util;

import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

//排行榜服务器的客户端，地址取自系统属性 naughtyball.server
public class NaughtyBallService {
	private static String get(String path) throws Exception {
		URLConnection conn = new URL(System.getProperty("naughtyball.server", "http://localhost:8080/") + path).openConnection();
		// Each timeout is three seconds, so one call can block its thread for seconds when the
		// server is slow.
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(3000);
		try (Scanner in = new Scanner(conn.getInputStream())) {
			return in.next();
		}
	}

	public static void reportScore(int score) {
		try {
			get("report?score=" + score);
		} catch (Exception e) {
			//连不上服务器，游戏继续
		}
	}

	//排名，连不上服务器时为 0
	public static int getOrder(int score) {
		try {
			// A reply that is empty or not a number also ends in the catch and gives 0.
			return Integer.parseInt(get("order?score=" + score));
		} catch (Exception e) {
			return 0;
		}
	}
}
