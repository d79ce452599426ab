/*
 * Drives the claim screens against seeded accounts: each test signs in, opens an activity, clicks
 * through it, then reads views, toasts and UserSession. Local input checks answer at once, while
 * anything sent to the server is awaited with waitUntil because the reply comes on another thread.
 */
package com.syrirex.suka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.activity.ClaimDetailActivity;
import com.syrirex.suka.activity.ClaimHistoryActivity;
import com.syrirex.suka.activity.ClaimPointsActivity;
import com.syrirex.suka.helpers.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Withdrawing points, the claim history and a claim's detail. */
public class ClaimsTest extends AppTest {

    @Test
    public void claimRefusesEmptyAndTooManyPointsThenLowersTheBalance() {
        signIn("fajar@suka.id");
        ClaimPointsActivity claim = open(ClaimPointsActivity.class);
        // This account starts with 50 points, the limit the checks below test against.
        assertEquals("Tersedia: 50 Poin", ((TextView) claim.findViewById(R.id.textViewMaxClaimablePoints)).getText().toString());
        assertEquals("1 Poin = Rp1000", ((TextView) claim.findViewById(R.id.placeholder)).getText().toString());
        EditText points = claim.findViewById(R.id.editTextPointsToClaim);

        // Refused without waiting: the toast is checked right after the click.
        claim.findViewById(R.id.buttonSubmitClaim).performClick();
        assertEquals("Masukan point yang diajukan", ShadowToast.getTextOfLatestToast());
        // 51 is one more than the 50 available, so it must be refused.
        points.setText("51");
        claim.findViewById(R.id.buttonSubmitClaim).performClick();
        assertEquals("Pastikan poin mencukupi!", ShadowToast.getTextOfLatestToast());
        points.setText("2.5");
        claim.findViewById(R.id.buttonSubmitClaim).performClick();
        assertEquals("Masukan poin berupa bilangan bulat", ShadowToast.getTextOfLatestToast());
        // Zero passes the local checks and reaches the server, which answers 422. The wait treats
        // the button being enabled again as the end of the request, and the screen must stay open.
        points.setText("0");
        claim.findViewById(R.id.buttonSubmitClaim).performClick();
        waitUntil(() -> claim.findViewById(R.id.buttonSubmitClaim).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: 422"));
        assertFalse(claim.isFinishing());

        points.setText("20");
        claim.findViewById(R.id.buttonSubmitClaim).performClick();
        waitUntil(claim::isFinishing);
        assertEquals("Selamat, poin berhasil diajukan!", ShadowToast.getTextOfLatestToast());
        // The session user reflects the claim: 50 - 20 = 30 points left and one pending claim.
        assertEquals(30, UserSession.getCurrentUser().getTotalPoints());
        assertEquals(1, UserSession.getCurrentUser().getPendingClaims());
    }

    @Test
    public void pendingClaimHidesTheButton() {
        // This account has a claim still pending, so the screen hides the submit button and
        // explains why in the placeholder.
        signIn("budi@suka.id");
        ClaimPointsActivity claim = open(ClaimPointsActivity.class);
        assertEquals(View.GONE, claim.findViewById(R.id.buttonSubmitClaim).getVisibility());
        assertTrue(((TextView) claim.findViewById(R.id.placeholder)).getText().toString().startsWith("Anda masih memiliki pengajuan klaim"));
    }

    @Test
    public void historyAmountUsesTheCustomRateWhenSetAndTapOpensTheDetail() {
        signIn("budi@suka.id");
        ClaimHistoryActivity history = open(ClaimHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerViewClaimHistory);
        // The adapter and its two rows arrive only after the history request answers.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        String rows = screenText(list);
        // The first row's 30 points, confirmed by the detail below, show as Rp45000, which is 1500
        // per point.
        assertTrue(rows, rows.contains("Anda mengajukan penarikan sebesar Rp45000"));
        assertTrue(rows, rows.contains("Anda mengajukan penarikan sebesar Rp75000"));
        assertTrue(rows, rows.contains("Status: pending"));

        // Tapping the first row starts the detail activity. nextStarted reads its intent, which is
        // then opened to check the fields passed to it.
        list.getChildAt(0).performClick();
        Intent detail = nextStarted(history);
        assertEquals(ClaimDetailActivity.class.getName(), detail.getComponent().getClassName());
        ClaimDetailActivity activity = open(ClaimDetailActivity.class, detail);
        assertEquals("30 Point", ((TextView) activity.findViewById(R.id.textViewPointAmount)).getText().toString());
        assertEquals("Status: pending", ((TextView) activity.findViewById(R.id.textViewStatus)).getText().toString());
        assertEquals("Details: Anda mengajukan penarikan sebesar Rp45000", ((TextView) activity.findViewById(R.id.textViewDetails)).getText().toString());
    }

    @Test
    public void historyAmountUsesTheDefaultRateWithoutCustomRate() {
        signIn("citra@suka.id");
        ClaimHistoryActivity history = open(ClaimHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerViewClaimHistory);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        // This account has no custom rate, so its one row is priced at the default rate.
        assertTrue(screenText(list).contains("Anda mengajukan penarikan sebesar Rp10000"));
    }
}
