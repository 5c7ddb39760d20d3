/*
 * Runs a queue of offline video and PDF downloads whose state lives in the "download_table" rows,
 * keyed by fvid and driven by a status string. onStartCommand adds an item (as the active "缓存中..."
 * row or a waiting "等待缓存" row) or removes one. A single DownloadManagerAsync performs the active
 * transfer, and its completion, progress and error callbacks feed complete, update and errorPause.
 * Each finished, removed or failed item calls downloadNextItem to pick the next row. Network
 * broadcasts pause the queue with the status "暂停 " on mobile data and resume those rows on wifi.
 * State changes reach the UI as broadcasts with the actions "changestatus", "com.gikoo.update",
 * "remove" and "complete".
 */
package com.android.gikoomlp.phone.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.android.galnotec.phone.ActivityOffline;
import com.android.gikoomlp.phone.data.DataHandler;
import com.android.galnotec.phone.entity.DownloadItem;
import com.android.gikoomlp.phone.service.DownloadManagerAsync.OnDownloadCompleteListener;
import com.android.gikoomlp.phone.service.DownloadManagerAsync.OnDownloadErrorListener;
import com.android.gikoomlp.phone.service.DownloadManagerAsync.OnDownloadUpdateListener;
import com.android.gikoomlp.phone.util.Tools;

import ralrano.core.R;
import ralrano.core.utils.Trace;

import java.util.Date;

/**
 * 离线下载服务
 */
public class ServiceOffline extends Service
{
	private int status;
	
	public static final int ready = 0, downloading = 1, failed = 2, completed = 3;
	
	String address;
	
	private DownloadManagerAsync _dmAsync;
	
	/**
	 * The one transfer in progress, used for both .mp4 and .pdf items; it is cancelled and set to
	 * null before an item is removed or the queue is paused.
	 */
	DownloadManagerAsync _mp4FileDownloadManager;
	
	/**
	 * Time in milliseconds of the last progress broadcast; update uses it to send at most one
	 * broadcast per second.
	 */
	private long date;
	
	private boolean isDownloadPdf = false;
	/**
	 * "setting" preferences; the "wifi" and "net2G3G" flags decide whether network changes resume
	 * or pause the queue.
	 */
	private SharedPreferences mSharedPreferences; 
	/**
	 * Target path of the PDF being downloaded, built from the save path and fvid in
	 * startDownloadingpdf.
	 */
	private static String ecypt_begin_pdf_fileName;
	private static String ecypt_end_pdf_fileName;

	@Override
	public IBinder onBind(Intent intent)
	{
		// The service is only started with intents and offers no binding.
		return null;
	}

	@Override
	public void onCreate()
	{
		// Because the throttle clock starts here, progress reported within the first second after
		// creation is not broadcast.
		date = new Date().getTime();
		mSharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		super.onCreate();		
		// Registered after mSharedPreferences is assigned, because onReceive reads those
		// preferences as soon as a broadcast arrives.
		registBroadcast();
	}
	
	
	NetworkChangeReceiver _networkChangeReceiver;
	/**
	 * Listens for connectivity changes and wifi state changes; only the connectivity action is
	 * acted on.
	 */
	private void registBroadcast(){
		_networkChangeReceiver = new NetworkChangeReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(_networkChangeReceiver, mIntentFilter);
	}
	
	/**
	 * 网络变化监听
	 *
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver{
		 /**
		  * On a connectivity change, network type 1 with "wifi" enabled (default true) resumes
		  * rows paused by the network, and type 2 with "net2G3G" enabled (default true) pauses the
		  * whole queue.
		  */
		 @Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// wifi has open
				Trace.i("android.net.conn.CONNECTIVITY_CHANGE");
				if(mSharedPreferences.getBoolean("wifi", true) && Tools.getAPNType(ServiceOffline.this) == 1){
					Trace.i("reopen");
					reOpen_forwifiAuto();
				}
				
