/*
 * Robolectric tests of the sign-in screen against the AdServer directory. They cover a good
 * sign-in that opens the user list and stores the password so the next launch signs in by itself,
 * and the errors for an empty password, a wrong password and a wrong address. They also cover
 * LDAPS with a trusted and an untrusted certificate, and the help and website links.
 */
package com.calvodex.admp.adusermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.calvodex.admp.adusermgmt.activities.List;
import com.calvodex.admp.adusermgmt.activities.MainActivity;
import com.calvodex.admp.adusermgmt.activities.MainHelp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import adstub.AdServer;

public class SignInTest extends AppTestBase {

	static String barText(MainActivity main) {
		View bar = main.getSupportActionBar().getCustomView();
		TextView error = (TextView) bar.findViewById(R.id.textView1);
		// Returns null when the custom view has no textView1, which is how the tests tell the
		// normal bar from the error bar.
		return error == null ? null : error.getText().toString();
	}

	@Test
	public void signInListsUsersSavesThePasswordEncryptedAndSignsInAgainByItself() throws Exception {
		List list = openList(false);
		TextView title = (TextView) list.getSupportActionBar().getCustomView().findViewById(R.id.domainTitle);
		assertEquals("example.com", title.getText().toString());
		assertEquals(12, list.customAdapter.getCount());
		assertEquals("guest", list.customAdapter.getItem(0).getName());
		assertEquals("-", list.customAdapter.getItem(0).getOU());

		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myprefs", 0);
		// The stored value is not the password itself, but decrypting it with the key string given
		// here returns the password, so that key must match the one the app uses.
		assertNotEquals(AdServer.PASSWORD, prefs.getString("pass", null));
		assertEquals(AdServer.PASSWORD, new Encryption().decrypt("jdoe12345678", prefs.getString("pass", null)));

		// A fresh MainActivity that finds the saved preferences goes straight on to List without
		// any input.
		MainActivity again = AppLauncher.launch(MainActivity.class, null);
		settle();
		assertEquals(List.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signInErrors() throws Exception {
		MainActivity main = signIn(HOST, "jdoe", "", false);
		assertEquals(main.getString(R.string.details), ShadowToast.getTextOfLatestToast());

		main = signIn(HOST, "jdoe", "wrong", false);
		// A refused bind leaves the user on this screen with invalid_user in the error bar.
		// Closing that bar brings back the normal bar with its help button.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.invalid_user), barText(main));
		main.getSupportActionBar().getCustomView().findViewById(R.id.close_error).performClick();
		settle();
		assertNull(barText(main));
		assertNotNull(main.getSupportActionBar().getCustomView().findViewById(R.id.help));

		// An address other than HOST, with correct credentials, gives verifyip rather than
		// invalid_user.
		main = signIn("127.0.0.4", "jdoe", AdServer.PASSWORD, false);
		assertEquals(main.getString(R.string.verifyip), barText(main));
	}

	@Test
	public void sslSignInUsesLdapsWithATrustedCertificate() throws Exception {
		MainActivity main = signIn(HOST, "jdoe", AdServer.PASSWORD, true);
		assertEquals(List.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("ldaps", ((AdmpApplication) main.getApplication()).getType());
	}

	@Test
	public void sslSignInToAnUntrustedCertificateShowsTheCertificateDialog() throws Exception {
		// a domain controller whose certificate this device does not trust
		AdServer.start("127.0.0.3", null);
		// The server was started with a null trust store, so its new certificate was written
		// nowhere. The sign-in therefore stops at the ssldialog dialog instead of opening the
		// list.
		MainActivity main = signIn("127.0.0.3", "jdoe", AdServer.PASSWORD, true);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.ssldialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void helpAndWebsiteFromTheSignInScreen() throws Exception {
		MainActivity main = AppLauncher.launch(MainActivity.class, null);
		main.getSupportActionBar().getCustomView().findViewById(R.id.help).performClick();
		assertEquals(MainHelp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.linkimagetext).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
	}
}
