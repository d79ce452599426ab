/*
 * Exercises the reward history, referral info and referral claim screens in Robolectric, each
 * opened after signing in as a stub-server user. The history test checks the totals and a row for
 * a product that is gone. The info test checks the referral link, bonus and clipboard copy, then
 * reads each of the two tabs in turn. It also checks that the claim button starts the claim
 * screen. The claim test walks through refused inputs, a server rejection and an accepted claim,
 * then reopens the screen to see the claim in its history.
 */
package com.syrirex.suka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.syrirex.suka.activity.ReferralClaimPointsActivity;
import com.syrirex.suka.activity.ReferralInfoActivity;
import com.syrirex.suka.activity.RewardPointsHistoryActivity;
import com.syrirex.suka.fragments.ReferralFragment;
import com.syrirex.suka.fragments.ReferralPointsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The reward history, referral info with its two tabs, and the referral claim. */
public class ReferralTest extends AppTest {

    @Test
    public void rewardHistoryShowsSessionTotalsAndDeletedProducts() {
        signIn("lukman@suka.id");
        RewardPointsHistoryActivity history = open(RewardPointsHistoryActivity.class);
        // Available and accumulated points are both 5 for this user.
        assertEquals("Poin Tersedia: 5", ((TextView) history.findViewById(R.id.textViewTotalPointsAvailable)).getText().toString());
        assertEquals("Akumulasi Poin: 5", ((TextView) history.findViewById(R.id.textViewTotalPointsAccumulated)).getText().toString());
        RecyclerView list = history.findViewById(R.id.recyclerViewRewardPoints);
        waitUntil(() -> list.getChildCount() == 1);
        String row = screenText(list);
        // A reward whose product no longer exists shows a placeholder instead of a barcode.
        assertTrue(row, row.contains("Product Barcode:Produk telah dihapus!"));
        assertTrue(row, row.contains("Reward Amount:5 Point"));
    }

    @Test
    public void referralInfoShowsLinkBonusAndBothTabs() {
        signIn("fajar@suka.id");
        ReferralInfoActivity info = open(ReferralInfoActivity.class);
        EditText link = info.findViewById(R.id.etReferralLink);
        // The link is filled asynchronously, so the test waits for it to end with the user's
        // referral code.
        waitUntil(() -> link.getText().toString().endsWith("AGN001"));
        assertEquals("Bonus: 8 point", ((TextView) info.findViewById(R.id.tvBonusPoints)).getText().toString());
        info.findViewById(R.id.btnCopyLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put the exact field text on the system clipboard.
        assertEquals(link.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        TabLayout tabs = info.findViewById(R.id.tabLayout);
        assertEquals("Referral Points", tabs.getTabAt(0).getText());
        assertEquals("Referrals", tabs.getTabAt(1).getText());
        ViewPager2 pager = info.findViewById(R.id.viewPager);
        // The first tab's fragment is attached by default, so no page change is needed before
        // reading it.
        RecyclerView points = page(info, ReferralPointsFragment.class).findViewById(R.id.recyclerView);
        waitUntil(() -> points.getAdapter().getItemCount() == 4);
        String firstRow = screenText(points.getChildAt(0));
        // Rows come newest or highest first as the stub orders them. The first is a +2 bonus tied
        // to a product purchase.
        assertTrue(firstRow, firstRow.contains("+2 point") && firstRow.contains("Bonus Purchase [SK"));

        // Switching without animation and idling lets the second fragment attach before it is
        // looked up.
        pager.setCurrentItem(1, false);
        idle();
        RecyclerView referrals = page(info, ReferralFragment.class).findViewById(R.id.recyclerView);
        waitUntil(() -> referrals.getAdapter().getItemCount() == 3);
        assertTrue(screenText(referrals.getChildAt(0)).contains("@suka.id"));

        info.findViewById(R.id.btnClaimPoints).performClick();
        // The click only starts the claim screen, so the test inspects the next started intent
        // rather than opening it.
        assertEquals(ReferralClaimPointsActivity.class.getName(), nextStarted(info).getComponent().getClassName());
    }

    @Test
    public void referralClaimIsCheckedThenBlocksUntilProcessed() {
        signIn("fajar@suka.id");
        ReferralClaimPointsActivity claim = open(ReferralClaimPointsActivity.class);
        TextView current = claim.findViewById(R.id.tvCurrentPoints);
        // The user starts with 8 points.
        waitUntil(() -> current.getText().toString().equals("Point tersedia: 8 Points"));
        assertEquals("1 Poin = Rp500", ((TextView) claim.findViewById(R.id.tvPointValue)).getText().toString());
        EditText points = claim.findViewById(R.id.etPoints);
        // 9 exceeds the 8 available and is refused locally. The toast is already there when
        // performClick returns, with no wait.
        points.setText("9");
        claim.findViewById(R.id.btnSubmitClaim).performClick();
        assertEquals("Pastikan poin mencukupi!", ShadowToast.getTextOfLatestToast());
        // A fractional amount is refused before any request is sent.
        points.setText("2.5");
        claim.findViewById(R.id.btnSubmitClaim).performClick();
        assertEquals("Masukan poin berupa bilangan bulat", ShadowToast.getTextOfLatestToast());
        // 0 passes the local checks, so the server's 422 answer is shown. The button being enabled
        // again marks that the request has finished.
        points.setText("0");
        claim.findViewById(R.id.btnSubmitClaim).performClick();
        waitUntil(() -> claim.findViewById(R.id.btnSubmitClaim).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: 422"));

        points.setText("5");
        claim.findViewById(R.id.btnSubmitClaim).performClick();
        // Accepting 5 leaves 8 - 5 = 3, and the screen then blocks further claims.
        waitUntil(() -> current.getText().toString().equals("Point tersedia: 3 Points"));
        assertEquals(View.GONE, claim.findViewById(R.id.btnSubmitClaim).getVisibility());
        assertEquals(View.VISIBLE, claim.findViewById(R.id.tvAlreadySubmitted).getVisibility());

        // A fresh screen loads the pending claim from the server, shown as -5 Points.
        ReferralClaimPointsActivity again = open(ReferralClaimPointsActivity.class);
        RecyclerView history = again.findViewById(R.id.rvClaimHistory);
        waitUntil(() -> screenText(history).contains("-5 Points"));
        assertTrue(screenText(history).contains("pending"));
    }
}
