/*
 * Shows the settings list and acts on taps according to the package set in AppConfig. Switches are
 * stored as "1" or "0" strings under "can_push" and "can_download", and the adapter is refreshed
 * after each change. Tapping "clear cache" posts CLEAR_DOWNLOAD to the handler, which asks for
 * confirmation. On confirm it deletes the cached files, the default shared preferences, both
 * database tables and "download_table". A wait dialog covers this, and a delayed PROGRESS_DISMISS
 * closes it. ListViewUtils sets the list height to fit every row.
 */
package com.android.gikoomlp.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.galnotec.cache.CacheDBManager;
import com.android.gikoomlp.phone.adapter.SettingAdapter;
import com.android.gikoomlp.phone.clock.DeskClockMainActivity;
import com.android.gikoomlp.phone.data.DataHandler;
import com.android.gikoomlp.phone.util.Tools;
import com.ralrano.common.Preferences;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;

import ralrano.core.R;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

/**
 * 
 * @ClassName: SettingActivity
 * @Description: 设置界面
 * 
 */
@SuppressLint("HandlerLeak")
public class SettingActivity extends Activity {

	private SettingAdapter adapter;//适配器
	private ListView listView;//设置列表
	private ImageButton back;//返回按钮
	private MPSWaitDialog progressDialog;//等待界面
	private Context context;
	/**
	 * May be null, so the cache clear checks it before clearing the tables.
	 */
	private CacheDBManager mDBManager;

