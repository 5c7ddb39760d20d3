/*
 * Puts an inflated SlidingMenu in as the window's content and routes every setContentView overload
 * into that menu's content layer, so subclasses set their page layout as usual. mSlidingMenu
 * exists only after onCreate, so the content, menu and show methods may be called only after
 * super.onCreate.
 */
package ralrano.core.slidingmenu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import ralrano.core.R;
import ralrano.core.slidingmenu.lib.SlidingMenu;

/**
 * 带侧滑菜单的 FragmentActivity: setContentView 设置上层内容, setBehindContentView 设置菜单。
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root of the slidingmenumain layout must be a SlidingMenu, or this cast fails.
		mSlidingMenu = (SlidingMenu) getLayoutInflater().inflate(R.layout.slidingmenumain, null);
		// 侧滑菜单作为窗口的内容, 页面内容放在它的上层
		super.setContentView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		// params are ignored, because setContent always lays the view out at MATCH_PARENT in both
		// directions.
		mSlidingMenu.setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}
}
