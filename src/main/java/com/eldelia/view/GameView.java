/*
 * Draws the BeadBoard it owns. The game service must be built on the board from getBeadBoard, and
 * setGameService must be called before the first draw, because onDraw reads the service's
 * scanBeads. Repeated setBeadJump calls make the selected bead bob and the beads about to be
 * cleared blink. moveBead moves the selected bead one cell per call along a path.
 */
package com.eldelia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.eldelia.domain.Bead;
import com.eldelia.domain.BeadBoard;
import com.eldelia.service.IGameService;
import com.eldelia.util.Constant;

import java.util.List;

public class GameView extends View {
	private static final int TEXT_SIZE = 20;
	private BeadBoard beadBoard = new BeadBoard();
	private IGameService gameService;
	private Bead targetBead;
	private boolean jump = false;		//每个动画节拍切换：选中的球跳起，待消的球隐去
	private Paint paint = new Paint();
	private Rect rect = new Rect();

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BeadBoard getBeadBoard() {
		return beadBoard;
	}

	public void setGameService(IGameService gameService) {
		this.gameService = gameService;
	}

	public void setSelectedBead(Bead bead) {
		beadBoard.setSelectedBead(bead);
	}

	public Bead getSelectedBead() {
		return beadBoard.getSelectedBead();
	}

	public void setTargetBead(Bead bead) {
		targetBead = bead;
	}

	public void setBeadJump() {
		jump = !jump;
		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread,
		// so timer threads can call these methods directly.
		postInvalidate();
	}

	//选中的球走一格，到达目标后取消选中
	public void moveBead(Point point) {
		Bead from = beadBoard.getSelectedBead();
		Bead to = beadBoard.getBead(point.x, point.y);
		to.setBitmap(from.getBitmap());
		from.setBitmap(null);
		// The selection follows the bead, so the next call moves it again. The comparison with
		// targetBead works by reference because board cells are never replaced.
		beadBoard.setSelectedBead(to == targetBead ? null : to);
		postInvalidate();
	}

	public void displayBead(Bead bead) {
		beadBoard.getBead(bead.getX(), bead.getY()).setBitmap(bead.getBitmap());
		postInvalidate();
	}

	/**
	 * With a 480×800 view, min(480, 760) / 9 gives 53 pixels per cell, and the remainder is left
	 * unused.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		//棋盘下留一行字
		beadBoard.setCellSize(Math.min(w, h - 2 * TEXT_SIZE) / Constant.GRID);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = beadBoard.getCellSize(), end = size * Constant.GRID;
		paint.setColor(Color.GRAY);
		for (int i = 0; i <= Constant.GRID; i++) {
			canvas.drawLine(i * size, 0, i * size, end, paint);
			canvas.drawLine(0, i * size, end, i * size, paint);
		}
		List<Bead> scanBeads = gameService.getScanBeads();
		for (int x = 0; x < Constant.GRID; x++)
			for (int y = 0; y < Constant.GRID; y++) {
				Bead bead = beadBoard.getBead(x, y);
				// && binds tighter than ||, so a bead is skipped when its cell is empty, or when
				// jump is on and the bead is about to be cleared.
				if (bead.getBitmap() == null || jump && scanBeads.contains(bead)) continue;
				// A 53-pixel cell lifts the selected bead by 13 pixels.
				int top = y * size - (jump && bead == beadBoard.getSelectedBead() ? size / 4 : 0);
				rect.set(x * size, top, x * size + size, top + size);
				canvas.drawBitmap(bead.getBitmap(), null, rect, paint);
			}
		paint.setColor(Color.WHITE);
		paint.setTextSize(TEXT_SIZE);
		canvas.drawText("得分：" + beadBoard.getTotalScore() + "  最高分：" + beadBoard.getHistScore()
				+ "  排名：" + beadBoard.getHistoryOrder(), 0, end + TEXT_SIZE, paint);
	}
}
