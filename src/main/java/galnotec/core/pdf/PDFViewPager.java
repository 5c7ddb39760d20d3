package galnotec.core.pdf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the page viewer. A zoomed page keeps its drags (it asks the pager not to
 * intercept); a pinch that starts or ends while the pager is dragging can make ViewPager look
 * up a pointer that is gone, which is ignored here instead of crashing.
 */
public class PDFViewPager extends ViewPager {

	public PDFViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The event is dropped and the pager does not start a page drag from it.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// The same applies to the pager's own drag handling.
			return false;
		}
	}
}
