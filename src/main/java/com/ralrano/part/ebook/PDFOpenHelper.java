/*
 * Opens one segment of a PDF in MPSPDFPager, downloading it first when no encrypted local copy
 * exists. openDocument resolves the segment name inside the app's external pdf directory. An
 * existing "encrypt-" copy is decrypted through ConcealUtil and DecryptListener, which starts the
 * viewer. Otherwise the file is downloaded from the manlist prefix, encrypted through
 * EncryptListener, and then decrypted the same way. Cached manlist content is stored in
 * SharedPreferences under the package name plus the PDF id and is removed when a download fails;
 * errors show one-button alerts.
 */
package com.ralrano.part.ebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.ralrano.common.SDCardTools;
import com.ralrano.common.dl.DownloadManager;
import com.ralrano.common.dl.DownloadService;
import com.ralrano.oem.AppConfig;
import com.ralrano.ui.MPSPDFPager;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.conceal.ConcealListener;
import ralrano.core.conceal.ConcealUtil;

import java.io.File;
import java.io.IOException;

import org.ebookdroid.ui.viewer.PDFConfig;

public class PDFOpenHelper {

    /**
     * Shared by all calls and replaced from DownloadService each time a download is started.
     */
    private static DownloadManager mDownloadManager;

    /**
     * Relative to the external storage root; resolveInPdfDir prepends that root.
     */
    public static final String PDF_SAVE_PATH = "Android/data/" + AppConfig.getPackage() + "/" + "files/pdf/";


    /**
     * The calling activity is finished after the viewer starts only when closeBaseContext is true
     * and shouldCloseActicity is non-null; direct picks the slide animation for that finish.
     */
    public static void openDocument(final Context context, PDFParams params, boolean closeBaseContext, Activity shouldCloseActicity, PDFConfig.Direct direct) {
        String name = null;
        // If the manlist, its detail list or the index is missing or out of range, the exception
        // is printed and name stays null. String concatenation then turns it into the literal text
        // "null" in both file names below.
        try {
            name = params.getManlist().getDetail().get(params.getSegmentIndex()); // PDF文档在服务器的名称
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both files go through resolveInPdfDir, so a name that escapes the pdf directory (for
        // example "../x.pdf") resolves to null and ends in the failure dialog.
        File hasEncryptedFile = resolveInPdfDir("encrypt-" + name);
        final File target = resolveInPdfDir(name);  // 目标文件
        if (hasEncryptedFile == null || target == null) {
            showDialog(context, R.string.pdf_download_failed);  // 下载失败
            return;
        }
        if (hasEncryptedFile.exists()) {  // 如果hasEncryptedFile存在, 说明文档已下载且被加密过
            DecryptListener decryptListener = new DecryptListener(context, params, closeBaseContext, shouldCloseActicity, direct);
            ConcealUtil concealUtil = new ConcealUtil(context, decryptListener);
            concealUtil.decryptFile(hasEncryptedFile);
        } else if (!SDCardTools.isSDCardAvailable()) { // sd卡不可用
            showDialog(context, R.string.pdf_sdcard_disable);  // SD卡不可用,无法下载课件
        } else{
            final String host = params.getManlist().getPre(); // 文档的服务器地址
            mDownloadManager = DownloadService.getDownloadManager(context);

            // Stays up until the download callback or the DbException handler dismisses it.
            final MPSWaitDialog dialog = new MPSWaitDialog(context, R.string.pdf_dialog_loading, false, null); // 加载中...
            dialog.show();
            try {
                // The URL is the prefix, a slash and the name: prefix "P" and name "seg1.pdf" give
                // "P/seg1.pdf". The file is written to the clear target path.
                mDownloadManager.addNewDownload(host + "/" + name, name, target.getAbsolutePath(), true, false, new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // The clear file is encrypted first; EncryptListener then decrypts it
                        // again and opens the viewer, so the viewer always receives a decrypted
                        // copy.
                        dialog.dismiss();
                        EncryptListener decryptListener = new EncryptListener(context, params, closeBaseContext, shouldCloseActicity, direct);
                        ConcealUtil concealUtil = new ConcealUtil(context, decryptListener);
                        concealUtil.encryptFile(target);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        // Drops the cached manlist content for this PDF id before reporting the
                        // failure.
                        removeSavedManlistContent(context, params.getPdfId());
                        showDialog(context, R.string.pdf_download_failed);  // 下载失败
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }
                });
            } catch (DbException e) {
                e.printStackTrace();
                dialog.dismiss();
                showDialog(context, R.string.pdf_download_failed);  // 下载失败
            }
        }
    }


