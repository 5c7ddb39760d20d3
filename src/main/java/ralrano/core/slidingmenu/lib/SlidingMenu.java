/*
 * Stacks three full-size frames (left menu, right menu and content on top) and reveals a menu by
 * translating the content frame sideways. moveTo picks a state, and targetOffset turns it into
 * pixels: plus the menu width for the left menu, minus it for the right, zero for content.
 * setOffset applies that offset and shows only the frame being uncovered. onInterceptTouchEvent
 * decides whether a horizontal drag belongs to the menu. onTouchEvent then moves the offset with
 * the finger and settles to a state by velocity or distance.
 */
package ralrano.core.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ralrano.core.R;

/**
 * 侧滑菜单: 内容视图在上, 左侧菜单(behind)与右侧菜单(secondary)在下, 通过平移内容视图显示菜单。
 * 右侧显示 secondary 菜单; 未设置 secondary 时右侧显示 behind 菜单(RIGHT 模式)。
 */
public class SlidingMenu extends FrameLayout {

	/* 侧滑模式: 左侧, 右侧, 左右两侧 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	/* 内容视图上的触摸方式: 仅边缘, 全屏, 不可滑动 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/**
	 * mState names the destination side as soon as a move begins. mOffset can lie between two
	 * states while dragging or animating.
	 */
	private static final int STATE_LEFT = 0;
	private static final int STATE_CONTENT = 1;
	private static final int STATE_RIGHT = 2;

	/**
	 * Settle animation length in milliseconds. MARGIN_DP is the edge strip, in dp, where
	 * TOUCHMODE_MARGIN lets a drag begin.
	 */
	private static final int ANIM_DURATION = 250;
	private static final int MARGIN_DP = 48;

	/* 菜单关闭时回调 */
	public interface OnCloseListener {
		void onClose();
	}

	/* 菜单打开时回调 */
	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout mMenuFrame;
	private final FrameLayout mSecondaryFrame;
	private final FrameLayout mContentFrame;
	/**
	 * Together with mMode, decides which frame appears on the right.
	 */
	private boolean mHasSecondary = false;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	/**
	 * Gap left uncovered beside an open menu. It is used only while mBehindWidth is not positive.
	 */
	private int mBehindOffset;
	private int mBehindWidth = -1;
	private boolean mSlidingEnabled = true;
	private int mState = STATE_CONTENT;
	/**
	 * Current translation of the content frame in pixels: positive shows the left menu, negative
	 * the right.
	 */
	private float mOffset = 0;
	private ValueAnimator mAnimator;

	private Drawable mShadowDrawable;
	private int mShadowWidth;

	private OnCloseListener mCloseListener;
	private OnOpenListener mSecondaryOpenListener;

