/*
 * Robolectric tests of the user list screen, List, opened through openList and fed by the AdServer
 * directory. They cover paging in steps of a hundred, search and its no-result state, the details
 * screen and the switch to the selection bar when rows are ticked. They also cover the menu popup
 * with help and sign-out, the back dialog and the error bar when there is no network. bar, search
 * and details are shared readers, and OperationsTest uses details too.
 */
package com.calvodex.admp.adusermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvodex.admp.adusermgmt.activities.Help;
import com.calvodex.admp.adusermgmt.activities.List;
import com.calvodex.admp.adusermgmt.activities.MainActivity;
import com.calvodex.admp.adusermgmt.activities.UserDetails;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import adstub.AdServer;

public class UserListTest extends AppTestBase {

	static String bar(List list, int id) {
		TextView text = (TextView) list.getSupportActionBar().getCustomView().findViewById(id);
		// Returns null when the bar on show lacks that id, so looking up total or domainTitle also
		// tells which bar is up.
		return text == null ? null : text.getText().toString();
	}

	static void search(List list, String text) throws Exception {
		EditText box = (EditText) list.findViewById(R.id.editText1);
		box.setText(text);
		// The editor action plays the keyboard's search key once the text is set; settle then lets
		// the results come in.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	static String[] details(List list, String user) throws Exception {
		tapRow(list, user);
		UserDetails details = start(list, UserDetails.class);
		String[] shown = new String[9];
		// The nine value views are read in screen order, which fixes the index callers use: 6
		// reads Expired for fgreen, 7 Disabled for asmith and 8 Lockedout for bwhite, as the tests
		// below show.
		for (int i = 0; i < 9; i++)
			shown[i] = ((TextView) details.findViewById(new int[] { R.id.textView2, R.id.textView4, R.id.textView6,
					R.id.textView8, R.id.textView10, R.id.textView12, R.id.textView14, R.id.textView16,
					R.id.textView18 }[i])).getText().toString();
		assertEquals(user, details.getSupportActionBar().getTitle());
		return shown;
	}

	@Test
	public void browsePagesOfAHundredAndRefresh() throws Exception {
		// Adding 150 users straight to the directory makes 162 with the twelve seeded ones, which
		// is more than one page.
		for (int i = 0; i < 150; i++)
			ad.add(new Entry("CN=Paged " + i + ",OU=Sales," + AdServer.BASE_DN, new Attribute[] {
					new Attribute("objectClass", "top", "person", "user"),
					new Attribute("objectCategory", "person"),
					new Attribute("sAMAccountName", "paged" + i),
					new Attribute("canonicalName", "example.com/Sales/Paged " + i) }));
		List list = openList(false);
		assertEquals(100, list.customAdapter.getCount());
		assertEquals(View.INVISIBLE, list.totalText.getVisibility());

		// Scrolling to row 99, the last of the first page, loads the remaining 62 (162 - 100), and
		// only then is the total shown. Refresh goes back to the first hundred and hides the total
		// again.
		list.listView.setSelection(99);
		settle();
		assertEquals(162, list.customAdapter.getCount());
		assertEquals(View.VISIBLE, list.totalText.getVisibility());
		assertEquals("Total: 162", list.totalText.getText().toString());

		list.getSupportActionBar().getCustomView().findViewById(R.id.refresh).performClick();
		settle();
		assertEquals(100, list.customAdapter.getCount());
		assertEquals(View.INVISIBLE, list.totalText.getVisibility());
	}

