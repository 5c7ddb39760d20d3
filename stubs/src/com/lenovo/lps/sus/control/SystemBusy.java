// Stand-in for the update SDK's SystemBusy: whether the phone is in a call or ringing (busy) and
// whether the screen is locked, so that no update prompt interrupts the user.
package com.lenovo.lps.sus.control;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;

public class SystemBusy {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static boolean isBusy() {
		if (sContext == null) {
			return false;
		}
		AudioManager am = (AudioManager) sContext.getSystemService(Context.AUDIO_SERVICE);
		return am != null && am.getMode() != AudioManager.MODE_NORMAL;
	}

	public static boolean isLocked() {
		if (sContext == null) {
			return false;
		}
		KeyguardManager km = (KeyguardManager) sContext.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.isKeyguardLocked();
	}
}
