/*
 * Replaces the phone's contacts with a stub provider and checks the invite screen. Picking a
 * contact asks the backend for an invite and opens the SMS app; a refused number shows an error
 * dialog instead; and leaving the screen before the answer opens nothing. Contacts.sRows is
 * static, so the test that changes it sets it back to null in finally.
 */
package com.ralrano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testing.Backend;

@RunWith(RobolectricTestRunner.class)
public class SMSInvitePagerTest {

	@Test
	public void invitesTwoContactsBySms() {
		Backend.start();
		Backend.login("manager", "Manager#1");
		// Registers the stub under the contacts authority, so the screen's contact queries reach
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

		SMSInvitePager screen = Robolectric.buildActivity(SMSInvitePager.class,
				new Intent(RuntimeEnvironment.getApplication(), SMSInvitePager.class)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.contacts_list);
		Backend.waitFor(() -> list.getCount() == 2);
		// Position 0 is Chen Jie although the provider returns Wang Fang first, so the screen
		// reorders the contacts.
		assertEquals("Chen Jie", ((com.ralrano.entities.SIMContact) list.getItemAtPosition(0)).getName());

		for (int i = 0; i < 2; i++) {
			// With a null view, performItemClick still calls the item click listener with the
			// position and id.
			list.performItemClick(null, i, i);
			Intent[] sms = new Intent[1];
			Backend.waitFor(() -> (sms[0] = shadowOf(screen).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_SENDTO, sms[0].getAction());
			// Numbers lose spaces, dashes and the plus sign: "+86 139 0000 2222" at position 0
			// becomes "8613900002222", and "139-0000-1111" at position 1 becomes "13900001111".
			String phone = i == 0 ? "8613900002222" : "13900001111";
			// The SMS body must carry both the invite link and the contact's number.
			assertTrue(sms[0].getStringExtra("sms_body").contains("http://files.learnhub.example/static/"));
			assertTrue(sms[0].getStringExtra("sms_body").contains(phone));
		}
	}

	@Test
	public void aNumberTheServerRefusesShowsWhy() {
		Backend.start();
		Backend.login("manager", "Manager#1");
		// A single contact whose number the backend refuses.
		Contacts.sRows = new Object[][] { { "Li Lei", "(021) 5555", 0, 3 } };
		try {
			Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
			SMSInvitePager screen = Robolectric.buildActivity(SMSInvitePager.class,
					new Intent(RuntimeEnvironment.getApplication(), SMSInvitePager.class)).setup().get();
			ListView list = (ListView) screen.findViewById(R.id.contacts_list);
			Backend.waitFor(() -> list.getCount() == 1);
			// After the reset, getLatestDialog is null until a new dialog appears, so no earlier
			// dialog can satisfy the wait.
			ShadowDialog.reset();
			list.performItemClick(null, 0, 0);
			String invalid = screen.getString(R.string.invite_account_invalid);
			Backend.waitFor(() -> {
				Dialog dialog = ShadowDialog.getLatestDialog();
				TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.alert_message);
				return text != null && invalid.equals(text.getText().toString());
			});
			// A refused invite opens no SMS.
			assertEquals(null, shadowOf(screen).getNextStartedActivity());
		} finally {
			// Reset so later tests get the two default contacts.
			Contacts.sRows = null;
		}
	}

	@Test
	public void leavingBeforeTheInviteIsAnsweredOpensNoSms() {
		Backend.start();
		Backend.login("manager", "Manager#1");
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActivityController<SMSInvitePager> controller = Robolectric.buildActivity(SMSInvitePager.class,
				new Intent(RuntimeEnvironment.getApplication(), SMSInvitePager.class)).setup();
		SMSInvitePager screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.contacts_list);
		Backend.waitFor(() -> list.getCount() == 2);

		list.performItemClick(null, 0, 0);
		// Back and a full teardown right after the click, before the invite request has been
		// answered.
		screen.onBackPressed();
		controller.pause().stop().destroy();
		long answered = System.currentTimeMillis() + 1500;
		// Waits 1.5 seconds of wall-clock time so the request can return to the destroyed screen.
		Backend.waitFor(() -> System.currentTimeMillis() > answered);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** The phone's contacts: two people, unless a test gives others. */
	public static class Contacts extends ContentProvider {
		/**
		 * Rows returned in place of the two defaults; null selects the defaults.
		 */
		static Object[][] sRows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns are fixed: projection, selection and order are ignored, and every query
			// returns all rows.
			MatrixCursor contacts = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID });
			if (sRows != null) {
				for (Object[] row : sRows) {
					contacts.addRow(row);
				}
				return contacts;
			}
			contacts.addRow(new Object[] { "Wang Fang", "139-0000-1111", 0, 1 });
			contacts.addRow(new Object[] { "Chen Jie", "+86 139 0000 2222", 0, 2 });
			return contacts;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports a successful load; the provider keeps no state to set up.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes change nothing here: insert returns null, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
