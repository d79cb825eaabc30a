/*
 * Tests the group-membership flow end to end against the directory server. The steps are selecting
 * users on the list, opening GroupMembership, choosing groups on GroupList for add, remove or
 * primary, queueing and dequeuing them, and applying the update. Results are checked both on
 * AddRemoveGroupResult and in the directory. Helpers chain screens by launching each activity's
 * next started intent, and every click settles so tasks and alerts are done before the checks.
 */
package com.calvodex.admp.adusermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvodex.admp.adusermgmt.activities.AddRemoveGroupResult;
import com.calvodex.admp.adusermgmt.activities.GroupList;
import com.calvodex.admp.adusermgmt.activities.GroupMembership;
import com.calvodex.admp.adusermgmt.activities.GroupUserList;
import com.calvodex.admp.adusermgmt.activities.List;
import com.calvodex.admp.adusermgmt.activities.UserGroupDialog;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import adstub.AdServer;

public class GroupMembershipTest extends AppTestBase {

	/**
	 * Ticks the given users on the list and picks the groups entry of its popup, both through
	 * OperationsTest helpers, then returns the GroupMembership that opens.
	 */
	static GroupMembership openGroups(String... users) throws Exception {
		List list = OperationsTest.select(false, users);
		OperationsTest.popup(list, R.id.groupMenuDiv);
		return start(list, GroupMembership.class);
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * row is the GroupMembership view clicked, such as addto1, remove1 or primary1; settling lets
	 * the first load fill the adapter.
	 */
	static GroupList groupList(GroupMembership groups, int row) throws Exception {
		click(groups, row);
		GroupList list = start(groups, GroupList.class);
		settle();
		return list;
	}

	/** Ticks groups on the GroupList that a row opens and presses Done: returns the GroupMembership that follows. */
	static GroupMembership choose(GroupMembership groups, int row, String... names) throws Exception {
		GroupList list = groupList(groups, row);
		for (String name : names)
			tick(list, name);
		// Done starts a new GroupMembership, so callers must go on with the returned instance and
		// not the old one.
		click(list, R.id.done);
		return start(list, GroupMembership.class);
	}

	/** Clicks the check box or radio button of a group's row. */
	static void tick(GroupList list, String group) throws Exception {
		ListView listView = (ListView) list.findViewById(R.id.group_list);
		for (int i = 0; i < list.adapter.getCount(); i++)
			if (((GroupDetails) list.adapter.getItem(i)).getGroupName().equals(group)) {
				View row = list.adapter.getView(i, null, listView);
				// actionId 3 is the primary-group list, whose rows use a radio button; the other
				// lists use a check box.
				row.findViewById(list.actionId == 3 ? R.id.radioButton1 : R.id.check1).performClick();
				settle();
				return;
			}
		throw new AssertionError(group + " is not listed");
	}

	static void search(GroupList list, String text) throws Exception {
		// Reveals the search box first, then submits with the IME search action, as the keyboard's
		// search key would.
		list.findViewById(R.id.showSearchDiv1).performClick();
		EditText box = (EditText) list.findViewById(R.id.searchText1);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	/** The row of a user on GroupUserList, made by its adapter. */
	static View userRow(ListView listView, String user) {
		for (int i = 0; i < listView.getAdapter().getCount(); i++)
			if (((CustomView) listView.getAdapter().getItem(i)).getName().equals(user))
				return listView.getAdapter().getView(i, null, listView);
		throw new AssertionError(user + " is not listed");
	}

	static String alert() {
		// Reads only the newest alert dialog and throws when none has been shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static boolean isMember(String group, String user) throws Exception {
		// Finds the group by name and checks its member values for the user's exact DN.
		return entry("(name=" + group + ")").hasAttributeValue("member", user(user).getDN());
	}

	@Test
	public void openCountsTheSelectedUsersAndBackDropsTheQueue() throws Exception {
		GroupMembership groups = openGroups("jdoe", "dlee");
		assertEquals("2", text(groups, R.id.group_selected_count));
		assertEquals("0", text(groups, R.id.add_count));
		groups = choose(groups, R.id.addto1, "Engineers");
		assertEquals("1", text(groups, R.id.add_count));
		click(groups, R.id.back);
		assertTrue(groups.isFinishing());
		assertEquals(0, ((AdmpApplication) groups.getApplication()).getAddGroupList().size());
	}

	@Test
	public void usersAndTheirGroups() throws Exception {
		GroupMembership groups = openGroups("jdoe", "dlee", "tworker");
		click(groups, R.id.user_selected);
		GroupUserList users = start(groups, GroupUserList.class);
		ListView listView = (ListView) users.findViewById(R.id.groupuserlist);
		listView.performItemClick(userRow(listView, "jdoe"), 0, 0);
		settle();
		UserGroupDialog dialog = start(users, UserGroupDialog.class);
		assertEquals("jdoe - Member Of", text(dialog, R.id.group_user_title_list));
		ListView memberOf = (ListView) dialog.findViewById(R.id.memberlistView);
		assertEquals("Domain Users", memberOf.getAdapter().getItem(0));
		assertEquals(3, memberOf.getAdapter().getCount());

		// tworker has no groups, so tapping the row shows the no_group alert instead of opening
		// the dialog.
		listView.performItemClick(userRow(listView, "tworker"), 0, 0);
		settle();
		assertEquals(users.getString(R.string.no_group), alert());

		// Unticking dlee changes the shared selection, so GroupMembership then counts 2 of the
		// three users.
		userRow(listView, "dlee").findViewById(R.id.checkBox1).performClick();
		click(users, R.id.back);
		assertEquals("2", text(start(users, GroupMembership.class), R.id.group_selected_count));
	}

	@Test
	public void addToListsPagesOfGroupsWithSearchRefreshDoneAndBack() throws Exception {
		// Adds 120 groups to the 6 seeded ones that the add list shows, 126 in all, so a second
		// page is needed after the first 100.
		for (int i = 0; i < 120; i++)
			ad.add(new Entry("CN=Team " + i + ",OU=Sales," + AdServer.BASE_DN, new Attribute("objectClass", "group"),
					new Attribute("objectCategory", "group"), new Attribute("name", "Team " + i),
					new Attribute("groupType", "-2147483646"), new Attribute("primaryGroupToken", "" + (2000 + i))));
		GroupList add = groupList(openGroups("jdoe"), R.id.addto1);
		assertEquals("Add To", text(add, R.id.list_title));
		assertEquals(100, add.adapter.getCount());
		// While more pages remain, the total row stays invisible.
		assertEquals(View.INVISIBLE, add.findViewById(R.id.group_count_layout).getVisibility());
		((ListView) add.findViewById(R.id.group_list)).setSelection(99);
		settle();
		assertEquals(126, add.adapter.getCount());
		assertEquals("Total: 126", text(add, R.id.total_group_count));

		// Only Sales Team matches, though the 120 new groups sit in OU=Sales, so the search does
		// not look at the DN.
		search(add, "Sales");
		assertEquals(1, add.adapter.getCount());
		// An empty search returns to the first page of 100.
		search(add, "");
		assertEquals(100, add.adapter.getCount());
		search(add, "Engineer");
		// Refresh drops the Engineer filter and reloads the first page of 100.
		click(add, R.id.refresh);
		assertEquals(100, add.adapter.getCount());

		// The search "e" keeps Engineers and Newsletter both listed, so both can be ticked in one
		// pass.
		search(add, "e");
		tick(add, "Engineers");
		tick(add, "Newsletter");
		click(add, R.id.done);
		GroupMembership groups = start(add, GroupMembership.class);
		assertEquals("2", text(groups, R.id.add_count));

		add = groupList(groups, R.id.addto1);
		// A tick followed by back is discarded, so the add count stays 2.
		tick(add, "Domain Users");
		click(add, R.id.back);
		assertEquals("2", text(start(add, GroupMembership.class), R.id.add_count));
	}

	@Test
	public void primaryGroupListsSecurityGroupsWithOneChoice() throws Exception {
		// Only four groups are offered as primary, and the radio buttons keep one choice: after
		// two ticks the temp list holds only the last one.
		GroupList primary = groupList(openGroups("jdoe"), R.id.primary1);
		assertEquals("Primary Group", text(primary, R.id.list_title));
		assertEquals(4, primary.adapter.getCount());
		tick(primary, "Engineers");
		tick(primary, "Sales Team");
		AdmpApplication application = (AdmpApplication) primary.getApplication();
		assertEquals(1, application.getTempList().size());
		assertEquals("Sales Team", application.getTempList().get(0).getGroupName());
		int selected = 0;
		for (int i = 0; i < primary.adapter.getCount(); i++)
			selected += ((GroupDetails) primary.adapter.getItem(i)).isSelected() ? 1 : 0;
		assertEquals(1, selected);
	}

	@Test
	public void queuesOpenOneAtATimeAndRowsCanBeTakenOut() throws Exception {
		// Two adds are queued, then the empty remove queue is shown, then the add queue; only one
		// queue is visible at a time.
		GroupMembership groups = choose(openGroups("jdoe"), R.id.addto1, "Engineers", "Newsletter");

		click(groups, R.id.removeGroupList);
		assertEquals(View.VISIBLE, groups.findViewById(R.id.remove_noresult).getVisibility());
		click(groups, R.id.addGroupList);
		assertEquals(View.VISIBLE, groups.findViewById(R.id.add_listview).getVisibility());
		assertEquals(View.INVISIBLE, groups.findViewById(R.id.remove_listview).getVisibility());
		ListView queue = (ListView) groups.findViewById(R.id.add_list);
		assertEquals(2, queue.getAdapter().getCount());

		// Removing row 0, Engineers, updates both the count and the queue and leaves Newsletter.
		queue.getAdapter().getView(0, null, queue).findViewById(R.id.remove_group).performClick();
		settle();
		assertEquals("1", text(groups, R.id.add_count));
		assertEquals(1, queue.getAdapter().getCount());
		assertEquals("Newsletter", ((GroupDetails) queue.getAdapter().getItem(0)).getGroupName());
	}

	@Test
	public void updateChecksThenAppliesTheChanges() throws Exception {
		GroupMembership groups = openGroups("jdoe", "dlee");
		// Update checks in order: with nothing queued it alerts selectGroups, and with the same
		// group both added and removed it alerts addremove.
		click(groups, R.id.update);
		assertEquals(groups.getString(R.string.selectGroups), alert());

		groups = choose(choose(groups, R.id.addto1, "Newsletter"), R.id.remove1, "Newsletter");
		click(groups, R.id.update);
		assertEquals(groups.getString(R.string.addremove), alert());

		// Taking Newsletter out of the remove queue leaves a valid set: add Newsletter, remove
		// Sales Team, primary Engineers.
		click(groups, R.id.removeGroupList);
		ListView queue = (ListView) groups.findViewById(R.id.remove_list);
		queue.getAdapter().getView(0, null, queue).findViewById(R.id.remove_group).performClick();
		settle();
		groups = choose(choose(groups, R.id.remove1, "Sales Team"), R.id.primary1, "Engineers");
		click(groups, R.id.update);

		AddRemoveGroupResult result = start(groups, AddRemoveGroupResult.class);
		// AddRemoveGroupResult builds its ListView in code, so it is the only child of the content
		// view.
		ListView rows = (ListView) ((android.view.ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, rows.getAdapter().getCount());
		View dlee = rows.getAdapter().getView(0, null, rows);
		View jdoe = rows.getAdapter().getView(1, null, rows);
		assertEquals("jdoe", ((TextView) jdoe.findViewById(R.id.textView1)).getText().toString());
		// A row reports error_occured when any step for that user failed, while that user's other
		// steps still take effect, as the membership checks below show.
		assertEquals(result.getString(R.string.error_occured), ((TextView) jdoe.findViewById(R.id.textView2)).getText());
		assertTrue(((TextView) jdoe.findViewById(R.id.textView3)).getText().toString()
				.contains(result.getString(R.string.group_error_68)));
		assertTrue(((TextView) dlee.findViewById(R.id.textView3)).getText().toString()
				.contains(result.getString(R.string.group_error_53)));
		assertTrue(isMember("Newsletter", "dlee"));
		assertFalse(isMember("Sales Team", "jdoe"));
		assertTrue(isMember("Engineers", "jdoe"));
		assertEquals("1106", user("jdoe").getAttributeValue("primaryGroupID"));
		assertEquals("1106", user("dlee").getAttributeValue("primaryGroupID"));
	}

	@Test
	public void resultsKeepEveryGroupsOutcomeAndFlagUsersNotFound() throws Exception {
		// dlee is deleted just before the update, so dlee's steps fail and every row reports an
		// error.
		GroupMembership groups = choose(choose(openGroups("jdoe", "dlee"), R.id.addto1, "Newsletter", "Engineers"),
				R.id.remove1, "Print Operators", "Sales Team");
		ad.delete(user("dlee").getDN());
		click(groups, R.id.update);

		AddRemoveGroupResult result = start(groups, AddRemoveGroupResult.class);
		ListView rows = (ListView) ((android.view.ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, rows.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			String user = ((TextView) row.findViewById(R.id.textView1)).getText().toString();
			assertEquals(user, result.getString(R.string.error_occured), ((TextView) row.findViewById(R.id.textView2)).getText());
			// jdoe's detail holds one message per group in the order chosen, joined by commas,
			// with the add and remove parts separated by a blank line.
			if (user.equals("jdoe"))
				assertEquals("Add to groups: The user is already a member of the group, Successful\n\n"
						+ "Remove from groups: The user is not a member of the group, Successful",
						((TextView) row.findViewById(R.id.textView3)).getText().toString());
		}
		// The successful steps were applied even though the same row reports errors.
		assertTrue(isMember("Engineers", "jdoe"));
		assertFalse(isMember("Sales Team", "jdoe"));
	}

	@Test
	public void aLoadAfterAFailedOneFillsTheList() throws Exception {
		GroupList add = groupList(openGroups("jdoe"), R.id.addto1);
		int all = add.adapter.getCount();
		// Dropping every open connection makes the next search fail and show group_not_found; the
		// refresh then must load the full list again.
		ad.closeAllConnections(false);
		search(add, "Engineer");
		assertEquals(View.VISIBLE, add.findViewById(R.id.group_not_found).getVisibility());
		click(add, R.id.refresh);
		assertEquals(all, add.adapter.getCount());
		assertEquals(View.VISIBLE, add.findViewById(R.id.group_list).getVisibility());
	}

	@Test
	public void noUsersSelected() throws Exception {
		GroupMembership groups = openGroups("jdoe");
		click(groups, R.id.user_selected);
		GroupUserList users = start(groups, GroupUserList.class);
		ListView listView = (ListView) users.findViewById(R.id.groupuserlist);
		listView.getAdapter().getView(0, null, listView).findViewById(R.id.checkBox1).performClick();
		click(users, R.id.back);
		groups = start(users, GroupMembership.class);
		click(groups, R.id.update);
		assertEquals(groups.getString(R.string.selectUsers), alert());
	}

	@Test
	public void noNetworkBars() throws Exception {
		GroupMembership groups = openGroups("jdoe");
		GroupList add = groupList(groups, R.id.addto1);
		// A null active network makes the app treat the device as offline.
		shadowOf((ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(add, R.id.refresh);
		assertEquals(View.VISIBLE, add.findViewById(R.id.group_nonetworkconnection).getVisibility());
		click(add, R.id.close_network);
		assertEquals(View.INVISIBLE, add.findViewById(R.id.group_nonetworkconnection).getVisibility());

		click(add, R.id.back);
		groups = start(add, GroupMembership.class);
		// The add row on GroupMembership also checks the network and shows the bar instead of
		// opening GroupList.
		click(groups, R.id.addto1);
		assertEquals(View.VISIBLE, groups.findViewById(R.id.group_nonetworkconnection).getVisibility());
		click(groups, R.id.close_network);
		assertEquals(View.VISIBLE, groups.findViewById(R.id.group_top_layout).getVisibility());

		click(groups, R.id.user_selected);
		GroupUserList users = start(groups, GroupUserList.class);
		ListView listView = (ListView) users.findViewById(R.id.groupuserlist);
		// Tapping a user row shows the offline bar instead of loading that user's groups.
		listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
		assertEquals(View.VISIBLE, users.findViewById(R.id.user_nonetworkconnection).getVisibility());
		click(users, R.id.close_network);
		assertEquals(View.VISIBLE, users.findViewById(R.id.group_top_container).getVisibility());
	}
}
