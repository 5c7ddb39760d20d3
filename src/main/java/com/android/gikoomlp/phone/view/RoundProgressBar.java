/*
 * Draws a circular progress indicator centred in the view and sized to its shorter side. The
 * constructor reads the styled attributes once into fields and two paints. setProgress clamps the
 * value and schedules a redraw. onDraw turns progress/max into an angle starting at the top, with
 * an optional grey full ring drawn first and then either a stroked arc or a filled wedge inside
 * that ring.
 */
package com.android.gikoomlp.phone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galnotec.phone.xmz.R;

/**
 * 圆环进度条：按 progress/max 画弧。
 * fill 为 true 时画实心扇形；Show_Bottom 时先画一圈浅色底环；Inside_Interval 是扇形与外圈的间距
 */
public class RoundProgressBar extends View {

	private Paint mPaint;
	private Paint mBottomPaint;
	private RectF mOval = new RectF();
	private int mMax;
	private int mProgress;
	private boolean mFill;
	private float mPaintWidth;
	private boolean mShowBottom;
	private float mInsideInterval;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		mMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		mFill = a.getBoolean(R.styleable.RoundProgressBar_fill, false);
		// Paint_Width defaults to 6 pixels. The same width is used by both paints and by the
		// insets computed in onDraw.
		mPaintWidth = a.getDimension(R.styleable.RoundProgressBar_Paint_Width, 6);
		int color = a.getColor(R.styleable.RoundProgressBar_Paint_Color, Color.rgb(47, 143, 216));
		mShowBottom = a.getBoolean(R.styleable.RoundProgressBar_Show_Bottom, true);
		mInsideInterval = a.getDimension(R.styleable.RoundProgressBar_Inside_Interval, 0);
		a.recycle();

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(color);
		mPaint.setStrokeWidth(mPaintWidth);
		mPaint.setStyle(mFill ? Paint.Style.FILL : Paint.Style.STROKE);

		mBottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBottomPaint.setColor(Color.rgb(221, 221, 221));
		mBottomPaint.setStrokeWidth(mPaintWidth);
		mBottomPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 设置进度，超出 0..max 的按边界处理
	 */
	public synchronized void setProgress(int progress) {
		// Clamps into 0..mMax. For example, with max 100, a value of 150 is stored as 100 and -5
		// as 0. postInvalidate allows this to be called off the UI thread.
		if (progress < 0) {
			progress = 0;
		} else if (progress > mMax) {
			progress = mMax;
		}
		mProgress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke is centred on its path, so shrinking the oval by half the width keeps the ring
		// inside the square. For example, a 200x100 view with width 6 gives size 100, left 50, top
		// 0 and oval (53,3)-(147,97).
		float half = mPaintWidth / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		mOval.set(left + half, top + half, left + size - half, top + size - half);
		if (mShowBottom) {
			canvas.drawArc(mOval, 0, 360, false, mBottomPaint);
		}
		// Stops a zero or negative max from reaching the division below. The grey ring has already
		// been drawn.
		if (mMax <= 0) {
			return;
		}
		// Arcs start at -90, which is twelve o'clock, and run clockwise. Progress 25 of 100 gives
		// a sweep of 90, ending at three o'clock.
		float sweep = 360f * mProgress / mMax;
		if (mFill) {
			// 实心扇形画在底环里面
			float inset = mPaintWidth + mInsideInterval;
			// Insetting by the full paint width plus Inside_Interval keeps the wedge clear of the
			// ring, which only reaches half a width inward.
			mOval.set(left + inset, top + inset, left + size - inset, top + size - inset);
			canvas.drawArc(mOval, -90, sweep, true, mPaint);
		} else {
			canvas.drawArc(mOval, -90, sweep, false, mPaint);
		}
	}
}