    /**
     * Returns the file only if its canonical path lies strictly inside the canonical pdf
     * directory. Appending the separator stops a sibling such as ".../pdfx" from matching
     * ".../pdf". An empty name canonicalises to ".../pdf", which lacks the trailing separator, so
     * it also yields null, as does an IOException.
     */
    private static File resolveInPdfDir(String relativeName) {
        File baseDir = new File(Environment.getExternalStorageDirectory(), PDF_SAVE_PATH);
        File file = new File(Environment.getExternalStorageDirectory(), PDF_SAVE_PATH + relativeName);
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ToPrevious slides left-in/right-out, ToNext slides right-in/left-out, and any other value
     * keeps the default transition. finish runs in every case, and any exception, such as from a
     * null activity, is only printed.
     */
    private static void closeBaseActivity(PDFConfig.Direct direct, Activity activity) {
        try {
            if (direct == PDFConfig.Direct.ToPrevious) {
                activity.overridePendingTransition(com.galnotec.phone.xmz.R.anim.pdf_slide_left_in, com.galnotec.phone.xmz.R.anim.pdf_slide_right_out);
            } else if (direct == PDFConfig.Direct.ToNext) {
                activity.overridePendingTransition(com.galnotec.phone.xmz.R.anim.pdf_slide_right_in, com.galnotec.phone.xmz.R.anim.pdf_slide_left_out);
            }
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 缓存PDF目录内容
     * @param context
     * @param pdfId
     * @param manlistContent
     */
    public static void saveManlistContent(Context context, String pdfId, String manlistContent) {
        SharedPreferences mPreferences = context.getSharedPreferences("pdf_manlist.pref", Context.MODE_PRIVATE);
        String keyName = AppConfig.getPackage() + "." + pdfId;
        // commit writes synchronously; its boolean result is ignored.
        mPreferences.edit().putString(keyName, manlistContent).commit();
    }
    /**
     * 获取缓存PDF目录内容
     * @param context
     * @param pdfId
     */
    public static String getManlistContent(Context context, String pdfId) {
        SharedPreferences mPreferences = context.getSharedPreferences("pdf_manlist.pref", Context.MODE_PRIVATE);
        String keyName = AppConfig.getPackage() + "." + pdfId;
        // Returns null when nothing has been cached for this PDF id.
        return mPreferences.getString(keyName, null);
    }

    /**
     * 移除缓存PDF目录内容
     * @param context
     * @param pdfId
     */
    public static void removeSavedManlistContent(Context context, String pdfId) {
        SharedPreferences mPreferences = context.getSharedPreferences("pdf_manlist.pref", Context.MODE_PRIVATE);
        String keyName = AppConfig.getPackage() + "." + pdfId;
        mPreferences.edit().remove(keyName).commit();
    }

    /**
     * 显示提示框
     * @param msgResId
     */
    public static void showDialog(final Context context, int msgResId) {
        MPSAlert1BDialog.Builder ownBuilder = new MPSAlert1BDialog.Builder(context);
        ownBuilder.setTitle(R.string.dialog_general_title);
        ownBuilder.setMessage(msgResId);
        ownBuilder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        final MPSAlert1BDialog dialog = ownBuilder.create();
        dialog.show();
    }

    /**
     * Same alert as the resource-id overload, but titled with pdf_params_null and showing a plain
     * string message.
     */
    public static void showDialog(final Context context, String msg) {
        MPSAlert1BDialog.Builder ownBuilder = new MPSAlert1BDialog.Builder(context);
        ownBuilder.setTitle(R.string.pdf_params_null);
        ownBuilder.setMessage(msg);
        ownBuilder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        final MPSAlert1BDialog dialog = ownBuilder.create();
        dialog.show();
    }


    /**
     * Carries the openDocument arguments through decryption so the viewer can be started once the
     * clear file exists. onStart and onError are empty, so a failed decryption shows nothing to
     * the user.
     */
    static class DecryptListener implements ConcealListener {

        private Context context;
        private PDFParams params;
        private boolean closeBaseContext;
        private Activity shouldCloseActicity;
        private PDFConfig.Direct direct;

        public DecryptListener(Context context, PDFParams params, boolean closeBaseContext, Activity shouldCloseActicity, PDFConfig.Direct direct) {
            this.context = context;
            this.params = params;
            this.closeBaseContext = closeBaseContext;
            this.shouldCloseActicity = shouldCloseActicity;
            this.direct = direct;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onCompleted(File clearFile) {
            // The clear file is the Intent data, and the explicit class sends it to MPSPDFPager.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(clearFile));
            intent.setClass(context, MPSPDFPager.class);
            // The viewer reads the params back under this key.
            intent.putExtra("pdf_params.pref", params);
            context.startActivity(intent);
            // Runs after startActivity, so the caller is finished only once the viewer has been
            // launched.
            if (closeBaseContext && shouldCloseActicity != null) {
                closeBaseActivity(direct, shouldCloseActicity);
            }
        }
    }

    /**
     * Links the download branch to decryption: the encrypted result is handed straight to a new
     * DecryptListener.
     */
    static class EncryptListener implements ConcealListener {

        private Context context;
        private PDFParams params;
        private boolean closeBaseContext;
        private Activity shouldCloseActicity;
        private PDFConfig.Direct direct;

        public EncryptListener(Context context, PDFParams params, boolean closeBaseContext, Activity shouldCloseActicity, PDFConfig.Direct direct) {
            this.context = context;
            this.params = params;
            this.closeBaseContext = closeBaseContext;
            this.shouldCloseActicity = shouldCloseActicity;
            this.direct = direct;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onCompleted(File cipherFile) {
            DecryptListener decryptListener = new DecryptListener(context, params, closeBaseContext, shouldCloseActicity, direct);
            ConcealUtil concealUtil = new ConcealUtil(context, decryptListener);
            concealUtil.decryptFile(cipherFile);  // 解密
        }
    }
}
