/*
 * Callback types the dialogs call on button taps; each gets the dialog so it can dismiss it.
 */
package ralrano.core.component;

import android.app.Dialog;

/* 对话框按钮的点击回调 */
public interface MPSAlertInterface {

	/* 确定按钮 */
	public interface PositiveClickListener {
		void onPositiveClick(Dialog dialog);
	}

	/* 取消按钮 */
	public interface NegativeClickListener {
		void onNegativeClick(Dialog dialog);
	}
}
