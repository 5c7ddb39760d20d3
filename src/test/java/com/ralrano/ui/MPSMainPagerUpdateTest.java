package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.lenovo.lps.sus.SUS;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import testing.Backend;

/** The update check that MPSMainPager.onCreate starts: SUS with the manifest's key and the running version code. */
@RunWith(RobolectricTestRunner.class)
public class MPSMainPagerUpdateTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Bundle meta;
	/**
	 * The file name carries version 200, the version the seed serves; setUp deletes it so that an
	 * existing file here can only come from this test's own download.
	 */
	private final File apk = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/files/sus/learnhub-phone_200.apk");

	@Before
	public void setUp() throws Exception {
		Backend.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Without GET_META_DATA the application info's metaData is null and the key lookups in
		// check would throw.
		meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
		// an earlier check in this test JVM may have left the package
		apk.delete();
	}

	private void check(int versionCode) {
		// a check that an earlier screen started must end first, or this one is not started
		Backend.waitFor(() -> !SUS.isVersionUpdateStarted());
		SUS.AsyncStartVersionUpdateByAppKey(app, meta.getString("SUS_APPKEY"), versionCode, meta.getString("SUS_CHANNEL"));
		// The start call only begins the check; this second wait lets the download and the install
		// request finish before the test asserts.
		Backend.waitFor(() -> !SUS.isVersionUpdateStarted());
	}

	@Test
	public void newerVersionIsDownloadedAndOfferedForInstallation() throws Exception {
		// The running version code is compared with the seed's 200, and this test expects 200 to
		// count as newer.
		check(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// the seed's version 200 is served from this file
		assertEquals(new File("stubs/data/files/learnhub-2.0.0.apk").length(), apk.length());
	}

	@Test
	public void equalVersionDoesNothing() {
		// 200 equals the seed's version, so no download and no install activity are expected.
		check(200);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(apk.exists());
	}
}
