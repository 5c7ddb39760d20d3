package galnotec.core.pdf.viewer;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView showing a page: the page is fitted to the view, pinch zooms
 * between MIN_SCALE and MAX_SCALE, a double tap toggles between fitted and MID_SCALE, a drag
 * moves a zoomed page, and a single tap is passed to the OnViewTapListener. While a zoomed page
 * can still move in the drag direction, the parent (the pager) is kept from taking the drag.
 */
public class PDFViewAttacher implements View.OnTouchListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 4.0f;

	/**
	 * Told about a single tap on the page view.
	 */
	public static interface OnViewTapListener {
		/**
		 * @param view the page view
		 * @param x tap position in the view
		 * @param y tap position in the view
		 */
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	/** Fits the drawable into the view (centred, aspect kept) */
	private final Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and pan on top of the base */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	/**
	 * Shared scratch rect: getDisplayRect returns it, so its value holds only until the next call.
	 */
	private final RectF mRect = new RectF();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private OnViewTapListener mViewTapListener;

	public PDFViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						// A non-finite factor would spoil the matrix for every later gesture.
						if (Float.isNaN(factor) || Float.isInfinite(factor)) {
							return false;
						}
						float scale = getScale();
						// Keep the result inside the limits
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
						// Example: at 3.5 a factor of 1.5 would give 5.25; the target is clamped
						// to 4.0, so the factor becomes 4.0 / 3.5 ≈ 1.14.
						factor = target / scale;
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Without true here, GestureDetector ignores the rest of the gesture, so no
				// scrolls or taps arrive.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Fires only once the double-tap timeout has passed, so a double tap never also
				// counts as a single tap.
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Below MID_SCALE zooms to it, otherwise back to fitted; the 0.01 margin lets a
				// rounded 1.999 count as MID_SCALE.
				float target = scale < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
				float factor = target / scale;
				mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// While pinching, the scale focus already moves the page; panning as well would
				// move it twice.
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				// At the edge the pager may take the drag and turn the page
				ViewParent parent = mImageView.getParent();
				if (parent != null && e2.getPointerCount() == 1 && !canPan(distanceX)) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/**
	 * Fits the current drawable to the view again and drops the zoom; called when the drawable
	 * or the view size changes.
	 */
	public void update() {
		// Zoom and pan are dropped, since they were relative to the old base.
		mSuppMatrix.reset();
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		// With no drawable, no view size yet, or no intrinsic size (a colour drawable gives -1),
		// the base stays identity.
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mBaseMatrix.setRectToRect(mRect, new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = v.getParent();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
			// A zoomed page keeps the drag; a fitted page lets the pager have it
			parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		} else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && parent != null) {
			// A second finger starts a pinch, which the pager must not take even on a fitted page.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumed, so the view keeps receiving the whole gesture.
		return true;
	}

	/** Zoom relative to the fitted page. */
	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// The supplementary matrix only gets uniform scales and translations, so the X scale is
		// the zoom.
		return mValues[Matrix.MSCALE_X];
	}

	/** Whether the page can still move for a drag of distanceX (positive: finger moves left). */
	private boolean canPan(float distanceX) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return false;
		}
		int width = mImageView.getWidth();
		if (distanceX > 0) {
			// Half a pixel of slack, so float rounding at an edge does not count as room to move.
			return rect.right > width + 0.5f;
		}
		return rect.left < -0.5f;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(mRect);
		return mRect;
	}

	/** Keeps the page inside the view (centred when smaller) and shows the result. */
	private void applyMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int width = mImageView.getWidth();
			int height = mImageView.getHeight();
			float dx = 0, dy = 0;
			if (rect.width() <= width) {
				// Example: a view 1080 wide and a page 800 wide at left 0 gives dx = 140, centring
				// it.
				dx = (width - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < width) {
				dx = width - rect.right;
			}
			if (rect.height() <= height) {
				dy = (height - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < height) {
				dy = height - rect.bottom;
			}
			// Applied after both clamps, before the draw matrix is rebuilt from it.
			mSuppMatrix.postTranslate(dx, dy);
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}
}
