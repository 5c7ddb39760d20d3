/*
 * Opens screens and fragments that only customer variants reach, starting or hosting each one
 * directly. Login and terms screens need no backend. The other tests log into the test backend and
 * wait for its asynchronous data. Covered are class binding by code, a plugin web page carrying
 * the login token, and a category list leading to its tasks. A main screen with tiles is covered
 * too. tearDown waits for the cache sync so it cannot overlap the next test's application.
 */
package com.ralrano.oem.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.galnotec.phone.entity.LearnRecordEntity;
import com.android.galnotec.phone.fragment.HuaWeiBindClassFragment;
import com.galnotec.phone.xmz.R;
import com.lenovo.lps.sus.SUS;
import com.ralrano.common.Preferences;
import com.ralrano.oem.ui.fragments.FORNET_PluginFragment;
import com.ralrano.oem.ui.fragments.YIXIN_TaskCategoryFragment;
import com.ralrano.ui.AuthenticationActivity;
import com.ralrano.ui.MPSHuaWeiLoginPager;
import com.ralrano.ui.MPSLoginPager;

import galnotec.core.pulltorefresh.library.PullToRefreshExpandableListView;
import galnotec.core.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import testing.Backend;

/** Screens that only a customer variant reaches: each opens with its layout when started. */
@RunWith(RobolectricTestRunner.class)
public class VariantScreensTest {

	@After
	public void tearDown() {
		// a task list's cache sync must end before the next test's application opens the cache
		Backend.waitForCache();
	}

	@Test
	public void variantLogInScreensOpenWithTheirFields() {
		// All three login screens must inflate the username field and show the login button.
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
		// With the box unchecked the accept button starts nothing, so null is read.
		assertEquals(null, shadowOf(terms).getNextStartedActivity());
		((CheckBox) terms.findViewById(R.id.if_access)).setChecked(true);
		terms.findViewById(R.id.access_btn).performClick();
		assertEquals(MPSLoginPager.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
	}

	/** Hosts a variant's fragment in a plain activity, as its main screen would. */
	private static FragmentActivity host(Fragment fragment) {
		// Commit and executePendingTransactions attach the fragment at once, so its views can be
		// found when this returns; posted main-thread work has not run yet.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	@Test
	public void huaweiBindsAClassByItsCode() {
		Backend.start();
		Backend.login("newcomer", "Newcomer#1");
		// The root view of the field gives the whole window, where the submit button is also
		// looked up.
		View view = host(new HuaWeiBindClassFragment()).findViewById(R.id.course_edt).getRootView();
		EditText code = (EditText) view.findViewById(R.id.course_edt);
		View submit = view.findViewById(R.id.submit_bt);
		// the button ignores a tap that follows another (in any test) within half a second
		Runnable tap = () -> {
			// Moving the clock a day ahead before each tap keeps the half-second guard from
			// dropping it.
			ShadowSystemClock.advanceBy(Duration.ofDays(1));
			submit.performClick();
		};

		tap.run();
		// An empty code is refused with a toast and no request.
		assertEquals("请输入班级码", ShadowToast.getTextOfLatestToast());

		code.setText("9999");
		tap.run();
		// An unknown code is refused only after the server answers, hence the wait.
		Backend.waitFor(() -> "班级不存在".equals(ShadowToast.getTextOfLatestToast()));

		// Before binding, the newcomer's tasks must not yet hold the class's course.
		assertFalse(Backend.call("GET", "notification/learner/usertask/ongoing-plan/?count=100", null).contains("\"title\":\"新品知识\""));
		// The code has spaces around it, and the bind must still succeed.
		code.setText(" 2046 ");
		tap.run();
		// Binding adds the class's course to the newcomer's tasks.
		Backend.waitFor(() -> Backend.call("GET", "notification/learner/usertask/ongoing-plan/?count=100", null).contains("\"title\":\"新品知识\""));
	}

	@Test
	public void fornetPluginOpensTheOrderPageWithTheToken() {
		Backend.start();
		Backend.login("learner", "Learner#1");
		FragmentActivity main = host(new FORNET_PluginFragment());
		main.findViewById(R.id.order_img).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(FORNET_PluginActivity.class.getName(), open.getComponent().getClassName());

		FORNET_PluginActivity plugin = Robolectric.buildActivity(FORNET_PluginActivity.class, open).setup().get();
		WebView page = (WebView) plugin.findViewById(R.id.plugin_list);
		// The page URL is the order address with the stored login token appended.
		assertEquals("http://order.vendor.example/?token=" + Preferences.getString("token", ""), shadowOf(page).getLastLoadedUrl());
		// a link to another site opens outside the app
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.vendor.example/help"));
		// The link is handed on as the data of a newly started intent.
		assertEquals("http://www.vendor.example/help", shadowOf(plugin).getNextStartedActivity().getDataString());
	}

	@Test
	public void yixinCategoriesOpenTheirTasks() throws Exception {
		Backend.start();
		Backend.login("learner", "Learner#1");
		FragmentActivity main = host(new YIXIN_TaskCategoryFragment());
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.category_list)).getRefreshableView();
		// the catch-all category "其他" is left out
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The first category sits right after the header views.
		int first = list.getHeaderViewsCount();
		assertEquals("新员工培训", ((JSONObject) list.getItemAtPosition(first)).getString("name"));
		list.performItemClick(list.getChildAt(first), first, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(YIXIN_TaskActivity.class.getName(), open.getComponent().getClassName());
		// The category name is passed on and then shown as the task screen's title.
		assertEquals("新员工培训", open.getStringExtra("category_type"));

		YIXIN_TaskActivity tasks = Robolectric.buildActivity(YIXIN_TaskActivity.class, open).setup().get();
		assertEquals("新员工培训", ((TextView) tasks.findViewById(R.id.task_title)).getText().toString());
		ExpandableListView taskList = ((PullToRefreshExpandableListView) tasks.findViewById(R.id.home_list)).getRefreshableView();
		// The task list loads asynchronously; this category has two task groups.
		Backend.waitFor(() -> taskList.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("门店服务基础", ((LearnRecordEntity.Results) taskList.getExpandableListAdapter().getGroup(0)).getTitle());
	}

	@Test
	public void pycfMainScreenShowsTheUserAndSwitchesToATile() {
		Backend.start();
		Backend.login("learner", "Learner#1");
		PYCF_MainPager main = Robolectric.buildActivity(PYCF_MainPager.class).setup().get();
		// The name of the logged-in learner is shown at once.
		assertEquals("李学员", ((TextView) main.findViewById(R.id.pycf_username)).getText().toString());
		TextView tei = (TextView) main.findViewById(R.id.pycf_tei);
		// This number comes from the backend, so the test waits for it to appear.
		Backend.waitFor(() -> "72".contentEquals(tei.getText()));

		main.findViewById(R.id.pycf_news_btn).performClick();
		// Runs the tile switch's fragment transaction before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("MPSNewsFragment").isVisible());
		// Switching tiles hides the main fragment without removing it.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("PYCF_MainFragment").isHidden());
		// the update check that the screen started ends here, not in a later test
		Backend.waitFor(() -> !SUS.isVersionUpdateStarted());
	}
}
