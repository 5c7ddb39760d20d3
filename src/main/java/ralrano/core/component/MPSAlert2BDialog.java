/*
 * Shows a modal alert with an optional title, an optional message and two buttons. The nested
 * Builder turns String or resource-id arguments into text and passes them to the private
 * constructor. When the dialog is first shown, onCreate inflates the layout, sizes the window and
 * binds the stored text and listeners to the views. Outside touches and the back key do not close
 * it. A button tap reaches the matching listener 10 ms later, or dismisses the dialog when that
 * button has no listener.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ralrano.core.R;
import ralrano.core.component.MPSAlertInterface.NegativeClickListener;
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;

/* 两个按钮的对话框 */
public class MPSAlert2BDialog extends Dialog implements
		DialogInterface.OnKeyListener, View.OnClickListener {
	/**
	 * One handler is shared by all instances. Each click is posted through it, so the listener
	 * runs after the click callback has returned.
	 */
	private static Handler mHandler = new Handler();
	private TextView mAlertTitle;
	private TextView mAlertMessage;
	private Button mAlertPositiveButton;
	private Button mAlertNegativeButton;
	private String mTitle;
	private String mMessage;
	private String mPositiveText;
	private String mNegativeText;
	private Context mContext;
	private PositiveClickListener mPositiveListener;
	private NegativeClickListener mNegativeListener;

	/**
	 * Private, so instances come only from Builder.create(). Null texts are allowed and are shown
	 * as empty button labels in onCreate.
	 */
	private MPSAlert2BDialog(Context context, String title, String message,
			String positiveText, PositiveClickListener positiveListener,
			String negativeText, NegativeClickListener negativeListener) {
		super(context, R.style.MPS_AlertDialogTheme);
		this.mContext = context;
		this.mTitle = title;
		this.mMessage = message;
		this.mPositiveText = positiveText;
		this.mPositiveListener = positiveListener;
		this.mNegativeText = negativeText;
		this.mNegativeListener = negativeListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mps_alert_dialog_2b);
		// 只能通过按钮关闭
		setCanceledOnTouchOutside(false);
		setOnKeyListener(this);
		// The dim behind the dialog drops to 0.3. The width changes only when the context is an
		// Activity; otherwise the theme's width stays.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.3f;
		if (mContext instanceof Activity) {
			int widthOffset = mContext.getResources().getDimensionPixelOffset(
					R.dimen.mps_alert_dialog_width_offset);
			int screenWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();
			// For example, a 1080 px screen with a 96 px offset gives a 984 px wide dialog.
			lp.width = screenWidth - widthOffset;
		}
		getWindow().setAttributes(lp);
		mAlertTitle = (TextView) findViewById(R.id.alert_title);
		mAlertMessage = (TextView) findViewById(R.id.alert_message);
		mAlertPositiveButton = (Button) findViewById(R.id.alert_btn_1x);
		mAlertNegativeButton = (Button) findViewById(R.id.alert_btn_2x);

		// A null or empty title or message is set to GONE, so it takes no space in the layout.
		if (TextUtils.isEmpty(mTitle)) {
			mAlertTitle.setVisibility(View.GONE);
		} else {
			mAlertTitle.setVisibility(View.VISIBLE);
			mAlertTitle.setText(mTitle);
		}
		if (TextUtils.isEmpty(mMessage)) {
			mAlertMessage.setVisibility(View.GONE);
		} else {
			mAlertMessage.setVisibility(View.VISIBLE);
			mAlertMessage.setText(mMessage);
		}
		mAlertPositiveButton.setText(mPositiveText == null ? "" : mPositiveText);
		mAlertNegativeButton.setText(mNegativeText == null ? "" : mNegativeText);
		mAlertPositiveButton.setOnClickListener(this);
		mAlertNegativeButton.setOnClickListener(this);
	}

	public static class Builder {
		private final Context sContext;
		private String sTitle;
		private String sMessage;
		private String sPositiveText;
		private String sNegativeText;
		private PositiveClickListener sPositiveListener;
		private NegativeClickListener sNegativeListener;

		public Builder(Context context) {
			this.sContext = context;
		}

		/* String 直接使用, Integer 作为字符串资源 */
		private String toText(Object text, String old) {
			// A null argument keeps the previous value and a String is used as is. An Integer is
			// looked up as a string resource id, and an unknown id makes getString throw. Any
			// other type gives null.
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
		 * The setters return nothing, so calls cannot be chained. A later call with non-null text
		 * replaces the earlier one.
		 */
		public void setTitle(Object title) {
			this.sTitle = toText(title, sTitle);
		}

		public void setMessage(Object message) {
			this.sMessage = toText(message, sMessage);
		}

		/**
		 * The listener is always replaced, even by null, while a null buttonText keeps the text
		 * set earlier.
		 */
		public void setOnPositiveClickListener(Object buttonText,
				PositiveClickListener listener) {
			this.sPositiveListener = listener;
			this.sPositiveText = toText(buttonText, sPositiveText);
		}

		public void setOnNegativeClickListener(Object buttonText,
				NegativeClickListener listener) {
			this.sNegativeListener = listener;
			this.sNegativeText = toText(buttonText, sNegativeText);
		}

		public MPSAlert2BDialog create() {
			return new MPSAlert2BDialog(sContext, sTitle, sMessage,
					sPositiveText, sPositiveListener, sNegativeText,
					sNegativeListener);
		}
	}

	@Override
	public void onClick(final View v) {
		// 没有监听时直接关闭; 有监听时由监听负责关闭
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// The clicked view is matched by identity against the two buttons bound in
				// onCreate. Any other view does nothing.
				if (v == mAlertPositiveButton) {
					if (mPositiveListener != null) {
						mPositiveListener.onPositiveClick(MPSAlert2BDialog.this);
					} else {
						dismiss();
					}
				} else if (v == mAlertNegativeButton) {
					if (mNegativeListener != null) {
						mNegativeListener.onNegativeClick(MPSAlert2BDialog.this);
					} else {
						dismiss();
					}
				}
			}
		}, 10);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
			// The dialog handles back on key up, so consuming the up event keeps back from closing
			// it. The down event and all other keys return false and go on to normal handling.
			return true;
		}
		return false;
	}
}
