/*
 * Opens a PDF segment in the inherited viewer, using a PDFParams object passed in the intent. It
 * overlays a watermark showing the user's name and, if sharing is allowed, a share button. Each
 * page change shows a page-number toast and raises submitRatio, the highest reading percentage
 * reached. onPauseImpl later compares that value with the ratio the document came in with and,
 * when it is higher, PUTs it to the server in a background task. The next and previous section
 * hooks step the segment index in params and reopen the document. They set
 * PDFConfig.currentSlideMode first, so currentPageChanged can tell which page transitions came
 * from a section switch.
 */
package com.ralrano.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.gikoomlp.phone.service.NetStateService;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;
import com.ralrano.part.ebook.PDFOpenHelper;
import com.ralrano.part.ebook.PDFParams;

import galnotec.core.http.HttpUtils;
import galnotec.core.http.IPutCallback;
import galnotec.core.pdf.PDFWaterMark;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;
import ralrano.core.share.SharedDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;
import org.ebookdroid.core.PageIndex;
import org.ebookdroid.ui.viewer.PDFConfig;
import org.ebookdroid.ui.viewer.PDFConfig.Direct;
import org.ebookdroid.ui.viewer.ViewerActivity;
import org.emdev.utils.LengthUtils;

public class MPSPDFPager extends ViewerActivity {
    /**
     * Intent payload that holds the segment index, the page totals and the flags below. The
     * section jumps change its segment index in place. It can be null, in which case the fields
     * below keep their defaults.
     */
    private PDFParams             params;
    private boolean               mShareable;
    /**
     * Ratio the document already had when opened. A new ratio is submitted only when submitRatio
     * exceeds it.
     */
    private int                   mCurrentRatio;
    /**
     * Id placed in the progress-submit URL by RatioSubmitThread.
     */
    private String                mPdfId;
    /**
     * Share-dialog style chosen by app package in onCreateImpl. It stays 0 when no package
     * matches.
     */
    private int                   styleId;
    private String                mNoticeId;
    private ShareModel            mModel;
    private SharedDialog          shareDialog;
    private ReportParams          reportParams;
    /**
     * When false, progress is tracked but never sent.
     */
    private boolean               mUpdateRatioAble;
    /**
     * Kept so that rapid page changes update one toast instead of queueing new ones.
     */
    private Toast                 pageNumberToast;
    /**
     * Highest percentage seen during this activity's life. It starts at 0 and never goes down.
     */
    private int                   submitRatio;

    /**
     * 计算学习进度并记录
     */
    private void caculatePDFRatio(int currentPageNum, int totalPageNum) {
        // Pages must be positive. Going back never lowers the value: reaching page 7 of 20 gives
        // 35, and a later return to page 3 (15) leaves it at 35.
        if (totalPageNum > 0 && currentPageNum > 0) {
            int currentRatio = getRatio(currentPageNum, totalPageNum);
            if (submitRatio < currentRatio) {
                submitRatio = currentRatio;
            }
        }
    }

