/*
 * Main screen of the PYCF variant: a sliding-menu activity whose content frame swaps fragments by
 * hiding and showing them under string tags rather than replacing them. onCreate starts
 * NetStateService, the SUS version check and push registration, then adds or re-shows the main
 * fragment and the secondary menu fragment. mContentTag names the visible content fragment.
 * switchContent and showMainFrame update it, onSaveInstanceState keeps it across recreation, and
 * onKeyDown uses it to decide whether back returns to the main fragment or asks to exit.
 */
package com.ralrano.oem.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.gikoomlp.phone.service.NetStateService;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.engine.MPSApplication;
import com.ralrano.listeners.OnChangeHeadListener;
import com.ralrano.listeners.OnLogoutListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.fragments.PYCF_MainFragment;
import com.ralrano.ui.fragments.MPSSecondaryMenuFragment;
import com.lenovo.lps.sus.SUS;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.slidingmenu.app.SlidingFragmentActivity;

import java.util.Set;

public class PYCF_MainPager extends SlidingFragmentActivity {

	private final static String TAG = PYCF_MainPager.class.getSimpleName();

	/**
	 * Static proxy for logout and head-change listeners; nothing in this class adds to it.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(
			OnLogoutListener.class, OnChangeHeadListener.class);

	private Fragment mContent;

	private Fragment mSecondMenuContent;
	
	/**
	 * Tag of the fragment now shown in the content frame; it must match the tag the fragment was
	 * added with so findFragmentByTag can hide it later.
	 */
	private String mContentTag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(MPSApplication.instance().getAppConfig().getMainThemeResId());
		
		startService(new Intent(this, NetStateService.class));
		checkAPKVersion();
		initPush();
		// set sliding menu mode
		getSlidingMenu().setMode(1);

		int menuWidth = getResources().getDimensionPixelSize(
				R.dimen.default_actioncontentview_menu_width);
		getSlidingMenu().setBehindWidth(menuWidth);

		// The transaction is opened here but committed only after both fragments are added or
		// shown, so they change together.
		FragmentTransaction tr = getSupportFragmentManager()
				.beginTransaction();

		setContentView(R.layout.pycf_mainpager_content_frame);
		// After recreation the fragment manager has restored the fragments, so they are found by
		// the saved tag and by the menu container id instead of being created again.
		if (savedInstanceState != null) {
			mContentTag = savedInstanceState.getString("content_tag");
			mContent = getSupportFragmentManager().findFragmentByTag(mContentTag);
			mSecondMenuContent = getSupportFragmentManager().findFragmentById(R.id.menu_second_frame);
		}
		// On a fresh start, or when the saved tag finds nothing, a new main fragment is used under
		// its fixed tag.
		if (mContent == null) {
			mContent = new PYCF_MainFragment();
			mContentTag = "PYCF_MainFragment";
		}
		// A restored fragment is already in the manager, and adding it again would throw, so it is
		// only shown.
		if(mContent.isAdded()){
			tr.show(mContent);
		}else{
			tr.add(R.id.content_frame, mContent, mContentTag);
		}
		
		setBehindContentView(R.layout.pycf_mainpager_menu_frame);
		// sliding second menu
		getSlidingMenu().setSecondaryMenu(R.layout.mainpager_secondarymenu_frame);

		if (mSecondMenuContent == null) {
			mSecondMenuContent = new MPSSecondaryMenuFragment();
		}
		if (mSecondMenuContent.isAdded()) {
			tr.show(mSecondMenuContent);
		} else {
			// Added with no tag; on restore it is looked up by container id instead.
			tr.add(R.id.menu_second_frame, mSecondMenuContent, null);
		}

