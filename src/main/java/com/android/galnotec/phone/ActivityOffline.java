/*
 * Activity whose onCreate only calls the superclass and sets no layout.
 */
package com.android.galnotec.phone;

import android.app.Activity;
import android.os.Bundle;

public class ActivityOffline extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