	// 拖动
	private final int mTouchSlop;
	private final int mMarginWidth;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	/**
	 * mTracking means the down point may start a drag; mDragging means the gesture has been
	 * claimed as a menu drag.
	 */
	private boolean mDragging;
	private boolean mTracking;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mMenuFrame = new FrameLayout(context);
		mSecondaryFrame = new FrameLayout(context);
		mContentFrame = new FrameLayout(context);
		addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mSecondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMenuFrame.setVisibility(View.GONE);
		mSecondaryFrame.setVisibility(View.GONE);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		// Four times the platform minimum, so only quick swipes override the half-width rule on
		// release.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
		mMarginWidth = (int) (MARGIN_DP * density);
		mBehindOffset = (int) (60 * density);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		mMode = a.getInt(R.styleable.SlidingMenu_mode, LEFT);
		int viewAbove = a.getResourceId(R.styleable.SlidingMenu_viewAbove, -1);
		// The layout is inflated with the frame as parent only for its layout params and is not
		// attached here; setContent or setMenu adds it.
		if (viewAbove != -1) {
			setContent(LayoutInflater.from(context).inflate(viewAbove, mContentFrame, false));
		}
		int viewBehind = a.getResourceId(R.styleable.SlidingMenu_viewBehind, -1);
		if (viewBehind != -1) {
			setMenu(LayoutInflater.from(context).inflate(viewBehind, mMenuFrame, false));
		}
		mBehindOffset = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindOffset, mBehindOffset);
		mBehindWidth = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindWidth, -1);
		mTouchModeAbove = a.getInt(R.styleable.SlidingMenu_touchModeAbove, TOUCHMODE_MARGIN);
		mShadowDrawable = a.getDrawable(R.styleable.SlidingMenu_shadowDrawable);
		mShadowWidth = a.getDimensionPixelSize(R.styleable.SlidingMenu_shadowWidth, 0);
		a.recycle();
		setWillNotDraw(false);
	}

	/* 内容视图 */
	public void setContent(View view) {
		mContentFrame.removeAllViews();
		mContentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/* 左侧(behind)菜单视图 */
	public void setMenu(View view) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Re-applied because this frame's side and gravity depend on the mode and on whether a
		// secondary menu exists.
		applyMenuWidth();
	}

	public void setSecondaryMenu(int res) {
		mSecondaryFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, mSecondaryFrame, true);
		// From here on, rightFrame returns the secondary frame and the main frame stays
		// left-aligned, even in RIGHT mode.
		mHasSecondary = true;
		applyMenuWidth();
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
			throw new IllegalArgumentException("SlidingMenu mode must be LEFT, RIGHT or LEFT_RIGHT");
		}
		mMode = mode;
		applyMenuWidth();
		// 当前打开的一侧在新模式下不可用时回到内容
		if ((mState == STATE_LEFT && !canOpen(STATE_LEFT))
				|| (mState == STATE_RIGHT && !canOpen(STATE_RIGHT))) {
			// This jump is not animated, and the close listener still fires because the state
			// changes.
			moveTo(STATE_CONTENT, false);
		}
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		applyMenuWidth();
		// An open menu is re-snapped at once so the content edge matches the new width.
		if (mState != STATE_CONTENT) {
			moveTo(mState, false);
		}
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/* 是否允许手势滑动 */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void setSecondaryOnOpenListner(OnOpenListener listener) {
		mSecondaryOpenListener = listener;
	}

	/* 显示主菜单: 左侧, RIGHT 模式下为右侧 */
	public void showMenu() {
		// In RIGHT mode the main menu sits on the right, so it opens to STATE_RIGHT.
		if (mMode == RIGHT) {
			moveTo(STATE_RIGHT, true);
		} else {
			moveTo(STATE_LEFT, true);
		}
	}

	/* 显示右侧菜单; LEFT 模式下没有右侧菜单 */
	public void showSecondaryMenu() {
		if (canOpen(STATE_RIGHT)) {
			moveTo(STATE_RIGHT, true);
		}
	}

	public void showContent() {
		moveTo(STATE_CONTENT, true);
	}

	/* 菜单打开时收起, 否则打开主菜单 */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/* 有任一侧菜单打开 */
	public boolean isMenuShowing() {
		return mState != STATE_CONTENT;
	}

	public boolean isSecondaryMenuShowing() {
		return mState == STATE_RIGHT;
	}

	/**
	 * STATE_CONTENT is always allowed; each side is allowed only in the modes that include it.
	 */
	private boolean canOpen(int state) {
		if (state == STATE_LEFT) {
			return mMode == LEFT || mMode == LEFT_RIGHT;
		} else if (state == STATE_RIGHT) {
			return mMode == RIGHT || mMode == LEFT_RIGHT;
		}
		return true;
	}

	/* 右侧显示的视图 */
	private FrameLayout rightFrame() {
		// For example, RIGHT mode with no secondary layout shows the main frame on the right.
		// LEFT_RIGHT always uses the secondary frame there, even if it is empty.
		return (mHasSecondary || mMode == LEFT_RIGHT) ? mSecondaryFrame : mMenuFrame;
	}

	/**
	 * Uses the laid-out width, or the screen width before the first layout. On a 1080 px view at
	 * density 3 with the default 60 dp gap, the menu is 1080 - 180 = 900 px. An explicit width of
	 * 1200 is clamped to 1080.
	 */
	private int getMenuWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		if (mBehindWidth > 0) {
			return Math.min(mBehindWidth, width);
		}
		return Math.max(width - mBehindOffset, 0);
	}

	private void applyMenuWidth() {
		int width = getMenuWidth();
		// The main frame aligns right only when it serves as the right menu; the secondary frame
		// is always right-aligned.
		setFrameWidth(mMenuFrame, width, mMode == RIGHT && !mHasSecondary);
		setFrameWidth(mSecondaryFrame, width, true);
	}

	private void setFrameWidth(FrameLayout frame, int width, boolean right) {
		// The cast holds because the constructor added each frame with FrameLayout.LayoutParams.
		LayoutParams lp = (LayoutParams) frame.getLayoutParams();
		lp.width = width;
		lp.gravity = right ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT;
		frame.setLayoutParams(lp);
	}

	private float targetOffset(int state) {
		if (state == STATE_LEFT) {
			return getMenuWidth();
		} else if (state == STATE_RIGHT) {
			return -getMenuWidth();
		}
		return 0;
	}

	private void moveTo(int state, boolean animate) {
		// A side the current mode does not allow is ignored, leaving the state and listeners
		// unchanged.
		if (!canOpen(state)) {
			return;
		}
		// mState changes before any animation, so isMenuShowing reports the destination at once. A
		// later moveTo cancels a running animation and starts from its current offset.
		int oldState = mState;
		mState = state;
		float target = targetOffset(state);
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		// With no layout yet (width 0) or no distance to move, the offset is set directly and no
		// animator is created.
		if (animate && getWidth() > 0 && mOffset != target) {
			mAnimator = ValueAnimator.ofFloat(mOffset, target);
			mAnimator.setDuration(ANIM_DURATION);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setOffset((Float) animation.getAnimatedValue());
				}
			});
			mAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mAnimator = null;
				}
			});
			mAnimator.start();
		} else {
			setOffset(target);
		}
		// Listeners fire when a move begins, not when it ends. Opening the left menu calls no
		// listener.
		if (oldState != state) {
			if (state == STATE_CONTENT) {
				if (mCloseListener != null) {
					mCloseListener.onClose();
				}
			} else if (state == STATE_RIGHT && mSecondaryOpenListener != null) {
				mSecondaryOpenListener.onOpen();
			}
		}
	}

	private void setOffset(float offset) {
		mOffset = offset;
		mContentFrame.setTranslationX(offset);
		FrameLayout right = rightFrame();
		// Both menu frames are hidden, then only the frame being uncovered is shown. For example,
		// offset -300 in RIGHT mode without a secondary layout shows mMenuFrame, right-aligned.
		mMenuFrame.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
		mSecondaryFrame.setVisibility(View.GONE);
		if (offset < 0) {
			right.setVisibility(View.VISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The width depends on the view size, so it is recomputed here. The content is re-snapped
		// to the current state unless an animator is driving the offset.
		applyMenuWidth();
		if (mAnimator == null) {
			setOffset(targetOffset(mState));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 内容视图边缘的阴影
		if (mShadowDrawable != null && mShadowWidth > 0 && mOffset != 0) {
			// The shadow sits just outside the moved edge of the content. With an offset of 900
			// and a 10 px shadow, it spans x 890 to 900.
			int left = mOffset > 0 ? (int) mOffset - mShadowWidth : getWidth() + (int) mOffset;
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/* 触摸起点是否可以开始拖动 */
	private boolean canStartDrag(float x) {
		if (mState != STATE_CONTENT) {
			// 菜单打开时, 可从露出的内容部分拖回
			return mOffset > 0 ? x >= mOffset : x <= getWidth() + mOffset;
		}
		// The enabled flag and the touch mode restrict only opening from content; an open menu can
		// always be dragged closed.
		if (!mSlidingEnabled || mTouchModeAbove == TOUCHMODE_NONE) {
			return false;
		}
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		// In margin mode a drag may start only in the edge strip of a side that can open; 48 dp is
		// 144 px at density 3.
		return (canOpen(STATE_LEFT) && x <= mMarginWidth)
				|| (canOpen(STATE_RIGHT) && x >= getWidth() - mMarginWidth);
	}

	/* 菜单打开时点在露出的内容上 */
	private boolean touchOnContent(float x) {
		return (mOffset > 0 && x >= mOffset) || (mOffset < 0 && x <= getWidth() + mOffset);
	}

	/* 触点下的子视图能否向 dx 方向滚动(如未到边的 ViewPager), 能则交给子视图 */
	private boolean canChildScroll(View v, int dx, int x, int y) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			// Scroll and translation are folded into child coordinates. Children are tested from
			// the top-most one down.
			int sx = v.getScrollX() - (int) v.getTranslationX();
			int sy = v.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int cx = x + sx;
				int cy = y + sy;
				if (child.getVisibility() == View.VISIBLE
						&& cx >= child.getLeft() && cx < child.getRight()
						&& cy >= child.getTop() && cy < child.getBottom()
						&& canChildScroll(child, dx, cx - child.getLeft(), cy - child.getTop())) {
					return true;
				}
			}
		}
		if (v instanceof ViewPager) {
			ViewPager pager = (ViewPager) v;
			PagerAdapter adapter = pager.getAdapter();
			if (adapter == null) {
				return false;
			}
			int item = pager.getCurrentItem();
			// dx > 0 is a drag to the right, which the pager absorbs only if it has an earlier
			// page; a left drag needs a later page.
			return dx > 0 ? item > 0 : item < adapter.getCount() - 1;
		}
		// canScrollHorizontally takes the scroll direction, which is the opposite of the finger's
		// direction, hence -dx.
		return v.canScrollHorizontally(-dx);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mTracking = canStartDrag(mDownX);
			// 菜单打开时, 露出的内容部分不接收点击
			if (mState != STATE_CONTENT && touchOnContent(mDownX)) {
				// Claiming the gesture here sends it to onTouchEvent, where a tap on the uncovered
				// content closes the menu.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mDragging) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				// The drag is claimed past the touch slop only if the motion is more horizontal
				// than vertical and, from the closed state, no child under the down point can
				// scroll that way.
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
						&& !(mState == STATE_CONTENT
						&& canChildScroll(mContentFrame, (int) dx, (int) mDownX, (int) mDownY))) {
					mDragging = true;
					mLastX = ev.getX();
					return true;
				}
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// With the menu closed the gesture is kept only if it could start a drag; returning
			// false lets it go elsewhere.
			return mState != STATE_CONTENT || mTracking;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && mTracking && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				if (mAnimator != null) {
					mAnimator.cancel();
					mAnimator = null;
				}
				// The offset follows finger motion since the last event and is clamped to the
				// sides this mode allows; in LEFT mode with a 900 px menu the range is 0 to 900.
				float offset = mOffset + ev.getX() - mLastX;
				float min = canOpen(STATE_RIGHT) ? -getMenuWidth() : 0;
				float max = canOpen(STATE_LEFT) ? getMenuWidth() : 0;
				setOffset(Math.max(min, Math.min(max, offset)));
			}
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float v = mVelocityTracker.getXVelocity();
				int half = getMenuWidth() / 2;
				int target;
				// On release, a fling decides first and distance second. A 900 px left menu
				// released at 500 with little velocity opens (500 > 450), while a fast leftward
				// fling closes it at any offset.
				if (mOffset > 0) {
					target = (v > mMinFlingVelocity || (v > -mMinFlingVelocity && mOffset > half))
							? STATE_LEFT : STATE_CONTENT;
				} else if (mOffset < 0) {
					target = (v < -mMinFlingVelocity || (v < mMinFlingVelocity && -mOffset > half))
							? STATE_RIGHT : STATE_CONTENT;
				} else {
					target = STATE_CONTENT;
				}
				moveTo(target, true);
			} else if (mState != STATE_CONTENT && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& touchOnContent(ev.getX())) {
				showContent();
			}
			mDragging = false;
			mTracking = false;
			// The tracker is recycled at the end of each gesture and obtained again on the next
			// event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		default:
			return true;
		}
	}
}
