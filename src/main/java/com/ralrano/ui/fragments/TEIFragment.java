/*
 * Shows the user's TEI score with their company and organisation ranks. The purple and green
 * images are scaled vertically, and the rl1 and rl2 views are moved up, each by a number of steps
 * equal to total minus rank plus one. initData fetches the figures by GET from the host, using the
 * stored ue_id and token, and the callback stores them in fields before posting handler messages.
 * The handler then starts the translate animations and fills in the texts right away, and starts
 * the scale animations at least 120 ms later. initUI sets up the title bar and the display name,
 * and changerHead, received through the static listeners proxy, replaces the avatar. onDestroy
 * drops pending handler messages and clears the proxy.
 */
package com.ralrano.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.galnotec.phone.EditUserInfoActivity;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.Preferences;
import com.ralrano.listeners.OnChangeHeadListener;
import com.ralrano.listeners.proxy.MPSMonitorProxy;
import com.ralrano.oem.AppConfig;
import com.ralrano.oem.AppHttpUrls;
import com.ralrano.oem.ui.PYCF_MainPager;
import com.ralrano.ui.MPSMainPager;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;

import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.utils.Trace;

import org.json.JSONObject;

public class TEIFragment extends Fragment implements OnChangeHeadListener{
	public static final String TAG = TEIFragment.class.getSimpleName();
	
	//缩放动画
	private static final int INIT_SCAL = 0;
	
	//这是位移效果
	private static final int INIT_TRAN = 1;
	
	//显示数据
	private static final int OTHER_DATA = 2;
	
	//设置动画
	private static final int INIT_ANIM = 3;
	
	private ImageView mMenuLeft;
	private ImageView mMenuRight;
	private TextView teiView;
	private Button teiBtn;
	
	private ImageView userHead;//自己的头像
	private TextView userHeadDefault;//默认头像
	private String mShowName;
	
	private ImageView purple;
	private AnimationSet animationSet;
	private AnimationSet animationSet2;
	private Animation animation_scale;
	private Animation animation_translate;
	
	
	private ImageView green;
	private View rl1;
	private View rl2;
	private AnimationSet animationSet3;
	private AnimationSet animationSet4;
	private Animation animation_scale1;
	private Animation animation_rannslate2;
	private TextView companyNum;//公司排名
	private TextView rankNum;//业务排名
	
	/**
	 * Written by the initData callback and read by the handler, they stay 0 until a response
	 * arrives. A total of 0 makes the step divisions below give floating-point infinity rather
	 * than throw.
	 */
	int rank_company;
	int rank_org;
	int total_company;
	int total_org;
	
	float translateCount;
	
