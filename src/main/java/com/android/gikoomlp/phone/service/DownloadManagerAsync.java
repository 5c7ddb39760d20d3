/*
 * Runs HTTP downloads on background threads and reports their progress to listener callbacks
 * through a Handler. Each download method starts its own thread and posts message codes that
 * EventHandler turns into calls on whichever listeners are set; the two file downloads also write
 * progress into the "download_table" row for the item through DataHandler. bpDownload resumes a
 * partial file with a Range request and encrypts it when done. On an exception it either reports
 * low storage or schedules itself again after a delay. addDownload writes a whole file into a
 * preallocated file, and download reads a response body into a string. The cancel and pause flags
 * are shared by every thread started from one instance, and once set they stay set.
 */
package com.android.gikoomlp.phone.service;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.gikoomlp.phone.data.DataHandler;
import com.android.galnotec.phone.entity.DownloadItem;
import com.android.gikoomlp.phone.util.Tools;

import ralrano.core.utils.EncryptUtil;
import ralrano.core.utils.Trace;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint("HandlerLeak")
public class DownloadManagerAsync {
    /**
     * Used for database access, broadcasts and shared preferences, from the worker threads as well
     * as the handler.
     */
    private Context _context;
    /**
     * Message codes posted to mHandler and dispatched by EventHandler; the retry code is handled
     * inside the class and reaches no listener.
     */
    private final static int FILE_DOWNLOAD_ERROR = -1;
    private final static int FILE_DOWNLOAD_CONNECT = 0;
    private final static int FILE_DOWNLOAD_UPDATE = 1;
    private final static int FILE_DOWNLOAD_COMPLETE = 2;
    private final static int FILE_DOWNLOAD_PAUSE = 3;
    private final static int FILE_DOWNLOAD_REMOVE = 4;
    private final static int FILE_DOWNLOAD_RETRY = 5;
    private OnDownloadConnectListener mOnDownloadConnectListener;
    private OnDownloadUpdateListener mOnDownloadUpdateListener;
    private OnDownloadCompleteListener mOnDownloadCompleteListener;
    private OnDownloadErrorListener mOnDownloadErrorListener;
    private OnDownloadPauseListener mOnDownloadPauseListener;
    private OnDownloadRemoveListener mOnDownloadRemoveListener;
    /**
     * Created with the no-argument Handler constructor, so the instance must be built on a thread
     * with a Looper, and every listener callback runs on that thread.
     */
    private EventHandler mHandler = new EventHandler(this);
    /**
     * Read only by addDownload; bpDownload ignores it and stops by looking at the row's status
     * instead.
     */
    private boolean _pause;
    /**
     * Checked before each chunk by both file downloads; download(url) never looks at it.
     */
    private boolean mCancel;

    public DownloadManagerAsync(Context context) {
        _context = context;
        mCancel = false;
        _pause = false;
    }

    /**
     * Takes effect only between chunks: the worker finishes its current read, then stops at its
     * next check.
     */
    public void cancel() {
        mCancel = true;
    }

    /**
     * Only addDownload stops on this flag.
     */
    public void pause() {
        _pause = true;
    }

