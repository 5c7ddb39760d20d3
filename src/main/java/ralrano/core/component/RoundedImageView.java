/*
 * Draws an ImageView clipped to a rounded rectangle or an oval, with an optional border stroke.
 * onDraw clips only the image content and then strokes the border on top, unclipped. When
 * round_background is set, draw also clips the whole view, background included. The clip path is
 * rebuilt from the current size on every pass, so size changes need no extra handling.
 */
package ralrano.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import ralrano.core.R;

/**
 * 圆角或椭圆的 ImageView, 可带边框; round_background 为 true 时背景也裁成同样形状。
 */
public class RoundedImageView extends ImageView {

	/**
	 * The radius and border width are read from XML as whole pixels. A width of zero draws no
	 * border.
	 */
	private float mCornerRadius = 0;
	private float mBorderWidth = 0;
	private ColorStateList mBorderColor = ColorStateList.valueOf(Color.BLACK);
	private boolean mRoundBackground = false;
	private boolean mOval = false;

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		mCornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, 0);
		ColorStateList color = a.getColorStateList(R.styleable.RoundedImageView_border_color);
		if (color != null) {
			mBorderColor = color;
		}
		mRoundBackground = a.getBoolean(R.styleable.RoundedImageView_round_background, false);
		mOval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);
		a.recycle();
		init();
	}

	private void init() {
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Reuses mRect and mClipPath. mRect is overwritten again by the border step in onDraw, which
	 * is why it is reset here each time.
	 */
	private void buildPath() {
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		if (mOval) {
			mClipPath.addOval(mRect, Path.Direction.CW);
		} else {
			mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (!mRoundBackground) {
			super.draw(canvas);
			return;
		}
		// 背景也裁剪
		buildPath();
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		buildPath();
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor.getColorForState(getDrawableState(),
					mBorderColor.getDefaultColor()));
			// The stroke is centred on its path, so an inset of half the width keeps it inside the
			// view. For example, a 4 px border gives the rect (2, 2, w-2, h-2) and paints from 0
			// to 4 px at each edge.
			float inset = mBorderWidth / 2f;
			mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
			if (mOval) {
				canvas.drawOval(mRect, mBorderPaint);
			} else {
				canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
			}
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Only a border color that depends on state needs a redraw when the pressed or focused
		// state changes.
		if (mBorderColor.isStateful()) {
			invalidate();
		}
	}
}
