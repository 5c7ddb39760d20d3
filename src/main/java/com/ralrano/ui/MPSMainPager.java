/*
 * Main screen activity that lays out a sliding-menu screen in one of two modes, chosen by the
 * "is_metro_style" preference. onCreate sets the theme, starts the network-state service, starts a
 * SUS version check and registers push with the saved token. It then attaches the menu fragments
 * to the side panels, and onResume attaches or reveals the main content fragment. The current
 * content is tracked by mContent and mContentTag: switchContent and showMainFrame hide the
 * fragment under the old tag before showing the new one. The tag is saved in onSaveInstanceState
 * so onCreate can find the same fragments again after recreation.
 */
package com.ralrano.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.galnotec.phone.fragment.MetroDefaultFragment;
import com.android.galnotec.phone.fragment.TaskFragment;
import com.android.gikoomlp.phone.service.NetStateService;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.fragments.YIXIN_TaskCategoryFragment;
import com.ralrano.ui.fragments.MPSMenuFragment;
import com.ralrano.ui.fragments.MPSSecondaryMenuFragment;
import com.lenovo.lps.sus.SUS;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.slidingmenu.SlidingBaseActivity;

import java.util.Set;

/**
 * 主界面，使用SlidingBaseActivity实现侧滑效果。
 * 
 * 根据is_metro_style判断使用metro界面还是普通界面显示。
 */
public class MPSMainPager extends SlidingBaseActivity {
    private static final String TAG = MPSMainPager.class.getSimpleName();

    /**
     * Static, so it lasts across activity instances in one process; checkAPKVersion uses it to
     * turn on SUS debug mode only on the first call.
     */
    static boolean isStartVersionUpdateFlag = false;
    /**
     * Assigned in onCreate, so it holds the most recently created instance.
     */
    public static Context mContext;


    private Fragment mContent;// 非metro模式下的主界面
    private Fragment mMenuContent;// 非metro模式下的主界面菜单
    private Fragment mSecondMenuContent;// 二级菜单

    private FrameLayout mMenuViewer;// 承载非metro界面的控件
    private FrameLayout mMetroViewer;// 承载metro界面的控件
    private Fragment mMetroContent;// metro界面下的主界面
    private boolean isMetroStyle;// true为metro界面，否则为非metro界面
    /**
     * Used as the key for findFragmentByTag when hiding the old content and saved under
     * "content_tag"; on a fresh start it is null until onResume or switchContent sets it.
     */
    private String mContentTag;// 当前主内容的标记

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout uses it.
        int id = MPSApplication.instance().getAppConfig().getMainThemeResId();
        setTheme(id);
        this.startService(new Intent(MPSMainPager.this, NetStateService.class));
        checkAPKVersion();

        // 初始化推送（极光推送）
        initPush();

        mContext = this;
        // One transaction gathers every menu add or show in this method and is committed once at
        // the end.
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        setContentView(R.layout.mainpager_content_frame);
        //承担一个主界面的FrameLayout viewer
        mMenuViewer = (FrameLayout) findViewById(R.id.content_frame);
        //承担metro界面的FrameLayout viewer
        mMetroViewer = (FrameLayout) findViewById(R.id.metro_content_frame);
        
