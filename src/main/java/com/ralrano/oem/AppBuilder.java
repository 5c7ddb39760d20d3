/*
 * Applies per-build customisation to the login screen and the main menu. Each static method reads
 * the current package name from AppConfig.getPackage() and compares it with the AppConfig package
 * constants. The result decides backgrounds, visibility, texts, icons and button styles on the
 * views the caller passes in. The methods keep no state of their own and may be called in any
 * order. In most branches a method sets only the properties that branch names, so everything else
 * keeps what the layout defined. Because every call reads the package through the application's
 * config object, that object must already exist.
 */
package com.ralrano.oem;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;

import ralrano.core.component.LoginItemEditor;
import ralrano.core.utils.Trace;

/**
 * 订制个性化接口
 * 
 */
@SuppressLint("NewApi")
public class AppBuilder {

	/**
	 * 配置应用登录页面背景图片
	 * 
	 * @param window
	 */
	public static void configLoginBg(View window) {
		String pkg = AppConfig.getPackage();
		// Comparisons put the constant first (CONSTANT.equals(pkg)), so a null package never
		// throws here and simply falls through to the final else with the default login_bg
		// drawable.
		if (AppConfig.PACKAGE_NAME.equals(pkg)) {
			window.setBackgroundColor(Color.parseColor("#327FB7"));
		} else if (AppConfig.SHBOC_PACKAGE.equals(pkg)) {
			window.setBackgroundColor(Color.parseColor("#FFFFFF"));	
		} else if (AppConfig.VM_PACKAGE.equals(pkg)) {
			window.setBackgroundResource(R.drawable.login_bg);
			// For VM_PACKAGE the first tap swaps to the light drawable. The listener is never
			// removed, so later taps set the same resource again with no visible change.
			window.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.setBackgroundResource(R.drawable.login_bg_light);
				}
			});
		} else {
			window.setBackgroundResource(R.drawable.login_bg);
		}
	}

	/**
	 * 配置应用登录页面Logo
	 * 
	 * @param imageView
	 */
	public static void configLoginLogo(ImageView imageView) {
		String pkg = AppConfig.getPackage();
		// Only the listed packages show the logo. Any other package, including a null one, gets
		// INVISIBLE, which hides the image but keeps its layout space.
		if (AppConfig.LONGFOR_PACKAGE.equals(pkg) || AppConfig.TREND_PACKAGE.equals(pkg)
				|| AppConfig.BSCS_PACKAGE.equals(pkg) || AppConfig.BJRCB_PACKAGE.equals(pkg)
				|| AppConfig.PACKAGE_NAME.equals(pkg) || AppConfig.TJCVS_PACKAGE.equals(pkg)
				|| AppConfig.HOMEINNS_PACKAGE.equals(pkg) || AppConfig.G_TALK_PACKAGE.equals(pkg)
				|| AppConfig.AJISEN_PACKAGE.equals(pkg) || AppConfig.KUMASENSEN_PACKAGE.equals(pkg) 
				|| AppConfig.SHUNFENG_PACKAGE.equals(pkg) || AppConfig.CCFA_PACKAGE.equals(pkg)
				|| AppConfig.SHBOC_PACKAGE.equals(pkg) || AppConfig.PORTQHD_PACKAGE.equals(pkg)
				|| AppConfig.FORNET_SCRET_PACKAGE.equals(pkg) || AppConfig.CFETC_PACKAGE.equals(pkg)
				|| AppConfig.VM_PACKAGE.equals(pkg) || AppConfig.JDPOWERCHINA_PACKAGE.equals(pkg)) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 配置登录页面 Powered by 图片
	 * 
	 * @param imageView
	 */
	public static void configLoginPoweredBy(ImageView imageView) {

		String pkg = AppConfig.getPackage();
		// Unlike the logo, the "powered by" image is hidden with GONE, so its space collapses for
		// the listed packages. Every other package, including an unmatched or null one, shows it.
		if (AppConfig.HUA_WEI_PACKAGE.equals(pkg)
				|| AppConfig.HILL_STONE_PACKAGE.equals(pkg)
				|| AppConfig.XIAO_MU_ZHI_PACKAGE.equals(pkg)
				|| AppConfig.MANULA_PACKAGE.equals(pkg)
				|| AppConfig.FORNET_PACKAGE.equals(pkg)
				|| AppConfig.TJCVS_PACKAGE.equals(pkg)
				|| AppConfig.QI_HANG_PACKAGE_NAME.equals(pkg)
				|| AppConfig.HOMEINNS_PACKAGE.equals(pkg)
				|| AppConfig.SHBOC_PACKAGE.equals(pkg)
				|| AppConfig.BANKCOMM_PACKAGE.equals(pkg) 
				|| AppConfig.PORTQHD_PACKAGE.equals(pkg)
				|| AppConfig.LAOMA_PACKAGE.equals(pkg)
				|| AppConfig.XIAOTIANE_PACKAGE.equals(pkg)
				|| AppConfig.WIWJ_PACKAGE.equals(pkg)
				|| AppConfig.LENOVO_LOS_PACKAGE.equals(pkg)
				|| AppConfig.PLIVE_PACKAGE.equals(pkg)
				|| AppConfig.CFETC_PACKAGE.equals(pkg)
				|| AppConfig.QI_HANG_PACKAGE_NAME.equals(pkg)
				|| AppConfig.YIXIN_INVESTING_PACKAGE.equals(pkg)
				|| AppConfig.BSCS_PACKAGE.equals(pkg)
				|| AppConfig.SIMO_PACKAGE.equals(pkg)
				|| AppConfig.SEAGATE_PACKAGE.equals(pkg)
				|| AppConfig.HUASHI_PACKAGE.equals(pkg)
				|| AppConfig.KXTX_PACKAGE.equals(pkg)
				|| AppConfig.XIANGWANG_PACKAGE.equals(pkg)) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
		}
	}
	
	public static void configLenovoSurportEmail(TextView textView, View view) {
		String pkg = AppConfig.getPackage();
		// Only LENOVO_LOS_PACKAGE shows the container view and styles the text: underline through
		// the paint flags, then a monospace italic face and a fixed address. Otherwise only the
		// container is hidden, and textView is left as the layout defined it.
		if(AppConfig.LENOVO_LOS_PACKAGE.equals(pkg)) {
			// 下划线  
			textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );  
			textView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
			textView.setText("support@mail.example");	
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	public static void configSurportEmail(TextView textView) {
		String pkg = AppConfig.getPackage();
		// HILL_STONE_PACKAGE is the only package that shows this view; every other package gets
		// GONE.
		if(AppConfig.HILL_STONE_PACKAGE.equals(pkg)) {
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * 配置用户名密码的样式
	 */
	public static void configLoginEditor(LoginItemEditor userEditor, LoginItemEditor psdEditor,LoginItemEditor domainEditor) {
		String pkg = AppConfig.getPackage();
		// The domain editor is shown only for PACKAGE_NAME and VM_PACKAGE and hidden in every
		// other branch. A caller must therefore pass a non-null domainEditor even when it will be
		// hidden.
		if (AppConfig.PACKAGE_NAME.equals(pkg)) {
			userEditor.setIconVisibility(false);
			psdEditor.setIconVisibility(false);
			domainEditor.setVisibility(View.VISIBLE);
		} else if (AppConfig.CFETC_PACKAGE.equals(pkg)) {
			// CFETC swaps the icons for left-hand text labels and turns the gap line on. The
			// default branch explicitly turns that line off.
			userEditor.setIconVisibility(false);
			psdEditor.setIconVisibility(false);
			userEditor.setTextVisibility(true);
			psdEditor.setTextVisibility(true);
			psdEditor.setGapLineVisibility(true);
			//修改输入框前面的文字
			userEditor.setLeftText(ralrano.core.R.string.login_username);
			psdEditor.setLeftText(ralrano.core.R.string.login_password);
			//增加输入框下面的空隙条
			userEditor.setCFETCGapLineOrHint();
			psdEditor.setCFETCGapLineOrHint(); 
			domainEditor.setVisibility(View.GONE); 
		} else if(AppConfig.VM_PACKAGE.equals(pkg)) {
			// VM is the only branch that gives the domain editor an icon and a hint, making it a
			// third styled input alongside username and password.
			userEditor.setIconVisibility(true);
			psdEditor.setIconVisibility(true);
			domainEditor.setVisibility(View.VISIBLE);
			domainEditor.setIconVisibility(true);
			//更改输入框前的文字
			userEditor.setLeftText(ralrano.core.R.string.login_username);
			psdEditor.setLeftText(ralrano.core.R.string.login_password);
			//更改输入框前的ICON
			userEditor.setIconRes(R.drawable.login_username_icon);
			psdEditor.setIconRes(R.drawable.login_password_icon);
			domainEditor.setIconRes(R.drawable.login_code_icon);
			//更改hint信息
			domainEditor.setLeftTextHint(ralrano.core.R.string.login_dealer_code);
		}else{
			// The default branch sets icons and hides the domain field, but it never calls
			// setLeftText. The editors therefore keep whatever left text they already had.
			userEditor.setIconVisibility(true);
			psdEditor.setIconVisibility(true);
			//更改输入框前的ICON
			userEditor.setIconRes(R.drawable.login_username_icon);
			psdEditor.setIconRes(R.drawable.login_password_icon);
			//去掉密码框的空白线
			psdEditor.setGapLineVisibility(false);
			domainEditor.setVisibility(View.GONE);
		}
	}

	/**
	 * 配置登录按钮
	 * 
	 * @param button
	 */
	public static void configLoginBtn(Button button) {
		String pkg = AppConfig.getPackage();
		// Branches are tested in order, so HOMEINNS and TREND get the red selector before the
		// larger custom-selector list is checked.
		if (AppConfig.HOMEINNS_PACKAGE.equals(pkg) || AppConfig.TREND_PACKAGE.equals(pkg)) {
			button.setBackgroundResource(ralrano.core.R.drawable.login_redbtn_selector);
		} else if (AppConfig.TJCVS_PACKAGE.equals(pkg) || AppConfig.G_TALK_PACKAGE.equals(pkg)
				|| AppConfig.AJISEN_PACKAGE.equals(pkg) || AppConfig.PYCF_PACKAGE.equals(pkg)
				|| AppConfig.HAIER_PACKAGE.equals(pkg) || AppConfig.KUMASENSEN_PACKAGE.equals(pkg)
				|| AppConfig.SHUNFENG_PACKAGE.equals(pkg) || AppConfig.TJCVS_PACKAGE.equals(pkg)
				|| AppConfig.TOTAL_PACKAGE.equals(pkg) || AppConfig.YILI_PACKAGE.equals(pkg)
				|| AppConfig.PORTQHD_PACKAGE.equals(pkg) || AppConfig.FORNET_SCRET_PACKAGE.equals(pkg)
				|| AppConfig.CFETC_PACKAGE.equals(pkg) || AppConfig.VM_PACKAGE.equals(pkg)
				|| AppConfig.BSCS_PACKAGE.equals(pkg)) {
			// All packages in this list share the custom selector. TJCVS and CFETC then get extra
			// tweaks inside the same branch.
			button.setBackgroundResource(R.drawable.login_custombtn_selector);
			if(AppConfig.TJCVS_PACKAGE.equals(pkg)) {
				button.setTextColor(Color.parseColor("#00684d"));
			}
			if(AppConfig.CFETC_PACKAGE.equals(pkg)) {
				// The cast assumes the button's parent is a RelativeLayout; any other parent
				// throws ClassCastException. The width of 200 is in pixels, not dp, so its
				// physical size varies with screen density. setLayoutParams re-applies the params
				// so a new layout pass picks up the width.
				RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) button.getLayoutParams(); //取控件button当前的布局参数
				linearParams.width = 200;// 控件的宽强制设成200
				button.setLayoutParams(linearParams);
			}
		} else if (AppConfig.MANULA_PACKAGE.equals(pkg) || AppConfig.LAOMA_PACKAGE.equals(pkg)) {
			// Clearing the text leaves only the background drawable to show on the button.
			button.setText(null);
			button.setBackgroundResource(R.drawable.login_custombtn_selector);
		} else {
			button.setBackgroundResource(ralrano.core.R.drawable.login_graybtn_selector);
		}
	}

	/**
	 * Each branch decides which of the embedded web view and the native login body is visible.
	 * HUA_WEI shows only the web view, and RYBBABY hides both.
	 */
	public static void cofigHuaweiLogin(WebView webView, View body) {
		String pkg = AppConfig.getPackage();
		if (AppConfig.HUA_WEI_PACKAGE.equals(pkg)) {
			webView.setVisibility(View.VISIBLE);
			body.setVisibility(View.GONE);
		} else if (AppConfig.RYBBABY_PACKAGE.equals(pkg)) {
			webView.setVisibility(View.GONE);
			body.setVisibility(View.GONE);
		} else if (AppConfig.PORTQHD_PACKAGE.equals(pkg)) {
			webView.setVisibility(View.GONE);
			body.setVisibility(View.VISIBLE);
			// Alpha runs from 0 to 255, so 120 leaves the body background about 47% opaque. This
			// call requires the body to already have a background drawable.
			body.getBackground().setAlpha(120);
		} else if (AppConfig.CFETC_PACKAGE.equals(pkg)) {
			// CFETC makes the body background fully transparent (alpha 00). It changes no
			// visibility, so both views keep their layout state.
			body.setBackgroundColor(Color.parseColor("#00000000"));
		} else {
			webView.setVisibility(View.GONE);
			body.setVisibility(View.VISIBLE);
		}
	}
	
	public static boolean inOrOut(Bundle bundle) {
		// A null bundle yields false. Bundle.getBoolean also returns false when the "if_login_out"
		// key is absent.
		if (bundle != null) {
			return bundle.getBoolean("if_login_out");
		} else {
			return false;
		}
	}

	/**
	 * 配置主界面菜单item
	 * 
	 * @param views
	 */
	public static void configMenuItems(View... views) {
		// The method only hides views and never makes them visible, so a caller that reuses views
		// must reset their visibility first.
		if (views == null || views.length == 0) {
			return;
		}		
		String pkg = AppConfig.getPackage();
		// Index meaning comes purely from argument order. For example, FORNET_SCRET with five
		// views hides indexes 1, 2 and 4 and leaves 0 and 3 untouched. HUA_WEI hides index 1 but
		// keeps index 2.
		boolean notShowZhiliao = AppConfig.DAOFENG_PACKAGE.equals(pkg)
				|| AppConfig.HILL_STONE_PACKAGE.equals(pkg)
				|| AppConfig.HUA_WEI_PACKAGE.equals(pkg)
				|| AppConfig.FORNET_SCRET_PACKAGE.equals(pkg);
		if (notShowZhiliao) {
			for (int i = 0; i < views.length; i++) {
				if(i == 1) {
					views[i].setVisibility(View.GONE);
				}else if((i==2) && (!AppConfig.HUA_WEI_PACKAGE.equals(pkg))) {
					views[i].setVisibility(View.GONE);
				}
				if((i==4) && (AppConfig.FORNET_SCRET_PACKAGE.equals(pkg))){
					views[i].setVisibility(View.GONE);
				}
			}
		} else {
			// For all other packages, index 2 is always hidden and index 4 is hidden only for
			// CCFA. Arrays shorter than five are fine, because every check runs inside the loop
			// bounds.
			for (int i = 0; i < views.length; i++) {
				if(i==1 && AppConfig.HUA_WEI_PACKAGE.equals(pkg)) {
					views[i].setVisibility(View.GONE);
				}
				if((i==2) && (!AppConfig.HUA_WEI_PACKAGE.equals(pkg))) {
					views[i].setVisibility(View.GONE);
				}
				if(i==4 && AppConfig.CCFA_PACKAGE.equals(pkg)){
					views[i].setVisibility(View.GONE);
				}
			}
		}
	}
	public static void configMenuItemsName(TextView... views){
		if (views == null || views.length == 0) {
			return;
		}	
		
		
		// Each branch renames only specific positions and checks the index inside the loop, so a
		// short array skips missing positions. For example, CCFA with two views renames only index
		// 0. Views past index 3 are never renamed.
		String pkg = AppConfig.getPackage();
		Trace.e("mzw", "the package == " + pkg);
		if(AppConfig.G_TALK_PACKAGE.equals(pkg)){
			for(int i=0; i<views.length; i++){
				if(i == 0){
					views[0].setText(ralrano.core.R.string.gtalk_silder_task);
				}else if(i == 1){
					views[1].setText(ralrano.core.R.string.gtalk_silder_zhiliao);
				}else if(i == 2){
					views[2].setText(ralrano.core.R.string.gtalk_silder_history);
				}else if(i == 3){
					views[3].setText(ralrano.core.R.string.gtalk_silder_news);
				}
			}
		}else if(AppConfig.CCFA_PACKAGE.equals(pkg)) {
			for(int i=0; i<views.length; i++){
				if(i == 0){
					views[0].setText(ralrano.core.R.string.ccfa_slider_task);
				}else if(i == 2){
					views[2].setText(ralrano.core.R.string.ccfa_slider_history);
				}
			}
		}else if(AppConfig.HOMEINNS_PACKAGE.equals(pkg)) {
			for(int i=0; i<views.length; i++){
				 if(i == 1){
					views[1].setText(ralrano.core.R.string.silder_zhiliao_homeinns);
				}
			}
		}else if(AppConfig.RYBBABY_PACKAGE.equals(pkg)) {
			for(int i=0; i<views.length; i++){
				if(i == 0){
					// RYBBABY uses literal strings instead of resources, so these labels stay the
					// same whatever the device locale.
					views[0].setText("趣学习");
				}else if(i == 1){
					views[1].setText("答疑解惑");
				}else if(i == 2){
					views[2].setText("学习档案");
				}else if(i == 3){
					views[3].setText("品牌动态");
				}
			}
		}else if(AppConfig.MIDH_PACKAGE.equals(pkg)) {
			for(int i=0; i<views.length; i++){
				 if(i == 3){
					views[3].setText(ralrano.core.R.string.midh_easyring);
				}
			}
		}else if(AppConfig.FORNET_SCRET_PACKAGE.equals(pkg)) {
			for(int i=0; i<views.length; i++){
				if(i == 0){
					views[0].setText("我的问卷");
				}else if(i == 2){
					views[2].setText("已完成问卷");
				}
			}
		}else if(AppConfig.SEAGATE_PACKAGE.equals(pkg)){
			for(int i = 0; i < views.length; i++){
				if(i == 0){
					views[i].setText(ralrano.core.R.string.seagate_silder_task);
				}else if(i == 2){
					views[i].setText(ralrano.core.R.string.seagate_silder_history);
				}else if(i == 3){
					views[i].setText(ralrano.core.R.string.seagate_silder_news);
				}
			}
		}
	}
	public static void configWaterMark(TextView textView) {
		// A null textView is ignored. Both names come from Preferences with "" as the default.
		if(textView != null) {
			String accountName = Preferences.getString("account_name", "");
			String realNameTxt = Preferences.getString("real_name", "");
			if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
				textView.setTextColor(Color.parseColor("#db1513"));
			}
			// XIAO_MU_ZHI always shows the real name, even when it is empty.
			if(AppConfig.getPackage().equals(AppConfig.XIAO_MU_ZHI_PACKAGE)) {
				textView.setText(realNameTxt);
			}else if(TextUtils.isEmpty(realNameTxt)) {
				textView.setText(accountName);
			} else {
				textView.setText(realNameTxt);
			}
			// CCFA still gets its text set first and is then hidden.
			if(AppConfig.CCFA_PACKAGE.equals(AppConfig.getPackage())) {
				textView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 最新消息模块中判断是否需要显示固件东西
	 */
	public static boolean hasFireFeature() {
		// Returns true only for PACKAGE_NAME, CCFA and WIWJ. Each comparison fetches the package
		// again from the application config.
		return AppConfig.PACKAGE_NAME.equals(AppConfig.getPackage()) 
				|| AppConfig.CCFA_PACKAGE.equals(AppConfig.getPackage())
				|| AppConfig.WIWJ_PACKAGE.equals(AppConfig.getPackage());
	}
}
