/*
 * Robolectric tests for the bulk user operations: users are ticked on the list screen, an
 * operation is picked from the selection bar or its popup, and each test checks the result rows on
 * the Operations screen and the entries left in the AdServer directory. Password resets pass
 * through ResetActivity before Operations. The helpers run in this order: select, then popup or a
 * bar button, then start to reach the next screen, then rows and attribute to read back. Every
 * click is followed by settle before anything is read, so queued work has finished.
 */
package com.calvodex.admp.adusermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvodex.admp.adusermgmt.activities.List;
import com.calvodex.admp.adusermgmt.activities.Operations;
import com.calvodex.admp.adusermgmt.activities.ResetActivity;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import adstub.AdServer;

public class OperationsTest extends AppTestBase {

	/**
	 * Opens the list over LDAP or LDAPS, as ssl says, and ticks each named user in turn. The ticks
	 * bring up the selection bar, and popup needs that bar.
	 */
	static List select(boolean ssl, String... users) throws Exception {
		List list = openList(ssl);
		for (String user : users)
			tickRow(list, user);
		return list;
	}

	/** Clicks an item of the operations popup, opened from the selection bar. */
	static void popup(List list, int item) throws Exception {
		list.getSupportActionBar().getCustomView().findViewById(R.id.more).performClick();
		settle();
		// The popup is taken as the latest one the application shadow has seen, so it must be the
		// one the more button just opened; the item id is then looked up in its content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item)
				.performClick();
		settle();
	}