	@Test
	public void searchByNameThenSamAccountNameAndNoResult() throws Exception {
		List list = openList(false);
		click(list, R.id.imageView1);
		assertEquals(View.VISIBLE, list.findViewById(R.id.editText1).getVisibility());

		// "doe" finds jdoe by its name and "fgre" finds fgreen by the start of its account name;
		// each is the only hit.
		search(list, "doe");
		assertEquals(1, list.customAdapter.getCount());
		assertEquals("jdoe", list.customAdapter.getItem(0).getName());
		assertEquals("Total: 1", list.totalText.getText().toString());

		search(list, "fgre");
		assertEquals("fgreen", list.customAdapter.getItem(0).getName());
		assertEquals(1, list.customAdapter.getCount());

		// With no hit, the list is hidden and the no-result text and refresh icon take its place.
		// An empty search brings all twelve users back.
		search(list, "nobody");
		assertEquals(View.VISIBLE, list.noresult.getVisibility());
		assertEquals(View.VISIBLE, list.refreshicon.getVisibility());
		assertEquals(View.INVISIBLE, list.listView.getVisibility());

		search(list, "");
		assertEquals(12, list.customAdapter.getCount());
		assertEquals(View.VISIBLE, list.listView.getVisibility());

		click(list, R.id.imageView1);
		search(list, "doe");
		// Closing the box with imageView2 also drops the filter, so the full twelve users return.
		click(list, R.id.imageView2);
		assertEquals(View.INVISIBLE, list.findViewById(R.id.editText1).getVisibility());
		assertEquals(12, list.customAdapter.getCount());
	}

	@Test
	public void detailsShowTheUserAndItsStates() throws Exception {
		List list = openList(false);
		String[] jdoe = details(list, "jdoe");
		assertEquals("John Doe|jdoe|jdoe@example.com|jdoe@example.com|Sales|+1 555 0101|Active|Enabled|Active",
				String.join("|", jdoe));
		assertEquals("Disabled", details(list, "asmith")[7]);
		assertEquals("Lockedout", details(list, "bwhite")[8]);
		assertEquals("Expired", details(list, "fgreen")[6]);
	}

	@Test
	public void selectingUsersSwitchesToTheSelectionBar() throws Exception {
		List list = openList(false);
		tickRow(list, "jdoe");
		assertEquals("1", bar(list, R.id.total));
		// Clicking a row's checkrel view is a second way to tick a row, and it raises the count to
		// 2.
		row(list, "dlee").findViewById(R.id.checkrel).performClick();
		settle();
		assertEquals("2", bar(list, R.id.total));

		tickRow(list, "jdoe");
		tickRow(list, "dlee");
		// Once nothing is ticked, the normal bar with the domain title returns.
		assertEquals("example.com", bar(list, R.id.domainTitle));

		tickRow(list, "jdoe");
		list.getSupportActionBar().getCustomView().findViewById(R.id.clear).performClick();
		settle();
		assertEquals("example.com", bar(list, R.id.domainTitle));
		// clear unticks everything at once, leaving getAll at 0.
		assertEquals(0, list.getAll());
	}

	@Test
	public void menuPopupHelpAndSignOut() throws Exception {
		List list = openList(false);
		click(list, R.id.menu);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.helpdiv).performClick();
		assertEquals(Help.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		click(list, R.id.menu);
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.logoutDiv).performClick();
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.signout), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(list.isFinishing());
		// After signing out, a new MainActivity starts nothing by itself, unlike after a sign-in
		// in SignInTest, so the saved sign-in is gone.
		MainActivity main = start(list, MainActivity.class);
		settle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backAsksBeforeLeavingAndTheLinkOpensTheWebsite() throws Exception {
		List list = openList(false);
		click(list, R.id.linkText);
		assertEquals(Intent.ACTION_VIEW, shadowOf(list).getNextStartedActivity().getAction());

		list.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.exit_dialog), shadowOf(dialog).getMessage());
		// Back only opens the exit dialog; the screen finishes when the positive button is
		// pressed.
		assertFalse(list.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(list.isFinishing());
	}

	@Test
	public void noNetworkShowsTheErrorBar() throws Exception {
		List list = openList(false);
		ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the next refresh show the wifi error instead of
		// loading. Closing that error brings back the bar with the domain title.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		list.getSupportActionBar().getCustomView().findViewById(R.id.refresh).performClick();
		settle();
		assertEquals(list.getString(R.string.wifi), bar(list, R.id.textView1));
		list.getSupportActionBar().getCustomView().findViewById(R.id.close_error).performClick();
		settle();
		assertNotNull(bar(list, R.id.domainTitle));
	}
}
