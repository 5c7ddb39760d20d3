/*
 * Shows a document as a horizontally swiped pager of page images, where each image is fetched from
 * the network or a local cache and decoded into a zoomable view. onCreate reads the document, its
 * reading-progress settings and its sharing data from the launching intent, then initData fills
 * the pager and restores the last page viewed, and initViewPagerListener tracks page changes. Each
 * page change updates the page counter, saves the position in a private preferences file and
 * raises the furthest page reached. onPause converts that page into a percentage and, when asked
 * to, reports it to the server or stores it for later. A tap or a timer toggles a page-number and
 * share-button overlay.
 */
package com.android.galnotec.phone;

import com.android.gikoomlp.phone.CourseDetailActivity;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.service.NetStateService;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IPutCallback;
import galnotec.core.pdf.PDFGkp;
import galnotec.core.pdf.PDFTools;
import galnotec.core.pdf.PDFViewPager;
import galnotec.core.pdf.viewer.PDFView;
import galnotec.core.pdf.viewer.PDFViewAttacher;

import ralrano.core.R;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;
import ralrano.core.share.SharedDialog;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;

public class GikooPDFActivity extends Activity {

	/**
	 * Keys for the intent extras; onCreate reads the entity, id, notice id, share model, shareable
	 * flag, update flag and current ratio under these names, and PDF_ENTITY must hold a
	 * Serializable PDFGkp.
	 */
	public static final String PDF_ENTITY = "pdf_gkp";
	public static final String PDF_ID = "pdf_id";
	public static final String PDF_NOTICE_ID = "pdf_notice_id";
    public static final String PDF_SHARE_ENTITY = "pdf_share_entity";
    public static final String PDF_SHARE_ABLE = "pdf_share_able";
    public static final String PDF_UPDATE_RATIO_FLAG = "pdf_update_ratio_flag";
    public static final String PDF_CURRENT_RATIO = "pdf_current_ratio";
    public static final String PDF_WATER_MARK = "pdf_water_mark";
	
	/**
	 * The preferences file records which document id was opened last under HISTORY_PDF_FN, and one
	 * page index per document under HISTORY_PDF_PAGE followed by that id.
	 */
	private static final String HISTORY_PREF_NAME  = "pdf_history.pref";
	private static final String HISTORY_PDF_FN = "pdf_history_fn";
	private static final String HISTORY_PDF_PAGE = "pdf_history_page";
	
	/**
	 * True while the page-number overlay, and the share button if sharing is on, are visible;
	 * every show or hide path flips it so the next tap does the opposite.
	 */
	private boolean isShow = true;
	private RelativeLayout pageLayout;
	private TextView pageText;
	private TextView waterMark;
	private Animation animationIn, animationOut;
	/**
	 * Static, so every instance of this activity shares the same pager reference, and the latest
	 * onCreate replaces it.
	 */
	private static ViewPager mViewPager;
	
	private ImageView shareBtn;
	private String pdfId = null;
    private PDFGkp pdfGkp = null;
    private boolean ratioFlag = false;
    private int currentRatio = 0;
    /**
     * Furthest page reached, counted from 1, which getRatio turns into a percentage; it only ever
     * grows while the activity is open.
     */
    private int hasReadPage = 0;
    private boolean shareable = false;
    private String noticeId;
    private ShareModel model = null;
    private ReportParams reportParams;
    private SharedDialog shareDialog = null;
    /**
     * Style number passed to SharedDialog; it stays 0 unless onCreate matches the running package.
     */
    private int styleId;
    /**
     * Number of page images, set only when the document has a non-empty page list, so it stays 0
     * for an empty or missing list.
     */
    private int itemSize = 0;
    
    private BroadcastReceiver closeReceiver;
    
    private static boolean DEBUG = false;
    /**
     * Static, so these values outlive the activity; onPause submits submitRatio even when this
     * instance never set it.
     */
    private static String historyFn = null;
    private static int historyPage = 0;
    private static int submitRatio = 0;
    
