/*
 * Wraps a ListView in a FrameLayout with a floating view pinned to the bottom, and takes over the
 * list's scroll listener. Each onScroll compares the first visible item and its top with the
 * previous call to find the scroll direction. It then hides or shows the floating view by sliding
 * it by its own height, and passes the callback on to the caller's listener.
 */
package ralrano.core.component.poppyview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 在列表底部放一个浮动视图: 列表向下滚动(查看后面的内容)时收起, 向上滚动时弹出。
 */
public class PoppyViewHelper {

	private static final int ANIM_DURATION = 300;

	private final Activity mActivity;
	private View mPoppyView;
	/**
	 * Starts true because the view is added untranslated; showPoppy skips calls that match it, so
	 * the animation is not restarted on every scroll event.
	 */
	private boolean mShown = true;
	private int mLastFirstItem = 0;
	private int mLastTop = 0;

	public PoppyViewHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 把 listView 换成一个同样位置的 FrameLayout, 其中放列表和底部的 poppyView;
	 * 列表的滚动事件同时转给 onScrollListener。
	 */
	public void createPoppyViewOnListView(ListView listView, View poppyView,
			final AbsListView.OnScrollListener onScrollListener) {
		mPoppyView = poppyView;
		ViewGroup parent = (ViewGroup) listView.getParent();
		FrameLayout frame = new FrameLayout(mActivity);
		if (parent != null) {
			// The frame takes the list's index and layout params so it fills the same slot in the
			// parent.
			int index = parent.indexOfChild(listView);
			ViewGroup.LayoutParams lp = listView.getLayoutParams();
			parent.removeView(listView);
			parent.addView(frame, index, lp);
		}
		frame.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(poppyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				View first = view.getChildAt(0);
				int top = first == null ? 0 : first.getTop();
				// Example: the first item stays 5 while its top goes from -10 to -30, so the
				// content moved up and the view hides; equal values leave it as it is.
				if (firstVisibleItem > mLastFirstItem
						|| (firstVisibleItem == mLastFirstItem && top < mLastTop)) {
					showPoppy(false);
				} else if (firstVisibleItem < mLastFirstItem
						|| (firstVisibleItem == mLastFirstItem && top > mLastTop)) {
					showPoppy(true);
				}
				mLastFirstItem = firstVisibleItem;
				mLastTop = top;
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	private void showPoppy(boolean show) {
		if (mPoppyView == null || show == mShown) {
			return;
		}
		mShown = show;
		// Translating by its own height moves the view fully below the frame's bottom edge.
		mPoppyView.animate().translationY(show ? 0 : mPoppyView.getHeight())
				.setDuration(ANIM_DURATION);
	}
}
