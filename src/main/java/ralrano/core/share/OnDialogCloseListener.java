/*
 * Callback through which a dialog hands itself to the code that closes it.
 */
package ralrano.core.share;

import android.app.Dialog;

public interface OnDialogCloseListener {
	public void onClose(Dialog dialog);
}
