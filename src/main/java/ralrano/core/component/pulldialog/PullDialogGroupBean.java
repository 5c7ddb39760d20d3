/*
 * Row model for MPSPullDialog.showGroupDialog, which reads the name and first selection and writes
 * the new selection back through setSelected on finish.
 */
package ralrano.core.component.pulldialog;

/* 分组选择对话框中的一项: 名称、id, 是否为手动输入的账号, 是否选中 */
public class PullDialogGroupBean {

	private String mItemName;
	private String mItemId;
	private boolean mIsAccount;
	/**
	 * The only field with a setter; the others stay as the constructor set them.
	 */
	private boolean mIsSelected;

	public PullDialogGroupBean(String itemName, String itemId, boolean isAccount, boolean isSelected) {
		this.mItemName = itemName;
		this.mItemId = itemId;
		this.mIsAccount = isAccount;
		this.mIsSelected = isSelected;
	}

	public String getItemName() {
		return mItemName;
	}

	public String getItemId() {
		return mItemId;
	}

	public boolean isAccount() {
		return mIsAccount;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean selected) {
		this.mIsSelected = selected;
	}
}