    /**
     * Integer percentage that truncates: 7 pages of 20 gives 700 / 20 = 35, and 1 of 3 gives 33.
     * If totalPage is 0 the division throws ArithmeticException, which is caught, and 0 is
     * returned. The only caller already rules that case out.
     */
    private int getRatio(int hasReadPage, int totalPage) {
        int ratio = 0;
        int i = hasReadPage * 100;
        try {
            ratio = i / totalPage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ratio;
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without params, sharing and progress submission stay off, because their boolean flags
        // keep the default false.
        params = (PDFParams) getIntent().getSerializableExtra(
                "pdf_params.pref");
        if (params != null) {
            mPdfId = params.getPdfId();
            mUpdateRatioAble = params.isUpdateRatioAble();
            mCurrentRatio = params.getCurrentRatio();
            mShareable = params.isShareable();
            mModel = params.getModel();
            mNoticeId = params.getNoticeId();
        }

        // The watermark shows the real name and falls back to the account name when the real name
        // is empty.
        String realname = Preferences.getString("real_name", "");
        String accountname = Preferences.getString("account_name", "");

        String showname;

        if (GeneralTools.isEmpty(realname)) {
            showname = accountname;
        } else {
            showname = realname;
        }
        // The CCFA package gets no watermark. BANKCOMM uses the custom PDFWaterMark view. All
        // other packages get a plain TextView in the bottom-right corner of the inherited
        // frameLayout.
        if (!AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
            // 水印
            if (AppConfig.BANKCOMM_PACKAGE.equals(AppConfig.getPackage())) {
                PDFWaterMark waterMark = new PDFWaterMark(this);
                waterMark.setMarkText(showname);
                frameLayout.addView(waterMark);
            } else {
                TextView waterMark = new TextView(this);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.RIGHT | Gravity.BOTTOM);
                layoutParams.rightMargin = 50;
                layoutParams.bottomMargin = 20;
                waterMark.setText(showname);
                // HOMEINNS and TREND get red text, and every other package gets blue.
                if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)
                        || AppConfig.getPackage().equals(
                                AppConfig.TREND_PACKAGE)) {
                    waterMark.setTextColor(Color.parseColor("#db1513"));
                    frameLayout.addView(waterMark, layoutParams);
                } else {
                    waterMark.setTextColor(Color.parseColor("#03a3ff"));
                    frameLayout.addView(waterMark, layoutParams);
                }
            }
        }

        if (mShareable) {
            // The report parameters point at the sharenotice endpoint with this notice id and the
            // stored token. They are handed to the share dialog.
            reportParams = new ReportParams();
            reportParams.setReportUrl(AppConfig.getHost()
                    + "social/sharenotice/");
            reportParams.setNoticeId(mNoticeId);
            reportParams.setToken(Preferences.getString("token", ""));
            ImageView shareBtn = new ImageView(this);
            shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            shareBtn.setScaleType(ScaleType.FIT_XY);
            shareBtn.setPadding(20, 20, 20, 20);
            // Fixed 100 by 100 pixel button in the top-right corner, inset by 10 pixels.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    100, 100, Gravity.TOP | Gravity.RIGHT);
            layoutParams.topMargin = 10;
            layoutParams.rightMargin = 10;
            // The dialog is built at click time, so it reads styleId after the package chain below
            // has set it.
            shareBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog = new SharedDialog(MPSPDFPager.this, mModel,
                            reportParams, styleId, AppConfig.getDomain(), null);
                    shareDialog.show();
                }
            });
            // Each package maps to one styleId. Most branches re-set the blue image already
            // applied above. Only HOMEINNS and TREND switch to red, and PLIVE keeps the earlier
            // image untouched. An unmatched package keeps styleId 0 and the blue image.
            if (AppConfig.getPackage().equals(AppConfig.PACKAGE_NAME)) {
                styleId = 0;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage()
                    .equals(AppConfig.HOMEINNS_PACKAGE)) {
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
            } else if (AppConfig.getPackage().equals(AppConfig.G_TALK_PACKAGE)) {
                styleId = 7;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.PYCF_PACKAGE)) {
                styleId = 8;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)) {
                styleId = 9;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.SHUNFENG_PACKAGE)) {
                styleId = 16;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.CCFA_PACKAGE)) {
                styleId = 17;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.TATA_PACKAGE)) {
                styleId = 18;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.YIXIN_PACKAGE)) {
                styleId = 1;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(
                    AppConfig.KUMASENSEN_PACKAGE)) {
                styleId = 19;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
                styleId = 20;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.YILI_PACKAGE)) {
                styleId = 22;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.TOTAL_PACKAGE)) {
            	styleId = 21;
            	shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.BANKCOMM_PACKAGE)) {
            	styleId = 24;
            	shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.SHBOC_PACKAGE)) {
                styleId = 23;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.PORTQHD_PACKAGE)) {
                styleId = 25;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.LAOMA_PACKAGE)){
                styleId = 32;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.WXY_PACKAGE_NAME)){
                styleId = 33;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.PLIVE_PACKAGE)){
                styleId = 34;
            } else if (AppConfig.getPackage().equals(AppConfig.QI_HANG_PACKAGE_NAME)){
                styleId = 35;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.BSCS_PACKAGE)) {
                styleId = 36;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.SIMO_PACKAGE)) {
                styleId = 37;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.HUASHI_PACKAGE)) {
                styleId = 39;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.KXTX_PACKAGE)) {
                styleId = 40;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            } else if (AppConfig.getPackage().equals(AppConfig.XIAO_MU_ZHI_PACKAGE)) {
                styleId = 41;
                shareBtn.setImageResource(R.drawable.share_do_blue_selector);
            }

            // The button is added only when mShareable is true.
            frameLayout.addView(shareBtn, layoutParams);
        }
    }

    @Override
    protected void onPauseImpl(boolean finishing) {
        super.onPauseImpl(finishing);
        // Submits only when submission is enabled and progress went past the starting ratio.
        // mCurrentRatio is not raised afterwards, so each later pause sends again while
        // submitRatio stays higher.
        if (mUpdateRatioAble) {
            if (submitRatio > mCurrentRatio) {
                new RatioSubmitThread(submitRatio)
                        .execute((Void[]) new Void[] { null });
            }
        }
    }

    @Override
    public void currentPageChanged(PageIndex oldIndex, PageIndex newIndex,
            String pageText, String bookTitle, int singlePageNum) {
        super.currentPageChanged(oldIndex, newIndex, pageText, bookTitle,
                singlePageNum);

        // Direction and index strings decide whether this change is just the landing after a
        // section switch. Only the exact string pairs below are filtered.
        boolean skipToast = false;
        // After a jump to the previous segment, the move from no page ([-1:-1]) to [0:0] shows no
        // toast.
        if (PDFConfig.currentSlideMode == Direct.ToPrevious) {
            // 如下几种情况是用点击非翻页方式直接弹出上一节或者下一节toast,则过滤掉
            if (oldIndex.toString().equals("[-1:-1]")
                    && newIndex.toString().equals("[0:0]")) {
                skipToast = true;
            }
        } else if (PDFConfig.currentSlideMode == Direct.ToNext) {
            // After a jump to the next segment, the move from [-1:-1] to [2:2] shows no toast.
            if (oldIndex.toString().equals("[-1:-1]")
                    && newIndex.toString().equals("[2:2]")) {
                skipToast = true;
            }
        }
        // Runs only when the viewer supplied page text.
        if (!skipToast && !LengthUtils.isEmpty(pageText)) {
            try {
                // Absolute page = segment index × 3 + page within the segment. For example,
                // segment 2, page 1 gives 7. With 20 total pages the toast reads "7/20" and the
                // ratio becomes 35. If any lookup throws (for example a null params), the
                // exception is caught, the viewer's own page text is shown, and the ratio is
                // unchanged.
                int totalPageNum = params.getManlist().getTotal_pages();
                int currentPageNum = (params.getSegmentIndex()) * 3
                        + singlePageNum;
                caculatePDFRatio(currentPageNum, totalPageNum);
                pageText = currentPageNum + "/" + totalPageNum;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (pageNumberToast != null) {
                pageNumberToast.setText(pageText);
            } else {
                pageNumberToast = Toast.makeText(this, pageText,
                        Toast.LENGTH_SHORT);
            }
            // The toast is pinned to the top-left corner with no offset.
            pageNumberToast.setGravity(Gravity.LEFT | Gravity.TOP, 0, 0);
            pageNumberToast.show();
        }
    }

    @Override
    protected void jumpToNextSection() {
        super.jumpToNextSection();
        try {
            if (params != null) {
                int currentSegmentIdx = params.getSegmentIndex();
                int pdfSegmentCount = params.getManlist().getPdf_count();
                if (currentSegmentIdx != pdfSegmentCount - 1) {
                    // The direction is set before reopening so that the page-change filter in
                    // currentPageChanged applies to the landing page.
                    PDFConfig.currentSlideMode = Direct.ToNext;
                    // The index is changed in the shared params before openDocument reads it.
                    params.setSegmentIndex(currentSegmentIdx + 1);
                    PDFOpenHelper.openDocument(this, params, true, this,
                            Direct.ToNext);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void jumpToPreviousSection() {
        super.jumpToPreviousSection();
        try {
            if (params != null) {
                int currentSegmentIdx = params.getSegmentIndex();
                if (currentSegmentIdx != 0) {
                    PDFConfig.currentSlideMode = Direct.ToPrevious;
                    params.setSegmentIndex(currentSegmentIdx - 1);
                    PDFOpenHelper.openDocument(this, params, true, this,
                            Direct.ToPrevious);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The page-switch tip appears every time the window gains focus until the "has_tip"
        // preference is true. Only the positive button handler sets it.
        boolean hasTip = Preferences.getBoolean("has_tip", false);
        if (hasFocus && !hasTip) {
            MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
                    this);
            builder.setTitle(R.string.dialog_general_title);
            builder.setMessage(R.string.pdf_switch_page_tip);
            builder.setOnPositiveClickListener(R.string.dialog_btn_know,
                    new PositiveClickListener() {
                        @Override
                        public void onPositiveClick(Dialog dlg) {
                            dlg.dismiss();
                            Preferences.putBoolean("has_tip", true);
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Sends one progress value for the outer activity's mPdfId off the main thread. The value is
     * captured when the task is created.
     */
    class RatioSubmitThread extends AsyncTask<Void, Void, Void> {
        private int ratio;

        public RatioSubmitThread(int ratio) {
            this.ratio = ratio;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The request runs only when NetStateService.getState() returns true. Otherwise
                // the task does nothing.
                if (NetStateService.getState()) {
                    String token = Preferences.getString("token", "");
                    // PUT to notification/user-task/<pdfId>/ with a single "ratio" form field and
                    // the stored token.
                    String url = AppConfig.getHost()
                            + "notification/user-task/" + mPdfId + "/";
                    List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
                    httpParams.add(new BasicNameValuePair("ratio", String
                            .valueOf(ratio)));
                    HttpUtils httpUtils = HttpUtils.getInstance();
                    httpUtils.put(url, token, httpParams, new IPutCallback() {

                        @Override
                        public void callback(String url, String result,
                                StatusLine sl) {
                            // On HTTP 200, the course detail screen is told to refresh, but only
                            // if its static context is still set. It is cast straight to
                            // CourseDetailActivity.
                            if (sl.getStatusCode() == 200
                                    && CourseDetailActivity.context != null) {
                                ((CourseDetailActivity) CourseDetailActivity.context)
                                        .notifyRefreshData();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception from building or sending the request is printed and not retried.
                e.printStackTrace();
            }
            return null;
        }
    }
}
