/*
 * Builds the side menu of the main pager and switches the main content between fragments when a
 * menu item or the head photo is tapped. onActivityCreated registers this fragment with the shared
 * listener proxy and then runs initViews, which binds the views, shows the user name and head
 * photo, applies per-package settings through AppBuilder and highlights the default item. onClick
 * and changeMenuTab follow the same path: hide the fragment stored under the static CURRENT_TAG,
 * restyle the items with changeStatus, reuse or create the target fragment, and hand it to
 * switchFragment. Other parts of the app reach this fragment through the proxy to update the task
 * count, change the tab, change the head photo or log out.
 */
package com.ralrano.ui.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.galnotec.phone.EditUserInfoActivity;
import com.android.galnotec.phone.fragment.HuaWeiBindClassFragment;
import com.android.galnotec.phone.fragment.LearnRecordFragment;
import com.android.galnotec.phone.fragment.TaskFragment;
import com.android.gikoomlp.phone.fragment.ZhiLiaoFragment;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.Preferences;
import com.ralrano.listeners.OnChangeHeadListener;
import com.ralrano.listeners.OnLogoutListener;
import com.ralrano.listeners.OnMenuTabChangedListener;
import com.ralrano.listeners.OnTaskCountChangeListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppBuilder;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.fragments.FORNET_PluginFragment;
import com.ralrano.oem.ui.fragments.YIXIN_TaskCategoryFragment;
import com.ralrano.ui.MPSMainPager;

import ralrano.core.component.RoundedImageView;

public class MPSMenuFragment extends Fragment implements View.OnClickListener, OnTaskCountChangeListener, OnMenuTabChangedListener, OnLogoutListener, OnChangeHeadListener {

	public static final String TAG = MPSMenuFragment.class.getSimpleName();
	
	/**
	 * Static, so it is shared by every instance of this fragment. It holds the tag of the content
	 * fragment that is shown now, and the next switch hides the fragment found under it.
	 */
	private static String CURRENT_TAG;
	private static final String NEWS_TAG = "MPSNewsFragment";
	/**
	 * Shared proxy for the four listener interfaces. Each instance adds itself in
	 * onActivityCreated, and onDestroy calls removeAllListeners on it.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnTaskCountChangeListener.class, OnMenuTabChangedListener.class, OnLogoutListener.class, OnChangeHeadListener.class);
	/**
	 * These tags reuse each fragment's own TAG constant, so findFragmentByTag looks up the same
	 * strings that the fragments are registered under. NEWS_TAG is the only literal.
	 */
	private static final String TEI_TAG = TEIFragment.TAG;
	private static final String TASK_TAG = TaskFragment.TAG;
	private static final String ZHILIAO_TAG = ZhiLiaoFragment.TAG;
	private static final String HISTORY_TAG = LearnRecordFragment.TAG;
	private static final String PLUGIN_TAG = FORNET_PluginFragment.TAG;
	private static final String BIND_CALSS_TAG = HuaWeiBindClassFragment.TAG;
	private static final String TASK_CATEGORY_TAG = YIXIN_TaskCategoryFragment.TAG;

	private RoundedImageView mHeadPhoto;
	private TextView mHeadPhotoDefault;
	private TextView mAccountName;
	private TextView mTaskCount;
	
	private RelativeLayout mTaskBtn;
	private RelativeLayout mZhiliaoBtn;
	private RelativeLayout mHistoryBtn;
	private RelativeLayout mNewsBtn;
	private RelativeLayout mBindClassBtn;
    private RelativeLayout mPluginBtn;
	
	private ImageView mTaskIcon;
	private ImageView mBindClassIcon;
	private TextView mTaskText;
	private TextView mBindClassText;
	private ImageView mZhiliaoIcon;
	private TextView mZhiliaoText;
	private ImageView mHistoryIcon;
	private TextView mHistoryText;
	private ImageView mNewsIcon;
	private TextView mNewsText;
	private ImageView poweredBy;
    private TextView mSurportPhone;
    
	private TextView mSurportEmail;
	private View mSurportView;

