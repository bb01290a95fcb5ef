/*
 * Keeps reported scores in a list. Every request, a report included, answers 1 plus the number of
 * kept scores above its own score, so equal scores share a rank.
 */
package com.eldelia.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's score server, kept in memory: GET /report?score=N keeps N;
 * GET /order?score=N answers the rank of N, 1 + the number of kept scores above it.
 * Started alone: java stubs/com/eldelia/server/ScoreServer.java PORT
 */
public class ScoreServer {
	public static HttpServer start(int port) throws IOException {
		List<Integer> scores = new ArrayList<Integer>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			int score = Integer.parseInt(query.substring(query.indexOf('=') + 1));
			int order = 1;
			if (exchange.getRequestURI().getPath().endsWith("report")) scores.add(score);
			for (int s : scores) if (s > score) order++;
			byte[] body = String.valueOf(order).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
