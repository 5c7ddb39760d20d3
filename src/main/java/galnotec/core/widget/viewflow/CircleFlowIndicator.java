/*
 * Draws a row of dots, one per adapter item of the attached ViewFlow, plus an active dot whose
 * position follows the flow's horizontal scroll offset. The flow drives it through setViewFlow,
 * onScrolled and onSwitched; each stores the flow width and scroll offset that onDraw divides to
 * get a fractional page index. When fadeOut is positive, setViewFlow and every scroll call
 * resetFade, which cancels a pending fade, shows the view and posts mFadeOut after that delay;
 * mFadeOut runs a 500 ms alpha animation and then hides the view.
 */
package galnotec.core.widget.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import ralrano.core.R;

/**
 * One dot per page of a ViewFlow; the active dot follows the scroll. With fadeOut set (ms) the
 * dots fade away that long after the last scroll and come back on the next one.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	/**
	 * Dot radius in pixels; each dot is 2 * mRadius wide and neighbours are mSpacing apart.
	 */
	private float mRadius;
	private float mSpacing;
	private boolean mCentered = false;
	private int mFadeOutTime = 0;
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow mViewFlow;
	/**
	 * Last horizontal scroll offset of the flow and the flow's width; their ratio is the active
	 * dot's fractional page, e.g. scroll 540 over width 360 gives 1.5, halfway between dots 1 and
	 * 2.
	 */
	private int mCurrentScroll = 0;
	private int mFlowWidth = 0;

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(500);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(View.INVISIBLE);
				}
			});
			startAnimation(animation);
		}
	};

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		// Types default to a filled active dot and a stroked inactive one; any value other than
		// STYLE_STROKE fills.
		int activeType = a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
		int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
		int inactiveType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE);
		int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF);
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4.0f);
		// Gap between two dots; by default as wide as one radius
		mSpacing = a.getDimension(R.styleable.CircleFlowIndicator_spacing1, mRadius);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		mFadeOutTime = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();
		initColors(activeColor, inactiveColor, activeType, inactiveType);
	}

	private void initColors(int activeColor, int inactiveColor, int activeType, int inactiveType) {
		mPaintActive.setStyle(activeType == STYLE_STROKE ? Style.STROKE : Style.FILL);
		mPaintActive.setColor(activeColor);
		mPaintInactive.setStyle(inactiveType == STYLE_STROKE ? Style.STROKE : Style.FILL);
		mPaintInactive.setColor(inactiveColor);
	}

	private int getCount() {
		return mViewFlow != null && mViewFlow.getAdapter() != null ? mViewFlow.getAdapter().getCount() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Centre-to-centre distance: radius 4 and spacing 4 give step 12; three centred dots in
		// width 100 span 3 * 12 - 4 = 32, so left = 34.
		float step = 2 * mRadius + mSpacing;
		float left = getPaddingLeft();
		if (mCentered) {
			float total = count * step - mSpacing;
			left = (getWidth() - total) / 2;
		}
		float cy = getPaddingTop() + mRadius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + mRadius + i * step, cy, mRadius, mPaintInactive);
		}
		// The active dot slides between dots as the pages scroll
		float position = mFlowWidth > 0 ? (float) mCurrentScroll / mFlowWidth : mViewFlow.getSelectedItemPosition();
		// Clamped to [0, count - 1] so overscroll at either end can't push the active dot outside
		// the row; while the width is still 0 the flow's selected index is used instead.
		position = Math.max(0, Math.min(position, count - 1));
		canvas.drawCircle(left + mRadius + position * step, cy, mRadius, mPaintActive);
	}

	@Override
	public void onSwitched(View view, int position) {
		mFlowWidth = mViewFlow.getWidth();
		// Stores the offset the new page ends at, so the active dot jumps there even before scroll
		// events arrive.
		mCurrentScroll = position * mFlowWidth;
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		// The width is 0 if the flow has not been laid out yet; onDraw then falls back to the
		// selected index.
		mFlowWidth = view.getWidth();
		resetFade();
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		resetFade();
		mCurrentScroll = h;
		mFlowWidth = mViewFlow.getWidth();
		invalidate();
	}

	/** Shows the dots again and restarts the fade-out countdown. */
	private void resetFade() {
		if (mFadeOutTime <= 0) {
			return;
		}
		removeCallbacks(mFadeOut);
		clearAnimation();
		setVisibility(View.VISIBLE);
		postDelayed(mFadeOut, mFadeOutTime);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Fits every dot: padding plus count diameters plus count - 1 gaps, plus 1 to cover
		// truncation, e.g. 3 dots, radius 4, spacing 4, no padding gives 24 + 8 + 1 = 33.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mSpacing + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		// resolveSize keeps this size unless the parent's spec caps or fixes it.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
