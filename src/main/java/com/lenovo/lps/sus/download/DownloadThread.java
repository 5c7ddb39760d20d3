/*
 * Downloads one file over HTTP on a background thread, resuming from bytes already on disk with a
 * Range request. Before connecting, run checks the existing file against the expected size and
 * keeps a per-URL failure count in the SUS_IDENTIFICATIONFILE preferences. It can also start a
 * ReportThread with a begin-of-download URL. Bytes are appended in 2048-byte chunks while
 * throttled progress goes to the listener; cancel and abort both set the flag polled before the
 * request and before each read. A download ending at exactly fileSize bytes ends with onProgress
 * carrying timing data; any other ending waits two seconds and calls onResult.
 */
package com.lenovo.lps.sus.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.lenovo.lps.sus.device.Logger;
import com.lenovo.lps.sus.device.NetworkState;
import com.lenovo.lps.sus.control.ReportThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadThread extends Thread {
	
	private Context context ;

	private DownloadListener listener;
		
	private boolean cancelled = false;
	
	private String tag = null;
	
	private String url = null;
	
	private long fileSize = 0;
	
	private File dir = null;
	
	private String fileName = null;
	
	private String filePath = null;
	
	/**
	 * Extra seconds added to the 6-second connection timeout; the constructor fills it from
	 * retryTimes.
	 */
	private int timeoutSec = 0;
	
	private String reportUrl = null;
	
	public DownloadThread(Context context, int retryTimes, String tag,
			String url, long filesize, File dir, String fileName,
			String reportUrl, DownloadListener listener) {
		this.context = context;
		this.listener = listener;
		this.timeoutSec = retryTimes;
		// Values outside 0..4 fall back to 0, so the connection timeout ranges from 6 to 10
		// seconds.
		if (timeoutSec < 0 || timeoutSec >= 5) {
			timeoutSec = 0;
		}
		this.tag = tag;
		if (null == tag) {
			this.tag = "SUSDownloadManager";
		}
		this.url = url;
		this.fileSize = filesize;
		this.dir = dir;
		this.fileName = fileName;
		// Built here because dir is dereferenced unconditionally, so a null dir throws from the
		// constructor.
		filePath = dir.toString() + "/" + this.fileName;
		this.reportUrl = reportUrl;
	}
	
	private void notifyProgress(String path, int failedCount,
			long reportedDownloadTime, long reportedDownloadSize,
			String downloadType, long reportedInitialLocalFileSize) {
		if (listener != null) {
			listener.onProgress(path, failedCount, reportedDownloadTime,
					reportedDownloadSize, downloadType,
					reportedInitialLocalFileSize);
		}
	}

	private void notifyResult(boolean cancelled) {
		if (listener != null) {
			listener.onResult(cancelled);
		}
	}
	
	public void cancel() {
		this.cancelled = true;
	}
	
	/**
	 * Sets the DownloadListener for this download task.
	 * The download task can notify the user of progress events through this 
	 * listener.
	 * 
	 * @param listener The the listener which will be notified when the file should update progress.
	 */
	public void setListener(DownloadListener listener) {

		this.listener = listener;
	}
	
	public void abort() {
		cancelled = true;
	}
	
	@Override
	public void run() {
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		if ((filePath == null) || (filePath != null && filePath.length() == 0)) {
			return ;
		}
		
		// Remembers the last download URL and how often downloading it failed
		SharedPreferences prefs = context.getSharedPreferences("SUS_IDENTIFICATIONFILE",
                Context.MODE_PRIVATE);
		
		String downloadUrl = prefs.getString("SUS_IDENTIFICATIONFILE_DOWNLOADURL", null);
		// The failed count is reset when the URL changed
		int failedCount = prefs.getInt("SUS_DOWNLOAD_FAIL_NUM", 0);
		// The stored count only carries over while the same URL is downloaded again.
		if (downloadUrl == null || !downloadUrl.equals(url)) {
			failedCount = 0;
		}
		if (filePath != null) {
			File downloadedFile = new File(filePath);
			if (downloadedFile != null && downloadedFile.exists()) {
				long curSize = downloadedFile.length();
				// Example: a 1000-byte file already on disk with fileSize 1000 is reported through
				// notifyProgress as finished, with zero time and bytes, and nothing is fetched.
				if (curSize == fileSize) {
					// download is already complete
					notifyProgress(filePath, failedCount, 0, 0,
							"CONTINUEDL", curSize);
					return;
				} else if (curSize > fileSize) {
					// Sometimes the task cannot be Finished successfully by
					// exception, and the file exists already,we should check
					// the size of file. If the size of file is larger than the
					// actual size, delete this file and download again
					downloadedFile.delete();
					// An oversized file is discarded and the download restarts from byte 0 with a
					// fresh count.
					failedCount = 0;
				} else {
					// A partial file means an earlier attempt stopped early, e.g. stored count 2
					// with 500 of 1000 bytes present becomes 3.
					failedCount++;
				}
			} else {
				failedCount=0;
			}
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SUS_IDENTIFICATIONFILE_DOWNLOADURL", url);
		editor.putInt("SUS_DOWNLOAD_FAIL_NUM", failedCount);
		// The URL and count are saved before any network work, so an attempt that dies
		// mid-transfer is still counted on the next run.
		editor.commit();
		
		int timeoutMs = 6*1000 + timeoutSec*1000;
		long startTime = System.currentTimeMillis();
		long bytesSoFar = 0;
		long reportedDownloadSize = 0; 
		String downloadType = "CONTINUEDL";
		long localFileSize = 0;
		long callbackProgressTime = 0;
		boolean continuingDownload = false;
		byte[] buffer = new byte[2048];
		// Starts as a failure code; only reaching end of stream with exactly fileSize bytes sets
		// 200.
		int result = 491;
		HttpGet request = null;
		HttpResponse response = null;
		FileOutputStream fOut = null;
		InputStream entityStream = null;
		
		// "break download" skips the rest of the transfer and goes on to the result handling
		download:
		try {
			if (filePath != null) {
				File localFile = new File(filePath);
				if (localFile != null && localFile.exists()) {
					localFileSize = localFile.length();
				}
			}
			
			// Re-reads the length, which after the checks above is either 0 or a partial size
			// below fileSize.
			if (localFileSize > 0) {
				// Now download file starting from the last byte received in previous attempt
				bytesSoFar = localFileSize; 
				continuingDownload = true;
			}
			downloadType = continuingDownload ? "CONTINUEDL" : "FIRSTDL";
			
			// The begin report appends the failure count, download type and initial local size as
			// query parameters to reportUrl.
			if (reportUrl != null && reportUrl.length() > 0) {
				StringBuilder sb = new StringBuilder();
				sb.append(reportUrl);
				sb.append("&fnum=");
				sb.append(failedCount);
				sb.append("&dtype=");
				sb.append(downloadType);
				sb.append("&dlfsize=");
				sb.append(localFileSize);
				String downloadBegin = sb.toString();
				ReportThread reportThread = new ReportThread(downloadBegin);
				if (reportThread != null) {
					reportThread.start();
				} else {
					Logger.warn("SUS", "reportDownloadBeginUrl == null!");
				}
				Logger.info("SUS", "generateReportDownloadBeginURL! reportDownloadBeginUrl="+downloadBegin);
			}
			
//			Notify the listener that the download is starting
			if (listener != null && fileSize > 0 && fileSize >= bytesSoFar) {
				// Sent once before connecting, with the last argument true, only when fileSize is
				// positive and the bytes already present do not exceed it.
				listener.onProgressUpdate(bytesSoFar > 0 ? bytesSoFar : 0, fileSize, downloadType, true);
			}
			
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);
			// Connection timeout is 6 to 10 seconds; each socket read may wait up to 10 seconds.
			HttpConnectionParams.setSoTimeout(httpParams, 1000*10);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			
			if (cancelled) {
				result = 491;
				break download;
			}
			
			request = new HttpGet(url);
			
			if (continuingDownload && request != null) {
				// Asks for the rest of the file, e.g. "bytes=500-" after 500 local bytes, which is
				// why a resumed request must answer 206.
				request.addHeader("Range", "bytes=" + bytesSoFar + "-");
			}
			
			try {
				response = httpClient.execute(request);
				
			} catch (SocketException ex) {
				Logger.info("SUS", "timeout exception trying to execute request for " + url + " : " + ex);
				result = 491;
				request.abort();
				request = null;
				break download;
			} catch (IllegalArgumentException ex) { 
				Logger.info("SUS", "Arg exception trying to execute request for " + url + " : " + ex);
				result = 400;
				request.abort();
				request = null;
				break download;
			}  catch (IOException ex) { 
				if (NetworkState.isNetworkUp(context)) {
					Logger.error("SUS", "Execute Failed " + url + ", Net Up");
				} else {
					Logger.error("SUS", "Execute Failed " + url + ", Net Down");
				}
				request.abort();
				request = null;
				break download;
			} catch (Exception ex) { 
				Logger.info("SUS", "Exception trying to execute request for " + url + " : " + ex);
				result = 491;
				request.abort();
				request = null;
				break download;
			}
			int httpStatusCode = response.getStatusLine().getStatusCode();
			
			// A 503 reply is handled before the generic status check and gets its own result code.
			if (httpStatusCode == 503) {
				Logger.error("SUS", "got HTTP response code 503");
				result = 193;
				request.abort();
				request = null;
				break download;
			} else if (((!continuingDownload) && (httpStatusCode != 200)) ||
					((continuingDownload) && (httpStatusCode != 206)) ) {

				Logger.info("SUS", "http error " + httpStatusCode + " for download " + url);
				Header header = response.getFirstHeader("Content-Length");
				if (header != null) {
					String headerContentLength = header.getValue();
				}
				request.abort();
				request = null;
				break download;
			} else {
				
				Logger.error("SUS", "received response for " + url);
			}

			
			Header header = response.getFirstHeader("Content-Length");
			String headerContentLength = null;
			if (header != null) {
				headerContentLength = header.getValue();
				if (headerContentLength != null) {
					int contentLength = Integer.parseInt(headerContentLength);
					// Only logged: the content length plus the local bytes should equal fileSize,
					// and a mismatch does not stop the download.
					if ((contentLength + bytesSoFar) != fileSize ) {
						Logger.warn("SUS", "fileSize error!!! fileSize=%d"+fileSize+"; contentLength=%d"+contentLength);
			        }
				}
			}

			try {
				entityStream = response.getEntity().getContent();
			} catch (IOException ex) {
				if (NetworkState.isNetworkUp(context)) {
					Logger.error("SUS", "Get Failed " + url + ", Net Up");
				} else {
					Logger.error("SUS", "Get Failed " + url + ", Net Down");
				}
				request.abort();
				request = null;
				break download;
			}
			
			while (true) {
				// Checked before every read, so a cancel takes effect within one chunk or one
				// socket timeout.
				if (cancelled) {
					request.abort();
					request = null;
					result = 491;
					break;
				}
				
				int bytesRead;
				try {
					bytesRead = entityStream.read(buffer);
				} catch (IOException ex) {
					if (NetworkState.isNetworkUp(context)) { 
						Logger.error("SUS", "Read Failed " + url + " Net Up");
					} else {
						Logger.error("SUS", "Read Failed " + url + ", Net Down");
					}
					request.abort();
					request = null;
					break download;
				}
				
				if (bytesRead == -1) { // end of stream reached
					Logger.info("SUS", "download end!,bytesRead=" + bytesRead +
							"; bytesSoFar=" + bytesSoFar + "; headerContentLength=" + headerContentLength + ", for "
							+ url);
					// A stream that ends short of fileSize leaves result unchanged, so the attempt
					// counts as failed and the partial file is kept for resuming.
					if (bytesSoFar == fileSize) {
						Logger.error("SUS", "download completed for " + url);
						result = 200;
					} else if (bytesSoFar > fileSize) {
						result = 491;
						Logger.warn("SUS", "download fail!!! bytesSoFar="+bytesSoFar + "; mFileSize=" + fileSize + ". for " + url);
					}
					break;
				}
				
				if (fOut == null) {
					try {
						// Opened lazily in append mode, so a resumed download extends the partial
						// file and no file is created when the body is empty.
						fOut = new FileOutputStream(filePath, true);
					} catch (IOException ex) {
						result = 491;
						break;
					}
				}
				try {
					fOut.write(buffer, 0, bytesRead);
					bytesSoFar += bytesRead;
				} catch (IOException ex) {
					result = 491;
					break;
				}
				
				if (listener != null) {
					long bytesSoFarDelta = bytesSoFar - callbackProgressTime;
					reportedDownloadSize += bytesRead;
					// Shifting by 7 multiplies by 128, so an update fires only after more than
					// fileSize/128 new bytes; with fileSize 1,280,000 the first one fires at
					// 10,240 bytes, five buffers.
					if (bytesSoFarDelta >= 0 && (bytesSoFarDelta << 7) > fileSize) {
						listener.onProgressUpdate(bytesSoFar, fileSize, downloadType, false);
						callbackProgressTime = bytesSoFar;
					}
				}
			}
		} catch (RuntimeException ex) {
			Logger.info("SUS", "Exception for " + url + ex.toString());
			result = 491;
		} finally {
			// Any request still set here, including after a RuntimeException, is aborted so the
			// connection is released.
			if (request != null) {
				request.abort();
			}
			
			if(entityStream != null){
				try {
					entityStream.close();
				} catch (IOException ex) {}
			}
			
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException ex) {
					Logger.error("SUS", "exception when closing the file after download : " + ex);
				}
			}
		}
		
		// Both conditions are needed: result 200 is only set when the byte count matched at end of
		// stream.
		if ((bytesSoFar == fileSize) && (200 == result)) {
			long endTime = System.currentTimeMillis();
			// Reports elapsed milliseconds, bytes fetched in this run only, the type and the size
			// present before this run.
			notifyProgress(filePath, failedCount, endTime - startTime, reportedDownloadSize, downloadType, localFileSize);
		} else {
			// An overshoot means the local data cannot be resumed, so the file is removed and the
			// next attempt starts from scratch.
			if (bytesSoFar > fileSize) {
				if (filePath != null) {
					File f = new File(filePath);
					if (f != null && f.exists()) {
						f.delete();
					}
				}
				Logger.warn("SUS", "download fail!!! delete the file! path2fileName="+filePath);
			}
			// Download didn't finish; wait a couple of seconds before reporting the result
			try {
				sleep(2000L);
			} catch (InterruptedException ex) {
				Logger.error("SUS", "exception when sleeping the thread : " + ex);
			}
			// Passes the cancel flag, so the listener can tell a user cancel from a failure.
			notifyResult(cancelled);
		}
	}


}
