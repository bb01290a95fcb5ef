/*
 * Applies the game's rules to a BeadBoard it shares with the view. getABead maps touch pixels to a
 * cell, getPath walks empty cells breadth first, and scan collects runs of at least Constant.LINE
 * equal bitmaps into scanBeads. clearBead then empties those cells and adds their score. Colours
 * are compared by bitmap reference, so every bead must take its bitmap from the bitmaps array or
 * copy another bead's. scan must run before clearBead, because clearBead scores and empties
 * whatever scanBeads holds at that moment.
 */
package com.eldelia.service.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.eldelia.domain.Bead;
import com.eldelia.domain.BeadBoard;
import com.eldelia.service.IGameService;
import com.eldelia.util.Constant;
import com.eldelia.util.FileUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class GameServiceImpl implements IGameService {
	private static final int[][] STEPS = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};	//行走方向
	private static final int[][] LINES = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};	//成行方向
	private BeadBoard beadBoard;
	private Bitmap[] bitmaps = new Bitmap[Constant.BEADS.length];
	private List<Bead> scanBeads = new ArrayList<Bead>();
	private int perScore;
	private Random random = new Random();

	/**
	 * Decodes each colour once, so all beads of one colour share one Bitmap object. The stored
	 * best score is loaded before reset deals the opening beads.
	 */
	public GameServiceImpl(Context context, BeadBoard beadBoard) {
		this.beadBoard = beadBoard;
		for (int i = 0; i < bitmaps.length; i++)
			bitmaps[i] = BitmapFactory.decodeResource(context.getResources(), Constant.BEADS[i]);
		beadBoard.setHistScore(FileUtil.readScore(context));
		reset();
	}

	private boolean inside(int x, int y) {
		return x >= 0 && y >= 0 && x < Constant.GRID && y < Constant.GRID;
	}

	//格子里的 bitmap，棋盘外为 null
	private Bitmap at(int x, int y) {
		return inside(x, y) ? beadBoard.getBead(x, y).getBitmap() : null;
	}

	public Bead getABead(float x, float y) {
		// Integer division picks the cell: with a cell size of 50, x = 120 gives column 2.
		int size = beadBoard.getCellSize(), i = (int) (x / size), j = (int) (y / size);
		// The sign check is needed because the cast truncates toward zero, so x = -10 would
		// otherwise give column 0.
		return x >= 0 && y >= 0 && inside(i, j) ? beadBoard.getBead(i, j) : null;
	}

	//广度优先，经过空格找最短路径，目标有球时找不到
	public List<Point> getPath(Bead from, Bead to) {
		Point[][] prev = new Point[Constant.GRID][Constant.GRID];
		LinkedList<Point> queue = new LinkedList<Point>();
		Point start = new Point(from.getX(), from.getY());
		// The start is its own predecessor, so it is never queued again, and the walk back stops
		// at it by reference. prev also serves as the visited set.
		prev[start.x][start.y] = start;
		queue.add(start);
		while (!queue.isEmpty()) {
			Point p = queue.remove();
			if (p.x == to.getX() && p.y == to.getY()) {
				LinkedList<Point> path = new LinkedList<Point>();
				// Follows predecessors back from the target and adds each one at the front, so the
				// list runs from the first step to the target. When from equals to, the list is
				// empty.
				for (; p != start; p = prev[p.x][p.y]) path.addFirst(p);
				return path;
			}
			for (int[] d : STEPS) {
				int x = p.x + d[0], y = p.y + d[1];
				// The start cell itself is never tested for being empty, so the moving bead's own
				// cell does not block the search.
				if (inside(x, y) && prev[x][y] == null && at(x, y) == null) {
					prev[x][y] = p;
					queue.add(new Point(x, y));
				}
			}
		}
		return null;
	}

	public boolean scan(int type) {
		scanBeads.clear();
		for (int x = 0; x < Constant.GRID; x++)
			for (int y = 0; y < Constant.GRID; y++) {
				Bitmap b = at(x, y);
				if (b == null) continue;
				// Every bead is checked in all four directions. Because at() gives null off the
				// board, a bead on the edge always counts as the start of a run.
				for (int[] d : LINES) {
					if (at(x - d[0], y - d[1]) == b) continue;	//只从一行的第一个球数起
					int n = 1;
					while (at(x + n * d[0], y + n * d[1]) == b) n++;
					for (int i = 0; n >= Constant.LINE && i < n; i++) {
						Bead bead = beadBoard.getBead(x + i * d[0], y + i * d[1]);
						if (!scanBeads.contains(bead)) scanBeads.add(bead);
					}
				}
			}
		return !scanBeads.isEmpty();
	}

	public void clearBead() {
		// With SCORE_PER_BEAD 2, five beads give 10. If scan found nothing, perScore becomes 0 and
		// the total is unchanged.
		perScore = scanBeads.size() * Constant.SCORE_PER_BEAD;
		for (Bead bead : scanBeads) bead.setBitmap(null);
		scanBeads.clear();
		beadBoard.setTotalScore(beadBoard.getTotalScore() + perScore);
	}

	public int getPerScore() {
		return perScore;
	}

	public List<Bead> getScanBeads() {
		return scanBeads;
	}

	public List<Bead> getDisplayBeads() {
		return newBeads(Constant.NEW_BEADS);
	}

	//n 个随机颜色的新球，放在互不相同的随机空格上
	private List<Bead> newBeads(int n) {
		List<Bead> empty = getEmptyBeads();
		// reset empties the board before calling this, so its call always finds enough cells.
		if (empty.size() < n) return null;
		List<Bead> beads = new ArrayList<Bead>();
		for (int i = 0; i < n; i++) {
			// Removing the chosen cell from the list keeps the n positions distinct.
			Bead cell = empty.remove(random.nextInt(empty.size()));
			// Returns new Bead objects, not board cells, so the board stays unchanged until a
			// caller copies their bitmaps in, as reset and GameView.displayBead do.
			beads.add(new Bead(cell.getX(), cell.getY(), bitmaps[random.nextInt(bitmaps.length)]));
		}
		return beads;
	}

	public List<Bead> getEmptyBeads() {
		List<Bead> empty = new ArrayList<Bead>();
		for (int i = 0; i < Constant.GRID * Constant.GRID; i++) {
			// Index i maps to x = i % GRID and y = i / GRID, so the list runs row by row: i = 10
			// gives (1, 1).
			Bead bead = beadBoard.getBead(i % Constant.GRID, i / Constant.GRID);
			if (bead.getBitmap() == null) empty.add(bead);
		}
		return empty;
	}

	/**
	 * histScore and historyOrder are left as they are, so the best score and the rank survive a
	 * restart.
	 */
	public void reset() {
		for (int i = 0; i < Constant.GRID * Constant.GRID; i++)
			beadBoard.getBead(i % Constant.GRID, i / Constant.GRID).setBitmap(null);
		beadBoard.setTotalScore(0);
		beadBoard.setSelectedBead(null);
		scanBeads.clear();
		for (Bead bead : newBeads(Constant.START_BEADS))
			beadBoard.getBead(bead.getX(), bead.getY()).setBitmap(bead.getBitmap());
	}
}
