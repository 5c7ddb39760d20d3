/*
 * Shows a progress dialog with a bar and a tip line that an outside touch does not close. Max,
 * progress and tip are kept in fields, so values set before the views exist are applied in
 * onCreate. Later setter calls also update the views directly.
 */
package ralrano.core.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import ralrano.core.R;

/* 带进度条的等待对话框 */
public class MPSProgressDialog extends Dialog {

	/* 用户取消对话框时回调 */
	public interface OnDialogCancelListener {
		void onCancel();
	}

	/**
	 * Called only when the dialog is cancelled, for example by back when cancelable is true. It is
	 * not called on dismiss(). Null is allowed.
	 */
	private final OnDialogCancelListener mCancelListener;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	/**
	 * These defaults give a bar at 0 of 100 with empty tip text until the setters change them.
	 */
	private int mMax = 100;
	private int mProgress = 0;
	private String mTip = "";

	public MPSProgressDialog(Context context, boolean cancelable,
			OnDialogCancelListener listener) {
		super(context, R.style.MPS_WaitDialogTheme);
		this.mCancelListener = listener;
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mCancelListener != null) {
					mCancelListener.onCancel();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mps_progress_dialog);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.3f;
		getWindow().setAttributes(lp);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_dialog_bar);
		mProgressText = (TextView) findViewById(R.id.progress_dialog_text);
		mProgressBar.setMax(mMax);
		mProgressBar.setProgress(mProgress);
		mProgressText.setText(mTip);
	}

	public void setMax(int max) {
		mMax = max;
		// Before onCreate the bar is null, so the value is only stored and is applied when the
		// views are created.
		if (mProgressBar != null) {
			mProgressBar.setMax(max);
		}
	}

	public void setProgress(int progress) {
		mProgress = progress;
		if (mProgressBar != null) {
			mProgressBar.setProgress(progress);
		}
	}

	/* 进度条下方的文字, 如 "50%" */
	public void setProgressTip(String tip) {
		// A null tip is stored as an empty string, so onCreate never passes null to setText.
		mTip = tip == null ? "" : tip;
		if (mProgressText != null) {
			mProgressText.setText(mTip);
		}
	}
}