	/**
	 * Name shown for the user. It is set in initViews before setUserHeader runs, because the
	 * text-only default header is built from it.
	 */
	private String mShowName;
    private ImageView mPluginIcon;
    private TextView mPluginText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent. The views are looked up later in initViews,
		// once getView() returns this root.
		return inflater.inflate(R.layout.mainpager_menu_items, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listeners.addListener(this);
		// initViews calls getView(), so it has to run after onCreateView has returned the root
		// view.
		initViews();
	}

	private void initViews() {
		View self = getView();
		mHeadPhoto = (RoundedImageView) self.findViewById(R.id.menu_headphoto);
		mHeadPhotoDefault = (TextView) self.findViewById(R.id.menu_headphoto_default);
		mAccountName = (TextView) self.findViewById(R.id.menu_accountname);
		mTaskCount = (TextView) self.findViewById(R.id.menu_task_count);

		mTaskBtn = (RelativeLayout) self.findViewById(R.id.menu_mytask);
		mZhiliaoBtn = (RelativeLayout) self.findViewById(R.id.menu_zhiliao);
		mHistoryBtn = (RelativeLayout) self.findViewById(R.id.menu_history);
		mNewsBtn = (RelativeLayout) self.findViewById(R.id.menu_news);
		mBindClassBtn = (RelativeLayout) self.findViewById(R.id.bind_class);
		mPluginBtn = (RelativeLayout) self.findViewById(R.id.menu_plugin);
		
		mTaskIcon = (ImageView) self.findViewById(R.id.mytask_icon);
		mTaskText = (TextView) self.findViewById(R.id.mytask_text);
		mZhiliaoIcon = (ImageView) self.findViewById(R.id.zhiliao_icon);
		mZhiliaoText = (TextView) self.findViewById(R.id.zhiliao_text);
		mHistoryIcon = (ImageView) self.findViewById(R.id.history_icon);
		mHistoryText = (TextView) self.findViewById(R.id.history_text);
		mNewsIcon = (ImageView) self.findViewById(R.id.news_icon);
		mNewsText = (TextView) self.findViewById(R.id.news_text);
		mBindClassIcon = (ImageView) self.findViewById(R.id.bind_class_icon);
		mBindClassText = (TextView)self.findViewById(R.id.bind_class_txt);
		mSurportPhone = (TextView) self.findViewById(R.id.email_txt);
        mPluginIcon = (ImageView) self.findViewById(R.id.plugin_icon);
        mPluginText = (TextView) self.findViewById(R.id.plugin_text);
		
		mHeadPhoto.setOnClickListener(this);
		mHeadPhotoDefault.setOnClickListener(this);
		mTaskBtn.setOnClickListener(this);
		mZhiliaoBtn.setOnClickListener(this);
		mHistoryBtn.setOnClickListener(this);
		mNewsBtn.setOnClickListener(this);
		mBindClassBtn.setOnClickListener(this);
        mPluginBtn.setOnClickListener(this);
		
		// The count starts at "0" until onTaskCountChanged delivers a value.
		mTaskCount.setText("0");
		
		// 如果拿到真实姓名就显示真实姓名，否则显示账号
		String realname = Preferences.getString("real_name", "");
		String string = Preferences.getString("account_name", "");
		// Real name first, then account name, then "#". For example, real_name "" and account_name
		// "alice" give "alice". If both are empty, the result is "#".
		mShowName = !GeneralTools.isEmpty(realname) ? realname : string;
		mShowName = GeneralTools.isEmpty(mShowName) ? "#" : mShowName;
		mAccountName.setText(mShowName);
		
		// 不显示登录用户名称
		mAccountName.setVisibility(View.GONE);

		// 显示用户头像
		String headUrl = Preferences.getString("icon", "");
		// An empty "icon" preference leads to the text-only default header instead of a network
		// image.
		setUserHeader(headUrl);
		
		// 设置poweredBy图片和点击跳转事件
		poweredBy = (ImageView) getView().findViewById(R.id.powered_by);
		// configLoginPoweredBy is called here and again after the menu item names are configured.
		AppBuilder.configLoginPoweredBy(poweredBy);
		poweredBy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://www.poweredby.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		
		// 配置侧边栏各项
		AppBuilder.configMenuItems(mTaskBtn, mZhiliaoBtn, mBindClassBtn, mHistoryBtn, mNewsBtn);
        
		// The plugin item is shown only when the running package equals FORNET_PACKAGE. In every
		// other package it is removed from the layout.
		if (AppConfig.FORNET_PACKAGE.equals(AppConfig.getPackage())) {
            mPluginBtn.setVisibility(View.VISIBLE);
        } else {
            mPluginBtn.setVisibility(View.GONE);
        }
		
		AppBuilder.configMenuItemsName(mTaskText, mZhiliaoText, mHistoryText, mNewsText, mBindClassText);
		AppBuilder.configLoginPoweredBy(poweredBy);
		// 配置客服联系方式
		AppBuilder.configSurportEmail(mSurportPhone);
		
		// 配置客服邮箱区域
		mSurportEmail = (TextView) getView().findViewById(R.id.email);
		mSurportView = getView().findViewById(R.id.surport_email);
		AppBuilder.configLenovoSurportEmail(mSurportEmail, mSurportView);
		
		// 根据包名决定默认选中的菜单项
		if (AppConfig.getPackage().equals(AppConfig.YIXIN_PACKAGE)) {
			// The YIXIN_PACKAGE build starts on the task-category item and every other build
			// starts on the task item. Only the highlight is set here, because changeStatus does
			// not switch any fragment.
			CURRENT_TAG = YIXIN_TaskCategoryFragment.TAG;
		} else {
			CURRENT_TAG = TaskFragment.TAG;
		}
		changeStatus(CURRENT_TAG);
		
	}

