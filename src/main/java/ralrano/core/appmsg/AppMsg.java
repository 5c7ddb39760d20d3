/*
 * Builds a coloured message view from a layout and attaches it over the activity content with
 * addContentView; show() schedules mHideRunnable on a main-looper handler after the style's
 * duration, and cancel() detaches the view. isShowing is just whether the view currently has a
 * parent, so repeated show or cancel calls do nothing extra. Optional in and out animations run on
 * attach and detach; the out animation keeps the removed view drawn through a view transition
 * until it ends.
 */
package ralrano.core.appmsg;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import ralrano.core.R;

/**
 * 显示在当前窗口内容上方的提示条, 到时自动消失; 时长为 -1 时一直显示直到 cancel()。
 */
public class AppMsg {

	private static final int LENGTH_SHORT = 3000;
	private static final int LENGTH_LONG = 5000;
	/* 不自动消失 */
	private static final int LENGTH_STICKY = -1;

	public static final Style STYLE_ALERT = new Style(LENGTH_LONG, R.color.msg_alert);
	public static final Style STYLE_INFO = new Style(LENGTH_SHORT, R.color.msg_info);

	/**
	 * One main-looper handler shared by all messages; removeCallbacks targets each message's own
	 * runnable, so messages don't cancel each other's hide.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final Activity mActivity;
	private final View mView;
	private int mDuration;
	private int mLayoutGravity = Gravity.TOP;
	private Animation mInAnimation;
	private Animation mOutAnimation;

	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};

	private AppMsg(Activity activity, View view, int duration) {
		mActivity = activity;
		mView = view;
		mDuration = duration;
	}

	public static AppMsg makeText(Activity context, CharSequence text, Style style) {
		return makeText(context, text, style, R.layout.msg_app);
	}

	public static AppMsg makeText(Activity context, int resId, Style style) {
		return makeText(context, context.getResources().getText(resId), style);
	}

	public static AppMsg makeText(Activity context, int resId, Style style, int layoutId) {
		return makeText(context, context.getResources().getText(resId), style, layoutId);
	}

	/* 用指定布局创建, 布局中的 android:id/message 显示文字 */
	public static AppMsg makeText(Activity context, CharSequence text, Style style, int layoutId) {
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		// The style's colour resource becomes the whole view's background.
		view.setBackgroundResource(style.background);
		TextView tv = (TextView) view.findViewById(android.R.id.message);
		// Layouts without android:id/message still work; the text is then not shown.
		if (tv != null) {
			tv.setText(text);
		}
		return new AppMsg(context, view, style.duration);
	}

	public View getView() {
		return mView;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setLayoutGravity(int gravity) {
		mLayoutGravity = gravity;
	}

	public void setAnimation(int inAnimation, int outAnimation) {
		mInAnimation = AnimationUtils.loadAnimation(mActivity, inAnimation);
		mOutAnimation = AnimationUtils.loadAnimation(mActivity, outAnimation);
	}

	public boolean isShowing() {
		return mView.getParent() != null;
	}

	public void show() {
		// A finishing activity is skipped, and a message already attached is not added twice.
		if (isShowing() || mActivity.isFinishing()) {
			return;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, mLayoutGravity);
		// The view is added to the activity's content frame after the existing content, so it
		// draws on top, full width at the chosen gravity.
		mActivity.addContentView(mView, params);
		if (mInAnimation != null) {
			mView.startAnimation(mInAnimation);
		}
		// Clears a hide still pending from an earlier show, so the countdown starts fresh.
		sHandler.removeCallbacks(mHideRunnable);
		if (mDuration != LENGTH_STICKY) {
			sHandler.postDelayed(mHideRunnable, mDuration);
		}
	}

	public void cancel() {
		// The pending hide is removed first so it can't fire after a manual cancel; when the view
		// is not attached, this is all cancel does.
		sHandler.removeCallbacks(mHideRunnable);
		if (!isShowing()) {
			return;
		}
		final ViewGroup parent = (ViewGroup) mView.getParent();
		if (mOutAnimation != null) {
			// 移除后仍绘制到退出动画结束
			parent.startViewTransition(mView);
			mOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					parent.endViewTransition(mView);
				}
			});
			mView.startAnimation(mOutAnimation);
		}
		// Removal happens immediately; with an out animation the view is still drawn until
		// onAnimationEnd ends the transition.
		parent.removeView(mView);
	}

	/* 提示条的样式: 显示时长(毫秒, -1 不自动消失)和背景颜色资源 */
	public static class Style {
		private final int duration;
		private final int background;

		public Style(int duration, int backgroundResId) {
			this.duration = duration;
			this.background = backgroundResId;
		}
	}
}
