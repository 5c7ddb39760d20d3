/*
 * Checks that the test runtime starts MPSApplication as the base package with its API host, and
 * that its cache stores and returns a record.
 */
package com.ralrano.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.android.galnotec.cache.CacheDBManager;
import com.ralrano.oem.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MPSApplicationTest {

	@Test
	public void applicationStartsAsBaseVariantWithItsCache() {
		MPSApplication app = (MPSApplication) RuntimeEnvironment.getApplication();
		// instance() must return the very object the runtime created.
		assertSame(app, MPSApplication.instance());
		assertEquals("com.galnotec.phone", AppConfig.getPackage());
		assertEquals("http://edu.learnhub.example/api/v1/", AppConfig.getHost());

		CacheDBManager db = AppConfig.getDBManager();
		// Stores JSON text under three keys; a query with the same three keys returns it parsed,
		// so its name reads back.
		db.syncD("7", "3", "learner", "{\"name\":\"Safety basics\"}");
		assertEquals("Safety basics", db.queryD("7", "3", "learner").optString("name"));
	}
}
