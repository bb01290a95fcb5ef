package com.eldelia.service.impl;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.eldelia.domain.BeadBoard;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameServiceImplTest {
	private BeadBoard board = new BeadBoard();
	private GameServiceImpl service;
	private Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

	@Before
	public void emptyBoard() {
		service = new GameServiceImpl(RuntimeEnvironment.getApplication(), board);
		for (int i = 0; i < 81; i++) board.getBead(i % 9, i / 9).setBitmap(null);
	}

	@Test
	public void pathGoesRoundAWall() {
		for (int y = 0; y < 8; y++) board.getBead(1, y).setBitmap(red);
		List<Point> path = service.getPath(board.getBead(0, 0), board.getBead(2, 0));
		assertEquals(18, path.size());
		assertEquals(new Point(2, 0), path.get(17));
	}

	@Test
	public void fiveInARowInEachDirectionAreClearedForPoints() {
		int[][] lines = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
		for (int[] d : lines) {
			for (int i = 0; i < 4; i++) board.getBead(2 + i * d[0], 4 + i * d[1]).setBitmap(red);
			assertFalse(service.scan(1));
			board.getBead(2 + 4 * d[0], 4 + 4 * d[1]).setBitmap(red);
			assertTrue(service.scan(1));
			service.clearBead();
			assertEquals(10, service.getPerScore());
			assertEquals(81, service.getEmptyBeads().size());
		}
		assertEquals(40, board.getTotalScore());
	}
}
