/*
 * Draws a sliding block under a row of tab child views and keeps it in step with a ViewPager.
 * setViewPager makes the strip the pager's page listener and gives each existing child a click
 * handler that switches to its page. Scroll callbacks store the page index and offset and trigger
 * onDraw, which places the block between the current tab and the next. Each callback is also
 * forwarded to an optional outside listener.
 */
package ralrano.core.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 放置若干标签的横条: 子视图即标签, 点击切换 ViewPager 的页, 标签下方的滑块随页面滑动。
 */
public class SlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {

	private static final int DEFAULT_BLOCK_HEIGHT_DP = 3;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private Drawable mBlockDrawable;
	private final int mDefaultBlockHeight;
	private int mPosition = 0;
	private float mPositionOffset = 0;

	public SlidingTabStrip(Context context) {
		this(context, null);
	}

	public SlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout skips onDraw by default, and the block is painted in onDraw.
		setWillNotDraw(false);
		// 3 dp in pixels, for example 6 at density 2.0. It is used when the drawable reports no
		// positive intrinsic height.
		mDefaultBlockHeight = (int) (DEFAULT_BLOCK_HEIGHT_DP
				* context.getResources().getDisplayMetrics().density);
	}

	/* 标签下方滑块的图形 */
	public void setSlidingBlockDrawable(Drawable drawable) {
		mBlockDrawable = drawable;
		invalidate();
	}

	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
		// This replaces any listener already set on the pager, so outside listeners belong in
		// setOnPageChangeListener of this strip. Only the children present at this call get click
		// handlers.
		pager.setOnPageChangeListener(this);
		mPosition = pager.getCurrentItem();
		mPositionOffset = 0;
		for (int i = 0; i < getChildCount(); i++) {
			final int index = i;
			getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(index);
					}
				}
			});
		}
		invalidate();
	}

	/* 页面变化时同时通知该监听 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPosition = position;
		mPositionOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// During a drag, onPageScrolled drives the position. A selection moves the block itself
		// only when no scroll offset is pending.
		if (mPositionOffset == 0) {
			mPosition = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
			mPosition = mViewPager.getCurrentItem();
			mPositionOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBlockDrawable == null || getChildCount() == 0 || mPosition >= getChildCount()) {
			return;
		}
		View tab = getChildAt(mPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// 滑动时在当前标签与下一个标签之间插值
		if (mPositionOffset > 0 && mPosition < getChildCount() - 1) {
			// For example, a tab from 0 to 100 and a next tab from 100 to 220 at offset 0.5 give a
			// block from 50 to 160.
			View next = getChildAt(mPosition + 1);
			left = left + (next.getLeft() - left) * mPositionOffset;
			right = right + (next.getRight() - right) * mPositionOffset;
		}
		// ColorDrawable and similar drawables report -1, so they fall back to the default height.
		// The block sits on the bottom edge of the strip.
		int height = mBlockDrawable.getIntrinsicHeight() > 0
				? mBlockDrawable.getIntrinsicHeight() : mDefaultBlockHeight;
		mBlockDrawable.setBounds((int) left, getHeight() - height, (int) right, getHeight());
		mBlockDrawable.draw(canvas);
	}
}
