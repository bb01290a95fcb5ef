/*
 * Holds a cell's fixed grid position and its bitmap, which can change. Colours are compared by
 * bitmap reference elsewhere, so setBitmap must reuse the shared Bitmap objects.
 */
package com.eldelia.domain;

import android.graphics.Bitmap;

//棋盘上的一格，bitmap 为空即空格；同色的球共用一张 bitmap
public class Bead {
	private int x;
	private int y;
	private Bitmap bitmap;

	public Bead(int x, int y, Bitmap bitmap) {
		this.x = x;
		this.y = y;
		this.bitmap = bitmap;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
