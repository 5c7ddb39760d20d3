package com.lenovo.lps.sus.download;

import android.os.Handler;
import android.os.Message;

import com.lenovo.lps.sus.device.Logger;
import com.lenovo.lps.sus.device.NetworkState;
import com.lenovo.lps.sus.control.SystemBusy;

/**
 * This handler forwards the progress of the download, the installation and
 * the download result to the owner's listener.
 */
class DownloadHandler extends Handler {

	final DownloadManager2 owner; 
	
	DownloadHandler(DownloadManager2 owner) {
		this.owner = owner;
	}

	/** 
	 * Handles the progress, install and result messages.
	 */
	@Override
	public void handleMessage(Message msg) {
		
		if (msg != null) {
			switch (msg.what) {
			case 1: // download progress
				// get the progress value sent with the message
				int progressValue = msg.getData().getInt("progress");
				
				// Bundle.getLong returns 0 for a missing key.
				Long totalSize = msg.getData().getLong("filesize");
				Long currentSize = msg.getData().getLong("downloadsize");
				String downloadType = msg.getData().getString("downloadType");
				// Clamped so onProgress always gets 0 <= current <= total.
				if (totalSize < 0){
					totalSize = (long) 0;
				}
				if (currentSize < 0){
					currentSize = (long) 0;
				}
				if (currentSize > totalSize) {
					currentSize = totalSize;
				}
				
				// updateProgress and onInstallReady are suppressed while the network or system is
				// busy or locked; onProgress and onInstall still go out whenever a listener is
				// set.
				if (owner.listener!=null && !NetworkState.isNetworkBusy() && !SystemBusy.isBusy() && !SystemBusy.isLocked()) {
					Logger.info("SUS", "notifyUpdate");
					owner.listener.updateProgress(progressValue);
				}
				
				if (owner.listener!=null) {
					owner.listener.onProgress(owner.tag, progressValue, totalSize.longValue(),
							currentSize.longValue(), downloadType);
				}

				break;
			case 2: // install ready
				if (owner.listener!=null && !NetworkState.isNetworkBusy() && !SystemBusy.isBusy() && !SystemBusy.isLocked()) {
					owner.listener.onInstallReady();
				}

				if (owner.listener!=null && msg != null) {
					Logger.info("SUS", "installNotification");
					owner.listener.onInstall(msg);
				}

				break;
			case 3: // download finished
				// msg.obj must be a Boolean: null fails on unboxing and any other type fails the
				// cast.
				boolean result = (Boolean) msg.obj;
				if (owner.listener!=null ) {
					owner.listener.onResult(result);
				}

				break;
			}
		}

	}

}
