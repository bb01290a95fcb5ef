/*
 * Game rules behind the screen: mapping a touch to a cell, finding a walking path, finding and
 * clearing lines, scoring, and dealing new beads.
 */
package com.eldelia.service;

import android.graphics.Point;

import com.eldelia.domain.Bead;

import java.util.List;

public interface IGameService {
	Bead getABead(float x, float y);

	//不含起点的最短路径，走不到为 null
	List<Point> getPath(Bead from, Bead to);

	//找五个及以上同色成行的球
	boolean scan(int type);

	void clearBead();

	int getPerScore();

	List<Bead> getScanBeads();

	//新球，尚未放上棋盘；空格不够时为 null
	List<Bead> getDisplayBeads();

	List<Bead> getEmptyBeads();

	void reset();
}
