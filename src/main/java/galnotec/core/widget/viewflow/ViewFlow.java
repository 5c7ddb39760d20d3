/*
 * Pages an adapter horizontally: position p occupies one view-width slot at x = p * width in
 * scroll space, and the current index changes by drag and fling or by goNextPage/goPreviousPage.
 * reload discards every child and rebuilds around a position (on setAdapter, setSelection and data
 * changes), while snapToScreen moves the index at once and animates the scroll with a Scroller
 * that computeScroll polls each frame. fillWindow keeps children for the current index and its
 * neighbours, keyed by position in mLoadedViews. Each index change goes through notifySwitched,
 * and every scroll change is forwarded to the attached FlowIndicator.
 */
package galnotec.core.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Shows the adapter's views as pages side by side; the user flings between them or the code
 * calls goNextPage()/goPreviousPage(). Page i lies at x = i * width, so the scroll offset tells
 * the position. Only the current page and its two neighbours are kept as child views.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Fling speed in pixels per second beyond which a release turns exactly one page in the fling
	 * direction, however far the drag went.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Told when a page has become the current one.
	 */
	public static interface ViewSwitchListener {
		/**
		 * @param view the view of the new current page
		 * @param position its adapter position
		 */
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	/**
	 * Page views keyed by adapter position; holds at most three entries (current - 1 to current +
	 * 1) and matches the child list.
	 */
	private final SparseArray<View> mLoadedViews = new SparseArray<View>();
	private int mCurrentIndex;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Becomes TOUCH_STATE_SCROLLING once a horizontal drag passes the touch slop; both intercept
	 * and touch handling read it.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchSlop;
	private int mMaximumVelocity;
	private ViewSwitchListener mViewSwitchListener;
	private FlowIndicator mIndicator;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any data change rebuilds all pages, with the current index clamped to the new count.
			reload(mCurrentIndex);
		}

		@Override
		public void onInvalidated() {
			reload(mCurrentIndex);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Sets the pages and shows the first one.
	 */
	@Override
	public void setAdapter(Adapter adapter) {
		// Unregisters from the old adapter so its changes no longer reload this flow.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reload(0);
	}

	@Override
	public View getSelectedView() {
		return mLoadedViews.get(mCurrentIndex);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentIndex;
	}

	/**
	 * Jumps to the page without animation.
	 */
	@Override
	public void setSelection(int position) {
		reload(position);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		// The indicator is handed this flow at once so it can read the count and width; the
		// argument must not be null.
		mIndicator.setViewFlow(this);
	}

	/** Scrolls to the next page, if any. */
	public void goNextPage() {
		if (mCurrentIndex < getCount() - 1) {
			snapToScreen(mCurrentIndex + 1);
		}
	}

	/** Scrolls to the previous page, if any. */
	public void goPreviousPage() {
		if (mCurrentIndex > 0) {
			snapToScreen(mCurrentIndex - 1);
		}
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/** Drops all page views and rebuilds them around the given position. */
	private void reload(int position) {
		// Stops any snap first, otherwise computeScroll would keep moving toward the old page
		// after the rebuild.
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		mLoadedViews.clear();
		int count = getCount();
		// Clamps the index: position 7 with 5 items gives 4, a negative position gives 0, and an
		// empty adapter gives 0.
		mCurrentIndex = count == 0 ? 0 : Math.max(0, Math.min(position, count - 1));
		fillWindow();
		// Before the first layout the width is 0, so this scrolls to 0; onSizeChanged and onLayout
		// re-align to the index once the width is known.
		scrollTo(mCurrentIndex * getWidth(), 0);
		requestLayout();
		// With no items there is no page to report, so neither indicator nor listener is called.
		if (count > 0) {
			notifySwitched();
		}
	}

	/** Keeps views for the current page and its neighbours, reusing the ones already made. */
	private void fillWindow() {
		int count = getCount();
		// Walks backwards because removeAt shifts later entries; drops views more than one page
		// from the current index or beyond a shrunken count.
		for (int i = mLoadedViews.size() - 1; i >= 0; i--) {
			int pos = mLoadedViews.keyAt(i);
			if (pos < mCurrentIndex - 1 || pos > mCurrentIndex + 1 || pos >= count) {
				removeViewInLayout(mLoadedViews.valueAt(i));
				mLoadedViews.removeAt(i);
			}
		}
		for (int pos = mCurrentIndex - 1; pos <= mCurrentIndex + 1; pos++) {
			if (pos < 0 || pos >= count || mLoadedViews.get(pos) != null) {
				continue;
			}
			// No convertView is passed, so each page entering the window is created anew by the
			// adapter.
			View child = mAdapter.getView(pos, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout does not request a layout per child; reload and snapToScreen request
			// one after the window changes.
			addViewInLayout(child, -1, lp, true);
			mLoadedViews.put(pos, child);
		}
	}

	private void notifySwitched() {
		View view = mLoadedViews.get(mCurrentIndex);
		if (mIndicator != null) {
			mIndicator.onSwitched(view, mCurrentIndex);
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(view, mCurrentIndex);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Each page is measured to exactly the flow's own size, so one page fills the flow.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < mLoadedViews.size(); i++) {
			View child = mLoadedViews.valueAt(i);
			// Places a page in its position's slot, e.g. position 2 at width 360 spans x 720 to
			// 1080 in scroll coordinates.
			int childLeft = mLoadedViews.keyAt(i) * width;
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		// Re-aligns the scroll only when idle, so a layout during a drag or snap doesn't make the
		// pages jump.
		if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST) {
			scrollTo(mCurrentIndex * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		int action = ev.getActionMasked();
		// Once dragging, moves are claimed without further checks so the page child doesn't
		// receive them.
		if (action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_STATE_SCROLLING) {
			return true;
		}
		trackVelocity(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// A touch landing on a running snap is taken over at once as a drag.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			float dy = Math.abs(ev.getY() - mLastMotionY);
			// Only a mostly horizontal drag turns pages; vertical drags stay with the page
			if (dx > mTouchSlop && dx > dy) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			recycleVelocityTracker();
			break;
		}
		// Returning true takes the rest of the gesture away from the page child.
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Aborting makes the isFinished check below true, so an ACTION_DOWN handled here
			// always starts at rest.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			return true;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			if (mTouchState != TOUCH_STATE_SCROLLING && Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// A finger moving left gives a positive delta and scrolls forward; the offset is
				// clamped between the first page at 0 and the last at (count - 1) * width.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				int maxX = Math.max(0, (getCount() - 1) * getWidth());
				int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
				scrollTo(newX, 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// Velocity in pixels per second, capped at the system maximum; a positive value is
				// a rightward fling, which goes back a page.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				if (velocityX > SNAP_VELOCITY && mCurrentIndex > 0) {
					snapToScreen(mCurrentIndex - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentIndex < getCount() - 1) {
					snapToScreen(mCurrentIndex + 1);
				} else {
					// Slow releases snap to whichever page covers the middle of the view.
					snapToDestination();
				}
			}
			mTouchState = TOUCH_STATE_REST;
			recycleVelocityTracker();
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture still snaps, so the flow is not left resting between two pages.
			snapToDestination();
			mTouchState = TOUCH_STATE_REST;
			recycleVelocityTracker();
			return true;
		}
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		// Without a width no page can be derived, and the division below needs a non-zero divisor.
		if (width == 0) {
			return;
		}
		// Rounds to the nearest page: at width 360, scroll 540 gives (540 + 180) / 360 = 2 and
		// scroll 539 gives 1.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	/**
	 * Makes the page current at once (views, listener, indicator) and lets the scroll animate to
	 * it.
	 */
	private void snapToScreen(int whichScreen) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Out-of-range targets are clamped, so a snap past either end lands on the first or last
		// page.
		whichScreen = Math.max(0, Math.min(whichScreen, count - 1));
		// Index, window and listeners change now, before the animation, so callers see the new
		// page at once.
		if (whichScreen != mCurrentIndex) {
			mCurrentIndex = whichScreen;
			fillWindow();
			requestLayout();
			notifySwitched();
		}
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// Duration is 2 ms per pixel, capped at 600 ms: 200 px takes 400 ms, and a full 360 px
			// page, 720 uncapped, takes 600 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(600, Math.abs(delta) * 2));
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's current position and asks for another frame until the
		// animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// Every scroll step, dragged or animated, reaches the indicator, so its active dot
			// moves smoothly.
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keep the current page in view after a rotation
		mScroller.forceFinished(true);
		// Recomputed from the new width because the old offset was measured in the old page width.
		scrollTo(mCurrentIndex * w, 0);
	}
}
