package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.galnotec.phone.fragment.TaskFragment;
import com.android.gikoomlp.phone.fragment.ZhiLiaoFragment;
import com.galnotec.phone.xmz.R;
import com.ralrano.ui.fragments.MPSSecondaryMenuFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class MPSMainPagerTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	private MPSMainPager startMain() {
		MPSMainPager main = Robolectric.buildActivity(MPSMainPager.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void menuItemSwitchesTheContent() {
		Backend.login("learner", "Learner#1");
		MPSMainPager main = startMain();
		Fragment task = main.getSupportFragmentManager().findFragmentByTag(TaskFragment.TAG);
		assertTrue(task.isVisible());
		assertEquals("李学员", ((TextView) main.findViewById(R.id.menu_accountname)).getText().toString());

		main.findViewById(R.id.menu_zhiliao).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment zhiliao = main.getSupportFragmentManager().findFragmentByTag(ZhiLiaoFragment.TAG);
		assertTrue(zhiliao.isVisible());
		assertTrue(task.isHidden());
	}
}
