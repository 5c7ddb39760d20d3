package galnotec.core.pdf.viewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One page of the viewer: an ImageView that can be zoomed and panned (see PDFViewAttacher).
 */
public class PDFView extends ImageView {

	private final PDFViewAttacher mAttacher;

	public PDFView(Context context) {
		super(context);
		// The attacher sets the MATRIX scale type and becomes the touch listener; another
		// setOnTouchListener would turn zoom off.
		mAttacher = new PDFViewAttacher(this);
	}

	public void setOnViewTapListener(PDFViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor may set a drawable before the attacher exists
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// No null check is needed: size changes only come through layout, after the constructor
		// has run.
		mAttacher.update();
	}
}
