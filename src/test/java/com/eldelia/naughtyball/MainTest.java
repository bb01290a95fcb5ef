/*
 * Robolectric tests that drive the main activity through taps, menu items and lifecycle calls.
 * They check the board, the score, toasts, sound players and stored settings. start builds a fresh
 * activity for each test and keeps its GameView and BeadBoard, and helpers edit cells directly and
 * tap cell centres. Timers post their work to the main looper, so idle sleeps in real time and
 * then runs the queued work, and until repeats that for a few seconds.
 */
package com.eldelia.naughtyball;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.eldelia.domain.BeadBoard;
import com.eldelia.server.ScoreServer;
import com.eldelia.service.IGameService;
import com.eldelia.util.FileUtil;
import com.eldelia.util.NaughtyBallService;
import com.eldelia.view.GameView;
import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private ActivityController<main> controller;
	private main activity;
	private GameView view;
	private BeadBoard board;
	/**
	 * One shared bitmap, so every cell set by put has the same colour, and five of them in a row
	 * count as a line.
	 */
	private Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

	@Before
	public void start() {
		// Gives every media source empty info, so the MediaPlayer objects can be prepared under
		// Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		controller = Robolectric.buildActivity(main.class).setup();
		activity = controller.get();
		view = activity.findViewById(R.id.gameView);
		board = view.getBeadBoard();
	}

	/**
	 * Reads a private field of main by reflection, because the tests need its gameService and its
	 * players.
	 */
	private Object field(main a, String name) throws Exception {
		java.lang.reflect.Field f = main.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(a);
	}

	private boolean music(main a) throws Exception {
		return ((MediaPlayer) field(a, "bg_music_player")).isPlaying();
	}

	private int count() {
		int n = 0;
		// Cell i is (i % 9, i / 9), the same order GameServiceImpl uses.
		for (int i = 0; i < 81; i++)
			if (board.getBead(i % 9, i / 9).getBitmap() != null) n++;
		return n;
	}

	//full: every cell a colour of its own, so no line; else an empty board
	private void fill(boolean full) {
		for (int i = 0; i < 81; i++)
			board.getBead(i % 9, i / 9).setBitmap(full ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) : null);
	}

	private void put(int x, int y) {
		board.getBead(x, y).setBitmap(red);
	}

	private void tap(int x, int y) {
		int s = board.getCellSize();
		// Touches the centre of the cell: with a cell size of 53, cell (2, 3) is hit at (132,
		// 185).
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * s + s / 2, y * s + s / 2, 0));
	}

	//runs what the timers post to main's handler
	private void idle(int ms) throws Exception {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void until(BooleanSupplier done) throws Exception {
		// 300 rounds of at least 10 ms allow a wait of three seconds or more before the final
		// assert fails.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) idle(10);
		assertTrue(done.getAsBoolean());
	}

	private void yes() throws Exception {
		// Presses the positive button of the latest dialog, then runs whatever the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	@Test
	public void startsNewGameWithMusicAndAds() throws Exception {
		// A new game deals START_BEADS = 5 beads, starts the background music and puts one view in
		// the ad bar.
		assertEquals(5, count());
		assertTrue(music(activity));
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.AdLinearLayout)).getChildCount());
	}

	@Test
	public void tapSelectsABall() {
		put(2, 3);
		tap(2, 3);
		assertSame(board.getBead(2, 3), view.getSelectedBead());
	}

	@Test
	public void ballWalksOnlyToAReachableCell() throws Exception {
		fill(false);
		// (0,0) is boxed in by (1,0), (0,1) and the board edge, so its path to (8,8) is null and
		// the bead stays put.
		put(0, 0);
		put(1, 0);
		put(0, 1);
		tap(0, 0);
		tap(8, 8);
		idle(100);
		assertNotNull(board.getBead(0, 0).getBitmap());
		// (1,0) has free neighbours, so once it is selected it can walk to (8,8).
		tap(1, 0);
		tap(8, 8);
		tap(8, 0);	//no new target while the ball walks
		until(() -> board.getBead(8, 8).getBitmap() == red);
		assertNull(board.getBead(1, 0).getBitmap());
	}

	@Test
	public void lineOfFiveIsClearedWithoutNewBeads() throws Exception {
		fill(false);
		// Four beads on row 0 plus the bead moved from (4,2) to (4,0) make five, and 5 × 2 gives
		// the +10 toast.
		for (int x = 0; x < 4; x++) put(x, 0);
		put(4, 2);
		tap(4, 2);
		tap(4, 0);
		until(() -> "+10".equals(ShadowToast.getTextOfLatestToast()));
		// The extra wait lets the clearing finish; since no new beads follow, the board ends
		// empty.
		idle(200);
		assertEquals(0, count());
		assertEquals(10, board.getTotalScore());
	}

	@Test
	public void fiveInARowInEachDirectionAreClearedForPoints() throws Exception {
		IGameService service = (IGameService) field(activity, "gameService");
		fill(false);
		int[][] lines = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
		for (int[] d : lines) {
			// Four beads from (2,4) along d are one short of LINE, so scan finds nothing until the
			// fifth is placed. For {1,-1} the line runs from (2,4) to (6,0).
			for (int i = 0; i < 4; i++) put(2 + i * d[0], 4 + i * d[1]);
			assertFalse(service.scan(1));
			put(2 + 4 * d[0], 4 + 4 * d[1]);
			assertTrue(service.scan(1));
			service.clearBead();
			assertEquals(10, service.getPerScore());
			assertEquals(0, count());
		}
		// Four lines of 10 points each.
		assertEquals(40, board.getTotalScore());
	}

	@Test
	public void moveThatClearsNothingBringsThreeBeads() throws Exception {
		fill(false);
		put(0, 0);
		tap(0, 0);
		tap(0, 1);
		// One moved bead plus NEW_BEADS = 3 makes four, because nothing was cleared.
		until(() -> count() == 4);
	}

	@Test
	public void gameOverToastsRankAndKeepsBestScore() throws Exception {
		// Port 0 lets the system pick a free port, and the system property points
		// NaughtyBallService at it.
		HttpServer server = ScoreServer.start(0);
		System.setProperty("naughtyball.server", "http://localhost:" + server.getAddress().getPort() + "/");
		try {
			// A stored 100 puts a score of 50 in second place.
			NaughtyBallService.reportScore(100);
			fill(true);
			// Only (0,0) and (8,8) are empty. Moving (1,0) to (0,0) leaves two empty cells, fewer
			// than NEW_BEADS, so getDisplayBeads gives null and the game ends.
			board.getBead(0, 0).setBitmap(null);
			board.getBead(8, 8).setBitmap(null);
			board.setTotalScore(50);
			tap(1, 0);
			tap(0, 0);
			until(() -> "本次得分：50, 排名： 第 2名。".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("naughtyball.server");
			server.stop(0);
		}
		// After the game ends, a new game starts with five beads.
		assertEquals(5, count());
		// A fresh activity must read the 50 that the game over saved as the best score.
		view = Robolectric.buildActivity(main.class).setup().get().findViewById(R.id.gameView);
		assertEquals(50, view.getBeadBoard().getHistScore());
	}

	@Test
	public void musicAndSoundSettingsAreKept() throws Exception {
		// These items turn music and sound effects off. A new activity must read both settings
		// from preferences, and item 1 turns music back on.
		shadowOf(activity).clickMenuItem(2);
		shadowOf(activity).clickMenuItem(4);
		main again = Robolectric.buildActivity(main.class).setup().get();
		assertFalse(music(again));
		assertFalse(FileUtil.readMusicEffect(again));
		shadowOf(again).clickMenuItem(1);
		assertTrue(music(again));
	}

	@Test
	public void restartAsksFirst() throws Exception {
		fill(true);
		// Restarting only asks first: the board stays full until the dialog is confirmed.
		shadowOf(activity).clickMenuItem(5);
		assertEquals(81, count());
		yes();
		assertEquals(5, count());
	}

	@Test
	public void feedbackGoesToTheAdSdk() {
		shadowOf(activity).clickMenuItem(6);
		assertEquals("Feedback (stand-in)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pauseResumeExitAndDestroy() throws Exception {
		controller.pause();
		assertFalse(music(activity));
		controller.resume();
		assertTrue(music(activity));
		shadowOf(activity).clickMenuItem(7);
		assertFalse(activity.isFinishing());
		yes();
		assertTrue(activity.isFinishing());
		board.setTotalScore(40);
		put(0, 0);
		// Selecting a bead starts the jump timer, which destroy must stop.
		tap(0, 0);
		controller.pause().stop().destroy();
		// The score set after finishing is stored as the best score when the activity is
		// destroyed.
		assertEquals(40, FileUtil.readScore(activity));
		for (String name : new String[] {"sel", "move", "remove"})
			for (MediaPlayer p : (MediaPlayer[]) field(activity, name + "_sound_effect_player"))
				assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
		//the jump timer posts no more
		idle(0);
		// Sleeping for 400 ms and still finding the looper idle shows that the timer posts nothing
		// after destroy.
		Thread.sleep(400);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		main other = Robolectric.buildActivity(main.class).setup().get();
		// The back key asks the same exit question as the exit menu item.
		other.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		yes();
		assertTrue(other.isFinishing());
	}
}
