/*
 * Checks MainActivity for several seeded roles. Each test signs in and opens the activity, then
 * reads view visibility and text, clicks buttons and reads the intents they start, or drives the
 * navigation graph directly. Counts from the dashboard request are awaited with waitUntil. Values
 * asserted right after open must already be set when the single idle in open returns.
 */
package com.syrirex.suka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syrirex.suka.activity.ClaimPointsActivity;
import com.syrirex.suka.activity.MainActivity;
import com.syrirex.suka.activity.ReferralInfoActivity;
import com.syrirex.suka.activity.RewardPointsHistoryActivity;
import com.syrirex.suka.activity.ScanActivity;
import com.syrirex.suka.activity.TreeViewActivity;
import com.syrirex.suka.helpers.UserSession;

import org.junit.Test;

/** The dashboard with its role sections, the profile, and the other destinations. */
public class MainScreensTest extends AppTest {

    @Test
    public void dashboardShowsUserAndCountsAndOpensTheJobs() {
        signIn("gudang.jakarta@suka.id");
        MainActivity main = open(MainActivity.class);
        TextView countReseller = main.findViewById(R.id.count_reseller);
        // The dashboard answers on another thread, so the test waits for one count. The other two
        // are read without waiting, which assumes they are filled in the same update.
        waitUntil(() -> countReseller.getText().toString().equals("12"));
        assertEquals("2", ((TextView) main.findViewById(R.id.count_distributor)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.count_agent)).getText().toString());
        String screen = screenText(main);
        assertTrue(screen, screen.contains("Selamat datang, Gudang Jakarta"));
        assertTrue(screen, screen.contains("Kode Anda: GDG001"));
        // A warehouse scans products instead of showing a balance.
        assertEquals(View.VISIBLE, main.findViewById(R.id.scan_me).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.balance).getVisibility());

        // Each click starts one activity, and nextStarted takes the next started intent off the
        // shadow. Every assertion therefore checks the intent of the click just before it.
        main.findViewById(R.id.more_agent).performClick();
        assertEquals(TreeViewActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.scan_me).performClick();
        // The scan button marks its intent with scanAdmin set to true; the default of false makes
        // a missing extra fail.
        assertTrue(nextStarted(main).getBooleanExtra("scanAdmin", false));
        main.findViewById(R.id.btn_penarikan).performClick();
        assertEquals(ClaimPointsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.listreward).performClick();
        assertEquals(RewardPointsHistoryActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.btn_referral_info).performClick();
        assertEquals(ReferralInfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void dashboardSectionsFollowTheRole() {
        // A distributor sees only the agent section and the balance, with no scan button.
        signIn("budi@suka.id");
        MainActivity distributor = open(MainActivity.class);
        assertEquals(View.VISIBLE, distributor.findViewById(R.id.ll_agent).getVisibility());
        assertEquals(View.GONE, distributor.findViewById(R.id.ll_reseller).getVisibility());
        assertEquals(View.GONE, distributor.findViewById(R.id.ll_warehouse).getVisibility());
        assertEquals(View.GONE, distributor.findViewById(R.id.scan_me).getVisibility());
        assertEquals(View.VISIBLE, distributor.findViewById(R.id.balance).getVisibility());
        // Read right after open without a wait, so the balance must be on screen once open's idle
        // returns.
        assertEquals("80", ((TextView) distributor.findViewById(R.id.saldo_amount)).getText().toString());

        // Signing in again replaces the stored token and the session user, so the next
        // MainActivity opens as this reseller.
        signIn("indah@suka.id");
        MainActivity reseller = open(MainActivity.class);
        for (int section : new int[]{R.id.ll_warehouse, R.id.ll_distributor, R.id.ll_agent, R.id.ll_reseller}) {
            assertEquals(View.GONE, reseller.findViewById(section).getVisibility());
        }
        assertEquals(View.GONE, reseller.findViewById(R.id.email_verification_section).getVisibility());

        // A restored process keeps the token but has no session user yet: the dashboard still opens.
        UserSession.setCurrentUser(null);
        assertEquals(View.GONE, open(MainActivity.class).findViewById(R.id.email_verification_section).getVisibility());
    }

    @Test
    public void unverifiedEmailBannerOpensTheProfileTab() {
        signIn("eka@suka.id");
        MainActivity main = open(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.email_verification_section).getVisibility());
        // The click switches tabs, and idle lets the navigation and the profile fragment run
        // before the checks.
        main.findViewById(R.id.btnVerifyEmail).performClick();
        idle();
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.navigation_profile, bottomNavigation.getSelectedItemId());
        String profile = ((TextView) main.findViewById(R.id.tvProfile)).getText().toString();
        // The profile text marks the unverified address and carries the account's referral code.
        assertTrue(profile, profile.contains("eka@suka.id (belum diverifikasi)"));
        assertTrue(profile, profile.contains("Kode referral: DST004"));
    }

    @Test
    public void homeAndCameraScanAreDestinationsOfTheGraph() {
        signIn("fajar@suka.id");
        MainActivity main = open(MainActivity.class);
        // Navigates the graph directly instead of through the bottom bar.
        NavController navController = Navigation.findNavController(main, R.id.nav_host_fragment);
        navController.navigate(R.id.navigation_home);
        idle();
        assertEquals(R.id.navigation_home, navController.getCurrentDestination().getId());
        navController.navigate(R.id.navigation_scan);
        idle();
        // isShown also requires every ancestor to be visible, so this proves the scan destination
        // is on screen, not just inflated.
        assertTrue(main.findViewById(R.id.scanner).isShown());
    }
}