	/**
	 * A non-empty URL shows the rounded image view and loads the URL into it, with
	 * user_default_icon passed for all three fallback images. An empty URL hides the image and
	 * draws a default header from mShowName. The last argument is false only in YIXIN_PACKAGE and
	 * true otherwise.
	 */
	private void setUserHeader(String headUrl) {
		if (!GeneralTools.isEmpty(headUrl)) {
			mHeadPhoto.setVisibility(View.VISIBLE);
			mHeadPhotoDefault.setVisibility(View.GONE);
			MPSImageLoader.showHttpImage(headUrl, mHeadPhoto,R.drawable.user_default_icon,
					R.drawable.user_default_icon, R.drawable.user_default_icon);
		} else {
			mHeadPhoto.setVisibility(View.GONE);
			mHeadPhotoDefault.setVisibility(View.VISIBLE);
			if (AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage())) {
				GeneralTools.showDefaultHeader(mHeadPhotoDefault, mShowName, false);
			} else {
				GeneralTools.showDefaultHeader(mHeadPhotoDefault, mShowName, true);
			}
		}
		
	}

	/**
	 * Head-photo taps in CCFA_PACKAGE or FORNET_SCRET_PACKAGE open EditUserInfoActivity and return
	 * early, so no fragment is hidden and CURRENT_TAG is left unchanged.
	 */
	@Override
	public void onClick(View v) {

		// 特定包名下点击头像进入个人信息编辑
		if ((v == mHeadPhoto || v == mHeadPhotoDefault) && (AppConfig.CCFA_PACKAGE.equals(AppConfig.getPackage()) || AppConfig.FORNET_SCRET_PACKAGE.equals(AppConfig.getPackage()))) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), EditUserInfoActivity.class);
			startActivity(intent);
			return;
		}

		// The fragment under CURRENT_TAG is hidden and the transaction is committed before the new
		// target is chosen. The new fragment is then shown through MPSMainPager.switchContent.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		Fragment currentFragment = fm.findFragmentByTag(CURRENT_TAG);
		if (currentFragment != null) {
			tr.hide(currentFragment);
		}
		tr.commit();

		Fragment fragment = null;
		String tag = null;

		// 点击个人头像事件
		if (v == mHeadPhoto || v == mHeadPhotoDefault) {
			// The head photo leads to the fragment under TEI_TAG. changeStatus is not called for
			// it, so the highlighted menu item stays as it was.
			tag = TEI_TAG;
			fragment = fm.findFragmentByTag(tag);
			if (fragment == null){
				fragment = new TEIFragment();
			}
		} else if (v == mTaskBtn) {
			// In YIXIN_PACKAGE the task item opens the task-category fragment instead of the task
			// fragment. Both tags highlight the task item in changeStatus.
			if (AppConfig.getPackage().equals(AppConfig.YIXIN_PACKAGE)) {
				changeStatus(TASK_CATEGORY_TAG);
				tag = TASK_CATEGORY_TAG;
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null)
					fragment = new YIXIN_TaskCategoryFragment();
				
			} else {
				changeStatus(TASK_TAG);
				tag = TASK_TAG;
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null)
					fragment = new TaskFragment();
			}
		} else if (v == mZhiliaoBtn) {
			changeStatus(ZHILIAO_TAG);
			tag = ZHILIAO_TAG;
			fragment = fm.findFragmentByTag(tag);
			if (fragment == null)
				fragment = new ZhiLiaoFragment();
		} else if (v == mHistoryBtn) {
			changeStatus(HISTORY_TAG);
			tag = HISTORY_TAG;
			fragment = fm.findFragmentByTag(tag);
			if (fragment == null)
				fragment = new LearnRecordFragment();
		} else if (v == mNewsBtn) {
			changeStatus(NEWS_TAG);
			tag = NEWS_TAG;
			fragment = fm.findFragmentByTag(tag);
			if (fragment == null)
				fragment = new MPSNewsFragment();
		} else if (v == mBindClassBtn) {
			changeStatus(BIND_CALSS_TAG);
			tag = BIND_CALSS_TAG;
			// The bind-class item always builds a new fragment and skips the lookup by tag that
			// the other items do.
			fragment = new HuaWeiBindClassFragment();
		}else if (v == mPluginBtn) {
            changeStatus(PLUGIN_TAG);
            tag = PLUGIN_TAG;
            fragment = fm.findFragmentByTag(tag);
            if (fragment == null)
                fragment = new FORNET_PluginFragment();
        }
		
		// CURRENT_TAG is updated only after a target fragment exists, so the next switch hides
		// this one.
		if (fragment != null) {
			CURRENT_TAG = tag;
			switchFragment(fragment, tag);
		}
	}

	/**
	 * Nothing happens unless the host activity is an MPSMainPager. The sliding menu mode is set to
	 * 2 when showRightMenu returns true and to 0 otherwise, and this is done before switchContent
	 * is called.
	 */
	private void switchFragment(Fragment fragment, String tag) {
		if (getActivity() != null && getActivity() instanceof MPSMainPager) {
			MPSMainPager mps = (MPSMainPager) getActivity();
			if (showRightMenu(tag))
				mps.getSlidingMenu().setMode(2);
			else
				mps.getSlidingMenu().setMode(0);
			mps.switchContent(fragment,tag);
		}
	}

	/**
	 * Each branch styles one item as active and all others as normal: a blue text color and an
	 * active drawable against a gray text color and normal drawables. A tag that matches no
	 * branch, such as TEI_TAG, leaves every item unchanged.
	 */
	private void changeStatus(String tag) {
		Resources res = getResources();

		if (TASK_TAG.equals(tag) || TASK_CATEGORY_TAG.equals(tag)) {
			// The task, bind-class and plugin icons are set with setImageResource. The zhiliao,
			// history and news icons are set with setBackgroundResource. A new item has to use the
			// same method in every branch, or a stale drawable may remain.
			mTaskIcon.setImageResource(R.drawable.menu_task_active);
			mTaskText.setTextColor(res.getColor(R.color.mps_blue));

			mZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));

			mHistoryIcon.setBackgroundResource(R.drawable.menu_history_normal);
			mHistoryText.setTextColor(res.getColor(R.color.mps_gray));

			mNewsIcon.setBackgroundResource(R.drawable.menu_news_normal);
			mNewsText.setTextColor(res.getColor(R.color.mps_gray));
			
			mBindClassIcon.setImageResource(R.drawable.menu_bind_class_normal);
			mBindClassText.setTextColor(res.getColor(R.color.mps_gray));
			
			 mPluginIcon.setImageResource(R.drawable.menu_plugin_normal);
	         mPluginText.setTextColor(res.getColor(R.color.mps_gray));
			
		} else if (ZHILIAO_TAG.equals(tag)) {
			mTaskIcon.setImageResource(R.drawable.menu_task_normal);
			mTaskText.setTextColor(res.getColor(R.color.mps_gray));

			mZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_active);
			mZhiliaoText.setTextColor(res.getColor(R.color.mps_blue));

			mHistoryIcon.setBackgroundResource(R.drawable.menu_history_normal);
			mHistoryText.setTextColor(res.getColor(R.color.mps_gray));

			mNewsIcon.setBackgroundResource(R.drawable.menu_news_normal);
			mNewsText.setTextColor(res.getColor(R.color.mps_gray));
			
			mBindClassIcon.setImageResource(R.drawable.menu_bind_class_normal);
			mBindClassText.setTextColor(res.getColor(R.color.mps_gray));
            
            mPluginIcon.setImageResource(R.drawable.menu_plugin_normal);
            mPluginText.setTextColor(res.getColor(R.color.mps_gray));

		} else if (HISTORY_TAG.equals(tag)) {
			mTaskIcon.setImageResource(R.drawable.menu_task_normal);
			mTaskText.setTextColor(res.getColor(R.color.mps_gray));

			mZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));

			mHistoryIcon.setBackgroundResource(R.drawable.menu_history_active);
			mHistoryText.setTextColor(res.getColor(R.color.mps_blue));

			mNewsIcon.setBackgroundResource(R.drawable.menu_news_normal);
			mNewsText.setTextColor(res.getColor(R.color.mps_gray));
			
			mBindClassIcon.setImageResource(R.drawable.menu_bind_class_normal);
			mBindClassText.setTextColor(res.getColor(R.color.mps_gray));
            
            mPluginIcon.setImageResource(R.drawable.menu_plugin_normal);
            mPluginText.setTextColor(res.getColor(R.color.mps_gray));

		} else if (NEWS_TAG.equals(tag)) {
			mTaskIcon.setImageResource(R.drawable.menu_task_normal);
			mTaskText.setTextColor(res.getColor(R.color.mps_gray));

			mZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));

			mHistoryIcon.setBackgroundResource(R.drawable.menu_history_normal);
			mHistoryText.setTextColor(res.getColor(R.color.mps_gray));

			mNewsIcon.setBackgroundResource(R.drawable.menu_news_active);
			mNewsText.setTextColor(res.getColor(R.color.mps_blue));
			
			mBindClassIcon.setImageResource(R.drawable.menu_bind_class_normal);
			mBindClassText.setTextColor(res.getColor(R.color.mps_gray));
            
            mPluginIcon.setImageResource(R.drawable.menu_plugin_normal);
            mPluginText.setTextColor(res.getColor(R.color.mps_gray));

		} else if (BIND_CALSS_TAG.equals(tag)) {
			mTaskIcon.setImageResource(R.drawable.menu_task_normal);
			mTaskText.setTextColor(res.getColor(R.color.mps_gray));

			mZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
			mZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));

			mHistoryIcon.setBackgroundResource(R.drawable.menu_history_normal);
			mHistoryText.setTextColor(res.getColor(R.color.mps_gray));

			mNewsIcon.setBackgroundResource(R.drawable.menu_news_normal);
			mNewsText.setTextColor(res.getColor(R.color.mps_gray));
			
			// The bind-class item uses its pressed drawable as the active state.
			mBindClassIcon.setImageResource(R.drawable.menu_bind_class_pressed);
			mBindClassText.setTextColor(res.getColor(R.color.mps_blue));
            
            mPluginIcon.setImageResource(R.drawable.menu_plugin_normal);
            mPluginText.setTextColor(res.getColor(R.color.mps_gray));

		} else if (PLUGIN_TAG.equals(tag)) {
            mTaskIcon.setImageResource(R.drawable.menu_task_normal);
            mTaskText.setTextColor(res.getColor(R.color.mps_gray));

            mZhiliaoIcon.setBackgroundResource(R.drawable.menu_zhiliao_normal);
            mZhiliaoText.setTextColor(res.getColor(R.color.mps_gray));

            mHistoryIcon.setBackgroundResource(R.drawable.menu_history_normal);
            mHistoryText.setTextColor(res.getColor(R.color.mps_gray));

            mNewsIcon.setBackgroundResource(R.drawable.menu_news_normal);
            mNewsText.setTextColor(res.getColor(R.color.mps_gray));
            
            mBindClassIcon.setImageResource(R.drawable.menu_bind_class_normal);
            mBindClassText.setTextColor(res.getColor(R.color.mps_gray));
            
            // In the plugin branch the plugin icon keeps its normal drawable and only the text
            // turns blue.
            mPluginIcon.setImageResource(R.drawable.menu_plugin_normal);
            mPluginText.setTextColor(res.getColor(R.color.mps_blue));

        }
	}

	@Override
	public void onTaskCountChanged(int count) {
		// The count is turned into text by string concatenation. For example, 5 becomes "5".
		mTaskCount.setText("" + count);
	}

	@Override
	public void changeMenuTab(String tag) {

		// Only five tags are accepted here: task, zhiliao, history, news and bind-class. Empty
		// tags, TASK_CATEGORY_TAG, PLUGIN_TAG and TEI_TAG return before anything is hidden or
		// restyled.
		if (GeneralTools.isEmpty(tag) || !(TASK_TAG.equals(tag) || ZHILIAO_TAG.equals(tag) || HISTORY_TAG.equals(tag) || NEWS_TAG.equals(tag) || BIND_CALSS_TAG.equals(tag))) {
			return;
		}

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		Fragment currentFragment = fm.findFragmentByTag(CURRENT_TAG);
		if (currentFragment != null) {
			tr.hide(currentFragment);
		}
		tr.commit();

		changeStatus(tag); // change menu item

		// A fragment already registered under the tag is reused. If none exists, the fragment
		// matching the tag is created.
		Fragment fragment = fm.findFragmentByTag(tag);
        // Because of the guard above, the final else is reached only for NEWS_TAG. Unlike onClick,
        // a bind-class tag reuses an existing fragment if one is found.
        if (fragment == null) {
            if (TASK_TAG.equals(tag))
                fragment = new TaskFragment();
            else if (ZHILIAO_TAG.equals(tag))
                fragment = new ZhiLiaoFragment();
            else if (HISTORY_TAG.equals(tag))
                fragment = new LearnRecordFragment();
            else if (BIND_CALSS_TAG.equals(tag))
                fragment = new HuaWeiBindClassFragment();
            else
                fragment = new MPSNewsFragment();
        }
		if (fragment != null) {
			CURRENT_TAG = tag;
			switchFragment(fragment, tag);
		}
	}

	private boolean showRightMenu(String tag) {
		// Returns true only for a tag that is not TEI_TAG and is not one of the zhiliao, history,
		// news, bind-class or plugin tags. For the task or task-category tag it also needs
		// AppConfig.hasPlanPermission(). For example, TASK_TAG with the permission gives true and
		// mode 2. TASK_TAG without it gives false and mode 0. Any tag outside all of these lists
		// also gives true.
		return !TEI_TAG.equals(tag) && !((TASK_TAG.equals(tag) || TASK_CATEGORY_TAG.equals(tag)) && !AppConfig.hasPlanPermission()) && !(ZHILIAO_TAG.equals(tag) || HISTORY_TAG.equals(tag) || NEWS_TAG.equals(tag) || BIND_CALSS_TAG.equals(tag) || PLUGIN_TAG.equals(tag));
	}

	@Override
	public void onLogout() {
		// Logout finishes the host activity only when it is an MPSMainPager. This fragment does no
		// other cleanup here.
		if (getActivity() != null && getActivity() instanceof MPSMainPager) {
			MPSMainPager mps = (MPSMainPager) getActivity();
			mps.finish();
		}
	}

	@Override
	public void changerHead(String iconUrl) {
		// mShowName from initViews is reused, so a text-only default header still shows the name
		// read at start-up.
		setUserHeader(iconUrl);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This clears the static proxy that every instance shares, and it runs after the base
		// class has handled onDestroy.
		listeners.removeAllListeners();
	}

}