	/** The rows of the Operations screen as "user status detail". */
	static String rows(Operations operations) {
		ListView listView = (ListView) operations.findViewById(R.id.listView1);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			// The three columns are joined by spaces and the third ends the line, so a row with an
			// empty detail reads "asmith Success \n", trailing space included.
			for (int id : new int[] { R.id.textView1, R.id.textView2, R.id.textView3 })
				rows.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.textView3 ? "\n" : " ");
		}
		return rows.toString();
	}

	static String attribute(String user, String name) throws Exception {
		// The value comes from the directory itself. For a deleted user, user gives null (as the
		// delete test shows), so this call throws.
		return user(user).getAttributeValue(name);
	}

	@Test
	public void enableFromTheSelectionBarAndDisableFromThePopup() throws Exception {
		List list = select(false, "asmith", "ebrown");
		list.getSupportActionBar().getCustomView().findViewById(R.id.enable).performClick();
		settle();
		Operations operations = start(list, Operations.class);
		assertEquals("Enable User", operations.getSupportActionBar().getTitle());
		assertEquals("ebrown Success \nasmith Success \n", rows(operations));
		assertEquals("Total: 2", ((TextView) operations.findViewById(R.id.textView1)).getText().toString());
		// Enabling leaves both accounts at 512, so the disable bit (2) is clear.
		assertEquals("512", attribute("asmith", "userAccountControl"));
		assertEquals("512", attribute("ebrown", "userAccountControl"));

		list = select(false, "cjones", "dlee");
		popup(list, R.id.disableMenuDiv);
		operations = start(list, Operations.class);
		assertEquals("Disable User", operations.getSupportActionBar().getTitle());
		assertEquals("cjones Success \ndlee Success \n", rows(operations));
		// Disabling sets bit 2 and keeps the other bits. 512 becomes 514, and cjones, who also has
		// 65536 set, ends at 65536 + 512 + 2 = 66050.
		assertEquals("66050", attribute("cjones", "userAccountControl"));
		assertEquals("514", attribute("dlee", "userAccountControl"));
	}

	@Test
	public void unlockClearsTheLockout() throws Exception {
		List list = select(false, "bwhite");
		popup(list, R.id.unlockMenuDiv);
		assertEquals("bwhite Success \n", rows(start(list, Operations.class)));
		// Unlocking writes 0 to lockoutTime. The last details field, which UserListTest shows as
		// Lockedout for bwhite, then reads Active.
		assertEquals("0", attribute("bwhite", "lockoutTime"));
		assertEquals("Active", UserListTest.details(list, "bwhite")[8]);
	}

	@Test
	public void deleteAsksThenDeletesAndReportsRefusals() throws Exception {
		List list = select(false, "asmith", "kmiller");
		popup(list, R.id.deleteMenuDiv);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.delete_users), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("asmith", attribute("asmith", "sAMAccountName"));

		popup(list, R.id.deleteMenuDiv);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Each user gets its own row. asmith is deleted, while the server refuses kmiller, whose
		// row carries the generic error text and the error_code80 message instead of Success.
		assertEquals("asmith Success \nkmiller " + list.getString(R.string.error_occured) + " "
				+ list.getString(R.string.error_code80) + "\n", rows(start(list, Operations.class)));
		assertNull(user("asmith"));
		// The group loses the member value because AdServer turns on referential integrity for
		// member.
		assertFalse(entry("(name=Sales Team)").hasAttributeValue("member",
				"CN=Anna Smith,OU=Sales," + AdServer.BASE_DN));
		assertEquals("kmiller", attribute("kmiller", "sAMAccountName"));

		// a user deleted elsewhere while still listed
		ad.delete("CN=Helen Clark,OU=Sales," + AdServer.BASE_DN);
		tickRow(list, "hclark");
		popup(list, R.id.deleteMenuDiv);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(list.getString(R.string.user_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetPasswordNeedsSsl() throws Exception {
		List list = select(false, "jdoe");
		popup(list, R.id.resetMenuDiv);
		// Over plain LDAP the reset stops on the list screen itself, with this message in the
		// error bar.
		assertEquals("Connect via SSL to Reset Password", UserListTest.bar(list, R.id.textView1));
	}

	@Test
	public void resetPasswordOverSsl() throws Exception {
		List list = select(true, "dlee", "cjones");
		popup(list, R.id.resetMenuDiv);
		ResetActivity reset = start(list, ResetActivity.class);
		type(reset.getWindow().getDecorView(), R.id.editText1, "N3w-secret");
		type(reset.getWindow().getDecorView(), R.id.editText2, "N3w-other");
		// The two fields differ, so the reset stops at the pwd_match banner; closing that banner
		// hides the whole custom view of the action bar.
		click(reset, R.id.reset);
		View banner = reset.getSupportActionBar().getCustomView();
		assertEquals(reset.getString(R.string.pwd_match), ((TextView) banner.findViewById(R.id.textView1)).getText());
		banner.findViewById(R.id.close_error).performClick();
		settle();
		assertFalse(reset.getSupportActionBar().getCustomView().isShown());

		type(reset.getWindow().getDecorView(), R.id.editText2, "N3w-secret");
		reset.findViewById(R.id.checkBox1).performClick();
		click(reset, R.id.reset);
		Operations operations = start(reset, Operations.class);
		assertEquals("Reset Password", operations.getSupportActionBar().getTitle());
		assertEquals("cjones " + reset.getString(R.string.error_occured) + " "
				+ reset.getString(R.string.cant_change_password_next_logon) + "\ndlee Success \n", rows(operations));
		// The password is set for both users, since both bind with it below, but only dlee's
		// pwdLastSet is cleared to 0. cjones keeps the old value and gets the
		// cant_change_password_next_logon row, and that error does not undo the password change.
		assertEquals("0", attribute("dlee", "pwdLastSet"));
		assertEquals("133400000000000000", attribute("cjones", "pwdLastSet"));
		// These binds go straight to the directory on port 389. AdServer limits only unicodePwd
		// changes to 636, and each bind replaces the identity of the one before it on the same
		// connection.
		try (LDAPConnection connection = new LDAPConnection(HOST, 389)) {
			connection.bind(user("dlee").getDN(), "N3w-secret");
			connection.bind(user("cjones").getDN(), "N3w-secret");
			try {
				connection.bind(user("dlee").getDN(), AdServer.PASSWORD);
				throw new AssertionError("the old password still binds");
			} catch (LDAPException expected) {
				// 49 is the LDAP result code for invalid credentials, so the old password was
				// replaced rather than kept beside the new one.
				assertTrue(expected.getResultCode().intValue() == 49);
			}
		}
	}
}
