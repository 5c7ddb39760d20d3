/*
 * Configures the shared sliding menu after the parent activity builds it. It sets the menu width
 * from a dimension resource and lets a drag start anywhere on the content.
 */
package ralrano.core.slidingmenu;

import android.os.Bundle;

import ralrano.core.R;
import ralrano.core.slidingmenu.app.SlidingFragmentActivity;
import ralrano.core.slidingmenu.lib.SlidingMenu;

/**
 * 主界面的侧滑基类: 设置菜单宽度, 内容全屏可滑动。
 */
public class SlidingBaseActivity extends SlidingFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come first, because the parent's onCreate creates the menu that getSlidingMenu
		// returns.
		super.onCreate(savedInstanceState);
		SlidingMenu menu = getSlidingMenu();
		menu.setBehindWidth(getResources().getDimensionPixelSize(
				R.dimen.default_actioncontentview_menu_width));
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
}
