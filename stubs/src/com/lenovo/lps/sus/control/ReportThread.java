// Stand-in for the update SDK's ReportThread: sends one report URL to the update server (GET) and
// logs the answer's status.
package com.lenovo.lps.sus.control;

import com.lenovo.lps.sus.device.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReportThread extends Thread {

	private final String mUrl;

	public ReportThread(String url) {
		super("SUSReport");
		mUrl = url;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			Logger.info("SUS", "report " + mUrl + ": " + conn.getResponseCode());
		} catch (IOException e) {
			Logger.warn("SUS", "report failed " + mUrl + ": " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
