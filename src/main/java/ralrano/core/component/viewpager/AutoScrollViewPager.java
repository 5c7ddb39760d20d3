/*
 * Advances pages on a main-thread Handler: startAutoScroll posts mScrollRunnable, which calls
 * scrollOnce and reposts itself while mAutoScroll is set. A touch down stops the chain and sets
 * mStopByTouch, so the matching up or cancel restarts it. In a border mode other than NONE, a move
 * that drags outward from the first or last page either hands the touch to the parent or jumps to
 * the other end.
 */
package ralrano.core.component.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 定时自动翻到下一页的 ViewPager, 到最后一页后回到第一页; 手指按下时暂停, 抬起后继续。
 */
public class AutoScrollViewPager extends ViewPager {

	/* 在首尾页继续向外滑动时: 不处理, 循环到另一端, 交给父视图 */
	public static final int SLIDE_BORDER_MODE_NONE = 0;
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	private static final long DEFAULT_INTERVAL = 1500;

	private long mInterval = DEFAULT_INTERVAL;
	private int mSlideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean mAutoScroll = false;
	/**
	 * Set only when a touch stopped a running auto-scroll, so a touch while it was off does not
	 * turn it on.
	 */
	private boolean mStopByTouch = false;
	private float mDownX;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			if (mAutoScroll) {
				mHandler.postDelayed(this, mInterval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* 自动翻页的间隔(毫秒) */
	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setSlideBorderMode(int mode) {
		mSlideBorderMode = mode;
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		// Any pending post is removed first, so repeated starts keep one chain rather than
		// several.
		mHandler.removeCallbacks(mScrollRunnable);
		mHandler.postDelayed(mScrollRunnable, mInterval);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeCallbacks(mScrollRunnable);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			// The wrap from the last page back to 0 is not animated; ordinary steps are.
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			if (mAutoScroll) {
				mStopByTouch = true;
				stopAutoScroll();
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mStopByTouch) {
			mStopByTouch = false;
			startAutoScroll();
		}

		if (mSlideBorderMode != SLIDE_BORDER_MODE_NONE && action == MotionEvent.ACTION_MOVE
				&& getAdapter() != null) {
			int count = getAdapter().getCount();
			int item = getCurrentItem();
			float dx = ev.getX() - mDownX;
			// dx > 0 means the finger moved right, pulling before the first page; dx < 0 on the
			// last page pulls past the end.
			boolean outward = (item == 0 && dx > 0) || (item == count - 1 && dx < 0);
			if (outward) {
				if (mSlideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
					// 首尾页向外滑动时交给父视图
					getParent().requestDisallowInterceptTouchEvent(false);
				} else if (count > 1) {
					setCurrentItem(item == 0 ? count - 1 : 0, false);
					// mDownX is reset so the rest of the same drag is measured from the jump point
					// and does not count as outward again at once.
					mDownX = ev.getX();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// mAutoScroll is left as it is, so onAttachedToWindow restarts the chain when the view is
		// attached again.
		mHandler.removeCallbacks(mScrollRunnable);
		super.onDetachedFromWindow();
	}
}
