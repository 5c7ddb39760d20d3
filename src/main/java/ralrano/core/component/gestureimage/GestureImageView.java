/*
 * Shows a drawable through an image matrix that the view keeps itself. fitImage resets that matrix
 * to fit and center whenever the drawable or the view size changes, and the fit scale becomes the
 * 1x floor for zooming. Pinches reach zoomBy through the scale detector; drags and double taps go
 * through the gesture detector. Every change ends with fixTranslation and then setImageMatrix.
 */
package ralrano.core.component.gestureimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的图片视图; 图片先按比例完整显示在视图中央, 双击在原始大小与放大之间切换。
 */
public class GestureImageView extends ImageView {

	/**
	 * Upper zoom limit as a multiple of mBaseScale, not of the drawable's own pixels.
	 */
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final float[] mValues = new float[9];
	// 完整显示时的缩放比例, 用户缩放以此为 1 倍
	private float mBaseScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector go on to report scrolls and double
				// taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the last position minus the current one, so they are
				// negated to move the image with the finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				fixTranslation();
				setImageMatrix(mMatrix);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getCurrentScale() / mBaseScale;
				// Scales within 1% of the fit count as not zoomed, so float drift after pinching
				// back does not block the zoom-in branch.
				if (scale > 1.01f) {
					fitImage();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/* 按比例完整显示在中央 */
	private void fitImage() {
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		// Before layout the width is 0, so calls made during construction return here;
		// onSizeChanged fits again once the size is known.
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Example: a 540x540 image in a 1080x1920 view gives min(2, 3.56) = 2, so it is drawn
		// 1080x1080 and shifted by (0, 420) to center it.
		mBaseScale = Math.min((float) vw / dw, (float) vh / dh);
		mMatrix.reset();
		mMatrix.postScale(mBaseScale, mBaseScale);
		mMatrix.postTranslate((vw - dw * mBaseScale) / 2f, (vh - dh * mBaseScale) / 2f);
		setImageMatrix(mMatrix);
	}

	private float getCurrentScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		float scale = getCurrentScale();
		// Example: base 2, current 6 and pinch factor 2 give 12, clamped to 8, so real = 8 / 6 ≈
		// 1.33 and the result is exactly 4x the fit.
		float target = Math.max(mBaseScale, Math.min(mBaseScale * MAX_SCALE, scale * factor));
		float real = target / scale;
		mMatrix.postScale(real, real, focusX, focusY);
		fixTranslation();
		setImageMatrix(mMatrix);
	}

	/* 图片小于视图时居中, 大于视图时不露出边缘 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// mRect becomes the image's on-screen bounds under the current matrix; each axis is then
		// centered if it is smaller than the view, otherwise pulled so no gap shows at either
		// edge.
		mMatrix.mapRect(mRect);
		float dx = 0;
		float dy = 0;
		int vw = getWidth();
		int vh = getHeight();
		if (mRect.width() <= vw) {
			dx = (vw - mRect.width()) / 2f - mRect.left;
		} else if (mRect.left > 0) {
			dx = -mRect.left;
		} else if (mRect.right < vw) {
			dx = vw - mRect.right;
		}
		if (mRect.height() <= vh) {
			dy = (vh - mRect.height()) / 2f - mRect.top;
		} else if (mRect.top > 0) {
			dy = -mRect.top;
		} else if (mRect.bottom < vh) {
			dy = vh - mRect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// While a pinch is in progress the gesture detector gets no events, so a two-finger move
		// does not also pan the image.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
