/*
 * Gives the UI tests one shared directory server and helpers that drive the app the way a user
 * would. The server starts on the first @Before and is reset to its first snapshot before every
 * test, so each test sees the same seeded data. Helpers launch activities through AppLauncher,
 * click or type, then settle so background tasks and their callbacks are done before assertions.
 * Entries are read back over plain LDAP on port 389.
 */
package com.calvodex.admp.adusermgmt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calvodex.admp.adusermgmt.activities.List;
import com.calvodex.admp.adusermgmt.activities.MainActivity;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerSnapshot;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;

import adstub.AdServer;

/** Runs the app from its start against the AD stand-in, which listens on 127.0.0.2 for the tests. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
	protected static final String HOST = "127.0.0.2";
	protected static InMemoryDirectoryServer ad;
	private static InMemoryDirectoryServerSnapshot seed;

	@Before
	public void resetDirectory() throws Exception {
		// Starts the server and takes the seed snapshot only while ad is still null, that is,
		// before any test has changed data.
		if (ad == null) {
			ad = AdServer.start(HOST, new File("target/ad-stub-" + HOST + ".jks"));
			seed = ad.createSnapshot();
		}
		// Restoring before each test undoes the entries that earlier tests added, changed or
		// deleted.
		ad.restoreSnapshot(seed);
	}

	protected static void settle() throws Exception {
		AppLauncher.settle();
	}

	protected static void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		settle();
	}

	protected static void type(View parent, int id, String text) {
		((EditText) parent.findViewById(id)).setText(text);
	}

	/** Fills in and submits the sign-in screen; returns it after the connection task. */
	protected static MainActivity signIn(String host, String user, String password, boolean ssl) throws Exception {
		MainActivity main = AppLauncher.launch(MainActivity.class, null);
		// Fields are looked up under the content view, not the whole window.
		View root = main.findViewById(android.R.id.content);
		type(root, R.id.editText1, host);
		type(root, R.id.editText3, user);
		type(root, R.id.editText4, password);
		// One click toggles the SSL box from its initial state.
		if (ssl)
			main.findViewById(R.id.checkBox1).performClick();
		// click settles, so the connection task has finished when signIn returns.
		click(main, R.id.connect);
		return main;
	}

	/** Signs in as jdoe and opens the user list that the sign-in starts. */
	protected static List openList(boolean ssl) throws Exception {
		MainActivity main = signIn(HOST, "jdoe", AdServer.PASSWORD, ssl);
		// Launching List with the intent that sign-in started gives it the same extras as real
		// navigation would.
		Intent next = shadowOf(main).getNextStartedActivity();
		List list = AppLauncher.launch(List.class, next);
		settle();
		return list;
	}

	/** A row view of the user list, made by its own adapter. */
	protected static View row(List list, String user) {
		// Builds a new row with a null convertView: the view is not attached to the ListView, but
		// its listeners act on the same CustomView as the real row.
		for (int i = 0; i < list.customAdapter.getCount(); i++)
			if (list.customAdapter.getItem(i).getName().equals(user))
				return list.customAdapter.getView(i, null, list.listView);
		throw new AssertionError(user + " is not listed");
	}

	protected static void tickRow(List list, String user) throws Exception {
		row(list, user).findViewById(R.id.checkBox1).performClick();
		settle();
	}

	protected static void tapRow(List list, String user) throws Exception {
		View row = row(list, user);
		// Passes position 0 and id 0 whichever user was found; only the view identifies the row.
		list.listView.performItemClick(row, 0, 0);
		settle();
	}

	/** Reads an entry back from the directory over LDAP. */
	protected static SearchResultEntry entry(String filter) throws Exception {
		// Connects without TLS and without a bind; try-with-resources closes the connection after
		// the single search.
		try (LDAPConnection connection = new LDAPConnection(HOST, 389)) {
			return connection.searchForEntry(AdServer.BASE_DN, SearchScope.SUB, filter);
		}
	}

	protected static SearchResultEntry user(String sAMAccountName) throws Exception {
		// The account name goes into the filter unescaped, so it must not contain filter
		// characters such as parentheses or asterisks.
		return entry("(sAMAccountName=" + sAMAccountName + ")");
	}

	protected static <T extends Activity> T start(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails the test when the next started activity is of another type; with no started
		// activity, the null intent throws instead.
		org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
		return AppLauncher.launch(type, next);
	}
}
