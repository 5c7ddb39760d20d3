/*
 * Hosts a plugin list in a WebView, loading the order site with the saved token as a query
 * parameter. MyWebViewClient keeps links on that host inside the WebView, hands other hosts to an
 * external viewer, and closes the activity on the goBackToNavigation protocol URL.
 */
package com.ralrano.oem.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;

import ralrano.core.utils.Trace;

@SuppressLint({ "SetJavaScriptEnabled", "SetJavaScriptEnabled" }) 
public class FORNET_PluginActivity extends Activity {

	private WebView pluginList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_activity);
		initUI();
	}

	private void initUI() {
		pluginList = (WebView) findViewById(R.id.plugin_list);
		pluginList.setWebViewClient(new MyWebViewClient());
		pluginList.getSettings().setJavaScriptEnabled(true);
		String token = Preferences.getString("token", "");
		pluginList.loadUrl("http://order.vendor.example/?token=" + token);
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result=false;
			Trace.e("mzw","the url ==== ||||"+url);
			// After finish, result stays false, so the WebView is not told the URL was handled.
			if ("protocol:fornet:goBackToNavigation".equals(url)) {
				finish();
			}else{
				Uri ur=Uri.parse(url);
				// links outside the order site open in an external viewer
				if(!"order.vendor.example".equals(ur.getHost())){
					Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));  
					startActivity(intent);
					// true stops the WebView from also loading the external link.
					result=true;
				}
			}
			return result;
		}

	}
	

}
