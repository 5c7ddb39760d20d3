/*
 * A modal alert with an optional title, an optional message and one button, assembled through
 * Builder, which accepts each text as a String or as an Integer string resource. onCreate inflates
 * the layout, dims the background to 0.3, sets the width to the screen width minus a dimension
 * offset, and hides the title or message when it is empty. A button click posts a short delayed
 * task that either hands the dialog to the listener or dismisses it. Touching outside and
 * releasing the back key both leave the dialog open, so the button is the way out.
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
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;

/* 一个按钮的对话框 */
public class MPSAlert1BDialog extends Dialog implements
		DialogInterface.OnKeyListener, View.OnClickListener {
	/**
	 * Shared by all instances and bound to the looper of the thread that first loads the class.
	 * Click callbacks run on that thread.
	 */
	private static Handler mHandler = new Handler();
	private TextView mAlertTitle;
	private TextView mAlertMessage;
	private Button mAlertPositiveButton;
	private String mTitle;
	private String mMessage;
	private String mBtnText;
	private Context mContext;
	private PositiveClickListener mListener;

	private MPSAlert1BDialog(Context context, int theme, String title,
			String message, String buttonText, PositiveClickListener listener) {
		super(context, theme);
		this.mContext = context;
		this.mTitle = title;
		this.mMessage = message;
		this.mBtnText = buttonText;
		this.mListener = listener;
	}

	private MPSAlert1BDialog(Context context, String title, String message,
			String buttonText, PositiveClickListener listener) {
		super(context, R.style.MPS_AlertDialogTheme);
		this.mContext = context;
		this.mTitle = title;
		this.mMessage = message;
		this.mBtnText = buttonText;
		this.mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mps_alert_dialog_1b);
		setCanceledOnTouchOutside(false);
		setOnKeyListener(this);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.3f;
		getWindow().setAttributes(lp);
		int widthOffset = mContext.getResources().getDimensionPixelOffset(
				R.dimen.mps_alert_dialog_width_offset);
		// The cast requires an Activity context and throws otherwise. For example, a
		// 1080-pixel-wide screen with an offset of 80 gives a dialog width of 1000.
		int screenWidth = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		getWindow().getAttributes().width = screenWidth - widthOffset;
		mAlertTitle = (TextView) findViewById(R.id.alert_title);
		mAlertMessage = (TextView) findViewById(R.id.alert_message);
		mAlertPositiveButton = (Button) findViewById(R.id.alert_btn_1x);

		if (TextUtils.isEmpty(mTitle)) {
			mAlertTitle.setVisibility(View.GONE);
		} else {
			mAlertTitle.setVisibility(View.VISIBLE);
			mAlertTitle.setText(mTitle);
		}
		if(TextUtils.isEmpty(mMessage)){
			mAlertMessage.setVisibility(View.GONE);
		}else{
			mAlertMessage.setVisibility(View.VISIBLE);
			mAlertMessage.setText(mMessage);
		}
		// A null button text shows an empty button rather than failing.
		mAlertPositiveButton.setText(mBtnText == null ? "" : mBtnText);
		mAlertPositiveButton.setOnClickListener(this);
	}

	public static class Builder {
		private final Context sContext;
		private String sTitle;
		private String sMessage;
		private String sBtnText;
		private PositiveClickListener slistener;

		public Builder(Context context) {
			this.sContext = context;
		}

		/**
		 * A String is stored as is, an Integer is resolved as a string resource, and any other
		 * type clears the title. Null leaves the earlier value untouched. setMessage and the
		 * button text follow the same rules.
		 */
		public void setTitle(Object title) {
			if (title != null) {
				if (title instanceof String) {
					this.sTitle = title.toString();
				} else if (title instanceof Integer) {
					this.sTitle = this.sContext.getResources().getString(
							(Integer) title);
				} else {
					this.sTitle = null;
				}
			}
		}

		public void setMessage(Object message) {
			if (message != null) {
				if (message instanceof String) {
					this.sMessage = message.toString();
				} else if (message instanceof Integer) {
					this.sMessage = this.sContext.getResources().getString(
							(Integer) message);
				} else {
					this.sMessage = null;
				}
			}
		}

		public void setOnPositiveClickListener(Object buttonText,
				PositiveClickListener listener) {
			// The listener is replaced on every call, even when buttonText is null and the
			// previous text is kept.
			this.slistener = listener;
			if (buttonText != null) {
				if (buttonText instanceof String) {
					this.sBtnText = buttonText.toString();
				} else if (buttonText instanceof Integer) {
					this.sBtnText = this.sContext.getResources().getString(
							(Integer) buttonText);
				} else {
					this.sBtnText = null;
				}
			}
		}

		/**
		 * Each call builds a new dialog from the builder's current values, so one builder can
		 * produce several dialogs.
		 */
		public MPSAlert1BDialog create() {

			MPSAlert1BDialog dialog = new MPSAlert1BDialog(sContext, sTitle,
					sMessage, sBtnText, slistener);
			return dialog;
		}
	}

	@Override
	public void onClick(View v) {
		// The task runs 10 milliseconds later. When a listener is set, it alone decides whether to
		// dismiss, since this code does not dismiss in that case.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onPositiveClick(MPSAlert1BDialog.this);
				} else {
					dismiss();
				}
			}
		}, 10);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Action 1 is ACTION_UP. Consuming the back key's release stops the dialog's default
			// cancel, while the down event still returns false.
			if (1 == event.getAction()) {
				return true;
			}
		}
		return false;
	}
}
