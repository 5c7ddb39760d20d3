/*
 * Lays out adapter items left to right and scrolls them by a virtual x offset, creating only items
 * that overlap the view. Gestures update mNextX, directly on scroll or through the Scroller on
 * fling, and request a layout; onLayout clamps it, moves children that left the view to a recycle
 * queue, fills both ends from the adapter reusing queued views, and positions children from
 * mDisplayOffset. While a fling runs, onLayout posts another layout request, so the animation
 * advances one layout at a time. Taps and long presses are mapped to the child under the touch and
 * reported through the AdapterView item listeners.
 */
package ralrano.core.component;

import java.util.LinkedList;
import java.util.Queue;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表, 只创建可见的子项并复用移出屏幕的视图, 支持点击与长按。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Adapter index just left of the first child (-1 when the first child is item 0) and index
	 * just right of the last child; children hold items mLeftViewIndex + 1 to mRightViewIndex - 1.
	 */
	private int mLeftViewIndex = -1;
	private int mRightViewIndex = 0;
	/**
	 * mCurrentX is the offset already laid out, mNextX the requested one; their difference is the
	 * shift the next layout applies.
	 */
	private int mCurrentX;
	private int mNextX;
	/**
	 * Largest scroll offset; stays MAX_VALUE until the last item has been added.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/**
	 * Left edge of the first child relative to the view; negative when it is partly scrolled off.
	 */
	private int mDisplayOffset = 0;
	private boolean mDataChanged = false;
	private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			synchronized (HorizontalListView.this) {
				// Only flags the change; onLayout then rebuilds at the same offset, whereas
				// invalidation resets to the start.
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
		requestLayout();
	}

	/* 不支持选中状态 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/* 不支持选中状态 */
	@Override
	public void setSelection(int position) {
	}

	private synchronized void reset() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		mRemovedViewQueue.clear();
	}

	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		// Measured AT_MOST the view's size, so an item can be narrower than the view but never
		// wider or taller.
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// 数据变化后从原位置重新填充
			int oldCurrentX = mCurrentX;
			// reset() drops all children and zeroes the offsets; mNextX is restored so the refill
			// happens at the old scroll, not at the start.
			reset();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// Clamps to [0, mMaxX] and stops a fling that hits either end, so the list can't scroll
		// before the first item or past the last.
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// Positive dx moves content right; e.g. mCurrentX 100 and mNextX 130 give dx = -30,
		// shifting every child 30 px left.
		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		if (!mScroller.isFinished()) {
			// Asks for another layout so a running fling keeps being polled and applied.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillList(int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		// Keeps appending while the shifted right edge lies inside the view, e.g. width 480, edge
		// 450, dx -30: 420 < 480, so another item is added.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			// mMaxX is the offset at which the last item's right edge meets the view's right edge:
			// old offset plus that edge minus the width, at least 0.
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// 最后一项已加入, 可算出最大滚动距离
				mMaxX = Math.max(mCurrentX + rightEdge - getWidth(), 0);
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx) {
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			// Prepending an item moves the first child's left edge left by its width, so the
			// display offset follows.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			// After removing a child from the left, the first remaining child starts that much
			// further right.
			mDisplayOffset += child.getMeasuredWidth();
			// Queued views are passed back to getView as convertView when gaps are filled.
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			// Applies this layout's shift once, then lays the children end to end from that left
			// edge.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The gesture detector receives every event, even ones a child consumed, so drags over
		// items still scroll.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	/* 触点所在子项的下标, 不在任何子项上时为 -1 */
	private int childIndexAt(MotionEvent e) {
		Rect rect = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains((int) e.getX(), (int) e.getY())) {
				return i;
			}
		}
		return -1;
	}

	private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops a running fling.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			synchronized (HorizontalListView.this) {
				// Velocity is negated because a leftward fling, negative in x, must increase the
				// offset; the fling is bounded by 0 and mMaxX.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			synchronized (HorizontalListView.this) {
				// distanceX is positive when the finger moves left, which advances the offset.
				mNextX += (int) distanceX;
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int i = childIndexAt(e);
			if (i >= 0) {
				// Child i is adapter item mLeftViewIndex + 1 + i; e.g. with item 4 first on screen
				// mLeftViewIndex is 3, so child 2 is item 6.
				int position = mLeftViewIndex + 1 + i;
				OnItemClickListener listener = getOnItemClickListener();
				if (listener != null) {
					listener.onItemClick(HorizontalListView.this, getChildAt(i), position,
							mAdapter.getItemId(position));
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int i = childIndexAt(e);
			if (i >= 0) {
				int position = mLeftViewIndex + 1 + i;
				OnItemLongClickListener listener = getOnItemLongClickListener();
				if (listener != null) {
					listener.onItemLongClick(HorizontalListView.this, getChildAt(i), position,
							mAdapter.getItemId(position));
				}
			}
		}
	};
}
