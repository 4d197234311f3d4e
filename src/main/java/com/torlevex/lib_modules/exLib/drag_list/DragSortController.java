package com.torlevex.lib_modules.exLib.drag_list;

import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Touch listener for a DragSortListView: a drag that starts on one row and is released on another
 * row becomes DropListener.drop(from, to). With ON_DOWN the drag starts as soon as a row is
 * touched; with ON_LONG_PRESS (2) only after the row has been held for the long-press timeout, so
 * short touches still click and the list can still be scrolled.
 */
public class DragSortController implements View.OnTouchListener {

	public static final int ON_DOWN = 0;
	public static final int ON_LONG_PRESS = 2;

	private final DragSortListView mListView;
	private final int mTouchSlop;
	private int mDragInitMode = ON_DOWN;
	private int mFromPos = AdapterView.INVALID_POSITION;
	private float mDownX;
	private float mDownY;
	private boolean isDragging = false;

	private final Runnable mStartDrag = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragSortController(DragSortListView listView) {
		mListView = listView;
		mTouchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (!mListView.isDragEnabled()) {
			return false;
		}

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				isDragging = false;
				mDownX = ev.getX();
				mDownY = ev.getY();
				mFromPos = mListView.pointToPosition((int) mDownX, (int) mDownY);
				if (mFromPos != AdapterView.INVALID_POSITION) {
					if (mDragInitMode == ON_LONG_PRESS) {
						mListView.postDelayed(mStartDrag, ViewConfiguration.getLongPressTimeout());
					} else {
						startDrag();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving before the long press has fired is a scroll, not a drag.
				if (!isDragging && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
					mListView.removeCallbacks(mStartDrag);
				}
				break;
			case MotionEvent.ACTION_UP:
				mListView.removeCallbacks(mStartDrag);
				if (isDragging) {
					isDragging = false;
					int to = mListView.pointToPosition((int) ev.getX(), (int) ev.getY());
					if (to != AdapterView.INVALID_POSITION && to != mFromPos) {
						mListView.drop(mFromPos, to);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mListView.removeCallbacks(mStartDrag);
				isDragging = false;
				break;
		}
		return isDragging;
	}

	/**
	 * From here on the list gets no more touch events of this gesture, so its own press state is
	 * cancelled, and the parents (the playlist's ScrollView, the pager) may not take the gesture.
	 */
	private void startDrag() {
		isDragging = true;
		long now = SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
		mListView.onTouchEvent(cancel);
		cancel.recycle();
		if (mListView.getParent() != null) {
			mListView.getParent().requestDisallowInterceptTouchEvent(true);
		}
		mListView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	}
}
