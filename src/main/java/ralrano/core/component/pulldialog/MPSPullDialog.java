/*
 * Builds dialogs that rise from the bottom of the screen, entirely in code. Each inflates a shared
 * container, appends an optional title, one row per item and then optional extra buttons, and
 * hands the root to show, which pins the window to the bottom at full width. Rows are appended in
 * call order, so that is their order on screen. Every button dismisses the dialog before calling
 * back, and a touch outside dismisses it with no callback.
 */
package ralrano.core.component.pulldialog;

import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralrano.core.R;

/**
 * 从屏幕底部弹出的选择对话框: 普通按钮列表, 或可多选的分组列表。
 */
public class MPSPullDialog {

	/* 普通对话框: 点击第 whichButton 个按钮 */
	public interface OnCommonDialogSelected {
		void onClick(int whichButton);
	}

	/* 分组对话框: 点击完成按钮, items 中的选中状态已更新 */
	public interface OnGroupDialogSelected {
		void onSelected(List<PullDialogGroupBean> items);
	}

	/**
	 * @param title 标题, 为空时不显示
	 * @param exitText 红色的退出按钮, 为空时不显示; 点击时回调的序号为 items.size()
	 * @param cancelText 取消按钮, 为空时不显示
	 */
	public static void showCommonDialog(Context context, String title,
			List<PullDialogCommonBean> items, String exitText, String cancelText,
			final OnCommonDialogSelected listener) {
		final Dialog dialog = new Dialog(context, R.style.PullDialogTheme);
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.pull_dialog_menu, null);
		LinearLayout content = (LinearLayout) root.findViewById(R.id.content_list);
		addTitle(inflater, content, title);
		// A null list is treated as empty, so only the title, exit and cancel rows can appear.
		int count = items == null ? 0 : items.size();
		for (int i = 0; i < count; i++) {
			PullDialogCommonBean bean = items.get(i);
			View button;
			// Group entries use a layout whose text sits in a child view; plain entries are
			// themselves the TextView.
			if (bean.isGroup()) {
				button = inflater.inflate(R.layout.pull_dialog_menu_groupbutton, content, false);
				((TextView) button.findViewById(R.id.text)).setText(bean.getText());
			} else {
				button = inflater.inflate(R.layout.pull_dialog_menu_button, content, false);
				((TextView) button).setText(bean.getText());
			}
			// Copied into a final local so each listener reports its own index.
			final int which = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.onClick(which);
					}
				}
			});
			content.addView(button);
		}
		if (!TextUtils.isEmpty(exitText)) {
			TextView exit = (TextView) inflater.inflate(R.layout.pull_dialog_menu_exit, content, false);
			exit.setText(exitText);
			// Example: with three items the exit button reports 3, one past the last item index.
			final int which = count;
			exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.onClick(which);
					}
				}
			});
			content.addView(exit);
		}
		addCancel(inflater, content, cancelText, dialog);
		show(dialog, root);
	}

	/**
	 * @param title 标题, 为空时不显示
	 * @param cancelText 取消按钮, 为空时不显示; 取消时不改变选中状态
	 * @param finishText 完成按钮, 点击后回调 listener
	 */
	public static void showGroupDialog(Context context, String title,
			final List<PullDialogGroupBean> items, String cancelText, String finishText,
			final OnGroupDialogSelected listener) {
		final Dialog dialog = new Dialog(context, R.style.PullDialogTheme);
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.pull_dialog_menu, null);
		LinearLayout content = (LinearLayout) root.findViewById(R.id.content_list);
		addTitle(inflater, content, title);
		final int count = items == null ? 0 : items.size();
		// 勾选状态先记在这里, 点完成时才写回 items
		final boolean[] checked = new boolean[count];
		for (int i = 0; i < count; i++) {
			PullDialogGroupBean bean = items.get(i);
			checked[i] = bean.isSelected();
			View row = inflater.inflate(R.layout.pull_dialog_menu_groupitem, content, false);
			((TextView) row.findViewById(R.id.text)).setText(bean.getItemName());
			final CheckBox cb = (CheckBox) row.findViewById(R.id.group_cb);
			cb.setChecked(checked[i]);
			// The checkbox takes no clicks itself; the whole row toggles it, which keeps the array
			// and the box in step.
			cb.setClickable(false);
			final int index = i;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checked[index] = !checked[index];
					cb.setChecked(checked[index]);
				}
			});
			content.addView(row);
		}
		// The finish button is always added, even when finishText is empty, unlike the title and
		// cancel rows.
		TextView finish = (TextView) inflater.inflate(R.layout.pull_dialog_menu_button, content, false);
		finish.setText(finishText);
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				for (int i = 0; i < count; i++) {
					// Selections are written back into the caller's own beans, and the same list
					// goes to the listener; with a null list, count is 0 and the listener receives
					// null.
					items.get(i).setSelected(checked[i]);
				}
				if (listener != null) {
					listener.onSelected(items);
				}
			}
		});
		content.addView(finish);
		addCancel(inflater, content, cancelText, dialog);
		show(dialog, root);
	}

	private static void addTitle(LayoutInflater inflater, LinearLayout content, String title) {
		if (!TextUtils.isEmpty(title)) {
			TextView tv = (TextView) inflater.inflate(R.layout.pull_dialog_menu_title, content, false);
			tv.setText(title);
			content.addView(tv);
		}
	}

	private static void addCancel(LayoutInflater inflater, LinearLayout content, String cancelText,
			final Dialog dialog) {
		if (!TextUtils.isEmpty(cancelText)) {
			TextView cancel = (TextView) inflater.inflate(R.layout.pull_dialog_menu_cancel, content, false);
			cancel.setText(cancelText);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			content.addView(cancel);
		}
	}

	/* 贴在屏幕底部、与屏幕同宽显示 */
	private static void show(Dialog dialog, View root) {
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// The window's attributes are read, edited and set back so the bottom gravity and full
		// width take effect.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.PullDialogAnimation);
		dialog.show();
	}
}
