/*
 * Stand-in for the swipe list library's listener, written for this app from DevicesActivity's
 * use of it (not the library's code). Only the callbacks the app overrides are here.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	/** A tap on the front view of a closed row. */
	public void onClickFrontView(int position) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}
}
