/*
 * Robolectric tests of the screens that list users by role: the member tree in TreeViewActivity,
 * the flat list in UserListActivity, the scan-user tab of MainActivity, and the MyTreeViewHolder
 * adapter on its own. Each screen test signs in with an account and opens a screen with the role
 * in the "role" extra built by forRole. It then waits on adapter counts, view visibility or the
 * latest toast, and asserts on row text, colours or the intent the screen starts. Search boxes are
 * reached through searchView. Every count asserted (10 a page, 12, 11, 7, 5, 2) comes from what
 * the app's server returns for that account.
 */
package com.syrirex.suka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amrdeveloper.treeview.TreeNode;
import com.amrdeveloper.treeview.TreeViewAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syrirex.suka.activity.MainActivity;
import com.syrirex.suka.activity.ScanActivity;
import com.syrirex.suka.activity.TreeViewActivity;
import com.syrirex.suka.activity.UserListActivity;
import com.syrirex.suka.adapter.MyTreeViewHolder;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The user tree and list by role, picking a user to scan, and the simple tree adapter. */
public class UsersTest extends AppTest {

    /**
     * Builds an explicit intent to the given screen with the role to list under the "role" extra;
     * tests pass the same class here and to open, so the intent's component matches the activity
     * started.
     */
    private static Intent forRole(Class<?> screen, String role) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("role", role);
    }

    /**
     * Depth-first walk in child order that returns the first SearchView met, or null if there is
     * none; callers use the result unchecked, so a screen without one fails its test with a
     * NullPointerException.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void treePagesToTheLastPageAndPagesSearches() {
        // This account has 12 resellers below it: page 1 shows 10 and page 2 adds 2.
        signIn("gudang.jakarta@suka.id");
        TreeViewActivity tree = open(TreeViewActivity.class, forRole(TreeViewActivity.class, "Reseller"));
        RecyclerView list = tree.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Scrolling to the last loaded row (index 9 of 10) is what makes the screen ask for the
        // next page.
        list.scrollToPosition(9);
        // 10 + 2 = 12 rows; also waiting for the loading indicator to be hidden shows the page
        // request has finished, not just that rows arrived.
        waitUntil(() -> list.getAdapter().getItemCount() == 12 && tree.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        list.scrollToPosition(11);
        idle();
        String rows = screenText(list);
        assertTrue(rows, rows.contains("Nama: Umi") && rows.contains("[Reseller]"));

        SearchView search = searchView(tree.getWindow().getDecorView());
        // setQuery with submit false only changes the text, so the list has to refresh on text
        // change alone.
        search.setQuery("Saputra", false);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(screenText(list).contains("Tono"));

        // A search pages on with its own text: 11 of the 12 resellers hold an "a".
        search.setQuery("a", false);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        TreeViewAdapter nodes = (TreeViewAdapter) list.getAdapter();
        // 11 rows means the second page of the "a" search added one row; the last node having the
        // user layout shows it is a user, not a loading row left at the end.
        waitUntil(() -> nodes.getItemCount() == 11 && nodes.getTreeNodes().get(10).getLayoutId() == R.layout.list_item_user);
        View noData = tree.findViewById(R.id.no_data_text);
        search.setQuery("Zulkifli", false);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        search.setQuery("", false);
        // An empty query brings back the unfiltered first page of 10 and hides the no-data text
        // again.
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && noData.getVisibility() == View.GONE);

        // A page that fails says so and drops its loading row.
        server.stop();
        // With 10 rows loaded again, scrolling to index 9 requests page 2 from the stopped server.
        list.scrollToPosition(9);
        // String.valueOf turns a missing toast (null) into "null", so the check keeps waiting
        // instead of throwing.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: "));
        // The last row still has the user layout after the failure, so the loading row was
        // removed.
        assertEquals(R.layout.list_item_user, nodes.getTreeNodes().get(nodes.getItemCount() - 1).getLayoutId());
    }

    @Test
    public void treeShowsMembersUnderTheirUplineWithLastScanColour() {
        signIn("budi@suka.id");
        TreeViewActivity tree = open(TreeViewActivity.class, forRole(TreeViewActivity.class, "Agen"));
        RecyclerView list = tree.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 2);
        TextView lastOrder = list.getChildAt(0).findViewById(R.id.textViewLastOrder);
        // getColor resolves the resource to the same ARGB int that getCurrentTextColor returns, so
        // the two compare directly.
        assertEquals(tree.getColor(R.color.green_ok), lastOrder.getCurrentTextColor());
        // Clicking a tree row expands it in place: 2 rows plus 5 children gives the 7 asserted
        // below.
        list.getChildAt(0).performClick();
        idle();
        // Fajar's five resellers now stand under him.
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void userListShowsTheRoleAndSearches() {
        signIn("fajar@suka.id");
        UserListActivity users = open(UserListActivity.class, forRole(UserListActivity.class, "Reseller"));
        RecyclerView list = users.findViewById(R.id.recyclerViewUsers);
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(screenText(list.getChildAt(0)).contains("Nama: Indah"));

        searchView(users.getWindow().getDecorView()).setQuery("Joko", false);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(screenText(list).contains("Joko"));
    }

    @Test
    public void userListPagesOnThenSearchesFromTheFirstPage() {
        signIn("gudang.jakarta@suka.id");
        UserListActivity users = open(UserListActivity.class, forRole(UserListActivity.class, "Reseller"));
        RecyclerView list = users.findViewById(R.id.recyclerViewUsers);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        // After 12 rows are loaded, a search must restart at page 1 and replace them: 1 row, not
        // 12 + 1.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        searchView(users.getWindow().getDecorView()).setQuery("Saputra", false);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(screenText(list).contains("Tono"));
    }

    @Test
    public void scanUserListsTheRoleBelowInvitesAndOpensTheScanner() {
        signIn("gudang.jakarta@suka.id");
        MainActivity main = open(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_scan_user);
        idle();
        assertEquals("Scan Distributor", ((TextView) main.findViewById(R.id.title_bar)).getText().toString());
        Spinner spinner = main.findViewById(R.id.spinnerAgents);
        // The spinner gets its adapter only once the users arrive, so null is checked before
        // counting.
        waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);
        assertEquals("Budi Santoso", spinner.getAdapter().getItem(0));

        EditText code = main.findViewById(R.id.editTextReferralCode);
        main.findViewById(R.id.buttonInvite).performClick();
        assertEquals("Referral code is required", code.getError().toString());
        code.setText("AGN004");
        main.findViewById(R.id.buttonInvite).performClick();
        waitUntil(() -> "User tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
        code.setText("DST004");
        main.findViewById(R.id.buttonInvite).performClick();
        waitUntil(() -> "User berhasil ditambahkan dengan kode: DST004".equals(ShadowToast.getTextOfLatestToast()));

        idle();
        main.findViewById(R.id.buttonScanAgent).performClick();
        Intent scan = nextStarted(main);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // The intent carries the picked user's id as targetId (the 0 default would mean the extra
        // is absent) and the role as type.
        assertEquals(4, scan.getIntExtra("targetId", 0));
        assertEquals("Distributor", scan.getStringExtra("type"));

        // An invite still running when the screen is left calls nothing back on it (its toast
        // would crash without a context); requests wait on a test scheduler until then.
        TestScheduler io = new TestScheduler();
        List<Throwable> crashes = new ArrayList<>();
        // With the io scheduler replaced, the invite sent next stays queued until triggerActions,
        // so the screen can be left first.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        // Errors RxJava cannot deliver go to this list instead of being rethrown, so a crash in
        // the late callback reaches the assertion.
        RxJavaPlugins.setErrorHandler(crashes::add);
        code.setText("AGN004");
        main.findViewById(R.id.buttonInvite).performClick();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_dashboard);
        // Runs main-thread work from the tab switch, including tasks delayed up to a second,
        // before the queued request is let through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        io.triggerActions();
        idle();
        // Reset comes before the assertion so a failure does not leave the replaced scheduler and
        // handler in place for later tests.
        RxJavaPlugins.reset();
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void scanUserRefusesWhenNoUserIsPickedThenScansAnInvitedOne() {
        signIn("wawan@suka.id");
        MainActivity main = open(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_scan_user);
        idle();
        assertEquals("Scan Reseller", ((TextView) main.findViewById(R.id.title_bar)).getText().toString());
        Spinner spinner = main.findViewById(R.id.spinnerAgents);
        waitUntil(() -> spinner.getAdapter() != null);
        main.findViewById(R.id.buttonScanAgent).performClick();
        // With no user picked the screen only shows this toast; nextStarted giving null confirms
        // nothing was started.
        assertEquals("User cannot be null", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(main));

        ((EditText) main.findViewById(R.id.editTextReferralCode)).setText("RSL013");
        main.findViewById(R.id.buttonInvite).performClick();
        waitUntil(() -> spinner.getAdapter().getCount() == 1);
        assertEquals("Vina Melati", spinner.getAdapter().getItem(0));
        idle();
        main.findViewById(R.id.buttonScanAgent).performClick();
        Intent scan = nextStarted(main);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // 23 is the id of the user just invited, the only spinner entry.
        assertEquals(23, scan.getIntExtra("targetId", 0));
    }

    @Test
    public void simpleTreeAdapterListsTheRootsChildren() {
        TreeNode root = new TreeNode("root", R.layout.tree_item);
        root.addChild(new TreeNode("Gudang Jakarta", R.layout.tree_item));
        root.addChild(new TreeNode("Gudang Surabaya", R.layout.tree_item));
        RecyclerView list = new RecyclerView(Robolectric.buildActivity(MainActivity.class).get());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new MyTreeViewHolder.MyTreeViewAdapter(root));
        // The RecyclerView is not attached to a window, so an explicit measure and layout at 480
        // by 800 is what makes it bind and add row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Only the root's two children get rows, in insertion order; the root itself is not shown.
        assertEquals("Gudang Jakarta\nGudang Surabaya\n", screenText(list));
    }
}
