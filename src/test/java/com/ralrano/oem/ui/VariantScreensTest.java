package com.ralrano.oem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.galnotec.phone.xmz.R;
import com.ralrano.ui.AuthenticationActivity;
import com.ralrano.ui.MPSHuaWeiLoginPager;
import com.ralrano.ui.MPSLoginPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Screens that only a customer variant reaches: each opens with its layout when started. */
@RunWith(RobolectricTestRunner.class)
public class VariantScreensTest {

	@Test
	public void variantLogInScreensOpenWithTheirFields() {
		for (Class<? extends Activity> screen : new Class[] { RYBBABY_MPSLoginPager.class, CFETC_MPSLoginPager.class, MPSHuaWeiLoginPager.class }) {
			Activity login = Robolectric.buildActivity(screen).setup().get();
			assertNotNull(login.findViewById(R.id.login_username_editor));
			assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
		}
	}

	@Test
	public void termsLeadToLogInOnlyOnceAccepted() {
		AuthenticationActivity terms = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		terms.findViewById(R.id.access_btn).performClick();
		assertEquals(null, shadowOf(terms).getNextStartedActivity());
		((CheckBox) terms.findViewById(R.id.if_access)).setChecked(true);
		terms.findViewById(R.id.access_btn).performClick();
		assertEquals(MPSLoginPager.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
	}
}
