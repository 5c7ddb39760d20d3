/*
 * Wraps an AbsListView built by a subclass in a vertical layout of header, list and footer, and
 * turns a vertical drag at either end of the list into a pull-to-refresh gesture.
 * onInterceptTouchEvent decides when a drag belongs to this layout, onTouchEvent grows the header
 * or footer height while the finger moves, and setState moves through the State values and calls
 * the refresh listener. The header or footer stays out until onRefreshComplete() resets it, and
 * touches are ignored while refreshing. The nested LoadingLayout shows the label for each state
 * and, optionally, an icon and a last-updated line.
 */
package galnotec.core.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralrano.core.R;

/**
 * Wraps a list-like view with a header (and a footer) that the user pulls out to ask for a
 * refresh. Pulling the header past its own height and releasing calls the listener; the header
 * stays out until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/** Header height grows at half the finger distance. */
	private static final float FRICTION = 2.0f;
	/**
	 * Length in milliseconds of the height animations that slide the header or footer out to its
	 * full size or back to zero.
	 */
	private static final int SCROLL_DURATION = 200;
	private static final int LOADING_HEIGHT_DP = 60;

	/**
	 * Which ends of the list may be pulled; the int values act as bit flags, 1 for start and 2 for
	 * end, so BOTH is 3.
	 */
	public static enum Mode {
		/** No pulling at all. */
		DISABLED(0x0),
		/** Pull down from the top of the list. */
		PULL_FROM_START(0x1),
		/** Pull up from the end of the list. */
		PULL_FROM_END(0x2),
		/** Both directions. */
		BOTH(0x3);

		private final int mIntValue;

		Mode(int intValue) {
			mIntValue = intValue;
		}

		/** Maps the ptrMode attribute value; anything unknown gives the default. */
		static Mode mapIntToValue(int value) {
			// A linear search over the four constants; for example 2 gives PULL_FROM_END, and 7
			// matches none, so it gives PULL_FROM_START.
			for (Mode mode : values()) {
				if (mode.mIntValue == value) {
					return mode;
				}
			}
			return PULL_FROM_START;
		}

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * RESET is idle; PULL_TO_REFRESH and RELEASE_TO_REFRESH mean a drag is below or at least at
	 * the content size; REFRESHING holds until onRefreshComplete().
	 */
	private static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public static interface OnRefreshListener<V extends AbsListView> {
		/** Called when the user has pulled far enough and let go. */
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends AbsListView> {
		/** Released after a pull from the start (top). */
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** Released after a pull from the end (bottom). */
		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {
		/** Called when scrolling stops with the last item on screen. */
		public void onLastItemVisible();
	}

	/**
	 * The header and footer start at height 0; only their layout height changes, and the weighted
	 * wrapper gives the list whatever height is left.
	 */
	private T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;

	private Mode mMode = Mode.PULL_FROM_START;
	/** The end being pulled or refreshing: PULL_FROM_START or PULL_FROM_END. */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;

	/**
	 * Vertical movement must exceed this many pixels before a drag is taken.
	 */
	private int mTouchSlop;
	private float mInitialMotionX, mInitialMotionY;
	/**
	 * While a drag is undecided this stays at the down position, so the slop test measures the
	 * total distance since the touch went down.
	 */
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;
	private ValueAnimator mAnimator;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	/**
	 * Written by the scroll listener and read when scrolling comes to rest.
	 */
	private boolean mLastItemVisible;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Creates the wrapped view; attrs are the ones this layout was inflated with, so list
	 * attributes such as android:divider reach the list.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START);
		mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END);
		// The list is created after both loading layouts, so attribute handling below can style
		// all three.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
				// Without the attribute the mode stays PULL_FROM_START.
				mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0));
			}
			// The newer attribute name wins; the older one is read only when the newer one gives
			// no drawable.
			Drawable background = a.getDrawable(R.styleable.PullToRefresh_ptrRefreshableViewBackground);
			if (background == null) {
				background = a.getDrawable(R.styleable.PullToRefresh_ptrAdapterViewBackground);
			}
			if (background != null) {
				mRefreshableView.setBackgroundDrawable(background);
			}
			Drawable headerBackground = a.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
			if (headerBackground != null) {
				mHeaderLayout.setBackgroundDrawable(headerBackground);
				// The footer gets a new Drawable made from the same constant state where possible,
				// because a Drawable keeps its own bounds and callback and cannot be shared
				// between two views.
				mFooterLayout.setBackgroundDrawable(headerBackground.getConstantState() != null
						? headerBackground.getConstantState().newDrawable() : headerBackground);
			}
			if (a.hasValue(R.styleable.PullToRefresh_ptrHeaderTextAppearance)) {
				int appearance = a.getResourceId(R.styleable.PullToRefresh_ptrHeaderTextAppearance, 0);
				// The 0 for the sub text leaves its appearance unchanged.
				mHeaderLayout.setTextAppearances(appearance, 0);
				mFooterLayout.setTextAppearances(appearance, 0);
			}
			if (a.hasValue(R.styleable.PullToRefresh_ptrSubHeaderTextAppearance)) {
				int appearance = a.getResourceId(R.styleable.PullToRefresh_ptrSubHeaderTextAppearance, 0);
				mHeaderLayout.setTextAppearances(0, appearance);
				mFooterLayout.setTextAppearances(0, appearance);
			}
			// Text colours win over the text appearances
			ColorStateList textColor = a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
			ColorStateList subTextColor = a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderSubTextColor);
			mHeaderLayout.setTextColors(textColor, subTextColor);
			mFooterLayout.setTextColors(textColor, subTextColor);
			// Icons: the end-specific attribute, else its older name, else the shared one
			Drawable headerDrawable = firstDrawable(a, R.styleable.PullToRefresh_ptrDrawableStart,
					R.styleable.PullToRefresh_ptrDrawableTop, R.styleable.PullToRefresh_ptrDrawable);
			Drawable footerDrawable = firstDrawable(a, R.styleable.PullToRefresh_ptrDrawableEnd,
					R.styleable.PullToRefresh_ptrDrawableBottom, R.styleable.PullToRefresh_ptrDrawable);
			if (headerDrawable != null) {
				mHeaderLayout.setLoadingDrawable(headerDrawable);
			}
			if (footerDrawable != null) {
				mFooterLayout.setLoadingDrawable(footerDrawable);
			}
			a.recycle();
		}

		// Header and footer are added with height 0, so nothing shows until a pull sets their
		// heights.
		addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * Returns the drawable of the first index that has one, or null when none of them does.
	 */
	private static Drawable firstDrawable(TypedArray a, int... indexes) {
		for (int index : indexes) {
			Drawable drawable = a.getDrawable(index);
			if (drawable != null) {
				return drawable;
			}
		}
		return null;
	}

	/** The wrapped list, grid or expandable list. */
	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * A null mode is stored as DISABLED, so mMode is never null and the touch handlers can call
	 * its methods.
	 */
	public final void setMode(Mode mode) {
		if (mode == null) {
			mode = Mode.DISABLED;
		}
		mMode = mode;
	}

	/** true gives the default mode (pull from start), false disables pulling. */
	public final void setPullToRefreshEnabled(boolean enable) {
		setMode(enable ? Mode.PULL_FROM_START : Mode.DISABLED);
	}

	/**
	 * The two setters clear each other, so at most one kind of listener is active.
	 */
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** Label and icon setters that apply to both the header and the footer. */
	public final ILoadingLayout getLoadingLayoutProxy() {
		// A new forwarding object is made on each call; it keeps no state of its own, and every
		// setter reaches both the header and the footer.
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence pullLabel) {
				mHeaderLayout.setPullLabel(pullLabel);
				mFooterLayout.setPullLabel(pullLabel);
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				mHeaderLayout.setRefreshingLabel(refreshingLabel);
				mFooterLayout.setRefreshingLabel(refreshingLabel);
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				mHeaderLayout.setReleaseLabel(releaseLabel);
				mFooterLayout.setReleaseLabel(releaseLabel);
			}

			@Override
			public void setLoadingDrawable(Drawable imageDrawable) {
				mHeaderLayout.setLoadingDrawable(imageDrawable);
				mFooterLayout.setLoadingDrawable(imageDrawable);
			}

			@Override
			public void setTextTypeface(Typeface tf) {
				mHeaderLayout.setTextTypeface(tf);
				mFooterLayout.setTextTypeface(tf);
			}

			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mHeaderLayout.setLastUpdatedLabel(label);
				mFooterLayout.setLastUpdatedLabel(label);
			}
		};
	}

	/** Ends the refresh: the header or footer slides back and pulling works again. */
	public final void onRefreshComplete() {
		// Skips a reset when already idle, which would otherwise start another slide-back
		// animation.
		if (mState != State.RESET) {
			setState(State.RESET);
		}
	}

	/**
	 * Sets the view shown when the adapter is empty. A view that has no parent yet is placed over
	 * the list inside this layout, so it can be pulled like the list.
	 */
	public final void setEmptyView(View emptyView) {
		// A view that already has a parent is only passed to the list, which then shows and hides
		// it in its own place.
		if (emptyView != null && emptyView.getParent() == null) {
			mRefreshableViewWrapper.addView(emptyView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mRefreshableView.setEmptyView(emptyView);
	}

	/**
	 * The listener is told each time scrolling comes to rest with the last item visible. It uses
	 * the list's OnScrollListener.
	 */
	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
		// This replaces whatever OnScrollListener the list had before.
		mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible
						&& mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Zero items never counts as the last item being visible.
				mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, touches go to the list unchanged, so it scrolls normally but cannot be
		// pulled again.
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag is taken, every later move is intercepted; the list then gets ACTION_CANCEL
		// and this layout's onTouchEvent gets the moves.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = mInitialMotionY = event.getY();
			mInitialMotionX = event.getX();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mLastMotionY;
			float dx = event.getX() - mInitialMotionX;
			// The drag must be mostly vertical; for example dy 30 and dx 40 leaves the event to
			// the list even when 30 is past the slop.
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
				// Downward movement pulls the header only if the list is at its top; upward
				// movement pulls the footer only if it is at its end.
				if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
					mCurrentMode = Mode.PULL_FROM_START;
					startDrag(event.getY());
				} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					mCurrentMode = Mode.PULL_FROM_END;
					startDrag(event.getY());
				}
			}
			break;
		}
		return mIsBeingDragged;
	}

	private void startDrag(float y) {
		mLastMotionY = y;
		// Measuring the pull from this point means the slop distance already travelled does not
		// add to the header height.
		mInitialMotionY = y;
		mIsBeingDragged = true;
		// Stops a slide-back still running from an earlier reset, so it does not fight the new
		// height.
		cancelAnimation();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Touches that land on this layout itself (e.g. beside an empty list)
			if (isReadyForPullStart() || isReadyForPullEnd()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mInitialMotionX = event.getX();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				// Started on this layout: decide the direction now
				onInterceptTouchEvent(event);
			}
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				pullEvent();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// A release at or past the content size refreshes only when a listener exists;
				// every other release slides the layout back.
				if (mState == State.RELEASE_TO_REFRESH && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
					setState(State.REFRESHING);
				} else {
					setState(State.RESET);
				}
				return true;
			}
			return false;
		}
		return false;
	}

	private void pullEvent() {
		// The distance is positive in the pull direction for both ends, and a move back past the
		// start point gives a negative value that is clamped to 0 below.
		float distance = mCurrentMode == Mode.PULL_FROM_START
				? mLastMotionY - mInitialMotionY : mInitialMotionY - mLastMotionY;
		// For example 150 px of finger travel gives a height of 75 px; with a 60 dp content size
		// at density 2, that is 120 px, so the finger must travel 240 px before a release
		// refreshes.
		int size = Math.max(0, Math.round(distance / FRICTION));
		LoadingLayout layout = currentLayout();
		setLayoutHeight(layout, size);
		int threshold = layout.getContentSize();
		// The label is set only when the state changes, not on every move.
		if (size >= threshold && mState != State.RELEASE_TO_REFRESH) {
			mState = State.RELEASE_TO_REFRESH;
			layout.releaseToRefresh();
		} else if (size < threshold && mState != State.PULL_TO_REFRESH) {
			mState = State.PULL_TO_REFRESH;
			layout.pullToRefresh();
		}
	}

	private void setState(State state) {
		mState = state;
		LoadingLayout layout = currentLayout();
		// The layout animates to exactly the content size, then the listener is called while it
		// stays out.
		if (state == State.REFRESHING) {
			layout.refreshing();
			animateHeight(layout, layout.getContentSize());
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh(this);
			} else if (mOnRefreshListener2 != null) {
				// Uses the end recorded when the drag started to choose the callback.
				if (mCurrentMode == Mode.PULL_FROM_START) {
					mOnRefreshListener2.onPullDownToRefresh(this);
				} else {
					mOnRefreshListener2.onPullUpToRefresh(this);
				}
			}
		} else if (state == State.RESET) {
			mIsBeingDragged = false;
			// Both labels are reset, but only the layout for the current end is animated to zero.
			mHeaderLayout.reset();
			mFooterLayout.reset();
			animateHeight(layout, 0);
		}
	}

	private LoadingLayout currentLayout() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private void setLayoutHeight(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// The layout is requested only when the height really changes, which saves relayouts on
		// moves that round to the same size.
		if (lp.height != height) {
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}

	private void animateHeight(final View view, int to) {
		cancelAnimation();
		int from = view.getLayoutParams().height;
		// Nothing to animate; any earlier animator has already been cancelled above.
		if (from == to) {
			return;
		}
		mAnimator = ValueAnimator.ofInt(from, to);
		mAnimator.setDuration(SCROLL_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame sets the height through the same path as a drag, so the list below
				// resizes along with it.
				setLayoutHeight(view, (Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void cancelAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	private boolean isReadyForPullStart() {
		Adapter adapter = mRefreshableView.getAdapter();
		// With no adapter, no items or a list that is not visible, either end can be pulled, so an
		// empty screen still refreshes.
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getVisibility() != View.VISIBLE) {
			return true;
		}
		if (mRefreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = mRefreshableView.getChildAt(0);
		// At the top when the first item is position 0 and its view has not scrolled above the top
		// padding; with no child views it counts as ready.
		return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
	}

	private boolean isReadyForPullEnd() {
		Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getVisibility() != View.VISIBLE) {
			return true;
		}
		int lastIndex = mRefreshableView.getCount() - 1;
		if (mRefreshableView.getLastVisiblePosition() < lastIndex) {
			return false;
		}
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		// At the end when the last position is visible and its view ends within the bottom padding
		// edge of the list.
		return last == null || last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}

	/**
	 * The header or footer: a label for the pull state, an optional icon and the last-updated
	 * line.
	 */
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {

		private final ImageView mImage;
		private final TextView mText;
		private final TextView mSubText;
		private final int mContentSize;
		private CharSequence mPullLabel;
		private CharSequence mRefreshingLabel;
		private CharSequence mReleaseLabel;

		/**
		 * The mode decides only the content gravity and the default labels; pulling logic is the
		 * same for both ends.
		 */
		LoadingLayout(Context context, Mode mode) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			// Content sits at the edge next to the list so it slides out with the pull
			setGravity(Gravity.CENTER_HORIZONTAL | (mode == Mode.PULL_FROM_START ? Gravity.BOTTOM : Gravity.TOP));
			// 60 dp in pixels, for example 90 px at density 1.5; it is the icon and text height
			// and the pull threshold.
			mContentSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					LOADING_HEIGHT_DP, context.getResources().getDisplayMetrics()));

			mImage = new ImageView(context);
			// The icon stays hidden until setLoadingDrawable gives a non-null drawable.
			mImage.setVisibility(View.GONE);
			addView(mImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mContentSize));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setGravity(Gravity.CENTER);
			mText = new TextView(context);
			mText.setGravity(Gravity.CENTER);
			mSubText = new TextView(context);
			mSubText.setGravity(Gravity.CENTER);
			mSubText.setVisibility(View.GONE);
			texts.addView(mText);
			texts.addView(mSubText);
			addView(texts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mContentSize));

			if (mode == Mode.PULL_FROM_START) {
				mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
				mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
				mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
			} else {
				mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
				mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
				mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
			}
			// Shows the pull label from the start.
			reset();
		}

		/** Height the layout must be pulled to before a release refreshes. */
		int getContentSize() {
			return mContentSize;
		}

		/** 0 leaves that text as it is. */
		void setTextAppearances(int textAppearance, int subTextAppearance) {
			if (textAppearance != 0) {
				mText.setTextAppearance(getContext(), textAppearance);
			}
			if (subTextAppearance != 0) {
				mSubText.setTextAppearance(getContext(), subTextAppearance);
			}
		}

		void setTextColors(ColorStateList textColor, ColorStateList subTextColor) {
			if (textColor != null) {
				mText.setTextColor(textColor);
			}
			if (subTextColor != null) {
				mSubText.setTextColor(subTextColor);
			}
		}

		void pullToRefresh() {
			mText.setText(mPullLabel);
		}

		void releaseToRefresh() {
			mText.setText(mReleaseLabel);
		}

		void refreshing() {
			mText.setText(mRefreshingLabel);
		}

		void reset() {
			mText.setText(mPullLabel);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			// The new label shows at the next state change, not immediately.
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setLoadingDrawable(Drawable imageDrawable) {
			mImage.setImageDrawable(imageDrawable);
			mImage.setVisibility(imageDrawable != null ? View.VISIBLE : View.GONE);
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mText.setTypeface(tf);
			mSubText.setTypeface(tf);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubText.setText(label);
			// The sub text is shown only when the label is neither null nor empty.
			mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}
	}
}
