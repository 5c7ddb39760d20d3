/*
 * Shows a share screen for a video notice and posts it to WeChat chats or Moments through the
 * Umeng social SDK. onCreate reads the launching extras into fields, fills in a thumbnail when the
 * share model has none, and picks a WeChat app ID from the style ID. It then calls initViews to
 * theme and fill the screen and initShare to configure the SDK; initShare must come after the
 * thumbnail step because it uses mModel.getPic() for the image and the link. Each share click
 * first reports the platform to the server and then posts through the SDK, while back navigation
 * reopens the video player with the extras kept in the static bundle.
 */
package com.android.gikoomlp.phone;

import com.android.galnotec.phone.ActivityVideoPlayer;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;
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

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.share.ShareModel;
import ralrano.core.utils.CoreUtils;
import ralrano.core.utils.EncryptUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SharedPanel extends Activity implements View.OnClickListener {

  /**
   * Umeng service created in initShare; onClick and setSharedListener check it for null before
   * use.
   */
  private UMSocialService mController = null;
  /**
   * Playback position read from the extras and used as the frame offset of a generated thumbnail;
   * it is static, so every instance of this screen shares it.
   */
  private static long curPos = 0;

  /**
   * Keys a caller puts in the launching Intent's extras; onCreate reads each one.
   */
  public interface Config {
    String SHARE_VIDEO_CURPOS = "share_video_curpos";
    String SHARE_VIDEO_URL = "share_video_url";
    String SHARE_ENTITY = "share_entity";
    String SHARE_NOTICE_ID = "share_notice_id";
    String SHARE_STYLE_ID = "share_style_id";
  }

  private ImageView mBackBtn;
  private TextView mShareTitle;
  private TextView mShareDescription;
  private TextView mShareLinkSave;
  private View mShareGapLine;
  private ImageView mShareToWeixin;
  private ImageView mShareToWeixinCircle;
  private ImageView mShareToIwego;
  private LinearLayout mShareToIwegoLayout;
  private ShareModel mModel;
  /**
   * Static copy of the launching extras, handed back unchanged to the video player by both back
   * paths so it reopens with the same data.
   */
  private static Bundle bundle = null;
  private String noticeId;
  private int styleId;
  private String token;
  private String appID = "";
  private UMWXHandler wxHandler = null;
  private UMWXHandler circleHandler = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.shared_panel);
    token = Preferences.getString("token", "");
    bundle = getIntent().getExtras();
    // getLong gives 0 when the key is missing, so a generated thumbnail then uses offset 0.
    curPos = bundle.getLong(Config.SHARE_VIDEO_CURPOS);
    mModel = (ShareModel) bundle.getSerializable(Config.SHARE_ENTITY);
    noticeId = bundle.getString(Config.SHARE_NOTICE_ID);
    styleId = bundle.getInt(Config.SHARE_STYLE_ID, 0);

    // Builds a frame thumbnail from the video URL when no picture is supplied: with URL v.mp4 and
    // curPos 15000 the picture becomes v.mp4?vframe/jpg/offset/15000/w/120/h/80.
    if (mModel != null && TextUtils.isEmpty(mModel.getPic())) {
      String pic = mModel.getUrl();
      pic += "?vframe/jpg/offset/" + curPos + "/w/120/h/80";
      mModel.setPic(pic);
    }

    // 每种样式对应各自的微信 AppID
    if (styleId == 0) {
      appID = "YOUR_WECHAT_APP_ID_0";
    } else if (1 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_1";
    } else if (2 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_2";
    } else if (3 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_3";
    } else if (4 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_4";
    } else if (5 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_5";
    } else if (6 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_6";
    } else if (7 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_7";
    } else if (8 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_8";
    } else if (9 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_9";
    } else if (16 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_16";
    } else if (17 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_17";
    } else if (18 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_18";
    } else if (19 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_19";
    } else if (20 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_20";
    } else if (22 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_22";
    } else if (21 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_21";
    } else if (23 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_23";
    } else if (24 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_24";
    } else if (25 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_25";
    } else if (32 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_32";
    } else if (33 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_33";
    } else if (35 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_35";
    } else if (36 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_36";
    } else if (39 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_39";
    } else if (40 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_40";
    } else if (41 == styleId) {
      appID = "YOUR_WECHAT_APP_ID_41";
    }

    // Both init steps read mModel, styleId and appID, so they must follow the extras handling
    // above; a style ID not listed above leaves appID at its initial value.
    initViews();
    initShare();
  }

  private void initViews() {
    mBackBtn = (ImageView) findViewById(R.id.backBtn);
    mShareTitle = (TextView) findViewById(R.id.shareTitle);
    mShareDescription = (TextView) findViewById(R.id.shareDescription);
    mShareLinkSave = (TextView) findViewById(R.id.shareLinkSave);
    mShareGapLine = findViewById(R.id.shareGapLine);
    mShareToWeixin = (ImageView) findViewById(R.id.shareToWeixin);
    mShareToWeixinCircle = (ImageView) findViewById(R.id.shareToWeixinCircle);
    mShareToIwego = (ImageView) findViewById(R.id.shareToIwego);
    mShareToIwegoLayout = (LinearLayout) findViewById(R.id.shareToIwegoLayout);
    mBackBtn.setOnClickListener(this);
    mShareToWeixin.setOnClickListener(this);
    mShareToWeixinCircle.setOnClickListener(this);
    mShareToIwego.setOnClickListener(this);
    // Styles 2 and 3 get the red theme for the back button, divider and both WeChat buttons; every
    // other style gets the blue one.
    if (2 == styleId || 3 == styleId) {
      mBackBtn.setImageResource(ralrano.core.R.drawable.share_back_red_selector);
      mShareGapLine.setBackgroundColor(Color.parseColor("#db1513"));
      mShareToWeixin.setBackgroundResource(R.drawable.share_wx_red_selector);
      mShareToWeixinCircle.setBackgroundResource(R.drawable.share_wxcircle_red_selector);
    } else {
      mBackBtn.setImageResource(ralrano.core.R.drawable.share_back_blue_selector);
      mShareGapLine.setBackgroundColor(Color.parseColor("#28aac0"));
      mShareToWeixin.setBackgroundResource(R.drawable.share_wx_blue_selector);
      mShareToWeixinCircle.setBackgroundResource(R.drawable.share_wxcircle_blue_selector);
    }
    if (2 == styleId) {
      mShareToIwegoLayout.setVisibility(View.GONE);
    } else {
      mShareToIwegoLayout.setVisibility(View.GONE);
    }
    // The description is converted from HTML to plain text and shown in both the description view
    // and the link view.
    if (mModel != null) {
      mShareTitle.setText(mModel.getTitle());
      mShareDescription.setText(CoreUtils.convertHtmlToText(mModel.getDescription()));
      mShareLinkSave.setText(CoreUtils.convertHtmlToText(mModel.getDescription()));
    }

  }

  private void initShare() {
    // Share content, image and WeChat platforms are configured only when a share model is present.
    mController = UMServiceFactory.getUMSocialService("com.gikoo.share.coo",
        RequestType.SOCIAL);
    if (mModel != null) {
      // Builds the link the shared message opens: the notice page with the notice ID plus the
      // URL-encoded thumbnail as cover, so a cover of a b/c.jpg is appended as a+b%2Fc.jpg; if
      // encoding throws, the trace is printed and the link ends at cover=.
      StringBuilder builder = new StringBuilder(
          "http://" + AppConfig.getDomain() + ".share.example/");
      try {
        builder.append(
            "wechat/share/notice-share.html?id=" + noticeId + "&cover=");
        builder.append(URLEncoder.encode(mModel.getPic(), "UTF-8"));
      } catch (Exception e) {
        e.printStackTrace();
      }
      // 配置需要分享的相关平台
      mController
          .setShareContent(CoreUtils.convertHtmlToText(mModel.getDescription()));
      mController.setShareMedia(new UMImage(this, mModel.getPic()));
      // Chat and Moments are registered with the same app ID and link, and each receives the model
      // title.
      wxHandler = mController.getConfig()
          .supportWXPlatform(this, appID,
              builder.toString());
      wxHandler.setWXTitle(mModel.getTitle());
      circleHandler = mController.getConfig()
          .supportWXCirclePlatform(this, appID,
              builder.toString());
      circleHandler.setCircleTitle(mModel.getTitle());
    }
  }

  /**
   * Registers a post listener that only logs the outcome: code 200 is logged as success, -101 as a
   * failure without authorization, and any other code as a plain failure; onClick calls it before
   * each post.
   */
  private void setSharedListener() {
    if (mController != null) {
      mController.registerListener(new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
          Log.v("sample", "开始分享");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode,
            SocializeEntity entity) {
          if (eCode == 200) {
            Log.v("sample", "分享成功");
          } else {
            String eMsg = "";
            if (eCode == -101) {
              eMsg = "没有授权";
            }
            Log.v("sample", "分享失败[" + eCode + "]" + eMsg);
          }
        }
      });
    }
  }

  /**
   * Turns URL spans in styled text into HTML anchors: for each span whose URL contains http:,
   * every occurrence of its visible text is wrapped in an a tag pointing at that URL. Empty input
   * gives null, unstyled text is returned as its plain string, and an exception returns whatever
   * was converted so far.
   */
  public String convertToLinkText(CharSequence text) {
    if (TextUtils.isEmpty(text)) {
      return null;
    }
    if (!(text instanceof Spannable)) {
      return text.toString();
    }

    String rslt = text.toString();
    try {
      Spannable sp = (Spannable) text;
      URLSpan[] urls = sp.getSpans(0, text.length(), URLSpan.class);
      if (urls.length > 0) {
        for (URLSpan url : urls) {
          String targetUrl = url.getURL();
          if (targetUrl.contains("http:")) {
            int start = sp.getSpanStart(url);
            int end = sp.getSpanEnd(url);
            String originUrl = sp.subSequence(start, end).toString();
            rslt = rslt.replace(originUrl,
                "<a href=\"" + targetUrl + "\">" + originUrl + "</a>");
          }
        }
      }
    } catch (Exception ex) {

    }
    return rslt;
  }

  @Override
  public void onClick(View v) {
    // Back button: reopens the video player with the original extras and closes this screen,
    // exactly as onBackPressed does.
    if (v == mBackBtn) {
      Intent intent = new Intent(this, ActivityVideoPlayer.class);
      intent.putExtras(bundle);
      startActivity(intent);
      finish();
    } else if (v == mShareToWeixin) {
      try {
        // Reports the share with platform code 6 before posting; the Moments branch uses 7. Any
        // exception from reporting or posting is swallowed, so the click simply ends.
        shareReport(6);
        if (mController != null) {
          setSharedListener();
          mController.postShare(this, SHARE_MEDIA.WEIXIN, null);
        }
      } catch (Exception e) {
      }
    } else if (v == mShareToWeixinCircle) {
      try {
        shareReport(7);
        if (mController != null) {
          setSharedListener();
          mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, null);
        }
      } catch (Exception e) {
      }
    } else if (v == mShareToIwego) {
      // Shows a confirmation dialog whose positive button only closes it and whose negative button
      // opens the WeChat app.
      MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
      builder.setTitle(null);
      builder.setMessage("已发送至客户端，谢谢分享！");
      builder.setOnPositiveClickListener("返回", new MPSAlertInterface.PositiveClickListener() {

        @Override
        public void onPositiveClick(Dialog dialog) {
          dialog.dismiss();
        }
      });
      builder
          .setOnNegativeClickListener("查看宾客圈", new MPSAlertInterface.NegativeClickListener() {

            @Override
            public void onNegativeClick(Dialog dialog) {
              dialog.dismiss();
              // getLaunchIntentForPackage returns null when the package is not installed; if
              // starting the activity fails, the catch shows a not-installed toast instead.
              Intent intent = getPackageManager()
                  .getLaunchIntentForPackage("com.tencent.mm");
              try {
                startActivity(intent);
              } catch (Exception ex) {
                Toast.makeText(SharedPanel.this, "你还没有安装微信", Toast.LENGTH_SHORT)
                    .show();
              }
            }
          });
      builder.create().show();
    }
  }

  /**
   * Posts a share record for this notice: object ID, content type notice, the platform code and an
   * MD5 of the stored token, with the token also passed to the request. The response is only
   * logged, so the share continues whatever the report's result.
   */
  private void shareReport(int platform) {
    String reportUrl =
        AppConfig.getHost() + "social/sharenotice/";
    Map<String, Object> mapper = new HashMap<String, Object>();
    mapper.put("object_id", noticeId);
    mapper.put("content_type", "notice");
    mapper.put("platform", platform);
    mapper.put("md5", EncryptUtil.getMD5String(token));
    HttpUtils httpUtils = HttpUtils.getInstance();
    httpUtils.post(this, reportUrl, mapper, token, false, false,
        new IQueryCallback() {
          @Override
          public void callback(String url, Object object, AjaxStatus status) {
            Log.v("sample", "shared panel response:" + object);
          }
        });
  }

  @Override
  public void onBackPressed() {
    Intent intent = new Intent(this, ActivityVideoPlayer.class);
    intent.putExtras(bundle);
    startActivity(intent);
    finish();
  }
}
