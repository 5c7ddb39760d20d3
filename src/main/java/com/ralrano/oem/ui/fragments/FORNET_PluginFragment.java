/*
 * Shows the plugin page's title bar and wires its two image buttons. After the host activity is
 * created, initUI picks the left icon from a stored style flag and a package check. A tap on that
 * icon then either shows the main frame or opens the side menu, depending on the same flag, and a
 * tap on the order image launches FORNET_PluginActivity.
 */
package com.ralrano.oem.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.ui.FORNET_PluginActivity;
import com.ralrano.ui.MPSMainPager;

public class FORNET_PluginFragment extends Fragment {

	public static final String TAG = FORNET_PluginFragment.class.getSimpleName();
	
	private static final String PLUGIN_SCHEME = "settings";
	
	private static final String PLUGIN_AUTHORITY = "plugin";
	
	public static final Uri PLUGIN_URI = new Uri.Builder().scheme(PLUGIN_SCHEME).authority(PLUGIN_AUTHORITY).build();
	
	private ImageView mMenuLeft;
	
	private ImageView mOrderImage;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs here rather than in onCreateView because initUI finds views through getView(),
		// which only returns the layout after onCreateView has returned it.
		initUI();
	}
		
	private void initUI() {
		mMenuLeft = (ImageView) getView().findViewById(R.id.menu_left);
		
		if (Preferences.getBoolean("is_metro_style", false)) {
			mMenuLeft.setImageResource(R.drawable.metro_home);
		} else {
			mMenuLeft.setImageResource(R.drawable.titlebar_menu_left);
		}
		
		// Applied after the style check, so for this package the metro icon wins even when the
		// style flag is false.
		if (AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())) {
			mMenuLeft.setImageResource(R.drawable.metro_home);
		}
		
		mMenuLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The style flag is read again on each tap, so changing it later changes the
				// action, while the icon chosen in initUI stays as it was.
				if (getActivity() != null && getActivity() instanceof MPSMainPager) {
					MPSMainPager mmp = (MPSMainPager) getActivity();

					if (Preferences.getBoolean("is_metro_style", false)) {
						mmp.showMainFrame();
					} else {
						mmp.showMenu();
					}
				}
			}
		});
		
		mOrderImage = (ImageView) getView().findViewById(R.id.order_img);
		mOrderImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FORNET_PluginActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fornet_plugin_fragment, container, false);
		return view;
	}
}
