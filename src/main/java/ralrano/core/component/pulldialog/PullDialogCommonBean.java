/*
 * Read by MPSPullDialog.showCommonDialog, where isGroup picks the button layout.
 */
package ralrano.core.component.pulldialog;

/* 普通选择对话框中的一个按钮: 文字, 以及点击后是否进入分组列表(带分组图标) */
public class PullDialogCommonBean {

	private String mText;
	private boolean mIsGroup;

	public PullDialogCommonBean(String text, boolean isGroup) {
		this.mText = text;
		this.mIsGroup = isGroup;
	}

	public String getText() {
		return mText;
	}

	public boolean isGroup() {
		return mIsGroup;
	}
}