	private static final int CLEAR_DOWNLOAD = 0;// 清除缓存
	private static final int PROGRESS_DISMISS = 1; //progressDialog消失

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.galnotec.phone.xmz.R.layout.activity_setting);
		init();
	}
	
	/**
	 * 初始化界面控件
	 */
	private void init() {
		mDBManager = AppConfig.getDBManager();
		context = this;
		progressDialog = new MPSWaitDialog(context, com.galnotec.phone.xmz.R.string.aq_wait_msg, true, null);
		listView = (ListView) findViewById(com.galnotec.phone.xmz.R.id.setting_list);
		adapter = new SettingAdapter(this);
		listView.setAdapter(adapter);
		// Must run after setAdapter, since the height is computed from the adapter's rows.
		new ListViewUtils().setListViewHeightBasedOnChildren(listView);
		
		back = (ImageButton) findViewById(com.galnotec.phone.xmz.R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Row meaning depends on the package. HILL_STONE uses 1 push and 2 clock. CCFA
				// uses 1 clear, 2 download and 3 push. Every other package uses 1 clear, 2
				// download, 3 push, 4 clock and 6 navigation style. Other positions do nothing.
				if (AppConfig.getPackage().equals(AppConfig.HILL_STONE_PACKAGE)) {
					if (position == 1) {
						String RECEIVENOTICEMESSAGE = Preferences.getString(
								"can_push", "");
						// An empty value counts as off, so the first tap on an unset switch stores
						// "1"; any value other than "0" or empty turns it off.
						if ("0".equals(RECEIVENOTICEMESSAGE)
								|| "".equals(RECEIVENOTICEMESSAGE)) {
							Preferences.putString("can_push", "1");
						} else {
							Preferences.putString("can_push", "0");
						}
						adapter.notifyDataSetChanged();
					} else if (position == 2) {
						Intent intent = new Intent();
						intent.setClass(SettingActivity.this, DeskClockMainActivity.class);
						SettingActivity.this.startActivity(intent);
					}
				} else if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
					if(position == 1){
						// Clearing is routed through the handler, where the confirmation dialog is
						// built.
						handler.sendEmptyMessage(CLEAR_DOWNLOAD);
					} else  if(position == 2){
						String AUTO_DOWNLOAD = Preferences.getString(
								"can_download", "");
						if ("0".equals(AUTO_DOWNLOAD) || "".equals(AUTO_DOWNLOAD)) {
							Preferences.putString("can_download", "1");
						} else {
							Preferences.putString("can_download", "0");
						}
						adapter.notifyDataSetChanged();
						
					} else if (position == 3) {
						
						String RECEIVENOTICEMESSAGE = Preferences.getString(
								"can_push", "");
						if ("0".equals(RECEIVENOTICEMESSAGE)
								|| "".equals(RECEIVENOTICEMESSAGE)) {
							Preferences.putString("can_push", "1");
						} else {
							Preferences.putString("can_push", "0");
						}
						adapter.notifyDataSetChanged();
					} 
					
				} else {
					if (position == 1) {
						handler.sendEmptyMessage(CLEAR_DOWNLOAD);
					} else if (position == 2) {
						String AUTO_DOWNLOAD = Preferences.getString(
								"can_download", "");
						if ("0".equals(AUTO_DOWNLOAD) || "".equals(AUTO_DOWNLOAD)) {
							Preferences.putString("can_download", "1");
						} else {
							Preferences.putString("can_download", "0");
						}
						adapter.notifyDataSetChanged();
					} else if (position == 3) {
						String RECEIVENOTICEMESSAGE = Preferences.getString(
								"can_push", "");
						if ("0".equals(RECEIVENOTICEMESSAGE)
								|| "".equals(RECEIVENOTICEMESSAGE)) {
							Preferences.putString("can_push", "1");
						} else {
							Preferences.putString("can_push", "0");
						}
						adapter.notifyDataSetChanged();
					} else if (position == 4) {
						Intent intent = new Intent();
						intent.setClass(SettingActivity.this, DeskClockMainActivity.class);
						SettingActivity.this.startActivity(intent);
					} else if (position == 6) {
				        int hasSelected = 0;
						// The dialog preselects index 1 when metro style is stored, otherwise
						// index 0.
						boolean isMetro = Preferences.getBoolean("is_metro_style", false);
						if(isMetro) {
							hasSelected = 1;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
						builder.setTitle(R.string.navigation_setting_title);
						builder.setSingleChoiceItems(com.galnotec.phone.xmz.R.array.navigation_style, hasSelected,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// For MIDH_PACKAGE choice 0 turns metro style on, while
										// other packages use choice 1 for it. The style is applied
										// as soon as an item is tapped.
										if (AppConfig.getPackage().equals(AppConfig.MIDH_PACKAGE)) {//该包的导航选项顺序相反
											if (which == 0) {
												MPSApplication.setMetroStyle(true);
											} else {
												MPSApplication.setMetroStyle(false);
											}

										} else {
											if (which == 0) {
												MPSApplication.setMetroStyle(false);
											} else {
												MPSApplication.setMetroStyle(true);
											}
										}

									}
								});
						builder.setPositiveButton(R.string.dialog_btn_confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirm only refreshes the list, since the style was
										// already set when the choice was tapped.
										adapter.notifyDataSetChanged();
									}
								});
						builder.create().show();
					
				} 
			}
		  }
		});
	}
	
	/**
	 * 
	 * @ClassName: ListViewUtils
	 * @Description: ListView高度工具类
	 * 
	 */
	private class ListViewUtils{
		/**
		 * 根据所有子项的高度设置listView的高度
		 */
		public void setListViewHeightBasedOnChildren(ListView listView) {
			// 获取ListView对应的Adapter
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				// pre-condition
				return;
			}

			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// Passing 0 for both measure specs means UNSPECIFIED, so each row reports its
				// natural height.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds one divider between each pair of rows; for example, four rows of 100 px with 2
			// px dividers give 400 + 2 × 3 = 406 px.
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
																										
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case CLEAR_DOWNLOAD:
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(SettingActivity.this);
				builder.setTitle(R.string.login_out_title);
				builder.setMessage(R.string.setting_clear_worn);
				builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						progressDialog.show();
						// The deletions below run on the main thread right after this is
						// scheduled, so the dismiss message is handled only after they finish, at
						// no less than 3000 ms.
						handler.sendEmptyMessageDelayed(PROGRESS_DISMISS, 3000);

						Tools.delete(Tools.getFile());
						SharedPreferences pdfPref = PreferenceManager
								.getDefaultSharedPreferences(SettingActivity.this);
						// Clears this app's default SharedPreferences file in full, not just
						// single keys.
						pdfPref.edit().clear().commit();
						if (mDBManager != null) {
							mDBManager.clearD_table();
							mDBManager.clearND_table();
						}
						DataHandler.deleteAll(SettingActivity.this, "download_table");
					}
				});
				builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {	
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			case PROGRESS_DISMISS:
				// Closes the wait dialog and confirms the clear with a short toast.
				progressDialog.dismiss();
				Toast.makeText(SettingActivity.this,
						R.string.clear_cache_success, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};
}