    /**
     * 用于断点续传的函数
     * 
     * @param downloadItem
     *            需要新下载item的信息
     * @param savePath
     *            下载后存放的path（完整)
     * */
    public void bpDownload(final DownloadItem downloadItem, final String savePath) {
        Trace.d("bpDownload:" + downloadItem);
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    URL url = new URL(downloadItem.videoUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout is set; a stalled read has no time limit here.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    // Asks the server to resume from the bytes already on disk; the local file is
                    // opened in append mode below unless the server answers with the whole file, so
                    // completeSize must match the file length or the data will be misaligned.
                    conn.setRequestProperty("Range", "bytes=" + downloadItem.completeSize + "-");
                    // For a partial reply this is the number of bytes still to come, not the whole
                    // file's size.
                    int serversize = conn.getContentLength();
                    // A server that ignores the Range header sends the whole file, so the
                    // download starts over from the first byte.
                    boolean restart = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                    if (restart) {
                        downloadItem.completeSize = 0;
                    }
                    // Only when starting from zero is the reply length the full file size (a
                    // "bytes=0-" range or a plain 200 reply), so only then is filesize corrected,
                    // stored and broadcast as "item_update".
                    if (downloadItem.completeSize == 0 && downloadItem.filesize != serversize) {
                        downloadItem.filesize = serversize;
                        String where = "fvid = ?";
                        String[] whereValue = { downloadItem.fvid };
                        ContentValues cv = new ContentValues();
                        cv.put("filesize", downloadItem.filesize);
                        DataHandler.update(_context, "download_table", cv, where, whereValue);
                        Intent brocastIntent = new Intent("item_update");
                        Bundle bundle = new Bundle();
                        bundle.putString("fvid", downloadItem.fvid);
                        bundle.putLong("filesize", downloadItem.filesize);
                        brocastIntent.putExtras(bundle);
                        _context.sendBroadcast(brocastIntent);
                    }
                    // Append mode keeps bytes from earlier attempts; combined with the Range
                    // header this continues the same file. A full response overwrites it.
                    fos = new FileOutputStream(savePath, !restart);
                    is = conn.getInputStream();
                    byte[] buffer = new byte[4096];
                    int length = 0;
                    // Starts empty, so if the stream yields no bytes at all the completion test
                    // after the loop fails and nothing is reported.
                    String status = "";
                    while ((length = is.read(buffer)) != -1) {
                        // 接受到cancel命令或者status不为缓存中
                        Cursor cursor = DataHandler.select(_context, "download_table",
                                new String[] { "status" }, "fvid=" + "'" + downloadItem.fvid + "'", null, null, null, null, null);
                        // If no cursor comes back, status keeps its value from the previous chunk.
                        if (cursor != null) {
                            status = cursor.getString(cursor.getColumnIndexOrThrow("status"));// 缓存状态
                            cursor.close();
                        }
                        // Another component can stop this download by changing the row's status;
                        // the string must match exactly to keep going.
                        if (!mCancel && status.equals("缓存中...")) {
                            fos.write(buffer, 0, length);
                            downloadItem.completeSize += length;
                            // 计算当前百分比
                            downloadItem.percent = (int) (downloadItem.completeSize * 100 / downloadItem.filesize);
                            String where = "fvid = ?";
                            String[] whereValue = { downloadItem.fvid };
                            ContentValues cv = new ContentValues();
                            cv.put("percent", downloadItem.percent);
                            cv.put("completeSize", downloadItem.completeSize);
                            // Saving completeSize after every chunk is what lets a later call
                            // resume from the right byte.
                            DataHandler.update(_context, "download_table", cv, where, whereValue);
                            // fvid must be a decimal integer string to fit in arg2; otherwise
                            // Integer.valueOf throws and the catch path runs.
                            sendMessage(FILE_DOWNLOAD_UPDATE, downloadItem.percent, Integer.valueOf(downloadItem.fvid));
                        } else {
                            Trace.e("download is cancel, mCancel:" + mCancel + " status:" + status);
                            break;
                        }
                    }
                    // Repeats the loop's keep-going test, so completion is reported only when the
                    // stream reached its end without being stopped; a stopped file stays plain for
                    // the resume to append to.
                    if (!mCancel && status.equals("缓存中...")) {
                        Log.v("sstemp", "begin to encrypt download file");
                        // 下载结束后对文件加密
                        EncryptUtil.encryptVideo(savePath);
                        // Drops the stored "video_decrypted_" entry for this path, so nothing read
                        // under that key describes the newly encrypted file.
                        PreferenceManager.getDefaultSharedPreferences(_context).edit().remove("video_decrypted_" + savePath).commit();
                        Trace.i("DownloadManager, download complete");
                        // The listener receives the fvid string as its Object argument.
                        sendMessage(FILE_DOWNLOAD_COMPLETE, downloadItem.fvid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 存储卡空间不足
                    if (Tools.readSDCard("KB") < 100) {
                        Trace.e("exception caused by no sufficient space");
                        Intent brocastIntent = new Intent("changestatus");
                        Bundle bundle = new Bundle();
                        bundle.putCharSequence("fvid", downloadItem.fvid);
                        bundle.putCharSequence("status", "暂停(空间不足)");
                        brocastIntent.putExtras(bundle);
                        _context.sendBroadcast(brocastIntent);
                        sendMessage(FILE_DOWNLOAD_ERROR, downloadItem.fvid);
                    } else {
                        // 重试三次
                        if (downloadItem.retryCount++ < 3) {
                            Trace.i("exception, retry it, count:" + downloadItem.retryCount);
                            Bundle bundle = new Bundle();
                            // The item goes back with its saved completeSize, so the retry resumes
                            // rather than restarts.
                            bundle.putSerializable("downloadItem", downloadItem);
                            bundle.putString("savePath", savePath);
                            Message msg = mHandler.obtainMessage(FILE_DOWNLOAD_RETRY, bundle);
                            // After 3000 ms the RETRY case in EventHandler calls bpDownload again,
                            // which starts a new thread.
                            mHandler.sendMessageDelayed(msg, 3000);
                        } else {
                            // 发送下载失败
                            Trace.i("exception, reach max retry count ,send error message");
                            sendMessage(FILE_DOWNLOAD_ERROR, downloadItem.fvid);
                        }
                    }
                } finally {
                    // The input stream is closed before the file; any failure while closing is
                    // only printed.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Downloads a file from its first byte with no Range header, writing into savePath from offset
     * 0 and adding to whatever completeSize the item already holds.
     */
    public void addDownload(final DownloadItem downloadItem, final String savePath) {
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                RandomAccessFile raf = null;
                InputStream is = null;
                try {
                    URL url = new URL(downloadItem.videoUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setRequestMethod("GET");
                    // Mode "rwd" makes each write of file content go to storage synchronously.
                    raf = new RandomAccessFile(savePath, "rwd");
                    is = conn.getInputStream();
                    downloadItem.filesize = conn.getContentLength();
                    // Preallocates the file to the reported content length before any data
                    // arrives.
                    raf.setLength(downloadItem.filesize);
                    byte[] buffer = new byte[4096];
                    int length = 0;
                    while ((length = is.read(buffer)) != -1) {
                        // When either flag is set, the chunk just read is dropped and the loop
                        // ends.
                        if (!_pause && !mCancel) {
                            raf.write(buffer, 0, length);
                            downloadItem.completeSize += length;
                            // 计算当前百分比
                            downloadItem.percent = (int) (downloadItem.completeSize * 100 / downloadItem.filesize);
                            // Unlike bpDownload, this method writes the status itself, so the row
                            // shows caching while it runs.
                            downloadItem.status = "缓存中...";
                            String where = "fvid = ?";
                            String[] whereValue = { downloadItem.fvid };
                            ContentValues cv = new ContentValues();
                            cv.put("percent", downloadItem.percent);
                            cv.put("completeSize", downloadItem.completeSize);
                            cv.put("filesize", downloadItem.filesize);
                            cv.put("status", "缓存中...");
                            DataHandler.update(_context, "download_table", cv, where, whereValue);
                            sendMessage(FILE_DOWNLOAD_UPDATE, downloadItem.percent, Integer.valueOf(downloadItem.fvid));
                        } else {
                            break;
                        }
                    }
                    // The loop ends early only on a flag, so the flags decide the outcome; pause
                    // wins when both are set, and neither set means the stream reached its end.
                    if (_pause) {
                        sendMessage(FILE_DOWNLOAD_PAUSE, downloadItem.fvid);
                    } else if (mCancel) {
                        sendMessage(FILE_DOWNLOAD_REMOVE, downloadItem.fvid);
                    } else {
                        sendMessage(FILE_DOWNLOAD_COMPLETE, downloadItem.fvid);
                    }
                } catch (Exception e) {
                    // Any exception is reported once as an error; there is no retry here.
                    sendMessage(FILE_DOWNLOAD_ERROR, downloadItem.fvid);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        raf.close();
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Posts CONNECT before opening, then COMPLETE with the whole body as a string, or ERROR with
     * the exception itself.
     */
    public void download(final String url) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    sendMessage(FILE_DOWNLOAD_CONNECT);
                    URL sourceUrl = new URL(url);
                    URLConnection conn = sourceUrl.openConnection();
                    // Ten-second connect timeout; no read timeout is set.
                    conn.setConnectTimeout(10000);
                    InputStream inStream = conn.getInputStream();
                    String responseString = convertStreamToString(inStream);
                    sendMessage(FILE_DOWNLOAD_COMPLETE, responseString);
                } catch (Exception e) {
                    sendMessage(FILE_DOWNLOAD_ERROR, e);
                }
            }
        }).start();
    }

    /**
     * ByteArrayOutputStream.toString decodes the bytes with the platform's default charset.
     */
    private String convertStreamToString(InputStream is) {
        ByteArrayOutputStream oas = new ByteArrayOutputStream();
        copyStream(is, oas);
        String t = oas.toString();

        try {
            oas.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return t;
    }

    /**
     * Copies 1024 bytes at a time until read returns -1; any exception ends the copy silently, so
     * the caller gets what was read so far.
     */
    private void copyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            while (true) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * All three overloads post through mHandler, so listeners run on the handler's thread, not the
     * worker.
     */
    private void sendMessage(int responseMessage, Object response) {
        Message msg = mHandler.obtainMessage(responseMessage, response);
        mHandler.sendMessage(msg);
    }

    private void sendMessage(int responseMessage) {
        Message msg = mHandler.obtainMessage(responseMessage);
        mHandler.sendMessage(msg);
    }

    private void sendMessage(int responseMessage, int arg1, int arg2) {
        Message msg = mHandler.obtainMessage(responseMessage, arg1, arg2);
        mHandler.sendMessage(msg);
    }

    /**
     * Each setter replaces the previous listener; passing null turns that callback off.
     */
    public void setOnDownloadConnectListener(OnDownloadConnectListener l) {
        mOnDownloadConnectListener = l;
    }

    public void setOnDownloadUpdateListener(OnDownloadUpdateListener l) {
        mOnDownloadUpdateListener = l;
    }

    public void setOnDownloadCompleteListener(OnDownloadCompleteListener l) {
        mOnDownloadCompleteListener = l;
    }
    
    public void setOnDownloadErrorListener(OnDownloadErrorListener l) {
        mOnDownloadErrorListener = l;
    }

    public void setOnDownloadPauseListener(OnDownloadPauseListener l) {
        mOnDownloadPauseListener = l;
    }

    public void setOnDownloadRemoveListener(OnDownloadRemoveListener l) {
        mOnDownloadRemoveListener = l;
    }

    public interface OnDownloadConnectListener {
        public void onDownloadConnect(DownloadManagerAsync manager);
    }

    public interface OnDownloadUpdateListener {
        /**
         * fvid arrives as the int passed in arg2, percent as 0 to 100.
         */
        public void onDownloadUpdate(DownloadManagerAsync manager, int percent, int fvid);
    }

    public interface OnDownloadCompleteListener {
        /**
         * For file downloads downloadStr is the fvid string; for download(url) it is the response
         * body.
         */
        public void onDownloadComplete(DownloadManagerAsync manager, Object downloadStr);
    }
    
    public interface OnDownloadErrorListener {
        /**
         * For download(url) the fvid argument is the exception's toString, not an id.
         */
        public void onDownloadError(DownloadManagerAsync manager, String fvid);
    }
    
    public interface OnDownloadPauseListener {
        public void onDownloadPause(DownloadManagerAsync manager, String fvid);
    }

    public interface OnDownloadRemoveListener {
        public void onDownloadRemove(DownloadManagerAsync manager, String fvid);
    }

    /**
     * Non-static inner class, so it reads the listener fields of the enclosing instance directly;
     * mManager is only passed through as the callback's first argument.
     */
    private class EventHandler extends Handler {
        private DownloadManagerAsync mManager;

        public EventHandler(DownloadManagerAsync manager) {
            mManager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FILE_DOWNLOAD_ERROR:
                if (mOnDownloadErrorListener != null) {
                    // msg.obj is either an fvid string or, from download(url), an exception;
                    // toString covers both.
                    mOnDownloadErrorListener.onDownloadError(mManager, msg.obj.toString());
                }
                break;
            case FILE_DOWNLOAD_CONNECT:
                if (mOnDownloadConnectListener != null) {
                    mOnDownloadConnectListener.onDownloadConnect(mManager);
                }
                break;
            case FILE_DOWNLOAD_UPDATE:
                if (mOnDownloadUpdateListener != null) {
                    mOnDownloadUpdateListener.onDownloadUpdate(mManager, msg.arg1, msg.arg2);
                }
                break;
            case FILE_DOWNLOAD_COMPLETE:
                Trace.i("DownloadManager receive msg:FILE_DOWNLOAD_COMPLETE");
                if (mOnDownloadCompleteListener != null) {
                    mOnDownloadCompleteListener.onDownloadComplete(mManager, msg.obj);
                }
                break;
            case FILE_DOWNLOAD_PAUSE:
                if (mOnDownloadPauseListener != null) {
                    mOnDownloadPauseListener.onDownloadPause(mManager, msg.obj.toString());
                }
                break;
            case FILE_DOWNLOAD_REMOVE:
                if (mOnDownloadRemoveListener != null) {
                    mOnDownloadRemoveListener.onDownloadRemove(mManager, msg.obj.toString());
                }
                break;
            case FILE_DOWNLOAD_RETRY:
                Bundle bundle = (Bundle) msg.obj;
                // A retry runs only when both keys are present; otherwise the message is dropped.
                if (bundle.containsKey("downloadItem") && bundle.containsKey("savePath")) {
                    DownloadItem item = (DownloadItem) bundle.getSerializable("downloadItem");
                    String savePath = bundle.getString("savePath");
                    bpDownload(item, savePath);
                }
                break;
            default:
                break;
            }
        }
    }
}
