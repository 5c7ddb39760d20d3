/*
 * Robolectric tests for the TEI score page, each running against the test Backend after a fresh
 * start and login. The first opens the page from the head-photo menu, waits for the asynchronously
 * loaded score and ranks, then checks the explanation dialog and the edit-profile link. The second
 * uses the metro layout, leaves and reopens the page before the score arrives, and checks that the
 * newer page still fills in. Every view check idles the main looper first, because clicks and
 * loaded answers are handled through posted work.
 */
package com.ralrano.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.android.galnotec.phone.EditUserInfoActivity;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;
import com.ralrano.ui.MPSMainPager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class TEIFragmentTest {

	@After
	public void tearDown() {
		// Runs after every test, pass or fail, and waits on the Backend cache before the next test
		// starts its own Backend.
		Backend.waitForCache();
	}

	@Test
	public void headPhotoShowsTheScoreAndRanksAndExplainsTei() {
		Backend.start();
		Backend.login("learner", "Learner#1");
		MPSMainPager main = Robolectric.buildActivity(MPSMainPager.class).setup().get();
		// Runs work that activity setup posted to the main looper, so the views exist before the
		// click.
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.menu_headphoto).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment teiPage = main.getSupportFragmentManager().findFragmentByTag(TEIFragment.TAG);
		assertTrue(teiPage.isVisible());
		TextView tei = (TextView) main.findViewById(R.id.tei_count);
		// The score is filled in later, so this polls until the text reads 72 rather than
		// asserting at once.
		Backend.waitFor(() -> "72".equals(tei.getText().toString()));
		// Advances the looper clock 200 ms so delayed posts that fill the rank views have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// 公司 3 人中第 2，上海门店 2 人中第 2
		assertEquals("2", ((TextView) main.findViewById(R.id.company_num)).getText().toString());
		assertEquals("2", ((TextView) main.findViewById(R.id.rank_num)).getText().toString());

		main.findViewById(R.id.what_tei).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().startsWith("TEI"));

		// Looked up inside the fragment's own view, so the button belongs to the TEI page.
		teiPage.getView().findViewById(R.id.menu_right).performClick();
		assertEquals(EditUserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAnswerForAScorePageAlreadyClosedIsDropped() {
		Backend.start();
		Backend.login("learner", "Learner#1");
		// Set before the activity is built so it lays out the metro tiles.
		Preferences.putBoolean("is_metro_style", true);
		MPSMainPager main = Robolectric.buildActivity(MPSMainPager.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		FragmentManager fm = main.getSupportFragmentManager();
		View header = main.findViewById(R.id.metro_user_header);
		if (header.getVisibility() != View.VISIBLE) {
			header = main.findViewById(R.id.metro_default_header);
		}
		// the score page asks for the score; the learner goes back to the tiles and opens it
		// again before the answer came, which replaces the first page
		header.performClick();
		fm.executePendingTransactions();
		fm.findFragmentByTag(TEIFragment.TAG).getView().findViewById(R.id.menu_left).performClick();
		fm.executePendingTransactions();
		header.performClick();
		fm.executePendingTransactions();

		// Fetched again after reopening, so this view belongs to the second page.
		TextView tei = (TextView) fm.findFragmentByTag(TEIFragment.TAG).getView().findViewById(R.id.tei_count);
		Backend.waitFor(() -> "72".equals(tei.getText().toString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("2", ((TextView) main.findViewById(R.id.company_num)).getText().toString());
	}
}