				if(Tools.getAPNType(ServiceOffline.this) == 2 && mSharedPreferences.getBoolean("net2G3G", true)){
					Trace.i("remove");
					removeAllDownloading_3gapi();
				}
			}else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
				// 当wifi状态改变的时候，会发送此Action
				Trace.d("android.net.wifi.STATE_CHANGE");
			}
		}
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A null intent or one without extras does nothing; a missing "service_type" reads as 0
		// from the Bundle, so it takes the PDF path.
		if((intent != null) && (intent.getExtras() != null)){
			Bundle bundle = intent.getExtras();
			if (bundle.getInt("service_type") == 0) {
				DownloadItem downloadItem = (DownloadItem) bundle.getSerializable("service_item");
				addDownloadingPDF(downloadItem);
			}else if(bundle.getInt("service_type") == 1){
				DownloadItem downloadItem = (DownloadItem) bundle.getSerializable("service_item");
				addDownloading(downloadItem);
			}else if(bundle.getInt("service_type") == 2){
				String videoId = bundle.getString("service_item");
				Trace.e("mzw", "the video id == " + videoId);
				removeDownloading_3gapi(videoId);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 删除视频
	 * @param fvid
	 */
	private void removeDownloading_3gapi(final String fvid){
		// Cancels whatever transfer is running, even one for a different fvid; that item's row
		// stays "缓存中...", so the downloadNextItem call below starts it again.
		if(_mp4FileDownloadManager != null){
			_mp4FileDownloadManager.cancel();
			_mp4FileDownloadManager = null;
		}
		// File deletion, row deletion and the "remove" broadcast run on a new thread, which then
		// continues the queue.
		new Thread(new Runnable() {
			public void run() {
				Tools.delete(Tools.getVideoFile(fvid));
				String where = "fvid = ?";
				String[] whereValue = { fvid };
				DataHandler.delete(ServiceOffline.this, "download_table", where, whereValue);
				
				Intent intent = new Intent("remove");
				Bundle bundle = new Bundle();
				bundle.putCharSequence("fvid", fvid);
				intent.putExtras(bundle);
				sendBroadcast(intent);
				
				// Gives this worker thread a Looper so that the Toast shown on the path through
				// downloadNextItem can be created here.
				Looper.prepare();
				downloadNextItem(false);
			}
		}).start();
		
	}
	
	/**
	 * 添加离线PDF
	 * @param downloadItem
	 */
	private void addDownloadingPDF(DownloadItem downloadItem){
		if(!judgmentElement(downloadItem))
			return;
		// Only one row is meant to be "缓存中..." at a time; if one already exists, the new item is
		// stored as waiting and downloadNextItem picks it up later.
		if (!isHaveDownloading()) {
			downloadItem.status = "缓存中...";
			DataHandler.insert(this, "download_table", Tools.getSqlString(downloadItem));
			startDownloadingpdf(downloadItem);
		} else {
			downloadItem.status = "等待缓存";
			DataHandler.insert(this, "download_table", Tools.getSqlString(downloadItem));
		}
	}
	
	/**
	 * 开始下载PDF
	 * @param downloadItem
	 */
	private void startDownloadingpdf(final DownloadItem downloadItem){
		// The download runs like the video path, but the data is saved to "<fvid>.pdf" under the
		// item's save path.
		isDownloadPdf = true;
		Trace.i("startDownloading");

		// An item without a URL is shown as "暂停" and set to that status, which downloadNextItem
		// never selects, so the queue moves on instead of retrying it.
		if (downloadItem.videoUrl == null || "".equals(downloadItem.videoUrl)) {
			Toast.makeText(this, R.string.no_video_url, Toast.LENGTH_SHORT).show();
			changeStatus(downloadItem.fvid, "暂停");
			pauseAndDownloadNext(downloadItem.fvid);
			return;
		}
		
		ecypt_begin_pdf_fileName = Tools.getSavePath(downloadItem.fvid) + downloadItem.fvid + ".pdf";
		ecypt_end_pdf_fileName = Tools.getSavePath(downloadItem.fvid) + downloadItem.fvid + "-ecypt.pdf";
		
		// A fresh manager replaces the previous reference for every start; callbacks are attached
		// right after bpDownload is called.
		_mp4FileDownloadManager = new DownloadManagerAsync(this);
		_mp4FileDownloadManager.bpDownload(downloadItem,ecypt_begin_pdf_fileName);
		_mp4FileDownloadManager.setOnDownloadCompleteListener(new OnDownloadCompleteListener() {
			
			@Override
			public void onDownloadComplete(DownloadManagerAsync manager, Object result) {
				complete(result.toString());
			}
		});
		
		_mp4FileDownloadManager.setOnDownloadUpdateListener(new OnDownloadUpdateListener() {
			
			@Override
			public void onDownloadUpdate(DownloadManagerAsync manager, int percent, int fvid) {
				Trace.i("视频下载进度：：：" + percent);
				update(fvid, percent);
			}
		});
		// The manager's error string is passed to errorPause, which uses it as the fvid of the row
		// to pause.
		_mp4FileDownloadManager.setOnDownloadErrorListener(new OnDownloadErrorListener() {
			
			@Override
			public void onDownloadError(DownloadManagerAsync manager, String error) {
				errorPause(error);
			}
		});
		// Only tells the UI the item's current status; the database row was written by the caller.
		changeStatus(downloadItem.fvid,downloadItem.status);
	}
	
	/**
	 * 加入离线视频
	 * @param downloadItem
	 */
	private void addDownloading(DownloadItem downloadItem){
		// Same flow as addDownloadingPDF, except that the active item goes through
		// startDownloading and is saved as an .mp4 file.
		if(!judgmentElement(downloadItem))
			return;
		// 向数据库将item插入，状态为下载中或等待缓存
		if (!isHaveDownloading()) {
			downloadItem.status = "缓存中...";
			DataHandler.insert(this, "download_table", Tools.getSqlString(downloadItem));
			startDownloading(downloadItem);
		} else {
			downloadItem.status = "等待缓存";
			DataHandler.insert(this, "download_table", Tools.getSqlString(downloadItem));
		}
	}
	
	/**
	 * 判断条件
	 * @param downloadItem
	 * @return 是否可以加入离线
	 */
	private boolean judgmentElement(DownloadItem downloadItem){
		boolean isok = true;
		// Checks run in order and the first one to fail shows its Toast and rejects the item: SD
		// card present, then filesize against free bytes, then duplicates.
		if (!Tools.isSDCardExists()) {
			// 若SD卡不存在
			Toast.makeText(this, getResources().getString(R.string.serviceoffline_insertsdcard), Toast.LENGTH_SHORT).show();
			isok = false;
			return isok;
		}
		Trace.i("filsesize:"+downloadItem.filesize);
		Trace.i("readSdcard:"+Tools.readSDCard("Byte"));
		// Example: a filesize of 50,000,000 with 40,000,000 bytes free rejects the item before
		// anything touches the database.
		if (downloadItem.filesize > Tools.readSDCard("Byte")) {
			// 若SD卡空间不足
			Toast.makeText(this, getResources().getString(R.string.serviceoffline_memoryfailed), Toast.LENGTH_SHORT).show();
			isok = false;
			return isok;
		}

		// 添加的离线数据，在数据表中已经存在了，说明下载失败或者是其他原因导致的添加不上，首先将数据删除
		String[] fvidArgs = { downloadItem.fvid };
		// An existing row blocks the add when the video file is on disk or the row is active,
		// waiting or in any of the four paused statuses; otherwise the stale row is dropped and
		// the item is re-added.
		if (isDownloadRowExists("fvid = ?", fvidArgs)) {
			if (Tools.isVideoExist(downloadItem.fvid)
					|| isDownloadRowExists("fvid = ? AND status = '等待缓存'", fvidArgs)
					|| isDownloadRowExists("fvid = ? AND status = '暂停'", fvidArgs)
					|| isDownloadRowExists("fvid = ? AND status = '暂停(空间不足)'", fvidArgs)
					|| isDownloadRowExists("fvid = ? AND status = '暂停 '", fvidArgs)
					|| isDownloadRowExists("fvid = ? AND status = '缓存中...'", fvidArgs)) {
				Toast.makeText(ServiceOffline.this, downloadItem.title + getResources().getString(R.string.serviceoffline_exist), Toast.LENGTH_SHORT)
						.show();
				return false;
			} else {
				// Example: a row marked "缓存完成" whose video file is gone is deleted here, so the
				// caller can insert it again as new.
				String where = "fvid = ?";
				String[] whereValue = { downloadItem.fvid };
				DataHandler.delete(ServiceOffline.this, "download_table", where, whereValue);
			}
		}
		// The success Toast appears before the caller inserts the row or starts the download.
		Toast.makeText(ServiceOffline.this, downloadItem.title + getResources().getString(R.string.serviceoffline_success), Toast.LENGTH_SHORT)
				.show();
		return isok;
	}
	
	/**
	 * Reports whether any row matches; a non-null cursor from DataHandler.select counts as a
	 * match, and the cursor is closed before returning.
	 */
	private boolean isDownloadRowExists(String where, String[] whereArgs){
		Cursor c = DataHandler.select(ServiceOffline.this, "download_table",
				new String[]{"id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl",
				"completeSize", "pic"},
				where, whereArgs, null, null, null, null);
		if (c != null) {
			c.close();
			return true;
		}
		return false;
	}
	
	/**
	 * Resumes only rows with the status "暂停 " (with a trailing space), which
	 * removeAllDownloading_3gapi sets. Rows paused with "暂停" by errors or a missing URL stay
	 * paused. Each resumed row becomes "等待缓存" in the database and on screen, and then the queue is
	 * restarted.
	 */
	private void reOpen_forwifiAuto(){
		// 在数据库中查询状态为缓存暂停的项
		Cursor cursor = DataHandler.select(ServiceOffline.this, "download_table", 
				new String[]{"id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl",
				"completeSize", "pic"},
				"status='暂停 '", null, null, null, null, null);
		// 如果有缓存暂停的项
		if (cursor != null) {
			// 遍历所有缓存暂停的项，改状态为等待缓存
			cursor.moveToFirst();
			String fvid;
			while (!cursor.isAfterLast()) {
				fvid = cursor.getString(cursor.getColumnIndexOrThrow("fvid"));
				// 更新状态为等待缓存
				String where = "fvid = ?";
				String[] whereValue = { fvid };
				ContentValues cv = new ContentValues();
				cv.put("status", "等待缓存");
				DataHandler.update(this, "download_table", cv, where, whereValue);
				changeStatus(fvid, "等待缓存");
				cursor.moveToNext();
			}

			cursor.close();
			// download next one
			downloadNextItem(false);
		}
	}
	/**
	 * 下载下一条条目
	 */
	private void downloadNextItem(boolean isrestart)
	{
		Trace.i("downloadNextItem");
		Cursor cursor;
		// When the network type is not 1, the empty branch below lets downloading go on only if
		// the type is 2 with "net2G3G" turned off, or if isrestart is true. In every other case
		// the whole queue is paused; && binds tighter than ||.
		if(Tools.getAPNType(this) != 1){
			// 非wifi环境下，除非2g3g下允许下载或为重新开始，否则暂停全部离线并返回
			if(Tools.getAPNType(this) == 2 && !mSharedPreferences.getBoolean("net2G3G", true) || isrestart){
			}else{
				Trace.i("is in 3g, can't download");
				removeAllDownloading_3gapi();
				return;
			}

		}

		// 数据库中查询状态为缓存中
		cursor = DataHandler.select(ServiceOffline.this, "download_table",
				new String[]{"id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl",
				"completeSize", "pic"},
				"status='缓存中...'", null, null, null, null, null);
		// 若无缓存中的项
		if (cursor == null) {
			// 则去查询等待缓存中的项
			cursor = DataHandler.select(ServiceOffline.this, "download_table",
					new String[]{"id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl",
					"completeSize", "pic"},
					"status='等待缓存'", null, null, null, null, null);
			// 若也无等待缓存中的项
			if (cursor == null) {
				// 则提醒缓存完成
				Trace.i("no waiting item");
				notifyCacheComplete();
			} else {
				Trace.i("has waiting item");
				// 若有等待缓存中的项,则将该项加入缓存
				DownloadItem downloadItem = new DownloadItem();
				downloadItem.fvid = cursor.getString(cursor.getColumnIndexOrThrow("fvid"));
				
				// 将状态改为"缓存中..."
				String where = "fvid = ?";
				// The chosen waiting row is marked "缓存中..." before the transfer starts, so
				// isHaveDownloading then makes new adds wait behind it.
				String[] whereValue = { downloadItem.fvid };
				ContentValues cv = new ContentValues();
				cv.put("status", "缓存中...");
				DataHandler.update(this, "download_table", cv, where, whereValue);
				
				downloadItem.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
				downloadItem.percent = cursor.getInt(cursor.getColumnIndexOrThrow("percent"));
				downloadItem.readcount = cursor.getInt(cursor.getColumnIndexOrThrow("readcount"));
				downloadItem.filesize = cursor.getInt(cursor.getColumnIndexOrThrow("filesize"));
				downloadItem.status = "缓存中...";
				downloadItem.videoUrl = cursor.getString(cursor.getColumnIndexOrThrow("videoUrl"));
				downloadItem.completeSize = cursor.getInt(cursor.getColumnIndexOrThrow("completeSize"));
				cursor.close();

				startDownloading(downloadItem);
			}
		} else {
			// A row still marked "缓存中..." comes before any waiting row; this restarts a transfer
			// that was cancelled without its row being paused.
			Trace.i("an item is downloading");
			DownloadItem downloadItem = new DownloadItem();
			downloadItem.fvid = cursor.getString(cursor.getColumnIndexOrThrow("fvid"));
			downloadItem.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			downloadItem.percent = cursor.getInt(cursor.getColumnIndexOrThrow("percent"));
			downloadItem.readcount = cursor.getInt(cursor.getColumnIndexOrThrow("readcount"));
			downloadItem.filesize = cursor.getInt(cursor.getColumnIndexOrThrow("filesize"));
			downloadItem.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			downloadItem.videoUrl = cursor.getString(cursor.getColumnIndexOrThrow("videoUrl"));
			downloadItem.completeSize = cursor.getInt(cursor.getColumnIndexOrThrow("completeSize"));
			cursor.close();

			startDownloading(downloadItem);
		}
	}
	
	/**
	 * 3g暂停全部离线
	 */
	public void removeAllDownloading_3gapi(){
		String where, flvid;
		String[] whereValue;
		// 1.暂停缓存中的项
		Cursor cursor1 = DataHandler.select(ServiceOffline.this, "download_table",
				new String[]{"id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl",
				"completeSize", "pic"},
				"status='缓存中...'", null, null, null, null, null);
		// 若有缓存中的项
		if (cursor1 != null) {
			// 将其状态改为缓存暂停
			if(_mp4FileDownloadManager != null){
				_mp4FileDownloadManager.cancel();
				_mp4FileDownloadManager = null;
			}
			// Only the row the cursor points at is read, so at most one active row is paused here.
			flvid = cursor1.getString(cursor1.getColumnIndexOrThrow("fvid"));
			where = "fvid = ?";
			whereValue = new String[] { flvid };
			
			ContentValues cv = new ContentValues();
			// The trailing space marks rows paused by the network, and it is exactly what
			// reOpen_forwifiAuto looks for when wifi returns.
			cv.put("status", "暂停 ");
			DataHandler.update(ServiceOffline.this, "download_table", cv, where, whereValue);
			cursor1.close();
			changeStatus(flvid, "暂停 ");
		}

		// 将等待缓存中的项都改为缓存暂停
		Cursor cursor = DataHandler.select(ServiceOffline.this, "download_table",
				new String[]{"id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl",
				"completeSize", "pic"},
				"status='等待缓存'", null, null, null, null, null);
		// 若有等待缓存中的项
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				flvid = cursor.getString(cursor.getColumnIndexOrThrow("fvid"));
				where = "fvid = ?";
				whereValue = new String[] { flvid };

				// 更新数据
				ContentValues cv = new ContentValues();
				cv.put("status", "暂停 ");
				DataHandler.update(ServiceOffline.this, "download_table", cv, where, whereValue);
				changeStatus(flvid, "暂停 ");
				cursor.moveToNext();
			}
			cursor.close();
		}		
	}

	/**
	 * 缓存完成提醒
	 */
	private void notifyCacheComplete(){
		Trace.i("notifyCacheComplete");
		SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		boolean alive = sharedPreferences.getBoolean("ALIVE", false);
		Trace.d("alive:"+alive);
		String caching = "true";
		Trace.d("caching:"+caching);
		// With caching fixed to "true", only the "ALIVE" preference decides; when it is true, no
		// notification is shown.
		if(alive || !caching.equals("true"))
			return;
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(android.R.drawable.stat_sys_download_done, getString(R.string.activityoffline_notification_complete), System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		
		Intent i = new Intent(this, ActivityOffline.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code and the notify id are both the app_name resource id, which
		// updateNotification also uses, so the completion notice replaces the progress notice.
		PendingIntent contentIntent = PendingIntent.getActivity(this, com.galnotec.phone.xmz.R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		n.setLatestEventInfo(this, getString(com.galnotec.phone.xmz.R.string.activityoffline_notification_title), getString(R.string.activityoffline_notification_complete_content), contentIntent);
		nm.notify(com.galnotec.phone.xmz.R.string.app_name, n);
	}
	
	/**
	 * 开始下载
	 * 
	 * @param downloadItem
	 * 
	 */
	private void startDownloading(final DownloadItem downloadItem)
	{
		// Video path: the file is saved as "<fvid>.mp4" under the item's save path, and the same
		// three callbacks drive complete, update and errorPause.
		isDownloadPdf = false;
		Trace.i("startDownloading");

		if (downloadItem.videoUrl == null || "".equals(downloadItem.videoUrl)) {
			Toast.makeText(this, R.string.no_video_url, Toast.LENGTH_SHORT).show();
			changeStatus(downloadItem.fvid, "暂停");
			pauseAndDownloadNext(downloadItem.fvid);
			return;
		}
		
		_mp4FileDownloadManager = new DownloadManagerAsync(this);
		_mp4FileDownloadManager.bpDownload(downloadItem,Tools.getSavePath(downloadItem.fvid) + downloadItem.fvid + ".mp4");
		_mp4FileDownloadManager.setOnDownloadCompleteListener(new OnDownloadCompleteListener() {
			
			@Override
			public void onDownloadComplete(DownloadManagerAsync manager, Object result) {
				complete(result.toString());
			}
		});
		
		_mp4FileDownloadManager.setOnDownloadUpdateListener(new OnDownloadUpdateListener() {
			
			@Override
			public void onDownloadUpdate(DownloadManagerAsync manager, int percent, int fvid) {
				Trace.i("视频下载进度：：：" + percent);
				update(fvid, percent);
			}
		});
		_mp4FileDownloadManager.setOnDownloadErrorListener(new OnDownloadErrorListener() {
			
			@Override
			public void onDownloadError(DownloadManagerAsync manager, String error) {
				errorPause(error);
			}
		});
		// Announces the status the item already carries, which is "缓存中..." for items that come
		// from addDownloading or downloadNextItem.
		changeStatus(downloadItem.fvid,downloadItem.status);
	}
	
	/**
	 * 发送更新广播
	 * 
	 * @param fvid
	 * @param progress
	 */
	private void update(int fvid, int progress)
	{
		// Throttle: with date at 10,000 ms, a callback at 10,400 ms is dropped, and one at 11,200
		// ms is broadcast and moves date to 11,200.
		long d = new Date().getTime() - date;
		if(d >= 1000){
			date = new Date().getTime();
			
			Intent intent = new Intent("com.gikoo.update");
			Bundle bundle = new Bundle();
			bundle.putInt("percent", progress);
			bundle.putInt("fvid", fvid);
			intent.putExtras(bundle);			
			sendBroadcast(intent);
		}
	}
	
	/**
	 * 开始出错暂停
	 * @param fvid
	 */
	private void errorPause(String fvid){
		// The fvid is sent under "fvid", the key the course screen's "remove" handler reads, and
		// the queue is then asked for its next item. Exceptions are swallowed.
		try{
			Intent intent = new Intent("remove");
			Bundle bundle = new Bundle();
			bundle.putString("fvid", fvid);
			intent.putExtras(bundle);
			sendBroadcast(intent);
			pauseAndDownloadNext(fvid);
		}catch(Exception e){
			
		}
	}

	/**
	 * Marks the row paused, so that downloadNextItem no longer takes it for the active one, and
	 * moves the queue on.
	 */
	private void pauseAndDownloadNext(String fvid) {
		// The database row becomes "暂停" before the next item is chosen; without this the row would
		// stay "缓存中..." and downloadNextItem would select it again.
		ContentValues cv = new ContentValues();
		cv.put("status", "暂停");
		DataHandler.update(this, "download_table", cv, "fvid = ?", new String[] { fvid });
		downloadNextItem(false);
	}
	
	/**
	 * Only tells listeners about a status; it does not write the database.
	 */
	private void changeStatus(String fvid, String status) {
		Trace.d("ServiceOffline, change status");
		Intent intent = new Intent("changestatus");
		Bundle bundle = new Bundle();
		bundle.putCharSequence("fvid", fvid);
		bundle.putCharSequence("status", status);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	/**
	 * 通知下载完成
	 * 
	 */
	private void complete(String fvid)
	{
		Trace.i("ServiceOffline, download complete");
		// Starts the notification update on its own thread before this row is marked finished.
		updateNotification();
		String where = "fvid = ?";
		String[] whereValue = { fvid };
		ContentValues cv = new ContentValues();
		cv.put("status", "缓存完成");
		// The manager's result string is used as the fvid of the row to mark "缓存完成".
		DataHandler.update(this, "download_table", cv, where, whereValue);
		Intent intent = new Intent("complete");
		Bundle bundle = new Bundle();
		bundle.putCharSequence("fvid", fvid);
		intent.putExtras(bundle);
		sendBroadcast(intent);
		// Continues the queue; when no active or waiting row remains, downloadNextItem shows the
		// completion notice instead.
		downloadNextItem(false);
	}

	/**
	 * 在后台下载离线时，在通知栏显示正在下载数量<br>
	 * 这个方法是用来更新通知栏的数据<br>
	 */
	private void updateNotification(){
		Trace.i("updateNotification");
		SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		boolean alive = sharedPreferences.getBoolean("ALIVE", false);
		Trace.d("alive:"+alive);
		String caching = "true";
		Trace.d("caching:"+caching);
		if(alive || !caching.equals("true"))
			return;
		// Counting rows and posting the notification run on a new thread, and any exception there
		// is swallowed.
		new Thread(){
			public void run() {
				super.run();
				try {
					int count = getDownloadItemCount();
					// When no active or waiting row remains, nothing is posted and any earlier
					// notice stays.
					if (count == 0) {
						return;
					}
					
					NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					
					String text;
					text = count + "" + getString(R.string.activityoffline_notification_content);	
					
					Notification n = new Notification(android.R.drawable.stat_sys_download, getString(R.string.activityoffline_notification), System.currentTimeMillis());
					n.flags = Notification.FLAG_AUTO_CANCEL;
					
					Intent i = new Intent(ServiceOffline.this, ActivityOffline.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent contentIntent = PendingIntent.getActivity(ServiceOffline.this, com.galnotec.phone.xmz.R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
					
					n.setLatestEventInfo(ServiceOffline.this, getString(com.galnotec.phone.xmz.R.string.activityoffline_notification_title), text, contentIntent);
					nm.notify(com.galnotec.phone.xmz.R.string.app_name, n);
				} catch (Exception e) {}
			}
		}.start();
		
	}
	
	/**
	 * Adds at most one for an active row to the number of waiting rows; for example, one "缓存中..."
	 * row and three "等待缓存" rows give 4.
	 */
	private int getDownloadItemCount(){
		int count = 0;
		// 计算下载中的项数
		if (isHaveDownloading()) 
			count ++;
		
		// 计算等待下载条目数
		Cursor cursor;
		cursor = DataHandler.select(ServiceOffline.this, "download_table", 
				new String[]{"id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl",
				"completeSize", "pic"},
				"status='等待缓存'", null, null, null, null, null);
		if(cursor != null){
			count += cursor.getCount();
			cursor.close();
		}
		
		Trace.i("download count:" + count);
		
		return count;
	}
	
	/**
	 * True when any row has the status "缓存中..."; both add methods use this to choose between
	 * starting now and queueing.
	 */
	private boolean isHaveDownloading(){
		Cursor tmpC;
		boolean result=false;
		tmpC = DataHandler.select(ServiceOffline.this, "download_table", 
				new String[]{"id", "fvid", "title", "percent", "readcount", "filesize", "status", "videoUrl",
				"completeSize", "pic"},
				"status='缓存中...'", null, null, null, null, null);
		if(tmpC != null){
			result=true;
			tmpC.close();
		}
		return result;
	}
}
