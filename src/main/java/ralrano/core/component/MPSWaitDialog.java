/*
 * Shows a wait dialog whose text comes from a string resource. Back cancels it only when
 * requested, an outside touch never does, and cancelling triggers an optional callback.
 */
package ralrano.core.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import ralrano.core.R;

/* 等待对话框: 显示一条提示文字, 可选择能否由用户取消 */
public class MPSWaitDialog extends Dialog {

	/* 用户取消等待框时回调 */
	public interface OnDialogCancelListener {
		void onCancel();
	}

	/**
	 * 0 keeps the text defined in the layout. Any other value is used as a string resource id in
	 * onCreate.
	 */
	private final int mMessageId;
	private final OnDialogCancelListener mCancelListener;
	private TextView mMessageView;

	public MPSWaitDialog(Context context, int messageId, boolean cancelable,
			OnDialogCancelListener listener) {
		super(context, R.style.MPS_WaitDialogTheme);
		this.mMessageId = messageId;
		this.mCancelListener = listener;
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
		// Runs only on cancel, for example back when cancelable, and not on dismiss(). A null
		// listener is allowed.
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
		setContentView(R.layout.mps_wait_dialog);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.3f;
		getWindow().setAttributes(lp);
		mMessageView = (TextView) findViewById(R.id.wait_dialog_text);
		if (mMessageId != 0) {
			mMessageView.setText(mMessageId);
		}
	}
}
