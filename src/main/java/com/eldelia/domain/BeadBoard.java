/*
 * Shared state between the view and the game service: the grid of Bead cells indexed [x][y], the
 * selected cell, the pixel size of a cell and three score numbers. All of these are plain get/set
 * fields with no checks.
 */
package com.eldelia.domain;

import com.eldelia.util.Constant;

public class BeadBoard {
	private Bead[][] beads = new Bead[Constant.GRID][Constant.GRID];
	private Bead selectedBead;
	private int cellSize;
	private int totalScore;
	private int histScore;
	private int historyOrder;

	/**
	 * Every cell gets its Bead once, so getBead never returns null. Callers change a cell through
	 * setBitmap and never replace the object, which keeps reference comparisons of cells valid.
	 */
	public BeadBoard() {
		for (int x = 0; x < Constant.GRID; x++)
			for (int y = 0; y < Constant.GRID; y++)
				beads[x][y] = new Bead(x, y, null);
	}

	public Bead getBead(int x, int y) {
		return beads[x][y];
	}

	public Bead getSelectedBead() {
		return selectedBead;
	}

	public void setSelectedBead(Bead selectedBead) {
		this.selectedBead = selectedBead;
	}

	public int getCellSize() {
		return cellSize;
	}

	public void setCellSize(int cellSize) {
		this.cellSize = cellSize;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public int getHistScore() {
		return histScore;
	}

	public void setHistScore(int histScore) {
		this.histScore = histScore;
	}

	public int getHistoryOrder() {
		return historyOrder;
	}

	public void setHistoryOrder(int historyOrder) {
		this.historyOrder = historyOrder;
	}
}