        //是否为metro界面
        isMetroStyle = Preferences.getBoolean("is_metro_style", false);
        // After recreation the framework has already re-attached these fragments, so looking them
        // up avoids adding a second copy; on a fresh start both lookups return null.
        mMenuContent = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        mSecondMenuContent = getSupportFragmentManager().findFragmentById(R.id.menu_second_frame);
        // Only on recreation, the content fragments are recovered by the saved tag, and the metro
        // fragment by its fixed tag.
        if (savedInstanceState != null) {
            mContentTag = savedInstanceState.getString("content_tag");
            mContent = getSupportFragmentManager().findFragmentByTag(mContentTag);
            mMetroContent = getSupportFragmentManager().findFragmentByTag(MetroDefaultFragment.TAG);
        }
        if (isMetroStyle) {//metro页面不用checkPermission
            // 侧滑模式：0为左侧，1为右侧，2为左右两侧
            getSlidingMenu().setMode(1);
            // Metro style uses its own behind layout together with a right-hand secondary menu.
            setBehindContentView(R.layout.pycf_mainpager_menu_frame);
            getSlidingMenu().setSecondaryMenu(R.layout.mainpager_secondarymenu_frame);
            if (mSecondMenuContent == null) {
                mSecondMenuContent = new MPSSecondaryMenuFragment();
            }
            // A restored fragment is already attached, so it is shown rather than added again to
            // the same container.
            if (mSecondMenuContent.isAdded()) {
                tr.show(mSecondMenuContent);
            } else {
                tr.add(R.id.menu_second_frame, mSecondMenuContent, null);
            }
        } else {
            // Non-metro style always gets the left menu; the right menu depends on the permission
            // check below.
            setBehindContentView(R.layout.mainpager_menu_frame);
            if (mMenuContent == null) {
                mMenuContent = new MPSMenuFragment();
            }
            if (mMenuContent.isAdded()) {
                tr.show(mMenuContent);
            } else {
                tr.add(R.id.menu_frame, mMenuContent, null);
            }
            //当前用户是否可以进行二级菜单的显示
            if (AppConfig.hasPlanPermission()) {
                // Mode 2 opens menus on both sides, so the secondary menu must also be set and
                // filled here.
                getSlidingMenu().setMode(2);
                getSlidingMenu().setSecondaryMenu(R.layout.mainpager_secondarymenu_frame);
                if (mSecondMenuContent == null) {
                    mSecondMenuContent = new MPSSecondaryMenuFragment();
                }
                if (mSecondMenuContent.isAdded()) {
                    tr.show(mSecondMenuContent);
                } else {
                    tr.add(R.id.menu_second_frame, mSecondMenuContent, null);
                }

            } else {
                // Mode 0 leaves only the left menu, and no secondary menu is attached.
                getSlidingMenu().setMode(0);
            }
        }
        tr.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        //显示主内容界面，根据isMetroStyle判断是metro界面还是非metro界面
        try {
            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            
            if (isMetroStyle) {
                mMenuViewer.setVisibility(View.GONE);
                mMetroViewer.setVisibility(View.VISIBLE);
                // On a fresh start the metro fragment is created here and becomes the current
                // content; after recreation it was already found in onCreate.
                if (mMetroContent == null) {
                    mMetroContent = new MetroDefaultFragment();
                    mContentTag = MetroDefaultFragment.TAG;
                }
                if (mMetroContent.isAdded()) {
                    // It is only re-shown while it is the current content, so content chosen
                    // through switchContent stays in front after a resume.
                    if (MetroDefaultFragment.TAG.equals(mContentTag)) {
                        tr.show(mMetroContent);
                    }
                } else {
                    tr.add(R.id.metro_content_frame, mMetroContent, mContentTag);
                }
            } else {
            	//非metro界面
                mMenuViewer.setVisibility(View.VISIBLE);
                mMetroViewer.setVisibility(View.GONE);
                if (mContent == null) {
                    // The package setting picks which fragment is the default non-metro content.
                    if (AppConfig.getPackage().equals(AppConfig.YIXIN_PACKAGE)) {
                        mContent = new YIXIN_TaskCategoryFragment();
                        mContentTag = YIXIN_TaskCategoryFragment.TAG;
                    } else {
                        mContent = new TaskFragment();
                        mContentTag = TaskFragment.TAG;
                    }
                }
                if (mContent.isAdded()) {
                    tr.show(mContent);
                } else {
                    tr.add(R.id.content_frame, mContent, mContentTag);
                }
            }
            tr.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate recover the current content fragment by tag after the activity is
        // recreated.
        outState.putString("content_tag", mContentTag);
    }

    /**
     * 检查版本更新
     */
    private void checkAPKVersion() {
        if (MPSMainPager.isStartVersionUpdateFlag == false) {
            MPSMainPager.isStartVersionUpdateFlag = true;
            SUS.setDebugModeFlag(true);
        }
        // Runs on every onCreate; checkVersion itself skips the start when SUS reports an update
        // already started.
        checkVersion();
    }