    private Toast mCurrentToast = null;
    private BufferedWriter writer = null;
    private SharedPreferences historyPref = null;
    
    /**
     * Listens for the "close_other_activity" broadcast so another screen can close this one;
     * onCreate registers it and onDestroy unregisters the same receiver object.
     */
    private void registerCloseReceiver(){
        closeReceiver = new CloseActivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("close_other_activity");
        registerReceiver(closeReceiver, filter);
    }
    
    private class CloseActivityReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is registered, so the check passes for every broadcast this
            // receiver gets.
            if(intent.getAction().equals("close_other_activity")){
                finish();
            }
        } 
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate; it relies on onCreate having run to
        // completion, or closeReceiver is null.
        unregisterReceiver(closeReceiver);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_view_pager);
		
		// Everything below depends on these extras; pdfId keys both the saved page history and the
		// progress upload, and currentRatio is the progress already known, which onPause must beat
		// before it submits.
		pdfId = getIntent().getStringExtra(PDF_ID);
		pdfGkp = (PDFGkp) getIntent().getSerializableExtra(PDF_ENTITY);
		ratioFlag = getIntent().getBooleanExtra(PDF_UPDATE_RATIO_FLAG, false);
		currentRatio = getIntent().getIntExtra(PDF_CURRENT_RATIO, 0);
		
		Log.v("sample", "pdfId:" + pdfId + " ,currentRatio:" + currentRatio);
		
		shareable = getIntent().getBooleanExtra(PDF_SHARE_ABLE, false);
		noticeId = getIntent().getStringExtra(PDF_NOTICE_ID);
		model = (ShareModel) getIntent().getSerializableExtra(PDF_SHARE_ENTITY);
		// The share report goes to the host's social/sharenotice/ endpoint, carrying the notice id
		// from the intent and the stored login token.
		reportParams = new ReportParams();
        reportParams.setReportUrl(AppConfig.getHost() + "social/sharenotice/");
        reportParams.setNoticeId(noticeId);
        reportParams.setToken(Preferences.getString("token", ""));
		
		mViewPager = (PDFViewPager) findViewById(R.id.view_pager);
		pageLayout = (RelativeLayout) findViewById(R.id.pdf_page_layout);
		pageText = (TextView) findViewById(R.id.pdf_page_number);
		waterMark = (TextView) findViewById(R.id.waterText);
		
		shareBtn = (ImageView) findViewById(R.id.pdf_share_btn);
		// A new dialog is built on each click, so it always uses the current model, report data
		// and styleId.
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shareDialog = new SharedDialog(GikooPDFActivity.this, model, reportParams, styleId, AppConfig.getDomain(), null);
                shareDialog.show();
			}
		});
		// The package name picks the style id and the icon color; the first matching branch wins,
		// and when nothing matches styleId stays 0 and the layout's icon is kept.
		if(shareable){
			shareBtn.setVisibility(View.VISIBLE);
            if (AppConfig.getPackage().equals(AppConfig.PACKAGE_NAME)) {
                styleId = 0;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(
                    AppConfig.HOMEINNS_PACKAGE)) {
                styleId = 2;
                shareBtn.setImageResource(R.drawable.share_do_red_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE)) {
                styleId = 3;
                shareBtn.setImageResource(R.drawable.share_do_red_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.WUYUTAI_PACKAGE)) {
                styleId = 4;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.ZHIDING_PACKAGE)) {
                styleId = 5;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.AJISEN_PACKAGE)) {
                styleId = 6;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)){
                styleId = 7;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)){
                styleId = 8;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)){
                styleId = 9;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)){
                styleId = 16;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)){
                styleId = 17;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.TATA_PACKAGE)){
                styleId = 18;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.YIXIN_PACKAGE)){
                styleId = 1;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.KUMASENSEN_PACKAGE)){
                styleId = 19;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)){
                styleId = 20;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.YILI_PACKAGE)){
                styleId = 22;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.TOTAL_PACKAGE)){
                styleId = 21;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.BANKCOMM_PACKAGE)){
                styleId = 24;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.SHBOC_PACKAGE)){
                styleId = 23;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.PORTQHD_PACKAGE)){
                styleId = 25;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.LAOMA_PACKAGE)){
                styleId = 32;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.WXY_PACKAGE_NAME)){
                styleId = 33;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.PLIVE_PACKAGE)){
                styleId = 34;
            }else if(AppConfig.getPackage().equals(AppConfig.QI_HANG_PACKAGE_NAME)){
                styleId = 35;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.BSCS_PACKAGE)){
                styleId = 36;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.SIMO_PACKAGE)){
                styleId = 37;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.HUASHI_PACKAGE)){
                styleId = 39;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.KXTX_PACKAGE)){
                styleId = 40;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }else if(AppConfig.getPackage().equals(AppConfig.XIAO_MU_ZHI_PACKAGE)){
                styleId = 41;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }
		}else {
            shareBtn.setVisibility(View.GONE);
        }
		
		// The two slide animations drive the overlay: pdf_page_down hides it and pdf_page_up shows
		// it again.
		animationIn = AnimationUtils.loadAnimation(this, com.galnotec.phone.xmz.R.anim.pdf_page_up);
		animationOut = AnimationUtils.loadAnimation(this, com.galnotec.phone.xmz.R.anim.pdf_page_down);
		
		// The order matters: initData sets the adapter and historyPref before the page listener
		// can fire, and the listener's handler writes to historyPref.
		initData();
		initViewPagerListener();
		registerCloseReceiver();
	}
	
	private void initData(){
		String realname = Preferences.getString("real_name", "");
		String accountname = Preferences.getString("account_name", "");
		String showname = "";
		// The watermark shows the real name, or the account name when the real name is empty, so
		// each page carries the reader's identity.
		if(GeneralTools.isEmpty(realname)){
		    showname = accountname;
		}else{
		    showname = realname;
		}
		waterMark.setText(showname);
		// Two packages get one watermark color and all others get a second; one further package
		// hides the watermark entirely.
		if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) || AppConfig.getPackage().equals(AppConfig.TREND_PACKAGE)){
		    waterMark.setTextColor(Color.parseColor("#db1513"));
        }else{
            waterMark.setTextColor(Color.parseColor("#03a3ff"));
        }
		if(AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)){
		    waterMark.setVisibility(View.GONE);
		}
		if(pdfGkp != null){
		    List<PDFGkp.PdfUrl>list = pdfGkp.getGkp().getDetail();
	    	// The adapter is only attached when the page list has entries; otherwise itemSize
	    	// stays 0 and the corrupt-document toast below is shown.
	    	if (list != null && list.size() > 0) {
	    		itemSize = list.size();
	    		PDFPagerAdapter adapter = new PDFPagerAdapter(pdfGkp, new AQuery(this), new PDFTapListener());
	    		mViewPager.setAdapter(adapter);
	    		mViewPager.setOffscreenPageLimit(1);
	    	}
	    	// The page is restored only when the last opened document is this one. For example,
	    	// open A and stop on index 4, then open B, then reopen A: the stored id is B, so A
	    	// starts at page 0 even though its page key still holds 4.
	    	historyPref = getSharedPreferences(HISTORY_PREF_NAME, MODE_PRIVATE);
	    	historyFn = historyPref.getString(HISTORY_PDF_FN, "");
	    	if(historyFn.equals(pdfId)){
	    	    historyPage = historyPref.getInt(HISTORY_PDF_PAGE + pdfId, 0);
                // The restored index counts from 0 while the counter and hasReadPage count from 1,
                // so index 4 shows "5 of N" and sets hasReadPage to 5.
                mViewPager.setCurrentItem(historyPage);
                if(itemSize != 0){
                    pageText.setText(String.valueOf(historyPage + 1) + " of " + itemSize);
                    hasReadPage = historyPage + 1;
                    submitRatio = getRatio();
                }else{
                    Toast.makeText(GikooPDFActivity.this, R.string.pdf_corrupt, Toast.LENGTH_SHORT).show();
                }
	    	}else{
	    	    mViewPager.setCurrentItem(0);
                if(itemSize != 0){
                    pageText.setText("1 of " + itemSize);
                    hasReadPage = 1;
                    submitRatio = getRatio();
                }else{
                    Toast.makeText(GikooPDFActivity.this, R.string.pdf_corrupt, Toast.LENGTH_SHORT).show();
                }
	    	}
	    	// Written after the comparison above, so the next launch sees this document as the
	    	// last one opened.
	    	historyPref.edit().putString(HISTORY_PDF_FN, pdfId).commit();
		}
	}
	
	private void initViewPagerListener(){
		// The pager calls onPageSelected on each page change and onPageScrollStateChanged while
		// the scroll state moves between dragging, settling and idle.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// A pending first- or last-page toast is cancelled so it does not stay on screen
				// over a different page.
				if(mCurrentToast != null){
                    mCurrentToast.cancel();
                }
			    pageText.setText((position + 1) + " of " + itemSize);
				// Turning a page hides the overlay if it is showing; it comes back only when the
				// user taps.
				if(isShow){
                    pageLayout.startAnimation(animationOut);
                    pageLayout.setVisibility(View.INVISIBLE);
                    if(shareable){
                        shareBtn.setVisibility(View.GONE);
                    }
                    isShow = false;
                }
			    // The page is saved on every change, so the history survives the activity closing
			    // in any way.
			    historyPref.edit().putInt(HISTORY_PDF_PAGE + pdfId, position).commit();
			    // Only moving past the furthest page raises progress. For example, after reading
			    // to page 5 and going back to page 2, hasReadPage stays 5 and submitRatio does not
			    // change.
			    if((position +1) > hasReadPage){
			        hasReadPage = position + 1;
			        submitRatio = getRatio();
			    }
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Checked only once scrolling stops, so the toasts appear after a swipe settles on
				// the first or last page. A one-page document matches both tests, and the second
				// toast replaces the first.
				if(state == ViewPager.SCROLL_STATE_IDLE){
					if(mViewPager.getCurrentItem() == 0){
						showToast(getResources().getString(R.string.pdf_first_page));
					}
					if(mViewPager.getCurrentItem() == (itemSize - 1)){
						showToast(getResources().getString(R.string.pdf_last_page));
					}
				}
			}
		});
	}
	
	/**
	 * 下载图片数据
	 * @param path
	 * @return byte[]
	 * @throws Exception
	 */
	public byte[] downloadImage(String path) throws Exception {
        // Plain GET with a 5 second connect timeout; the body is returned only for status 200,
        // otherwise null.
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inStream = conn.getInputStream();
        if(conn.getResponseCode() == 200){
            byte[] data = readStream(inStream);
            return data;
        }else{
            return null;
        }
        
    }
	
	/**
	 * Copies the stream in 1 KB chunks until read returns -1 and then closes both streams; an
	 * empty stream gives an empty array.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception{
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while((len = inStream.read(buffer)) != -1){
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }
	
	/**
	 * Builds one PDFView per page on demand; the offscreen limit of 1 set in initData keeps about
	 * the current page and its neighbors alive.
	 */
	class PDFPagerAdapter extends PagerAdapter{

		private PDFGkp pdfGkp;
	    private OnPDFTapListener pdfTapListener;
		private AQuery aq;
		
		public PDFPagerAdapter(PDFGkp pdfGkp, AQuery aq, OnPDFTapListener pdfTapListener){
			this.pdfGkp = pdfGkp;
			this.aq = aq;
			this.pdfTapListener = pdfTapListener;
		}
		
		@Override
		public int getCount() {
			// Reads the list on each call instead of caching it, and a null list counts as zero
			// pages.
			List<PDFGkp.PdfUrl> pdfList = pdfGkp.getGkp().getDetail();
            return pdfList != null ? pdfList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough here.
			return view == object;
		}
		
		@Override
		public View instantiateItem(ViewGroup container,final int position) {
			// The placeholder image is shown until the real page decodes; an out-of-memory error
			// while setting it is dropped and the view stays blank.
			final PDFView pdfView = new PDFView(container.getContext());
			try {
			    pdfView.setImageResource(com.galnotec.phone.xmz.R.drawable.pdf_load_default);
			} catch (OutOfMemoryError e) {}
			pdfView.setOnViewTapListener(new PDFViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View view, float x, float y) {
					// Any tap on the page view toggles the overlay through the listener passed to
					// the constructor.
					if(pdfTapListener != null){
						pdfTapListener.showPage();
					}
				}
			});
			// A page URL is the document's prefix joined to the page file name with "/", and the
			// same file name names the local cache file under PDFTools.SAVE_DIR.
			String imagePre = pdfGkp.getGkp().getPre();
			final String imageFn = pdfGkp.getGkp().getDetail().get(position).getFn();
			final String imageUrl = imagePre + "/" + imageFn;
			// The -1 values are MATCH_PARENT for width and height, so each page fills the pager.
			container.addView(pdfView, -1, -1);
			
			File tempFile = new File(PDFTools.SAVE_DIR + imageFn);
			// A cached page is decoded at once; otherwise it is downloaded asynchronously and the
			// result is applied to this same view in the callback, even if the pager has since
			// moved on.
			if(tempFile.exists()){
			    if(DEBUG && writer != null){
                    try {
                        writer.write("file has existed!\r\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
			    // getScaleBitmap always decodes the single fixed file temp.pdf under SAVE_DIR, so
			    // this call comes right before the decode for this page.
			    PDFTools.createTempBitmap(imageFn);
			    if(DEBUG && writer != null){
                    try {
                        writer.write("create temp file finished!\r\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
				try {
					// If memory runs out here, the placeholder stays in place.
					pdfView.setImageBitmap(getScaleBitmap());
				} catch (OutOfMemoryError e) {}
				if(DEBUG && writer != null){
                    try {
                        writer.write("show has scaled pdf success!\r\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
			}else{
			    if(DEBUG && writer != null){
                    try {
                        writer.write("file is not exist!\r\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
			    // AQuery delivers the response bytes, or null on failure, to the callback.
			    aq.ajax(imageUrl, byte[].class, new AjaxCallback<byte[]>() {
			        @Override
			        public void callback(String url, byte[] bt, AjaxStatus status) {
			            if(bt != null){
			                if(DEBUG && writer != null){
	                            try {
	                                writer.write("download file byte array is not null! url:" + url + "\r\n");
	                            } catch (IOException e) {
	                                e.printStackTrace();
	                            }
	                        }
			                // The downloaded bytes are saved under the page file name first, so
			                // the next time this page is built it takes the cached branch above.
			                PDFTools.saveBitmap(bt, imageFn);
			                if(DEBUG && writer != null){
	                            try {
	                                writer.write("save new file byte array!\r\n");
	                            } catch (IOException e) {
	                                e.printStackTrace();
	                            }
	                        }
			                PDFTools.createTempBitmap(imageFn);
		                    if(DEBUG && writer != null){
	                            try {
	                                writer.write("create new pdf temp file success!\r\n");
	                            } catch (IOException e) {
	                                e.printStackTrace();
	                            }
	                        }
		                    try{
	                            pdfView.setImageBitmap(getScaleBitmap());
	                        }catch(OutOfMemoryError e){}
		                    if(DEBUG && writer != null){
	                            try {
	                                writer.write("show new scaled pdf success!\r\n");
	                            } catch (IOException e) {
	                                e.printStackTrace();
	                            }
	                        }
			            }else{
			                if(DEBUG && writer != null){
	                            try {
	                                writer.write("download file byte array is null! url=" + url + "\r\n");
	                            } catch (IOException e) {
	                                e.printStackTrace();
	                            }
	                        }
			                // On failure only a log line is written, with the AQuery status code
			                // and message; the view keeps its placeholder.
			                Log.v("tbp", "download pdf images error[url:" + url + ",code:" + status.getCode() +
                            ",msg:" + status.getMessage() + "]");
			            }
			        }
			    });
			}
			return pdfView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pairs with the addView in instantiateItem; the page view is detached and is built
			// again if the user comes back to it.
			container.removeView((View)object);
		}
		
	}
	
	/**
	 * Decodes temp.pdf in up to 5 attempts and raises inSampleSize by one after each out-of-memory
	 * error. For example, failing at sizes 1 and 2 leads to a third attempt at size 3, which loads
	 * a third of the width and height. A decode that returns null without throwing repeats at the
	 * same size, and after 5 attempts null is returned.
	 */
	private Bitmap getScaleBitmap(){
	    int sampleSize = 1;
        Bitmap bitmap = null;
        // These log lines check only writer, not DEBUG, so they are written whenever onResume has
        // opened the log file.
        if(writer != null){
            try {
                writer.write("get scale bitmap begin! sampleSize=" + sampleSize + "\r\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int i = 0;
	    while(bitmap == null && i != 5){
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            try {
                bitmap = BitmapFactory.decodeFile(PDFTools.SAVE_DIR + "temp.pdf", opts);
            } catch (OutOfMemoryError e) {
                sampleSize++;
            }
            i++;
	    }
	    if(writer != null){
            try {
                writer.write("get scale bitmap end! sampleSize=" + sampleSize + "\r\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	    return bitmap;
	}

	/**
	 * Cancelling the previous toast first means only the newest one is on screen.
	 */
	private void showToast(CharSequence str){
		if(mCurrentToast != null){
			mCurrentToast.cancel();
		}
		mCurrentToast = Toast.makeText(GikooPDFActivity.this, str, Toast.LENGTH_SHORT);
		mCurrentToast.show();
	}
	
	/**
	 * Bitmap换Byte[]
	 * @param bm
	 * @return byte value
	 */
	public static byte[] bitmapToByteArray(Bitmap bm){
    	byte[] data = null;
    	try{
    		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
             // PNG is lossless, so the quality value of 100 has no effect; a null bitmap or any
             // failure during compression returns null.
             bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
             data = baos.toByteArray();
    	}catch(Exception e){}
    	return data;
    }

	/**
	 * The page adapter uses this callback to reach the activity's overlay without holding the
	 * activity's views itself.
	 */
	interface OnPDFTapListener{
        void showPage();
    }
	
	class PDFTapListener implements OnPDFTapListener{

		@Override
		public void showPage() {
			// The hide path starts the out animation and then sets the view invisible, while the
			// show path makes the view visible before animating it in so the animation can be
			// seen.
			if(isShow){
				pageLayout.startAnimation(animationOut);
            	pageLayout.setVisibility(View.INVISIBLE);
            	if (shareable) {
                    shareBtn.setVisibility(View.GONE);
                }
            	isShow = false;
			}else{
				pageLayout.setVisibility(View.VISIBLE);
            	pageLayout.startAnimation(animationIn);
            	if (shareable) {
                    shareBtn.setVisibility(View.VISIBLE);
                }
            	isShow = true;
			}
		}
		
	}
	
	/**
	 * Percentage of pages reached, rounded down by integer division. For example, 3 of 8 pages
	 * gives 300 / 8 = 37. With itemSize 0 the division throws, the exception is caught, and the
	 * result is 0.
	 */
	private int getRatio(){
	    int result = 0;
	    try {
            result = hasReadPage * 100 / itemSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
	    return result;
	}
	
	/**
	 * Sends one progress value in the background; the value is fixed when the task is built in
	 * onPause.
	 */
	class RatioSubmitThread extends AsyncTask<Void, Void, Void>{

	    private int ratio;
	    
	    public RatioSubmitThread(int ratio){
	        this.ratio = ratio;
	    }
	    
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // While offline the ratio is stored under pdfId in NetStateService's preferences,
                // overwriting any earlier value.
                boolean netState = NetStateService.getState();
                if(!netState){
                    SharedPreferences ratioPref = NetStateService.getRatioPreferences();
                    if(ratioPref != null){
                        ratioPref.edit().putInt(pdfId, ratio).commit();
                    }
                    
                }else{
                    String token = Preferences.getString("token", "");
                    // Online, the ratio goes to notification/user-task/<pdfId>/ as a PUT with the
                    // stored token.
                    String url = AppConfig.getHost() + "notification/user-task/" + pdfId + "/";
                    ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();
                    httpParams.add(new BasicNameValuePair("ratio", String.valueOf(ratio)));
                    HttpUtils httpUtils = HttpUtils.getInstance();
                    httpUtils.put(url, token, httpParams, new IPutCallback() {
                        
                        @Override
                        public void callback(String url, String result, StatusLine status) {
                            Log.v("sample", "submit code:" + status.getStatusCode() + " ,result:" + result);
                            // A 200 response removes any stored offline value for this document
                            // and asks an open CourseDetailActivity to reload its data.
                            if(status.getStatusCode() == 200){
                                SharedPreferences ratioPref = NetStateService.getRatioPreferences();
                                ratioPref.edit().remove(pdfId).commit();
                                if(CourseDetailActivity.context != null){
                                    ((CourseDetailActivity)CourseDetailActivity.context).notifyRefreshData();
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Log.v("tbp", "submit ratio exception:" + e.toString());
                // Any exception is logged and the task is cancelled, so nothing is stored or
                // retried from here.
                this.cancel(true);
            }
            
            return null;
        }
	    
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        try {
            if(DEBUG){
                // Opened in append mode, so each session adds to PDFLog.txt between begin and end
                // markers; onPause closes it.
                writer = new BufferedWriter(new FileWriter(new File(PDFTools.SAVE_DIR + "/PDFLog.txt"), true));
                writer.write("============= pdf action log begin =============\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        Log.v("sample", "ratioFlag:" + ratioFlag + " ,submitRatio:" + submitRatio);
        // Progress is sent only when the launcher asked for it and it beats the value already
        // known. For example, currentRatio 40 with submitRatio 37 sends nothing.
        if(ratioFlag){
            if(submitRatio > currentRatio){
                new RatioSubmitThread(submitRatio).execute(new Void[]{null});
            }
        }
        if(DEBUG && writer != null){
            try {
                writer.write("============= pdf action log end =============");
                writer.write("\r\n\r\n\r\n\r\n\r\n");
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
    @Override  
    public void onWindowFocusChanged(boolean hasFocus) {  
        // Each focus change while the overlay shows schedules another hide after 1.5 seconds; the
        // runnable does not check isShow again, so it hides even if a tap has already hidden it.
        if (isShow) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pageLayout.startAnimation(animationOut);
                    pageLayout.setVisibility(View.INVISIBLE);
                    if (shareable) {
                        shareBtn.setVisibility(View.GONE);
                    }
                    isShow = false;
                }
            }, 1500);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A dialog that is showing is dismissed and rebuilt with the same arguments, so it is
        // shown again under the new configuration.
        if(shareDialog != null && shareDialog.isShowing()){
            shareDialog.dismiss();
            shareDialog = new SharedDialog(GikooPDFActivity.this, model, reportParams, styleId, AppConfig.getDomain(), null);
            shareDialog.show();
        }
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // For the first back press (not a held key) the activity waits one second on the calling
        // thread before finishing, and the key is then passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            finish();
        }  
        return super.onKeyDown(keyCode, event);  
          
    }  
	
}
