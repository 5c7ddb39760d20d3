/*
 * Shows a modal dialog with an optional title, a caller-supplied content view and two buttons,
 * configured through the nested Builder. onCreate sizes the window, moves the custom view into its
 * frame, and binds the texts and listeners. After show(), setCustomViewHeight can fix the frame to
 * a pixel height. Outside touches and back do not close the dialog. Each tap is routed 10 ms later
 * to the matching listener, or dismisses the dialog when that button has none.
 */
package ralrano.core.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ralrano.core.R;
import ralrano.core.component.MPSAlertInterface.NegativeClickListener;
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;

/* 两个按钮、内容为自定义视图的对话框 */
public class MPSCustom2BDialog extends Dialog implements
		DialogInterface.OnKeyListener, View.OnClickListener {
	/**
	 * One handler is shared by all instances and is used to defer button dispatch by 10 ms.
	 */
	private static Handler mHandler = new Handler();
	private TextView mCustomTitle;
	private FrameLayout mCustomLayout;
	private Button mPositiveButton;
	private Button mNegativeButton;
	private String mTitle;
	private View mCustomView;
	private String mPositiveText;
	private String mNegativeText;
	private Context mContext;
	private PositiveClickListener mPositiveListener;
	private NegativeClickListener mNegativeListener;

	private MPSCustom2BDialog(Context context, String title, View customView,
			String positiveText, PositiveClickListener positiveListener,
			String negativeText, NegativeClickListener negativeListener) {
		super(context, R.style.MPS_AlertDialogTheme);
		this.mContext = context;
		this.mTitle = title;
		this.mCustomView = customView;
		this.mPositiveText = positiveText;
		this.mPositiveListener = positiveListener;
		this.mNegativeText = negativeText;
		this.mNegativeListener = negativeListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mps_custom_dialog_2b);
		setCanceledOnTouchOutside(false);
		setOnKeyListener(this);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.3f;
		// The width is set only with an Activity context. For example, a 720 px screen and a 64 px
		// offset give 656 px.
		if (mContext instanceof Activity) {
			int widthOffset = mContext.getResources().getDimensionPixelOffset(
					R.dimen.mps_alert_dialog_width_offset);
			int screenWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();
			lp.width = screenWidth - widthOffset;
		}
		getWindow().setAttributes(lp);
		mCustomTitle = (TextView) findViewById(R.id.custom_title);
		mCustomLayout = (FrameLayout) findViewById(R.id.custom_view);
		mPositiveButton = (Button) findViewById(R.id.custom_btn_1x);
		mNegativeButton = (Button) findViewById(R.id.custom_btn_2x);

		if (TextUtils.isEmpty(mTitle)) {
			mCustomTitle.setVisibility(View.GONE);
		} else {
			mCustomTitle.setVisibility(View.VISIBLE);
			mCustomTitle.setText(mTitle);
		}
		// A view that is still inside another parent is removed from it first, because addView
		// throws for a view that already has a parent. It then takes the full frame width and
		// wraps its own height.
		if (mCustomView != null) {
			if (mCustomView.getParent() instanceof ViewGroup) {
				((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
			}
			mCustomLayout.addView(mCustomView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mPositiveButton.setText(mPositiveText == null ? "" : mPositiveText);
		mNegativeButton.setText(mNegativeText == null ? "" : mNegativeText);
		mPositiveButton.setOnClickListener(this);
		mNegativeButton.setOnClickListener(this);
	}

	/* 设置自定义视图区域的高度(像素), 在 show() 之后调用 */
	public void setCustomViewHeight(int height) {
		// mCustomLayout is bound only in onCreate, which runs on the first show(), so earlier
		// calls return without effect. The value is in pixels and replaces the frame's layout
		// height; for example, 600 fixes the frame at 600 px whatever the custom view wraps to.
		if (mCustomLayout == null) {
			return;
		}
		ViewGroup.LayoutParams params = mCustomLayout.getLayoutParams();
		params.height = height;
		mCustomLayout.setLayoutParams(params);
	}

	public static class Builder {
		private final Context sContext;
		private String sTitle;
		private View sCustomView;
		private String sPositiveText;
		private String sNegativeText;
		private PositiveClickListener sPositiveListener;
		private NegativeClickListener sNegativeListener;

		public Builder(Context context) {
			this.sContext = context;
		}

		private String toText(Object text, String old) {
			if (text == null) {
				return old;
			}
			if (text instanceof String) {
				return text.toString();
			} else if (text instanceof Integer) {
				return sContext.getResources().getString((Integer) text);
			}
			return null;
		}

		/**
		 * The setters return nothing, so calls cannot be chained. Non-null text overwrites earlier
		 * text.
		 */
		public void setTitle(Object title) {
			this.sTitle = toText(title, sTitle);
		}

		/**
		 * The view is stored as given. It is detached from any old parent and attached only in
		 * onCreate.
		 */
		public void setCustomView(View view) {
			this.sCustomView = view;
		}

		public void setOnPositiveClickListener(Object buttonText,
				PositiveClickListener listener) {
			this.sPositiveListener = listener;
			this.sPositiveText = toText(buttonText, sPositiveText);
		}

		public void setOnNegativeClickListener(Object buttonText,
				NegativeClickListener listener) {
			// The listener is always replaced, even by null, while a null buttonText keeps the
			// earlier text.
			this.sNegativeListener = listener;
			this.sNegativeText = toText(buttonText, sNegativeText);
		}

		public MPSCustom2BDialog create() {
			return new MPSCustom2BDialog(sContext, sTitle, sCustomView,
					sPositiveText, sPositiveListener, sNegativeText,
					sNegativeListener);
		}
	}

	@Override
	public void onClick(final View v) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// The clicked view is matched by identity against the buttons bound in onCreate. A
				// set listener must dismiss the dialog itself; a missing one makes the tap dismiss
				// it.
				if (v == mPositiveButton) {
					if (mPositiveListener != null) {
						mPositiveListener.onPositiveClick(MPSCustom2BDialog.this);
					} else {
						dismiss();
					}
				} else if (v == mNegativeButton) {
					if (mNegativeListener != null) {
						mNegativeListener.onNegativeClick(MPSCustom2BDialog.this);
					} else {
						dismiss();
					}
				}
			}
		}, 10);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back is handled on key up, so consuming that event keeps back from closing the dialog.
		// Key down and other keys return false.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
			return true;
		}
		return false;
	}
}