	/**
	 * Raw tei text from the response, an empty string when the key is missing.
	 */
	private String teiCount;
	private TextView teiTip;
	
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnChangeHeadListener.class);
	   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_tei, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI runs first because the handler and setUserHeader use the views it finds and
		// mShowName.
		initUI();
		listeners.addListener(this);
		initData();
	}
	
	private void initUI(){
		
		String realname = Preferences.getString("real_name", "");
		String account = Preferences.getString("account_name", "");
		// The display name falls back from real_name to account_name to "#"; an empty real name
		// with account "abc" gives "abc".
		mShowName = !GeneralTools.isEmpty(realname) ? realname : account;
		mShowName = GeneralTools.isEmpty(mShowName) ? "#" : mShowName;
		
		View self = getView();
	
		green = (ImageView) self.findViewById(R.id.green);
		purple = (ImageView) self.findViewById(R.id.purple);
	
		teiBtn = (Button) self.findViewById(R.id.what_tei);
		teiTip = (TextView) self.findViewById(R.id.tei_tip);
		//TEI按钮
		teiBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showWhatTei();
			}
		});
		teiView = (TextView) self.findViewById(R.id.tei_count);
		
		mMenuLeft = (ImageView) self.findViewById(R.id.menu_left);
		if (Preferences.getBoolean("is_metro_style", false)){
			mMenuLeft.setImageResource(R.drawable.metro_home);
		} else {
			mMenuLeft.setImageResource(R.drawable.titlebar_menu_left);
		}
		
		// These two packages always get the metro icon, overriding the preference check above.
		if (AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())||AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
			mMenuLeft.setImageResource(R.drawable.metro_home);
		}
		
		mMenuLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getActivity() != null){//返回主界面
					// PYCF always returns to the main frame; other packages show the main frame in
					// metro style and the menu otherwise. If the host is not the expected activity
					// type, the click does nothing.
					if (AppConfig.PYCF_PACKAGE.equals(AppConfig.getPackage())) {
						if (getActivity() instanceof PYCF_MainPager) {
							PYCF_MainPager mmp = (PYCF_MainPager) getActivity();
							mmp.showMainFrame();
						}
					}else {
						if (getActivity() instanceof MPSMainPager) {//返回主界面
							MPSMainPager mmp = (MPSMainPager) getActivity();
							if (Preferences.getBoolean("is_metro_style", false)) {
								mmp.showMainFrame();
							} else {
								mmp.showMenu();
							}
						}
					}
				}
				
			}
		});
		
		mMenuRight = (ImageView) self.findViewById(R.id.menu_right);
		mMenuRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), EditUserInfoActivity.class);
				startActivity(intent);
			}
		});
		userHead = (ImageView) self.findViewById(R.id.user_head);
		userHeadDefault = (TextView) self.findViewById(R.id.user_head_default);
		companyNum = (TextView) self.findViewById(R.id.company_num);
		rankNum = (TextView) self.findViewById(R.id.rank_num);
		
		rl1 = self.findViewById(R.id.rl1);
		rl2 = self.findViewById(R.id.rl2);
		
		// SEAGATE swaps the tip text and hides the button; CCFA hides the tip, the button and the
		// score. INVISIBLE keeps the space these views take in the layout.
		if (AppConfig.getPackage().equals(AppConfig.SEAGATE_PACKAGE)) {
			teiTip.setText(ralrano.core.R.string.seagate_tei);
			teiBtn.setVisibility(View.INVISIBLE);
		}
		
		if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
			teiTip.setVisibility(View.INVISIBLE);
			teiBtn.setVisibility(View.INVISIBLE);
			teiView.setVisibility(View.INVISIBLE);
		}
	
	}

	//点击TEI
	protected void showWhatTei() {
		// Inflated with a null parent to serve as the dialog's custom view; the content id comes
		// from the core library's R.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.what_tei_dialog, null);
		TextView content = (TextView) view.findViewById(ralrano.core.R.id.content);
		
		//修改字体颜色
		SpannableStringBuilder sp = new SpannableStringBuilder(getActivity().getString(ralrano.core.R.string.tei_content));
		// Colours characters 0 to 30 of tei_content; setSpan throws IndexOutOfBoundsException if
		// that string is shorter than 30 characters.
		sp.setSpan(new ForegroundColorSpan(Color.rgb(1, 184, 238)), 0, 30,
		                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		content.setText(sp);
		
		MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.tei_what_tei);
		builder.setCustomView(view);
		// The dialog's only button just dismisses it.
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_know,
				new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		builder.create().show();
		
	}
	
	//设置头像
	private void setUserHeader(String headUrl) {
		// A non-empty URL shows the loaded image, with user_default_icon in all three fallback
		// slots. An empty one hides the image and shows a text header built from mShowName; YIXIN
		// passes false as the last argument.
		if (!GeneralTools.isEmpty(headUrl)) {
			userHead.setVisibility(View.VISIBLE);
			userHeadDefault.setVisibility(View.GONE);
			MPSImageLoader.showHttpImage(headUrl, userHead, R.drawable.user_default_icon,
					R.drawable.user_default_icon, R.drawable.user_default_icon);
		} else {
			userHead.setVisibility(View.GONE);
			userHeadDefault.setVisibility(View.VISIBLE);
			if (AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage())) {
				GeneralTools.showDefaultHeader(userHeadDefault, mShowName, false);
			} else {
				GeneralTools.showDefaultHeader(userHeadDefault, mShowName, true);
			}	
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case INIT_SCAL:
				{
					// The Y scale step is 18 divided by the total, and the end scale is minus
					// (total - rank + 1) steps. With total 10 and rank 3, the step is 1.8 and
					// there are 8 steps, so scaleEnd is -14.4; rank 1 gives the full -18. X stays
					// at 1, Y runs from -1 to scaleEnd over 2000 ms, and fillAfter keeps the final
					// size.
					Float scaleStep=(float) (18.0/total_company);
					Float scaleEnd=-(scaleStep*((total_company-rank_company+1)));
					Trace.e("求出的值"+scaleEnd+"||single:"+scaleStep);
					
					animation_scale = new ScaleAnimation(1, 1, -1, scaleEnd);
					animation_scale.setRepeatCount(0);
					animation_scale.setDuration(2000);
					
					animationSet = new AnimationSet(true);
					animationSet.setFillAfter(true);
					animationSet.addAnimation(animation_scale);
					purple.startAnimation(animationSet);
					
					//第二个图片动画
					Float scaleStep1=(float) (18.0/total_org);
					// The same formula, applied to the organisation rank and total on the green
					// image.
					Float scaleEnd1=-(scaleStep1*((total_org-rank_org+1)));
					Trace.e("求出的值"+scaleEnd1+"||single1:"+scaleStep1);
					
					animation_scale1 = new ScaleAnimation(1, 1, -1,scaleEnd1);
					animation_scale1.setRepeatCount(0);
					animation_scale1.setDuration(2000);
					
					animationSet3 = new AnimationSet(true);
					animationSet3.setFillAfter(true);
					animationSet3.addAnimation(animation_scale1);
					green.startAnimation(animationSet3);
				}
				
				break;
				
				
			case INIT_TRAN://第一个线
			{
				// getDimension returns pixels, and the full tei_translate offset is split into
				// total steps. With 200 px, total 10 and rank 3, each step is 20 px and there are
				// 8 steps, so toYDelta is -160 and rl1 moves up from 1 px to -160 px over 2000 ms.
				float translate=getResources().getDimension(R.dimen.tei_translate);
				Float sigle3=translate/total_company;
				Float translateCount3=-((total_company-rank_company+1)*sigle3);
				Trace.e("求出的值"+translateCount3+"||sigle3"+sigle3);
				
				 animation_translate = new TranslateAnimation(1, 1,1,translateCount3);
				 animation_translate.setDuration(2000);
				 animation_translate.setRepeatCount(0);
				 
				 animationSet2 = new AnimationSet(true);
				 animationSet2.setFillAfter(true);
				 animationSet2.addAnimation(animation_translate);
				
				 rl1.startAnimation(animationSet2);
				 
				 
				//第二个线
				 Float sigle4=translate/total_org;
				 // The same calculation for rl2, using the organisation rank and total.
				 Float translateCount4=-(((total_org-rank_org+1)*sigle4));
				 Trace.e("求出的值"+translateCount4+"||sigle4"+sigle4);
				 
				 animation_rannslate2 = new TranslateAnimation(1, 1,1, translateCount4);
				 animation_rannslate2.setDuration(2000);
				 animation_rannslate2.setRepeatCount(0);
				 
				 animationSet4 = new AnimationSet(true);
				 animationSet4.setFillAfter(true);
				 animationSet4.addAnimation(animation_rannslate2);
				
				 rl2.startAnimation(animationSet4);
				 
			}
			break;
			
			
				case OTHER_DATA:
				{
					// The avatar URL comes from the stored icon preference, not from this
					// response.
					String headUrl = Preferences.getString("icon", "");
					setUserHeader(headUrl);
					//设置TEI
					teiView.setText(teiCount+"");
					rankNum.setText(rank_org+"");
					companyNum.setText(rank_company+"");
				}
			break;
			
			
			default:
				break;
			}
			
			
		}
		
	};
	
	
	//请求数据
	private void initData() {
		String ue_id = Preferences.getString("ue_id", "");
		// The URL is the host, then URL_TEI, then ue_id, then a trailing slash.
		String url=AppConfig.getHost() + AppHttpUrls.URL_TEI+ue_id+"/";
		String token = Preferences.getString("token", "");
		HttpUtils httpUtils=HttpUtils.getInstance();
		httpUtils.get(getActivity(), url, token, true, true, new IQueryCallback() {
			
			@Override
			public void callback(String url, Object json, AjaxStatus status) {
				JSONObject object=(JSONObject) json;
				// A fragment that has left its screen shows nothing.
				if (object!=null && isAdded()) {
					// A missing "rank", or a missing key inside it, reads as 0.
					JSONObject rankObject = object.optJSONObject("rank");
					if (rankObject == null) {
						rankObject = new JSONObject();
					}
					teiCount = object.optString("tei");
					Preferences.putString("tei",teiCount);

					rank_org = rankObject.optInt("rank_org");
					rank_company = rankObject.optInt("rank_company");
					total_org = rankObject.optInt("total_org");
					total_company = rankObject.optInt("total_company");
					
					// The fields are all set before any message is sent, so the handler reads the
					// new values. INIT_TRAN and OTHER_DATA run in send order, and INIT_SCAL runs
					// at least 120 ms later.
					handler.sendEmptyMessage(INIT_TRAN);
					handler.sendEmptyMessageDelayed(INIT_SCAL, 120);
					
					handler.sendEmptyMessage(OTHER_DATA);
				}
				
			}
		});
		
	}
	
	
	@Override
	public void changerHead(String iconUrl) {
		// Called through the listeners proxy with a new icon URL; an empty URL switches back to
		// the text header.
		setUserHeader(iconUrl);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes every pending message, including a delayed INIT_SCAL, so the handler does not
		// animate views after destruction.
		handler.removeCallbacksAndMessages(null);
		listeners.removeAllListeners();
	}

}
