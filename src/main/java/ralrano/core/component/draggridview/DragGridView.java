/*
 * Lets the user long-press an item and drag a snapshot of it across the grid. startDrag captures
 * the item into a bitmap and hides it; dispatchTouchEvent then sends every event to onDragTouch,
 * and dispatchDraw paints the bitmap under the finger. Each time the finger enters another allowed
 * cell, the adapter moves the data there and mDragPosition follows, so layoutChildren keeps the
 * gap at the item's new place. Release or cancel ends the drag and shows every cell.
 * removeItemAnimation deletes through the same adapter and slides the following cells in from
 * their old spots.
 */
package ralrano.core.component.draggridview;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 长按后可拖动排序的 GridView。末尾的一个或两个按钮项(DisableItems)不能拖动, 也不能作为放下的位置。
 * 适配器需实现 {@link DragGridAdapter}, 由它改变数据的顺序和删除数据。
 */
public class DragGridView extends GridView {

	/* 末尾不参与拖动的项数 */
	public enum DisableItems {
		/**
		 * Last keeps the final item fixed and LastTwo the final two; when no value is set (null),
		 * disabledCount returns 0 and every item can be dragged.
		 */
		Last, LastTwo
	}

	/* 拖动排序和删除时改变数据的适配器 */
	public interface DragGridAdapter {
		/* 把 oldPosition 的数据移到 newPosition */
		void reorderItems(int oldPosition, int newPosition);

		/* 删除 position 的数据 */
		void removeItem(int position);
	}

	private static final int ANIM_DURATION = 200;

	private DisableItems mDisableItems;
	/**
	 * Adapter position of the item being dragged, or INVALID_POSITION when no drag is active;
	 * dispatchTouchEvent, layoutChildren and dispatchDraw all branch on it.
	 */
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	private final Paint mDragPaint = new Paint();
	private int mLastX;
	private int mLastY;
	// 按下点相对于被拖动项左上角的偏移
	private int mOffsetX;
	private int mOffsetY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An alpha of 200 out of 255 draws the floating snapshot partly see-through.
		mDragPaint.setAlpha(200);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	public void setDisableItems(DisableItems items) {
		mDisableItems = items;
	}

	public DisableItems getDisableItems() {
		return mDisableItems;
	}

	private int disabledCount() {
		if (mDisableItems == DisableItems.Last) {
			return 1;
		} else if (mDisableItems == DisableItems.LastTwo) {
			return 2;
		}
		return 0;
	}

	/* 可拖动、可放下的位置 */
	private boolean isDraggable(int position) {
		// Example: 10 items with LastTwo give 10 - 2 = 8, so positions 0 to 7 can be picked up or
		// dropped on, and 8 and 9 cannot.
		return position != INVALID_POSITION && position < getCount() - disabledCount();
	}

	private boolean startDrag(View view, int position) {
		if (!isDraggable(position) || !(getAdapter() instanceof DragGridAdapter)
				|| view.getWidth() <= 0 || view.getHeight() <= 0) {
			return false;
		}
		// The snapshot is taken before the item is hidden; the zero-size check above keeps
		// createBitmap from being called with a zero dimension, which throws.
		mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(mDragBitmap));
		// mLastX and mLastY hold the latest event seen by dispatchTouchEvent, so the offset is
		// where the finger sits inside the item, and the snapshot keeps that grip while it moves.
		mOffsetX = mLastX - view.getLeft();
		mOffsetY = mLastY - view.getTop();
		mDragPosition = position;
		view.setVisibility(View.INVISIBLE);
		invalidate();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Recorded for every event before any branching, so startDrag and dispatchDraw read the
		// current finger position.
		mLastX = (int) ev.getX();
		mLastY = (int) ev.getY();
		if (mDragPosition != INVALID_POSITION) {
			// 拖动中由本视图处理全部事件
			onDragTouch(ev);
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void onDragTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// pointToPosition gives INVALID_POSITION over gaps, which isDraggable rejects, so the
			// data stays put until the finger enters another allowed cell.
			int position = pointToPosition(mLastX, mLastY);
			if (isDraggable(position) && position != mDragPosition) {
				((DragGridAdapter) getAdapter()).reorderItems(mDragPosition, position);
				mDragPosition = position;
				// Only a BaseAdapter is told of the new order; with any other adapter the shown
				// cells are not refreshed here.
				notifyChanged(getAdapter());
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragPosition = INVALID_POSITION;
			if (mDragBitmap != null) {
				mDragBitmap.recycle();
				mDragBitmap = null;
			}
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setVisibility(View.VISIBLE);
			}
			// 让列表结束这次触摸
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			invalidate();
			break;
		default:
			break;
		}
	}

	private static void notifyChanged(ListAdapter adapter) {
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 拖动中被拖动的位置留空
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			// After a reorder the relayout hides whichever cell now holds the drag position, so
			// the gap follows the finger, and every other cell is made visible.
			getChildAt(i).setVisibility(first + i == mDragPosition ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragPosition != INVALID_POSITION && mDragBitmap != null) {
			// Drawn after the children so the snapshot sits on top, with its top-left corner at
			// the finger minus the grip offset.
			canvas.drawBitmap(mDragBitmap, mLastX - mOffsetX, mLastY - mOffsetY, mDragPaint);
		}
	}

	/**
	 * 删除 position 的项: 数据立即删除(getCount 随即减少), 其后的项从原来的格子移动到新的格子。
	 */
	public void removeItemAnimation(int position) {
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof DragGridAdapter) || position < 0 || position >= adapter.getCount()) {
			return;
		}
		// 记录删除前各位置的坐标
		final Map<Integer, int[]> oldPositions = new HashMap<Integer, int[]>();
		final int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			oldPositions.put(first + i, new int[] { child.getLeft(), child.getTop() });
		}
		final int removed = position;
		((DragGridAdapter) adapter).removeItem(position);
		notifyChanged(adapter);
		final ViewTreeObserver observer = getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removed at once so the animation is set up only on the first draw after the data
				// change.
				getViewTreeObserver().removeOnPreDrawListener(this);
				int firstNow = getFirstVisiblePosition();
				for (int i = 0; i < getChildCount(); i++) {
					int pos = firstNow + i;
					if (pos < removed) {
						continue;
					}
					// 该项删除前位于 pos + 1
					int[] old = oldPositions.get(pos + 1);
					if (old == null) {
						continue;
					}
					View child = getChildAt(i);
					child.setTranslationX(old[0] - child.getLeft());
					child.setTranslationY(old[1] - child.getTop());
					child.animate().translationX(0).translationY(0).setDuration(ANIM_DURATION);
				}
				return true;
			}
		});
	}
}
