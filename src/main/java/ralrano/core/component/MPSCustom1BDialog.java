/*
 * Shows a modal dialog with an optional title, a caller-supplied content view and one button,
 * built through the nested Builder. onCreate sizes the window, moves the custom view into the
 * content frame and binds the button. Outside touches and back do not close it. A tap runs the
 * listener 10 ms later, or dismisses the dialog when there is none.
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
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;

/* 一个按钮、内容为自定义视图的对话框 */
public class MPSCustom1BDialog extends Dialog implements
		DialogInterface.OnKeyListener, View.OnClickListener {
	private static Handler mHandler = new Handler();
	private TextView mCustomTitle;
	private FrameLayout mCustomLayout;
	private Button mPositiveButton;
	private String mTitle;
	private View mCustomView;
	private String mBtnText;
	private Context mContext;
	private PositiveClickListener mListener;

	private MPSCustom1BDialog(Context context, String title, View customView,
			String buttonText, PositiveClickListener listener) {
		super(context, R.style.MPS_AlertDialogTheme);
		this.mContext = context;
		this.mTitle = title;
		this.mCustomView = customView;
		this.mBtnText = buttonText;
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mps_custom_dialog_1b);
		setCanceledOnTouchOutside(false);
		setOnKeyListener(this);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.3f;
		// The width becomes the screen width minus the offset dimension only with an Activity
		// context; otherwise the theme decides.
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

		if (TextUtils.isEmpty(mTitle)) {
			mCustomTitle.setVisibility(View.GONE);
		} else {
			mCustomTitle.setVisibility(View.VISIBLE);
			mCustomTitle.setText(mTitle);
		}
		// A null custom view leaves the frame empty. A view still attached elsewhere is detached
		// first, since a View can have only one parent and addView would otherwise throw. It then
		// fills the frame's width and wraps its own height.
		if (mCustomView != null) {
			if (mCustomView.getParent() instanceof ViewGroup) {
				((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
			}
			mCustomLayout.addView(mCustomView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mPositiveButton.setText(mBtnText == null ? "" : mBtnText);
		mPositiveButton.setOnClickListener(this);
	}

	public static class Builder {
		private final Context sContext;
		private String sTitle;
		private View sCustomView;
		private String sBtnText;
		private PositiveClickListener sListener;

		public Builder(Context context) {
			this.sContext = context;
		}

		/**
		 * Same rules as the other builders: null keeps the old text, a String is used as is, an
		 * Integer is read as a string resource, and any other type gives null.
		 */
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

		public void setTitle(Object title) {
			this.sTitle = toText(title, sTitle);
		}

		/**
		 * The view is stored as given and is attached to the dialog only in onCreate.
		 */
		public void setCustomView(View view) {
			this.sCustomView = view;
		}

		public void setOnPositiveClickListener(Object buttonText,
				PositiveClickListener listener) {
			// The listener is always replaced, even by null, while a null buttonText keeps the
			// earlier text.
			this.sListener = listener;
			this.sBtnText = toText(buttonText, sBtnText);
		}

		public MPSCustom1BDialog create() {
			return new MPSCustom1BDialog(sContext, sTitle, sCustomView,
					sBtnText, sListener);
		}
	}

	@Override
	public void onClick(View v) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// Only the single button has this click handler. With a listener, the dialog stays
				// open until the listener calls dismiss on the Dialog it receives.
				if (mListener != null) {
					mListener.onPositiveClick(MPSCustom1BDialog.this);
				} else {
					dismiss();
				}
			}
		}, 10);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the back key's up event is consumed, which keeps back from closing the dialog.
		// Other keys pass through.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
			return true;
		}
		return false;
	}
}