    private void checkVersion() {
        String appKey = null;
        String channel = null;
        PackageManager manager = getPackageManager();
        String packName = getPackageName();
        PackageInfo info = null;
        try {
            // A failed lookup is only printed, and the code goes on with info left null.
            info = manager.getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionCode = info.versionCode;

        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is needed for metaData to be filled, since the SUS key and channel are
            // read from the manifest meta-data.
            appInfo = manager.getApplicationInfo(packName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // When the meta-data is missing, appKey and channel stay null and are passed on as null.
        if (appInfo != null && appInfo.metaData != null) {
            appKey = appInfo.metaData.getString("SUS_APPKEY");
            channel = appInfo.metaData.getString("SUS_CHANNEL");
        }

        if (SUS.isVersionUpdateStarted() == false) {
            SUS.AsyncStartVersionUpdateByAppKey(this, appKey, versionCode, channel);
        }
    }

    private void initPush() {
        // The stored login token is used as the push alias; when no token is stored, the empty
        // default is passed.
        String token = Preferences.getString("token", "");
        Log.v(TAG, "init push");
        JPushInterface.init(this);
        // The callback only logs the result status, so a failed alias setup has no other effect.
        JPushInterface.setAlias(this, token, new TagAliasCallback() {
            @Override
            public void gotResult(int status, String alias, Set<String> tags) {
                Log.v(TAG, "init push response, status:" + status);
            }
        });
    }

    /**
     * 选中主界面菜单后显示界面主内容
     * 
     * @param fragment
     * @param fragmentTag
     */
    public synchronized void switchContent(Fragment fragment, String fragmentTag) {
        FragmentTransaction tr =
                getSupportFragmentManager().beginTransaction();
        // The previous fragment is hidden, not removed, so it keeps its state. For example,
        // switching from "A" to "B" hides A, adds B under tag "B" and sets mContentTag to "B";
        // switching back then finds A already added and only shows it.
        Fragment last = getSupportFragmentManager().findFragmentByTag(mContentTag);
        if(last != null){
        	tr.hide(last);
        }
        mContent = fragment;
        mContentTag = fragmentTag;
        if (mContent.isAdded()) {
            tr.show(mContent);
        } else {
            // A fragment that is not yet added goes into the container that matches the current
            // style.
            if (isMetroStyle) {
                tr.add(R.id.metro_content_frame, mContent, fragmentTag);
            } else {
                tr.add(R.id.content_frame, mContent, fragmentTag);
            }
        }
        tr.commit();
        // Closes any open side menu, so the chosen content is visible.
        getSlidingMenu().showContent();
    }
    /**
     * 选中主界面菜单后显示非metro界面(主菜单)的菜单栏按钮的显示方式
     * 
     * @param tag
     */
    public synchronized void changeSwichStatus(String tag) {
        //	所有tab的点击状态
        ((MPSMenuFragment) mMenuContent).changeMenuTab(tag);
    }

    /**
     * 隐藏当前主内容，并获取Metro主界面作为内容
     */
    public void showMainFrame() {
    	// Swiping is turned off, so the side menus can no longer be dragged open.
    	getSlidingMenu().setSlidingEnabled(false);
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        Fragment last = getSupportFragmentManager().findFragmentByTag(mContentTag);
        if(last != null){
        	tr.hide(last);
        }
        // An attached metro fragment is reused by its fixed tag, and a new one is created only
        // when none is found.
        mContent = getSupportFragmentManager().findFragmentByTag(MetroDefaultFragment.TAG);
        if (mContent == null) {
            mContent = new MetroDefaultFragment();
        }
        if (mContent.isAdded()) {
            tr.show(mContent);
        } else {
            tr.add(R.id.content_frame, mContent, MetroDefaultFragment.TAG);
        }
        // The tag is updated last, so the next switch hides this metro fragment.
        mContentTag = MetroDefaultFragment.TAG;
        tr.commit();
    }

    @Override
    protected void onDestroy() {
        // Runs before the superclass teardown.
        MPSApplication.onActivityClose(true);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 1.侧栏展示时，返回键先收起侧栏
            // 2.点击返回退出应用操作（插入一个退出应用的确认选择框）
            if (getSlidingMenu().isMenuShowing() || getSlidingMenu().isSecondaryMenuShowing()) {
                // Toggling closes whichever side menu is open, and the key is consumed without
                // asking to exit.
                getSlidingMenu().toggle();
                return true;
            } else {
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
                builder.setTitle(ralrano.core.R.string.login_out_title);
                builder.setMessage(ralrano.core.R.string.login_out_message);
                builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        // On confirm, the service started in onCreate is stopped before the
                        // activity finishes.
                        MPSMainPager.this.stopService(new Intent(MPSMainPager.this, NetStateService.class));
                        MPSMainPager.this.finish();
                    }
                });

                builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                MPSAlert2BDialog dialog = builder.create();
                dialog.show();
                // The key is consumed, so the activity only closes through the dialog's confirm
                // button.
                return true;
            }
        }
        // Keys other than back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
