/*
 * Draws one circle per adapter page along a horizontal or vertical line, plus a filled circle for
 * the current page. The pager reports scrolling through the three OnPageChangeListener methods,
 * which update mCurrentPage, mSnapPage and mPageOffset, redraw, and then pass the event on to
 * mListener. Sizes are worked out on a long axis (along the dots) and a short axis (across them),
 * so onDraw and onMeasure share one path for both orientations. Colors, radius, stroke, centering
 * and snap come from styled attributes, with resource defaults.
 */
package ralrano.core.component.viewpager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ralrano.core.R;

/**
 * ViewPager 的圆点页码指示器; 作为 ViewPager 的页面监听, 并把页面事件转给 setOnPageChangeListener 的监听。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private int mOrientation;
	private boolean mCentered;
	private boolean mSnap;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * Page the filled dot shows in snap mode; it changes only in onPageSelected, setViewPager and
	 * notifyDataSetChanged.
	 */
	private int mSnapPage;
	/**
	 * Fraction of the way from mCurrentPage to the next page, 0 when settled.
	 */
	private float mPageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = getResources();
		// A value from the layout or style wins; each one falls back to a resource default.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
				res.getBoolean(R.bool.default_circle_indicator_centered));
		mOrientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation,
				res.getInteger(R.integer.default_circle_indicator_orientation));
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
				res.getColor(R.color.default_circle_indicator_page_color)));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
				res.getColor(R.color.default_circle_indicator_stroke_color)));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
				res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
				res.getColor(R.color.default_circle_indicator_fill_color)));
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_vpi_radius,
				res.getDimension(R.dimen.default_circle_indicator_radius));
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap,
				res.getBoolean(R.bool.default_circle_indicator_snap));
		Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
		if (background != null) {
			setBackgroundDrawable(background);
		}
		a.recycle();
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		mViewPager = view;
		// Takes over the pager's page listener; callers that want those events register through
		// setOnPageChangeListener here instead.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mSnapPage = view.getCurrentItem();
		mPageOffset = 0;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/* 页数变化后重新绘制 */
	public void notifyDataSetChanged() {
		if (mViewPager != null && mViewPager.getAdapter() != null) {
			int count = mViewPager.getAdapter().getCount();
			if (mCurrentPage >= count) {
				// Example: if page 4 is shown and the count drops to 3, the indicator moves to
				// page 2; with no pages it goes to 0.
				mCurrentPage = mSnapPage = Math.max(count - 1, 0);
			}
		}
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		int longSize, longPaddingBefore, longPaddingAfter, shortPaddingBefore;
		if (mOrientation == LinearLayout.HORIZONTAL) {
			longSize = getWidth();
			longPaddingBefore = getPaddingLeft();
			longPaddingAfter = getPaddingRight();
			shortPaddingBefore = getPaddingTop();
		} else {
			longSize = getHeight();
			longPaddingBefore = getPaddingTop();
			longPaddingAfter = getPaddingBottom();
			shortPaddingBefore = getPaddingLeft();
		}
		// Dots sit 3 radii apart, centre to centre: one diameter plus a one-radius gap.
		float threeRadius = mRadius * 3;
		float shortOffset = shortPaddingBefore + mRadius;
		float longOffset = longPaddingBefore + mRadius;
		if (mCentered) {
			// Example: width 100, no padding, radius 4 and three pages give longOffset = 4 + 50 -
			// 18 = 36, so the dots sit at 36, 48 and 60.
			longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f)
					- ((count * threeRadius) / 2.0f);
		}

		// 每页的空心圆
		float pageFillRadius = mRadius;
		if (mPaintStroke.getStrokeWidth() > 0) {
			// The fill shrinks by half the stroke so it sits inside the ring; with zero stroke the
			// radii stay equal and no ring is drawn.
			pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
		}
		for (int i = 0; i < count; i++) {
			float drawLong = longOffset + (i * threeRadius);
			float x = mOrientation == LinearLayout.HORIZONTAL ? drawLong : shortOffset;
			float y = mOrientation == LinearLayout.HORIZONTAL ? shortOffset : drawLong;
			// A fully transparent page color skips the fill draw.
			if (mPaintPageFill.getAlpha() > 0) {
				canvas.drawCircle(x, y, pageFillRadius, mPaintPageFill);
			}
			if (pageFillRadius != mRadius) {
				canvas.drawCircle(x, y, mRadius, mPaintStroke);
			}
		}

		// 当前页的实心圆, snap 时不随滑动移动
		float cx = (mSnap ? mSnapPage : mCurrentPage) * threeRadius;
		if (!mSnap) {
			// Example: on page 1 and 40% into the swipe with radius 4, the dot sits (1 + 0.4) × 12
			// = 16.8 px past the first dot.
			cx += mPageOffset * threeRadius;
		}
		float x = mOrientation == LinearLayout.HORIZONTAL ? longOffset + cx : shortOffset;
		float y = mOrientation == LinearLayout.HORIZONTAL ? shortOffset : longOffset + cx;
		canvas.drawCircle(x, y, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mOrientation == LinearLayout.HORIZONTAL) {
			setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
		} else {
			setMeasuredDimension(measureShort(widthMeasureSpec), measureLong(heightMeasureSpec));
		}
	}

	private int measureLong(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		int count = getPageCount();
		int padding = mOrientation == LinearLayout.HORIZONTAL
				? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
		// Example: three pages, radius 4 and no padding give 24 + 8 + 1 = 33 px: three diameters,
		// two one-radius gaps and one extra pixel.
		int result = (int) (padding + (count * 2 * mRadius) + (count - 1) * mRadius + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			// AT_MOST caps the natural size at the parent's limit; UNSPECIFIED keeps it.
			result = Math.min(result, specSize);
		}
		return result;
	}

	private int measureShort(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		}
		int padding = mOrientation == LinearLayout.HORIZONTAL
				? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
		// Example: radius 4 with 2 px padding on each side gives 8 + 4 + 1 = 13 px.
		int result = (int) (2 * mRadius + padding + 1);
		if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the left or top page of the visible pair, so the dot slides from it toward
		// position + 1 as positionOffset grows.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Without snap the dot follows onPageScrolled, so a selection reported mid-swipe does not
		// make it jump ahead; with snap it moves here at once.
		if (mSnap || mPageOffset == 0) {
			mCurrentPage = position;
			mSnapPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
