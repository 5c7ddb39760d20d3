/*
 * Shows a search page whose left button, center logo, title and personal-center button are chosen
 * per app package, and opens a full-screen ZhiLiaoSearchWindow when the search field gains focus.
 * InitUI runs on every onResume, so views are looked up again, listeners attached and a new search
 * window built each time the fragment resumes. It relies on context, which onActivityCreated sets
 * before onResume. The dismiss listener and the focus listener post to one Handler, which shows
 * the center image again and clears the field's focus. Clearing the focus in turn runs the focus
 * listener again.
 */
package com.android.gikoomlp.phone.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.galnotec.phone.MyMessageCenterActivity;
import com.android.gikoomlp.phone.util.Tools;
import com.android.galnotec.phone.view.ZhiLiaoSearchWindow;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.MPSMainPager;

@SuppressLint("HandlerLeak")
public class ZhiLiaoFragment extends Fragment {

	/**
	 * Message.what codes handled by handler.
	 */
	public static final int SHOW_CENTER_IMAGE = 0;
	public static final int CLEAR_FOCUS = 1;
	

	public static final String TAG = ZhiLiaoFragment.class.getSimpleName();

	private EditText searchEdit;
	private ImageView centerImage;
	private ImageView taskMenu;
	private Context context;

	private ImageButton myCenter;

	private static final String ZHI_LIAO_SCHEME = "settings";
	private static final String ZHI_LIAO_AUTHORITY = "zhiliao";
	public static final Uri ZHI_LIAO_URI = new Uri.Builder()
			.scheme(ZHI_LIAO_SCHEME).authority(ZHI_LIAO_AUTHORITY).build();
	private ZhiLiaoSearchWindow searchWindow;
	private LayoutInflater inflater;
	private View searchContentView;
	private RelativeLayout mainView;
	private View mainLayout;
	private TextView titleText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zhiliao_fragment, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}

	@Override
	public void onResume() {
		// Called before super.onResume, so the views are rebuilt each time the fragment returns to
		// the foreground.
		InitUI();
		super.onResume();
	}

	private void InitUI() {

		taskMenu = (ImageView) getView().findViewById(R.id.menu_left);
		// The metro style preference picks the icon first; the package check below then forces the
		// home icon for RYBBABY and PYCF whatever the preference says.
		if (Preferences.getBoolean("is_metro_style", false)) {
			taskMenu.setImageResource(R.drawable.metro_home);
		} else {
			taskMenu.setImageResource(R.drawable.titlebar_menu_left);
		}
		if (AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())
				|| AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
			taskMenu.setImageResource(R.drawable.metro_home);
		}

		taskMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getActivity() is null once the fragment is detached, and a click then does
				// nothing.
				if (getActivity() != null) {
					// In the PYCF package the button goes to the main frame; in other packages the
					// metro style preference chooses between the main frame and the menu.
					if (AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
						if (getActivity() instanceof PYCF_MainPager) {
							PYCF_MainPager mmp = (PYCF_MainPager) getActivity();
							mmp.showMainFrame();
						}
					} else {
						if (getActivity() instanceof MPSMainPager) {
							MPSMainPager mmp = (MPSMainPager) getActivity();
							if (Preferences.getBoolean(
									"is_metro_style", false)) {
								mmp.showMainFrame();
							} else {
								mmp.showMenu();
							}

						}
					}
				}

			}
		});

		inflater = LayoutInflater.from(context);
		searchContentView = inflater.inflate(R.layout.zhi_liao_search_main,
				null);
		searchWindow = new ZhiLiaoSearchWindow(getActivity(),
				searchContentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true, true, handler);
		searchWindow.setBackgroundDrawable(new BitmapDrawable());
		searchWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Queued in this order, the image reappears first and then the field loses focus,
				// which runs the focus listener's else branch and posts another SHOW_CENTER_IMAGE
				// 700 ms later.
				handler.sendEmptyMessage(SHOW_CENTER_IMAGE);
				handler.sendEmptyMessage(CLEAR_FOCUS);
			}
		});
		mainView = (RelativeLayout) searchContentView.findViewById(R.id.main_rl);
		mainLayout = getView().findViewById(R.id.ch_ll);
		centerImage = (ImageView) getView().findViewById(R.id.zhiliao_image);
		// The HUA_WEI_PACKAGE build picks a Chinese or English logo by device language,
		// XIAOTIANE_PACKAGE has its own logo, and every other package gets the default.
		if (AppConfig.getPackage().equals(AppConfig.HUA_WEI_PACKAGE)) {
			
			if (Tools.isZhLanguage(getActivity())) {
				centerImage.setImageResource(R.drawable.zhiliao_center_icon);
			}else {
				centerImage.setImageResource(R.drawable.zhiliao_center_icon_en);
			}
		} else if(AppConfig.getPackage().equals(AppConfig.XIAOTIANE_PACKAGE)){
			
			centerImage.setImageResource(R.drawable.xte_zhiliao_logo);
			
		} else {
			centerImage.setImageResource(R.drawable.zhiliao_center_icon);
		}

		myCenter = (ImageButton) getView().findViewById(R.id.my_center);
		if (AppConfig.LENOVO_LOS_PACKAGE.equals(AppConfig.getPackage())) {
			// Only hidden for this package; the click listener below is still attached.
			myCenter.setVisibility(View.GONE);
		}
		myCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, MyMessageCenterActivity.class);
				startActivity(intent);
			}
		});

		searchEdit = (EditText) getView().findViewById(R.id.zhiliao_search_edit);
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean focus) {
				if (focus) {
					// The image hides while the window opens and returns 700 ms later even if the
					// window is still showing; resetWindowState is called before each show.
					centerImage.setVisibility(View.INVISIBLE);
					searchWindow.resetWindowState();
					searchWindow.show(mainLayout);
					handler.sendEmptyMessageDelayed(SHOW_CENTER_IMAGE,
							700L);
				} else {
					// Losing focus keeps the field visible and also schedules the image to
					// reappear after 700 ms.
					searchEdit.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(SHOW_CENTER_IMAGE,
							700L);
				}
			}
		});

		titleText = (TextView) getView().findViewById(R.id.news_title);
		// The two package checks are independent; RYBBABY gets a hard-coded title instead of a
		// string resource.
		if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
			titleText.setText(ralrano.core.R.string.silder_zhiliao_homeinns);
		}
		if (AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)){//定制包的个性化标题
			titleText.setText("答疑解惑");
		}
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the fragment and handles its messages there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_CENTER_IMAGE:
				centerImage.setVisibility(View.VISIBLE);
				break;
			case CLEAR_FOCUS:
				// Falls through to default, which only breaks.
				searchEdit.clearFocus();

			default:
				break;
			}
		}
	};
}