		tr.commit();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so onCreate can find the visible content fragment again after recreation.
		outState.putString("content_tag", mContentTag);
	}

	/**
	 * Process-wide, so SUS debug mode is switched on once per process even across several activity
	 * instances.
	 */
	static boolean isStartVersionUpdateFlag = false;

	private void checkAPKVersion() {
		if (!isStartVersionUpdateFlag) {
			isStartVersionUpdateFlag = true;
			SUS.setDebugModeFlag(true);
		}
		// The version check itself runs on every onCreate; checkVersion skips the start if SUS
		// reports an update already started.
		checkVersion();
	}

	private void checkVersion() {
		PackageInfo packageinfo = null;
		ApplicationInfo applicationinfo = null;
		// These stay null when the manifest has no meta-data, and are then passed to SUS as null.
		String appKey = null;
		String channelKey = null;
		PackageManager packagemanager = getPackageManager();
		String packName = getPackageName();
		try {
			packageinfo = packagemanager.getPackageInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int versionCode = packageinfo.versionCode;

		try {
			applicationinfo = packagemanager.getApplicationInfo(packName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		if (applicationinfo != null && applicationinfo.metaData != null) {
			appKey = applicationinfo.metaData.getString("SUS_APPKEY");
			channelKey = applicationinfo.metaData.getString("SUS_CHANNEL");
		}
		if (!SUS.isVersionUpdateStarted()) {
			SUS.AsyncStartVersionUpdateByAppKey(this, appKey, versionCode,
					channelKey);
		}
	}

	/**
	 * Registers with JPush and sets the saved token as the alias; the callback only logs the
	 * status code.
	 */
	private void initPush() {
		String token = Preferences.getString("token", "");
		Log.v(TAG, "init push");
		JPushInterface.init(this);
		JPushInterface.setAlias(this, token, new TagAliasCallback() {
			@Override
			public void gotResult(int status, String object, Set<String> arg2) {
				Log.v(TAG, "init push response, status:" + status);
			}
		});
	}

	/**
	 * switch content fragment
	 * @param fragment
	 */
	public synchronized void switchContent(Fragment fragment,String newTag) {
		// Hides the current fragment, then shows the new one if it is already added or adds it
		// under newTag, all in one commit; hidden fragments stay in the manager, so switching back
		// keeps their state.
		FragmentTransaction tr = getSupportFragmentManager()
		.beginTransaction();
		//hide the frament of current tag
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(mContentTag);
		if(currentFragment!=null){
			tr.hide(currentFragment);
		}
		
		mContent = fragment;
		mContentTag = newTag;
		//show or add new fragment to container
		if(mContent.isAdded()){
			tr.show(mContent);
		}else{
			tr.add(R.id.content_frame, mContent, newTag);
		}
		tr.commit();
		
	}
	
	/**
	 * 显示主界面Frame，没有计划权限时禁用侧边栏滑动
	 */
	public void showMainFrame(){
		if(AppConfig.hasPlanPermission()){
			getSlidingMenu().setSlidingEnabled(true);
		}else{
			getSlidingMenu().setSlidingEnabled(false);
		}
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		//隐藏当前界面
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(mContentTag);
		if(currentFragment!=null){
			tr.hide(currentFragment);
		}
		
		// Looked up by its fixed tag, so the main fragment added in onCreate is reused rather than
		// created again.
		mContent = getSupportFragmentManager().findFragmentByTag(
				"PYCF_MainFragment");
		
		/*
		 *  采用add(),hide(),show()的组合应对多个fragment的切换，
		 *  hide()和show()关联的标签（add()中的fragmentTag字符串）集合需要自己维护！
		 */
		if (mContent == null) {
			mContent = new PYCF_MainFragment();
		}
		if(mContent.isAdded()){
			tr.show(mContent);
		}else{
			tr.add(R.id.content_frame, mContent, mContentTag);
		}
		// From here on, back presses on this screen open the exit dialog.
		mContentTag = "PYCF_MainFragment";
		tr.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here; held-key repeats and other keys go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (getSlidingMenu().isSecondaryMenuShowing()) {
				getSlidingMenu().toggle();
				return true;
			}else if(!mContentTag.equals("PYCF_MainFragment")){
				showMainFrame();
				return true;
			}else{
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
						this);
				builder.setTitle(ralrano.core.R.string.login_out_title);
				builder.setMessage(ralrano.core.R.string.login_out_message);
				builder.setOnPositiveClickListener(
						ralrano.core.R.string.dialog_btn_confirm,
						new MPSAlertInterface.PositiveClickListener() {
			
							@Override
							public void onPositiveClick(Dialog dialog) {
								dialog.dismiss();
								// Stops the service started in onCreate before closing the screen.
								stopService(new Intent(
									   PYCF_MainPager.this,NetStateService.class));
							    finish();
							}
						});
				builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
						null);
				Dialog longOutAlertDialog = builder.create();
				longOutAlertDialog.show();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);	
	} 


}
