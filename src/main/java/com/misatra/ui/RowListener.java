/*
 * Callbacks for touches on a list of rows; RowTouchListener calls only onScroll, onFling,
 * getItemSpan and openRow, and it passes 0 as which each time.
 */
package com.misatra.ui;

/**
 * Receives what RowTouchListener makes of the touches on a list of rows.
 */
public interface RowListener {
	void onRowSelected(int which);
	void onDragStart(int which, float y);
	void onRowMoved(int from, int to);
	void onRowReleased(int which);
	void onScroll(int which, float x, float dy);
	void onFling(int which, float x, float dy, float speed);
	int getItemSpan(int which, int y);
	boolean onRowLongPress(int which);
	void openRow(int row);
}
