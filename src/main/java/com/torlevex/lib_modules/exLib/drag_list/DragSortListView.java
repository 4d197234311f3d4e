package com.torlevex.lib_modules.exLib.drag_list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged onto other rows. A DragSortController set as its touch
 * listener detects the drag; the DropListener then moves the item.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private boolean mDragEnabled = false;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return mDragEnabled;
	}

	void drop(int from, int to) {
		if (mDropListener != null) {
			mDropListener.drop(from, to);
		}
	}
}
