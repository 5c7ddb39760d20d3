/*
 * Shows a consent screen with a checkbox. The button opens MPSLoginPager and closes this screen
 * only when the checkbox is ticked; otherwise it shows a short toast and stays.
 */
package com.ralrano.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.galnotec.phone.xmz.R;

public class AuthenticationActivity extends Activity {
	private SharedPreferences sharedPreferences;
	private CheckBox checkBox;
	private Button accessBtn;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_authentication);
		super.onCreate(savedInstanceState);
		InitUI();
	}
	
	private void InitUI() {
		sharedPreferences = this.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		checkBox = (CheckBox) findViewById(R.id.if_access);
		accessBtn = (Button) findViewById(R.id.access_btn);
		accessBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish is called after opening login, so pressing back from login does not
				// return to this screen.
				if (checkBox.isChecked()) {
					Intent intent = new Intent();
					intent.setClass(AuthenticationActivity.this,
							MPSLoginPager.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(AuthenticationActivity.this,
							R.string.authentication_worn, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
}
