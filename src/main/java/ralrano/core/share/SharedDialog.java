/*
 * Shows a dialog that shares a notice to WeChat chats or WeChat Moments through the social-sharing
 * SDK, and reports each share to a server. The constructor stores the style code and derives the
 * WeChat app id from it. onCreate inflates a layout chosen by screen orientation, colours it by
 * style and fills the title and description from the model. It then builds the share controller
 * with a link to the notice's share page. A click on a share icon first posts a report, then
 * starts the share and dismisses the dialog; the close icon hands closing to the close listener
 * when one is given.
 */
package ralrano.core.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMWXHandler;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;

import ralrano.core.R;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.utils.CoreUtils;
import ralrano.core.utils.EncryptUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SharedDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener {

	/**
	 * Shared by every instance and used only to defer the close action by 10 ms.
	 */
	private static Handler mHandler = new Handler(); 
	
	/**
	 * Stays null until initShare runs at the end of onCreate, which is why the share clicks check
	 * it first.
	 */
	private UMSocialService mController = null;
    /**
     * Set by initAppId from styleId; stays empty when no branch matches, for example for TOTAL.
     */
    private String appID = "";
    /**
     * Handlers returned when the chat and Moments platforms are registered; they are kept so each
     * one can be given the share title.
     */
    private UMWXHandler wxHandler = null;
    private UMWXHandler circleHandler = null;

	/**
	 * Style codes that are compared with styleId to choose the WeChat app id in initAppId and the
	 * red or blue colour scheme in onCreate. The values are not in numeric order, so look each one
	 * up by name.
	 */
	public interface Config {
		/** 基础包 */
		public static final int BASE 		= 0x0000;
		public static final int HOMEINNS 	= 0x0002;
		public static final int TREND 		= 0x0003;
		public static final int WUYUTAI 	= 0x0004;
		public static final int ZHIDING 	= 0x0005;
		public static final int AJISEN 		= 0x0006;
		public static final int GTALK 		= 0x0007;
		public static final int PYCF 		= 0x0008;
		public static final int RYB 		= 0x0009;
		public static final int YIXIN 		= 0x0001;
		public static final int SHUNFENG 	= 0x0010;
		public static final int CCFA 		= 0x0011;
		public static final int TATA 		= 0x0012;
		public static final int KUMASENSEN 	= 0x0013;
		public static final int FORNET 		= 0x0014;
		public static final int YILI 		= 0x0016;
		public static final int JIAOHANG 	= 0x0018;
		public static final int PORTQHD 	= 0x0019;
		public static final int SHBOC 		= 0x0017;
		public static final int QIHANG 		= 0x0023;
		public static final int XIAOMUZHI 		= 0x0029;
		public static final int BSCS			= 0x0024;
		public static final int HUASHI 		= 0x0027;
		public static final int KXTX 		= 0x0028;
		public static final int SIMO 		= 0x0025;
		public static final int MIDH 		= 0x0026;
		public static final int LAOMA 		= 0x0020;
		public static final int WXY 		= 0x0021;
		public static final int PLIVE 		= 0x0022;
		/** total */
		public static final int TOTAL 		= 0x0015;

	}
	
	/**
	 * Platform codes sent as the platform field of a share report; this dialog only ever sends
	 * TENCENT_WEIXIN and WEIXIN_CIRCLE.
	 */
	public interface Platform {
		/** 新浪微博 */
		public static final int SINA_WEIBO = 0x0001;
		/** 腾讯QQ空间 */
		public static final int Q_ZONE = 0x0002;
		/** 腾讯微博 */
		public static final int TENCENT_WEIBO = 0x0003;
		/** 网易微博 */
		public static final int WANGYI_WEIBO = 0x0004;
		/** 人人网 */
		public static final int RENRENWANG = 0x0005;
		/** 微信 */
		public static final int TENCENT_WEIXIN = 0x0006;
		/** 微信朋友圈 */
		public static final int WEIXIN_CIRCLE = 0x0007;
	}
	
	private TextView mShareTitle;
	private TextView mShareDescription;
	private TextView mShareLinkSave;
	private ImageView mCloseBtn;
	private View mShareGapLine;
	
	private ImageView mShareToWeixin;
	private ImageView mShareToWeixinCircle;
	private ImageView mShareToIwego;
	private LinearLayout mShareToIwegoLayout;
	
	private Context mContext;
	/**
	 * May be null, in which case no text is filled in and no WeChat platforms are set up on the
	 * controller.
	 */
	private ShareModel mModel;
	private OnDialogCloseListener mListener;
	/**
	 * May be null, which skips the server report and leaves the id in the share link empty.
	 */
	private ReportParams reportParams;
	private int styleId;
	private String appDomain;
	
	/**
	 * 创建SharedDialog
	 * @param context
	 * @param model
	 * @param styleId
	 * @param listener
	 */
	public SharedDialog(Context context, ShareModel model, ReportParams reportParams, int styleId, String appDomain, OnDialogCloseListener listener) {
		// Uses the module's alert theme; the other constructor takes the theme from the caller.
		super(context, R.style.MPS_AlertDialogTheme);
		
		mContext = context;
		mListener = listener;
		mModel = model;
		this.reportParams = reportParams;
		this.styleId = styleId;
		this.appDomain = appDomain;
		// Runs here so that appID is ready before onCreate calls initShare.
		initAppId();
	}
	
	/**
	 * 创建SharedDialog
	 * @param context
	 * @param theme
	 * @param model
	 * @param styleId
	 * @param listener
	 */
	public SharedDialog(Context context, int theme, ShareModel model, ReportParams reportParams, int styleId, String appDomain, OnDialogCloseListener listener) {
		super(context, theme);
		
		mContext = context;
		mListener = listener;
		mModel = model;
		this.reportParams = reportParams;
		this.styleId = styleId;
		this.appDomain = appDomain;
		initAppId();
	}
	
	/**
	 * Maps styleId to appID through a chain of equality checks, where the first match wins; an
	 * unknown code leaves the empty string from the field initializer.
	 */
	private void initAppId(){
    	if(Config.BASE == styleId){
    		appID = "YOUR_WECHAT_APP_ID_00";
    	}else if(Config.YIXIN == styleId){
    		appID = "YOUR_WECHAT_APP_ID_01";
    	}else if(Config.HOMEINNS == styleId){
    		appID = "YOUR_WECHAT_APP_ID_02";
    	}else if(Config.TREND == styleId){
    		appID = "YOUR_WECHAT_APP_ID_03";
    	}else if(Config.WUYUTAI == styleId){
    		appID = "YOUR_WECHAT_APP_ID_04";
    	}else if(Config.ZHIDING == styleId){
    		appID = "YOUR_WECHAT_APP_ID_05";
    	}else if(Config.AJISEN == styleId){
    		appID = "YOUR_WECHAT_APP_ID_06";
    	}else if(Config.GTALK == styleId){
    		appID = "YOUR_WECHAT_APP_ID_07";
    	}else if(Config.PYCF == styleId){
    		appID = "YOUR_WECHAT_APP_ID_08";
    	}else if(Config.RYB == styleId){
    		appID = "YOUR_WECHAT_APP_ID_09";
    	}else if(Config.SHUNFENG == styleId){
    		appID = "YOUR_WECHAT_APP_ID_16";
    	}else if(Config.CCFA == styleId){
    		appID = "YOUR_WECHAT_APP_ID_17";
    	}else if(Config.TATA == styleId){
    		appID = "YOUR_WECHAT_APP_ID_18";
    	}else if(Config.KUMASENSEN == styleId){
    		appID = "YOUR_WECHAT_APP_ID_19";
    	}else if(Config.FORNET == styleId){
    		appID = "YOUR_WECHAT_APP_ID_20";
    	}else if(Config.YILI == styleId){
    		appID = "YOUR_WECHAT_APP_ID_22";
    	}else if(Config.SHBOC == styleId){
    		appID = "YOUR_WECHAT_APP_ID_23";
    	}else if(Config.JIAOHANG == styleId){
    		appID = "YOUR_WECHAT_APP_ID_24";
    	}else if(Config.PORTQHD == styleId){
    		appID = "YOUR_WECHAT_APP_ID_25";
    	} else if (Config.LAOMA == styleId) {
    		appID = "YOUR_WECHAT_APP_ID_32";
    	} else if (Config.WXY == styleId) {
    		appID = "YOUR_WECHAT_APP_ID_33";
    	} else if (Config.PLIVE == styleId) {
    		appID = "YOUR_WECHAT_APP_ID_34";
    	} else if (Config.QIHANG == styleId) {
    		appID = "YOUR_WECHAT_APP_ID_35";
    	} else if (Config.BSCS == styleId) {
    		appID = "YOUR_WECHAT_APP_ID_36";
    	} else if (Config.SIMO == styleId) {
    		appID = "YOUR_WECHAT_APP_ID_37";
    	} else if (Config.MIDH == styleId) {
    		appID = "YOUR_WECHAT_APP_ID_37";
    	} else if (Config.HUASHI == styleId) {
    		appID = "YOUR_WECHAT_APP_ID_39";
    	} else if (Config.KXTX == styleId) {
    		appID = "YOUR_WECHAT_APP_ID_40";
    	}else if(Config.XIAOMUZHI == styleId)
    		appID = "YOUR_WECHAT_APP_ID_41";
    }
	
	private void initShare(){
		// A new controller is fetched on every onCreate, and it replaces any earlier one held by
		// this dialog.
		mController = UMServiceFactory.getUMSocialService("com.gikoo.share.coo", RequestType.SOCIAL);
		if(mModel != null){
			StringBuilder sb = new StringBuilder("http://" + appDomain + ".app.example/");
			// Without report params the id is an empty string, so the link carries id=&cover=.
			Object noticeId = reportParams != null ? reportParams.getNoticeId() : "";
			try {
				// MIDH links to the news share page; every other style links to the notice share
				// page.
				if(Config.MIDH==styleId){
					sb.append("wechat/share/news-share.html?id=" + noticeId + "&cover=");
				}else{
					sb.append("wechat/share/notice-share.html?id=" + noticeId + "&cover=");
				}
				// Percent-encodes the picture URL so its own colons, slashes and query signs stay
				// inside the cover value. If this throws, for example on a null picture, the link
				// ends at cover= and the rest of the setup still runs.
				sb.append(URLEncoder.encode(mModel.getPic(), "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The shared text is the description with its HTML converted to plain text, which is
			// the same text the dialog shows.
			mController.setShareContent(CoreUtils.convertHtmlToText(mModel.getDescription()));
			mController.setShareMedia(new UMImage(mContext, mModel.getPic()));
			// The same link and app id are registered for both the chat and the Moments targets;
			// only the title setter differs between the two handlers.
			wxHandler = mController.getConfig().supportWXPlatform(mContext, appID, sb.toString());
			wxHandler.setWXTitle( mModel.getTitle() );

			circleHandler = mController.getConfig().supportWXCirclePlatform(mContext, appID, sb.toString());
			circleHandler.setCircleTitle(  mModel.getTitle() );
		}
	}
	
	private void setSharedListener() {
		if (mController != null) {
			// Called before each postShare, so a new listener is registered on every share click.
			mController.registerListener(new SocializeListeners.SnsPostListener() {
				@Override
				public void onComplete(SHARE_MEDIA arg0, int eCode,SocializeEntity arg2) {
					String eMsg = "";
					// Code 200 is logged as success, -101 is logged as not authorized, and any
					// other code is logged with its number only.
					if (eCode == 200) {
						Log.v("sample", "分享成功");
					} else {
						if (eCode == -101) {
							eMsg = "没有授权";
						}
						Log.v("sample", "分享失败[" + eCode + "]" + eMsg);
					}
				}
	
				@Override
				public void onStart() {
					Log.v("sample", "开始分享");
				}
			});
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Landscape selects the horizontal layout; setContentView must run before the findViewById
		// calls below.
		int orientation = mContext.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.shared_dialog_horizontal);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.shared_dialog);
		}
		
		//设置该dialog点击屏幕的其他区域时，dialog不会消失。
		setCanceledOnTouchOutside(false);

		setOnKeyListener(this);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims the content behind the dialog to 30 percent.
		params.dimAmount = 0.3f;// 该值是设置周围背景的阴影度
		
		getWindow().setAttributes(params);

		//设置对话框显示在左右两边还有一定的间距，即对话框的宽度是屏幕宽度减去左右两部分间距之和。
		int alertDialogWidthOffset = mContext.getResources().getDimensionPixelOffset(R.dimen.mps_alert_dialog_width_offset);
		// mContext must be an Activity, or this cast throws ClassCastException. With a 1080-pixel
		// display and a 96-pixel offset, the dialog becomes 984 pixels wide.
		int windowWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		getWindow().getAttributes().width = windowWidth-alertDialogWidthOffset;
		
		mCloseBtn = (ImageView) findViewById(R.id.closeBtn);
		mShareGapLine = findViewById(R.id.shareGapLine);
		mShareTitle = (TextView) findViewById(R.id.shareTitle);
		mShareDescription = (TextView) findViewById(R.id.shareDescription);
		mShareLinkSave = (TextView) findViewById(R.id.shareLinkSave);
		mShareToWeixin = (ImageView) findViewById(R.id.shareToWeixin);
		mShareToWeixinCircle = (ImageView) findViewById(R.id.shareToWeixinCircle);
		mShareToIwego = (ImageView) findViewById(R.id.shareToIwego);
		mShareToIwegoLayout = (LinearLayout) findViewById(R.id.shareToIwegoLayout);
		
		mCloseBtn.setOnClickListener(this);
		mShareToWeixin.setOnClickListener(this);
		mShareToWeixinCircle.setOnClickListener(this);
		mShareToIwego.setOnClickListener(this);
		
		// HOMEINNS and TREND get the red drawables and the #db1513 line; every other style gets
		// the blue set and the #28aac0 line.
		if (Config.HOMEINNS == styleId || Config.TREND == styleId)  { 
			//这两种风格使用红色，其他都是默认
			mCloseBtn.setImageResource(R.drawable.share_close_red_selector);
			mShareGapLine.setBackgroundColor(Color.parseColor("#db1513"));
			mShareToWeixin.setBackgroundResource(R.drawable.share_wx_red_selector);
			mShareToWeixinCircle.setBackgroundResource(R.drawable.share_wxcircle_red_selector);
		} else {
			mCloseBtn.setImageResource(R.drawable.share_close_blue_selector);
			mShareGapLine.setBackgroundColor(Color.parseColor("#28aac0"));
			mShareToWeixin.setBackgroundResource(R.drawable.share_wx_blue_selector);
			mShareToWeixinCircle.setBackgroundResource(R.drawable.share_wxcircle_blue_selector);
		}
		
		if (Config.HOMEINNS == styleId) {
			mShareToIwegoLayout.setVisibility(View.GONE);
		} else {
			mShareToIwegoLayout.setVisibility(View.GONE);
		}
		
		// Both description views receive the same HTML-stripped text.
		if (mModel != null) {
			mShareTitle.setText(mModel.getTitle());
    		mShareDescription.setText(CoreUtils.convertHtmlToText(mModel.getDescription()));
    		mShareLinkSave.setText(CoreUtils.convertHtmlToText(mModel.getDescription()));
		}
		
		// Runs last, after the views are bound, so mController is only available once the dialog
		// has been created.
		initShare();
	}
	
	public String convertToLinkText(CharSequence sp) {
		String rslt;
		if (TextUtils.isEmpty(sp)) {
			rslt = null;
		} else if (!(sp instanceof Spannable)) {
			rslt = sp.toString();
		} else {
			rslt = sp.toString();
			try {
				Spannable mSpannable = (Spannable) sp;
				URLSpan[] spans = mSpannable.getSpans(0, sp.length(), URLSpan.class);
				if(spans.length > 0){
					for (URLSpan urlSpan : spans) {
						String url = urlSpan.getURL();
						if(url.contains("http:")){
							int spanStart = mSpannable.getSpanStart(urlSpan);
							int spanEnd = mSpannable.getSpanEnd(urlSpan);
							String linkName = mSpannable.subSequence(spanStart, spanEnd).toString();
							// String.replace swaps every occurrence of the link text, not just the
							// spanned one, and it works on the string as already rewritten by
							// earlier spans.
							rslt = rslt.replace(linkName, "<a href=\"" + url + "\">" + linkName + "</a>");
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return rslt;
	} 

	@Override
	public void onClick(View view) {
		// Closing is deferred 10 ms on the static handler. When a listener is given, it takes over
		// closing and receives this dialog; otherwise the dialog dismisses itself.
		if (view == mCloseBtn) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if (mListener != null) {
						mListener.onClose(SharedDialog.this);
					} else {
						dismiss();
					}
				}
			}, 10);
		} else if (view == mShareToWeixin) {
			try {
				// The report is sent before the share starts, so it goes out even if the share
				// later fails; the dialog is dismissed whether or not either step throws.
				shareReport(Platform.TENCENT_WEIXIN);
				if (mController != null) {
					setSharedListener();
					mController.postShare(mContext, SHARE_MEDIA.WEIXIN, null);
					
				}
			} catch (Exception e) {
			}
			this.dismiss();
		} else if (view == mShareToWeixinCircle) {
			try {
				// Same order as the chat branch: report first, then the share, then an
				// unconditional dismiss.
				shareReport(Platform.WEIXIN_CIRCLE);
				if (mController != null) {
					setSharedListener();
					mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, null); 
				}
			} catch (Exception e) {
			}
			this.dismiss();
		} else if (view == mShareToIwego) {
			// This dialog closes first, and then a confirmation alert opens in the same context.
			this.dismiss();
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
			builder.setTitle(null);
			builder.setMessage("已发送至客户端，谢谢分享！");
			builder.setOnPositiveClickListener("返回", new MPSAlertInterface.PositiveClickListener() {
				@Override
				public void onPositiveClick(Dialog dialog) {
					dialog.dismiss();
				}
			});
			builder.setOnNegativeClickListener("查看宾客圈", new MPSAlertInterface.NegativeClickListener() {
				@Override
				public void onNegativeClick(Dialog dialog) {
					dialog.dismiss();
					//主界面Activity
					Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");  
					try {  
					    mContext.startActivity(intent);  
					} catch (Exception e) {
					    Toast.makeText(mContext, "你还没有安装微信", Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.create().show();
		}
	}

	

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
		// Consuming the back key's release stops the dialog's default back handling, so back does
		// not close it; every other key event passes on.
		if (KeyEvent.KEYCODE_BACK == keyCode &&
		    KeyEvent.ACTION_UP == event.getAction()) { 
			return true;    
		} else {    
			return false;
		}    
	} 
	
	/**
	 * Posts the report asynchronously through the shared HttpUtils instance and does nothing when
	 * there are no report params. The response is only logged, so a failed report has no effect on
	 * sharing.
	 */
	private void shareReport(final int platform) {
		if (reportParams != null) {
			final String reportUrl = reportParams.getReportUrl();
			final String token = reportParams.getToken();
			Map<String, Object> mapper = new HashMap<String, Object>();
			mapper.put("object_id", reportParams.getNoticeId());
			mapper.put("content_type", "notice");
			mapper.put("platform", platform);
			// The token's MD5 digest goes into the request body, while the token itself is handed
			// to post as a separate argument.
			mapper.put("md5", EncryptUtil.getMD5String(token));
			
			HttpUtils httpUtils = HttpUtils.getInstance();
			httpUtils.post(mContext, reportUrl, mapper, token, false, false, new IQueryCallback() {

				@Override
				public void callback(String url, Object object, AjaxStatus ajaxStatus) {
					Log.v("sample", "share dialog response:" + object);
				}
				
			});
		}
	}
	
}
