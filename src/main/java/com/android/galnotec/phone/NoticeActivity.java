/*
 * Shows one notice passed in through the launching intent: its title, text, optional picture, and
 * rows for video, PDF and survey that appear only when the matching field is set. onCreate reads
 * the intent extras, then initUI finds the views and wires the click handling, and only then does
 * initData fill them. A click starts the video player or the survey screen, or begins the PDF
 * flow. That flow opens a stored manlist when one exists, otherwise requests it, and falls back to
 * the .gkp route in download(). When the notice is shareable but has no picture, a .gkp is fetched
 * first so a preview image URL can go into the share data.
 */
package com.android.galnotec.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.galnotec.phone.entity.NoticeEntity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidquery.callback.AjaxStatus;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.common.http.VolleyRequestHelper;
import com.ralrano.engine.MPSApplication;
import com.ralrano.oem.AppConfig;
import com.ralrano.part.ebook.PDFManlist;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.part.ebook.PDFParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IQueryCallback;
import galnotec.core.pdf.PDFGkp;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.share.ShareModel;

import org.ebookdroid.ui.viewer.PDFConfig;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NoticeActivity extends Activity implements View.OnClickListener {

    /**
     * Only used as the key passed to AppConfig.getRequestHelper in onCreate.
     */
    private static final String TAG = "NoticeActivity";

    private Context context;

    /**
     * Read from the "notice_entity" extra; when it is null, initData hides all three action rows.
     */
    private NoticeEntity noticeEntity = null;
    /**
     * The survey row shows only when this is non-empty, and the value is forwarded unchanged to
     * the survey screen.
     */
    private String noticeResult;
    /**
     * Doubles as the PDF id, which keys the stored manlist and goes into the video and PDF share
     * data.
     */
    private String noticeId;
    private String videoUrl;
    private String pdfUrl;
    private String surveyUrl;
    /**
     * Set from the entity in initData, but openPDFAfterGkp may overwrite it with an image URL
     * built from the .gkp, which later share models then use.
     */
    private String picUrl;
    private String title;
    private String content;
    /**
     * Stays false when no entity arrives; otherwise it is set in onCreate from the entity's share
     * flag.
     */
    private boolean shareable;

    private ImageView mNoticeBack;
    private ImageView mNoticePicture;
    private TextView mNoticeTitle;
    private TextView mNoticeContent;

    private TextView mTitleBarTitle;
    private TextView mCcfaClip;

    private LinearLayout mNoticeVideo;
    private LinearLayout mNoticePdf;
    private LinearLayout mNoticeSurvey;

    /**
     * Built only when the notice has a picture URL.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();


    /**
     * Carries both the manlist and the .gkp requests; cancelling the wait dialog calls
     * cancelRequest on it.
     */
    private VolleyRequestHelper mRequestHelper;
    /**
     * Shown while the PDF requests run and dismissed in each of their callbacks, so it never
     * outlives a request.
     */
    private MPSWaitDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MPSApplication application = MPSApplication.instance();
        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(application.getAppConfig().getNoticeThemeResId());
        setContentView(R.layout.notice);

        context = this;
        mRequestHelper = AppConfig.getRequestHelper(TAG);

        // The dialog is cancellable, and cancelling it drops the pending request so no callback
        // opens a PDF afterwards.
        mDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        // Initialize ImageLoader
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        noticeEntity = (NoticeEntity) getIntent().getSerializableExtra("notice_entity");
        noticeResult = getIntent().getStringExtra("notice_result");
        noticeId = getIntent().getStringExtra("notice_id");

        if (noticeEntity != null) {
            // A share flag of 0 gives false; 1 or any other nonzero value gives true.
            shareable = (noticeEntity.getShare_able() == 0) ? false : true;
        }

        // initUI must run first because initData writes into the views it looks up.
        initUI();
        initData();
    }

    protected void initUI() {

        mNoticeBack = (ImageView) findViewById(R.id.notice_back);
        mNoticePicture = (ImageView) findViewById(R.id.notice_picture);
        mNoticeTitle = (TextView) findViewById(R.id.notice_title);
        mNoticeContent = (TextView) findViewById(R.id.notice_content);

        mTitleBarTitle = (TextView) findViewById(R.id.notilce_titlebar_title);
        mCcfaClip = (TextView) findViewById(R.id.ccfa_notice_clip);

        mNoticeVideo = (LinearLayout) findViewById(R.id.notice_check_video);
        mNoticePdf = (LinearLayout) findViewById(R.id.notice_check_pdf);
        mNoticeSurvey = (LinearLayout) findViewById(R.id.notice_check_survey);

        mNoticeBack.setOnClickListener(this);
        mNoticeVideo.setOnClickListener(this);
        mNoticePdf.setOnClickListener(this);
        mNoticeSurvey.setOnClickListener(this);

        // Only the CCFA package swaps in its own title bar and survey caption texts; other
        // packages keep the layout's text.
        if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
            mTitleBarTitle.setText(ralrano.core.R.string.ccfa_notice_head);
            mCcfaClip.setText(ralrano.core.R.string.ccfa_notice_survey_clip);
        }
    }

    protected void initData() {
        if (noticeEntity != null) {
            title = noticeEntity.getName();
            mNoticeTitle.setText(title);

            content = noticeEntity.getContent_txt();
            mNoticeContent.setText(content);

            picUrl = noticeEntity.getContent_pic();
            // An empty picture URL hides the image view entirely instead of showing the
            // placeholder.
            if (TextUtils.isEmpty(picUrl)) {
                mNoticePicture.setVisibility(View.GONE);
            } else {
                mNoticePicture.setVisibility(View.VISIBLE);

                // Load image, decode it to Bitmap and display Bitmap in ImageView (or any other view
                //  which implements ImageAware interface)
                options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.course_detail_defaut) // resource or drawable
                        .showImageForEmptyUri(R.drawable.course_detail_defaut) // resource or drawable
                        .showImageOnFail(R.drawable.course_detail_defaut) // resource or drawable
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                imageLoader.displayImage(picUrl, mNoticePicture, options);
            }
            videoUrl = noticeEntity.getContent_vid();
            if (TextUtils.isEmpty(videoUrl)) {
                mNoticeVideo.setVisibility(View.GONE);
            } else {
                mNoticeVideo.setVisibility(View.VISIBLE);
            }

            pdfUrl = noticeEntity.getContent_pdf();
            if (TextUtils.isEmpty(pdfUrl)) {
                mNoticePdf.setVisibility(View.GONE);
            } else {
                mNoticePdf.setVisibility(View.VISIBLE);
            }

            surveyUrl = noticeEntity.getFeedback_question();
            // Both a feedback question and a notice result are needed; with either one empty the
            // survey row stays hidden.
            if (TextUtils.isEmpty(surveyUrl) || TextUtils.isEmpty(noticeResult)) {
                mNoticeSurvey.setVisibility(View.GONE);
            } else {
                mNoticeSurvey.setVisibility(View.VISIBLE);
            }

        } else {
            // Without an entity only the action rows are hidden; title and content keep whatever
            // the layout holds.
            mNoticeVideo.setVisibility(View.GONE);
            mNoticePdf.setVisibility(View.GONE);
            mNoticeSurvey.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.notice_back:
                finish();
                break;
            case R.id.notice_check_video:
                // The share data travels with the video; the picture is set only when present, and
                // isPdf 0 marks it as not a PDF.
                ShareModel share = new ShareModel();
                share.setUrl(videoUrl);
                share.setTitle(title);
                if (!TextUtils.isEmpty(picUrl)) {
                	share.setPic(picUrl);
                }
                share.setDescription(content);
                share.setIsPdf(0);
                
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("video_url", videoUrl);
                bundle.putString("play_type", "2");
                
                bundle.putBoolean("share_able", shareable);
                bundle.putString("notice_id", noticeId);
                bundle.putSerializable("share_entity", share);
                
                intent.putExtras(bundle);
                intent.setClass(this, ActivityVideoPlayer.class);
                startActivity(intent);
                break;
            case R.id.notice_check_pdf:
                // The notice id is used as the PDF id, so each notice has its own stored manlist.
                openPDFDocument(noticeId, pdfUrl);
                break;
            case R.id.notice_check_survey:
                intent = new Intent();
                bundle = new Bundle();
                // The survey screen receives the same entity and result this screen was started
                // with.
                bundle.putSerializable("notice_entity", noticeEntity);
                bundle.putString("notice_result", noticeResult);
                intent.putExtras(bundle);
                intent.setClass(this, NoticeSurveyActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Fallback used when no manlist can be had: it appends ".gkp" to the URL, fetches it with the
     * stored token, parses it into PDFGkp and opens GikooPDFActivity with the parsed object plus
     * the share settings.
     */
    protected void download(String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "The download link is invalid", Toast.LENGTH_SHORT).show();
        } else {
            String gkpUrl = url + ".gkp";
            // An empty string is sent when no token is stored.
            String token = Preferences.getString("token", "");
            HttpUtils httpUtils = HttpUtils.getInstance();
            httpUtils.get(this, gkpUrl, token, PDFGkp.class, true, true, new IQueryCallback() {
                @Override
                public void callback(String requestUrl, Object obj, AjaxStatus status) {
                    // A 401 sends the user to log in again instead of showing the invalid-link
                    // toast.
                    if (401 == status.getCode()) {
                    	GeneralTools.loginWhenTokenExpired(NoticeActivity.this);
                    } else {
                        if (null == obj) {
                            Toast.makeText(NoticeActivity.this, "The download link is invalid", Toast.LENGTH_SHORT).show();
                        } else {
                            PDFGkp pdfGkp = (PDFGkp) obj;
                            if (null != pdfGkp) {
                                Intent intent = new Intent(NoticeActivity.this, GikooPDFActivity.class);
                                intent.putExtra("pdf_gkp", pdfGkp);
                                intent.putExtra("pdf_update_ratio_flag", false);
                                intent.putExtra("pdf_share_able", shareable);
                                intent.putExtra("pdf_notice_id", noticeId);
                                
                                // For the share image, picUrl wins when set; otherwise the URL is
                                // the .gkp prefix, a slash and the first detail entry's file name,
                                // e.g. prefix "a/b" and name "c.jpg" give "a/b/c.jpg".
                                if (shareable) {
                                    ShareModel model = new ShareModel();
                                    model.setUrl(pdfUrl);
                                    model.setTitle(title);
                                    if (TextUtils.isEmpty(picUrl)) {
                                    	String imagePre = pdfGkp.getGkp().getPre();
                                    	String imageFn = pdfGkp.getGkp().getDetail().get(0).getFn();
                                    	String imageUrl = imagePre + "/" + imageFn;
                                    	model.setPic(imageUrl);
                                    } else {
                                    	model.setPic(picUrl);
                                    }
                                    model.setDescription(content);
                                    model.setIsPdf(1);
                                    intent.putExtra("pdf_share_entity", model);
                                }
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Chooses the route: a shareable notice whose picture URL is empty or the literal text "null"
     * first fetches the .gkp to get an image; every other case opens directly with the wait
     * dialog.
     */
    private void openPDFDocument(String pdfId, String baseUrl){
		if (shareable && (GeneralTools.isEmpty(picUrl) || "null".equals(picUrl))) {
			openPDFAfterGkp(pdfId, baseUrl);
		} else {
			openPDF(pdfId, baseUrl, true);
		}
    }
    
    /**
     * 打开pdf文档
     */
    private void openPDF(final String pdfId, final String baseUrl, final boolean showDialog){
    	// A missing URL or id shows the parameter error dialog and makes no request.
    	if (GeneralTools.isAnyEmpty(baseUrl, pdfId)) {
    		PDFOpenHelper.showDialog(this, ralrano.core.R.string.pdf_params_null);
        } else {
            // A manlist stored earlier for this id lets the PDF open at once, with no network
            // call.
            String manlistContent = PDFOpenHelper.getManlistContent(this, pdfId);
            if (GeneralTools.isEmpty(manlistContent)) {
                // With no stored manlist and no network there is nothing to open, so only the
                // dialog is shown.
                if (!GeneralTools.isNetworkConnected()) {
                    PDFOpenHelper.showDialog(this, ralrano.core.R.string.common_network_disable);
                } else {
                    if (showDialog) {
                        mDialog.show();
                    }
                    Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Dismissed first, so the dialog closes whether the PDF opens or the
                            // download fallback runs.
                            mDialog.dismiss();
                            if (null != response) {
                                // Storing the response means the next open of this id takes the
                                // stored branch below.
                                PDFOpenHelper.saveManlistContent(NoticeActivity.this, pdfId, response.toString());
                                PDFManlist manlist = GeneralTools.convertJsonToObject(response.toString(), PDFManlist.class);
                                // The last argument carries shareable; share data and the notice
                                // id are attached only when it is true.
                                PDFParams params = new PDFParams(manlist, pdfId, 0, false, shareable);
                                if (shareable) {
                                    ShareModel model = new ShareModel();
                                    model.setUrl(pdfUrl);
                                    model.setTitle(title);
                                    model.setPic(picUrl);
                                    model.setDescription(content);
                                    model.setIsPdf(1);
                                    params.setModel(model);
                                    params.setNoticeId(noticeId);
                                }
                                PDFOpenHelper.openDocument(NoticeActivity.this, params, false, null, PDFConfig.Direct.None);
                            } else {
                                // An empty response falls through to the .gkp download route.
                                download(baseUrl);
                            }
                        }
                    };

                    Response.ErrorListener error = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mDialog.dismiss();
                            // Only a 401 leads to login; any other failure, including one with no
                            // network response, tries download().
                            if (null != error && null != error.networkResponse && error.networkResponse.statusCode == 401) {
                                GeneralTools.loginWhenTokenExpired(NoticeActivity.this);
                            } else {
                                download(baseUrl);
                            }
                        }
                    };

                    // The manlist URL is the base URL with ".manlist?v=2014" appended.
                    String url = baseUrl + ".manlist?v=2014";
                    mRequestHelper.getJSONObject4Get(url, 10000, false, success, error);
                }
            } else {
                // Also closes the dialog opened by openPDFAfterGkp when the manlist is already
                // stored.
                mDialog.dismiss();
                PDFManlist manlist = GeneralTools.convertJsonToObject(manlistContent, PDFManlist.class);
                PDFParams params = new PDFParams(manlist, pdfId, 0, false, shareable);
                if (shareable) {
                	ShareModel model = new ShareModel();
                	model.setUrl(pdfUrl);
                    model.setTitle(title);
                    model.setPic(picUrl);
                    model.setDescription(content);
                    model.setIsPdf(1);
                    params.setModel(model);
                    params.setNoticeId(noticeId);
                }
                PDFOpenHelper.openDocument(this, params, false, null, PDFConfig.Direct.None);
            }
        }
    }
    
    /**
     * 打开pdf文档，此时之前可能没有缓存pdf的图片，需要重新到服务器获取一次gkp缓存起来 
     */
    private void openPDFAfterGkp(final String pdfId, final String baseUrl){
    	// The dialog is shown here and openPDF is then called with showDialog false, so it is not
    	// shown a second time; openPDF's manlist callbacks dismiss it, and so does a cached
    	// manlist.
    	mDialog.show();
    	
    	// On success the preview image URL is built from the first detail entry and saved into
    	// picUrl before the PDF opens.
    	Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (null != response) {
                    JSONObject  pdfJson = response;
                    PDFGkp pdfGkp = (PDFGkp) GeneralTools.convertJsonToObject(pdfJson.toString(), PDFGkp.class);
                    
                    String imagePre = pdfGkp.getGkp().getPre();
                    String imageFn = pdfGkp.getGkp().getDetail().get(0).getFn();
                    String imageUrl = imagePre + "/" + imageFn;
                    // Once picUrl is non-empty, later PDF clicks skip this .gkp fetch and open
                    // directly.
                    picUrl = imageUrl;
                }
                // Runs whether or not a response arrived, so the PDF still opens without a derived
                // image.
                openPDF(pdfId, baseUrl, false);
			}
		};
		
		// A failed .gkp fetch still opens the PDF; picUrl simply stays empty.
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				openPDF(pdfId, baseUrl, false);
			}
		};
		
		// Same ".gkp" suffix that download() requests.
		String url = baseUrl + ".gkp";
		mRequestHelper.getJSONObject4Get(url, 10000, false, success, error);
    
    }

}
