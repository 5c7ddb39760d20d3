/*
 * Drives the login flow end to end in Robolectric against the Backend that is started before each
 * test. It covers launch routing for first-time and returning users, the login form with right,
 * wrong and empty input, the forced password change, and the relaunch after an expired token. The
 * helpers logIn, type and submit fill the editors and click the buttons. waitForNextActivity and
 * dialogSays then read what those clicks produce, because answers arrive asynchronously and are
 * polled with Backend.waitFor. Preferences values such as is_first_login decide where a launch
 * goes, so tests that need a returning user set them before building a screen.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.gikoomlp.phone.ChangePassWordActivity;
import com.android.gikoomlp.phone.service.LoginService;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.Preferences;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.host.AppHost;
import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class MPSLoginPagerTest {

	@Before
	public void setUp() {
		// Starting the Backend before each test means the requests the screens send are answered.
		Backend.start();
	}

	@Test
	public void freshInstallLaunchReachesLogInWithItsFields() throws Exception {
		// With nothing stored yet, AppHost.launch stands for a fresh install, and the assertion
		// expects it to land on MPSLoginPager.
		Activity screen = AppHost.launch();
		assertTrue(screen instanceof MPSLoginPager);
		// All three editors must be visible, the domain editor included.
		for (int id : new int[] { R.id.login_username_editor, R.id.login_password_editor, R.id.login_domain_editor }) {
			assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
		}
		// the home-screen shortcut is offered on the first showing only
		assertTrue(dialogSays(screen, ralrano.core.R.string.shortcut));
		// Clearing the recorded dialogs lets the null check below see only what a second showing
		// opens. Without the reset, the first showing's shortcut dialog would still be the latest
		// one.
		ShadowDialog.reset();
		Robolectric.buildActivity(MPSLoginPager.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void returningUserGoesToMainScreenAndLogsInAgainInTheBackground() {
		// Marking the first login as done sends MPSFlowPager down the returning-user path.
		Preferences.putBoolean("is_first_login", false);
		MPSFlowPager flow = Robolectric.buildActivity(MPSFlowPager.class).setup().get();
		// Started services and started activities sit in separate shadow queues: the service queue
		// is expected to hold LoginService and the activity queue MPSMainPager.
		assertEquals(LoginService.class.getName(), shadowOf(flow).getNextStartedService().getComponent().getClassName());
		assertEquals(MPSMainPager.class.getName(), shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rightPasswordStoresTheUserAndOpensTheMainScreen() {
		MPSLoginPager login = logIn("learner", "Learner#1", "edu");
		// The main screen is started only after the login answer arrives, so the test polls for it
		// rather than reading it right after the click.
		Intent next = waitForNextActivity(login);
		assertEquals(MPSMainPager.class.getName(), next.getComponent().getClassName());
		// The Backend's answer for learner carries id 102, which ends up under u_id. The token
		// only has to be non-empty.
		assertEquals("102", Preferences.getString("u_id", ""));
		assertTrue(Preferences.getString("token", "").length() > 0);
	}

	@Test
	public void wrongPasswordOrEmptyFieldShowsItsMessageAndStays() {
		MPSLoginPager login = logIn("learner", "wrong", "edu");
		// The failure message arrives asynchronously, so the test waits until the message view
		// exists before reading it.
		Backend.waitFor(() -> login.findViewById(android.R.id.message) != null);
		assertMessage(login, ralrano.core.R.string.login_failed);
		assertNull(shadowOf(login).getNextStartedActivity());

		// The message is read right after the click with no wait, so an empty password is expected
		// to be caught on the screen itself.
		MPSLoginPager empty = logIn("learner", "", "edu");
		assertMessage(empty, ralrano.core.R.string.login_editor_null2);
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void forcedPasswordChangeRefusesWrongInputThenOpensTheMainScreen() {
		// The newcomer account is routed to ChangePassWordActivity instead of the main screen,
		// with change_type 10 in the intent.
		Intent change = waitForNextActivity(logIn("newcomer", "Newcomer#1", "edu"));
		assertEquals(ChangePassWordActivity.class.getName(), change.getComponent().getClassName());
		assertEquals(10, change.getIntExtra("change_type", 0));

		// The change screen is built from the very intent the login started, so it sees the same
		// extras.
		ChangePassWordActivity screen = Robolectric.buildActivity(ChangePassWordActivity.class, change).setup().get();
		// A new password that differs from its repetition is refused with a toast, read without
		// waiting.
		submit(screen, "Newcomer#1", "Fresh#2", "Other#3");
		assertEquals(screen.getString(ralrano.core.R.string.change_password_not_equal), ShadowToast.getTextOfLatestToast());

		// A wrong old password is refused by the Backend and the refusal is shown in a dialog. The
		// wait requires that dialog to be showing with the failure text, and it is dismissed so
		// the success dialog can be told apart.
		submit(screen, "wrong", "Fresh#2", "Fresh#2");
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& dialogSays(screen, ralrano.core.R.string.change_password_failed));
		ShadowDialog.getLatestDialog().dismiss();

		submit(screen, "Newcomer#1", "Fresh#2", "Fresh#2");
		Backend.waitFor(() -> dialogSays(screen, ralrano.core.R.string.change_password_success));
		// The success dialog's button answers after a short delay, so the main looper is run 50 ms
		// forward before the started activity is read.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(MPSMainPager.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// After the change succeeds, the new password replaces the stored one.
		assertEquals("Fresh#2", Preferences.getString("password", ""));
	}

	@Test
	public void expiredTokenLeadsBackToLogIn() throws Exception {
		// A stored token of "expired" plus a finished first login: the test expects the change
		// request sent with it to end in a relaunch of MPSFlowPager.
		Preferences.putString("token", "expired");
		Preferences.putBoolean("is_first_login", false);
		ChangePassWordActivity screen = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
		submit(screen, "a", "b", "b");
		Intent relaunch = waitForNextActivity(screen);
		assertEquals(MPSFlowPager.class.getName(), relaunch.getComponent().getClassName());
		// After that relaunch, a new launch lands on the login screen, so the app no longer treats
		// the user as logged in.
		assertTrue(AppHost.launch() instanceof MPSLoginPager);
	}

	/**
	 * Each call builds a new login screen, so the two halves of the wrong-password test each start
	 * from an empty form.
	 */
	private static MPSLoginPager logIn(String user, String password, String domain) {
		MPSLoginPager login = Robolectric.buildActivity(MPSLoginPager.class).setup().get();
		type(login, R.id.login_username_editor, user);
		type(login, R.id.login_password_editor, password);
		type(login, R.id.login_domain_editor, domain);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/**
	 * Each login editor is a compound view, and the EditText that takes the text sits inside it
	 * under login_input.
	 */
	private static void type(Activity screen, int editor, String text) {
		((EditText) screen.findViewById(editor).findViewById(ralrano.core.R.id.login_input)).setText(text);
	}

	private static void submit(ChangePassWordActivity screen, String old, String neu, String again) {
		((EditText) screen.findViewById(R.id.old_pwd)).setText(old);
		((EditText) screen.findViewById(R.id.new_pwd)).setText(neu);
		((EditText) screen.findViewById(R.id.renew_pwd)).setText(again);
		screen.findViewById(R.id.submit_new_pwd).performClick();
	}

	/**
	 * The one-element array lets the lambda keep the intent it pops. getNextStartedActivity
	 * removes the intent from the queue, so the value has to be stored rather than fetched a
	 * second time.
	 */
	private static Intent waitForNextActivity(Activity screen) {
		Intent[] next = new Intent[1];
		Backend.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Returns false instead of throwing when no dialog exists or it has no alert_message view, so
	 * it can be polled inside waitFor.
	 */
	private static boolean dialogSays(Activity screen, int message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.alert_message);
		return text != null && screen.getString(message).equals(text.getText().toString());
	}

	/**
	 * Compares the screen's android.R.id.message text with the given string resource.
	 */
	private static void assertMessage(Activity screen, int message) {
		assertEquals(screen.getString(message), ((TextView) screen.findViewById(android.R.id.message)).getText().toString());
	}
}
