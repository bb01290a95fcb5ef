/*
 * Board size, rule numbers and resource ids used across the game. The number of entries in BEADS
 * sets how many colours GameServiceImpl deals, and MainTest writes GRID as 9 and 81.
 */
package com.eldelia.util;

import com.eldelia.naughtyball.R;

public class Constant {
	public static final int GRID = 9;			//棋盘格数
	/**
	 * A run shorter than this is never cleared, and a run of exactly five scores 5 ×
	 * SCORE_PER_BEAD = 10.
	 */
	public static final int LINE = 5;			//成行的球数
	public static final int NEW_BEADS = 3;		//每次新出的球数
	public static final int START_BEADS = 5;	//开局的球数
	public static final int SCORE_PER_BEAD = 2;	//每个球的得分
	//球的图片，一种颜色一张
	public static final int[] BEADS = {R.drawable.bead0, R.drawable.bead1, R.drawable.bead2,
		R.drawable.bead3, R.drawable.bead4, R.drawable.bead5, R.drawable.bead6};
	//音效，1 为不能移动
	public static final int[] MEDIA_SOUNDS = {R.raw.sound0, R.raw.sound1, R.raw.sound2};
	public static final int[] SEL_SOUND_EFFECT = {R.raw.sel0, R.raw.sel1, R.raw.sel2,
		R.raw.sel3, R.raw.sel4, R.raw.sel5};
	public static final int[] MOVE_SOUND_EFFECT = {R.raw.move0, R.raw.move1, R.raw.move2,
		R.raw.move3, R.raw.move4, R.raw.move5};
	public static final int[] REMOVE_SOUND_EFFECT = {R.raw.remove0, R.raw.remove1, R.raw.remove2,
		R.raw.remove3, R.raw.remove4, R.raw.remove5};
}
