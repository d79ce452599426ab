/*
 * Drives the ranking tab of the main screen through Robolectric on a phone-sized screen, using the
 * sign-in, idling, waiting and page lookup helpers of the shared test base. Each test signs in as
 * the admin and opens the ranking tab through openRanking. The tests then check the info line,
 * which reports shown and total rows for the chosen range. They also cover switching ranges,
 * loading the next page on scroll, and the PDF written to the public Downloads folder. The last
 * test stops the stub server and puts a loopback HttpServer that always fails on the same port. It
 * checks that a failed page is asked for again rather than skipped.
 */
package com.syrirex.suka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.syrirex.suka.activity.MainActivity;
import com.syrirex.suka.adapter.RankingPagerAdapter;
import com.syrirex.suka.fragments.DistributorFragment;
import com.syrirex.suka.fragments.ResellerFragment;
import com.syrirex.suka.models.RankingItem;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.tom_roush.pdfbox.text.TextPosition;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/** The ranking tab, its range filter, paging and the PDF export, on a phone-sized screen. */
@Config(qualifiers = "w411dp-h891dp")
public class RankingTest extends AppTest {

    /**
     * Signs in before building the activity so it starts with a session. setup() runs create,
     * start and resume. The controller is returned rather than the activity so a test can recreate
     * it later.
     */
    private ActivityController<MainActivity> openRanking() {
        signIn("admin@suka.id");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_ranking);
        idle();
        return controller;
    }

    @Test
    public void rankingTabsFollowTheRangeAndExportLoadedRowsToPdf() throws Exception {
        ActivityController<MainActivity> controller = openRanking();
        MainActivity main = controller.get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Index 2 holds the reseller tab, which is why the other tests page to item 2.
        assertEquals("Distributor", tabs.getTabAt(0).getText());
        assertEquals("Reseller", tabs.getTabAt(2).getText());
        View distributors = page(main, DistributorFragment.class);
        TextView info = distributors.findViewById(R.id.info);
        waitUntil(() -> info.getText().toString().equals("Menampilkan 4/4 data 1 bulan terakhir"));

        ((Spinner) main.findViewById(R.id.spinnerRange)).setSelection(5);
        waitUntil(() -> info.getText().toString().equals("Menampilkan 4/4 data 1 tahun terakhir"));
        RecyclerView rows = distributors.findViewById(R.id.recyclerView);
        String first = screenText(rows.getChildAt(0));
        // Budi's balance is 80; in the year he earned 160, and the rows show what they are ranked by.
        assertTrue(first, first.contains("#1") && first.contains("Budi Santoso") && first.contains("160 Poin"));

        // The Downloads folder may not exist in the test file system, and the export writes
        // ranking_distributor.pdf there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        distributors.findViewById(R.id.save_pdf).performClick();
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ranking_distributor.pdf");
        try (PDDocument document = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Rangking Performance Distributor"));
            // The last entry is rank 4, so all four loaded rows are exported, not only those laid
            // out on screen.
            assertTrue(text, text.contains("Rank: 4"));
            assertTrue(text, text.contains("Name: Budi Santoso"));
            // Collects every number after "Poin: " in page order. The result must be the four
            // ranked values, highest first.
            assertEquals("160 40 20 0", String.join(" ", Pattern.compile("Poin: (\\d+)").matcher(text).results().map(m -> m.group(1)).toArray(String[]::new)));
        }

        // An address over several lines, with a link wider than a line, is wrapped at its spaces.
        DistributorFragment fragment = FragmentManager.findFragment(distributors);
        String address = "Jl. Melati No. 5 RT 03 RW 07 Kelurahan Sukajadi Kecamatan Sukasari Kota Bandung Jawa Barat 40162,"
                + " patokan https://www.google.com/maps/place/Jl.+Melati+No.+5,+Bandung,+Jawa+Barat+40162,+Indonesia depan masjid";
        Gson gson = new Gson();
        // Gson accepts the single-quoted JSON, so the item carries only a name and an address. The
        // export is called directly so the test controls the row.
        fragment.createPdf(List.of(gson.fromJson("{'name':'Budi','address':'" + address + "'}", RankingItem.class)), "a", "b", main);
        try (PDDocument document = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(document);
            // Whitespace is collapsed because wrapping turns spaces into line breaks in the
            // extracted text. The trailing space in the expected text checks that the whole
            // address, including the long link, came through.
            assertTrue(text, text.replaceAll("\\s+", " ").contains("Address: " + address + " "));
        }
        // A line break in an address is reported, not a crash.
        fragment.createPdf(List.of(gson.fromJson("{'name':'Budi','address':'Jl. Melati 5\\nBandung'}", RankingItem.class)), "a", "b", main);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error saving PDF"));

        // Re-created (e.g. turned), the shown tab keeps the chosen range and follows a new one.
        main = controller.recreate().get();
        TextView shown = page(main, DistributorFragment.class).findViewById(R.id.info);
        waitUntil(() -> shown.getText().toString().equals("Menampilkan 4/4 data 1 tahun terakhir"));
        ((Spinner) main.findViewById(R.id.spinnerRange)).setSelection(3);
        waitUntil(() -> shown.getText().toString().equals("Menampilkan 4/4 data 3 bulan terakhir"));
    }

    @Test
    public void rankingPagesToTheLastPage() throws Exception {
        MainActivity main = openRanking().get();
        ViewPager2 pager = main.findViewById(R.id.viewPager);
        // The second argument skips the page animation, and idle() lets the reseller fragment
        // attach before its view is fetched.
        pager.setCurrentItem(2, false);
        idle();
        View resellers = page(main, ResellerFragment.class);
        RecyclerView rows = resellers.findViewById(R.id.recyclerView);
        TextView info = resellers.findViewById(R.id.info);
        // The first page holds 10 of the 13 resellers.
        waitUntil(() -> info.getText().toString().equals("Menampilkan 10/13 data 1 bulan terakhir"));

        // A range chosen while another is loading shows just its own first page.
        ((RankingPagerAdapter) pager.getAdapter()).setFilter("1_year");
        ((RankingPagerAdapter) pager.getAdapter()).setFilter("6_months");
        waitUntil(() -> info.getText().toString().endsWith("/13 data 6 bulan terakhir"));
        // The sleep and idle give any late answer for the one-year range time to arrive. The next
        // assertion then proves it was not shown or added to the rows.
        Thread.sleep(500);
        idle();
        assertEquals("Menampilkan 10/13 data 6 bulan terakhir", info.getText().toString());

        // Position 9 is the last row of the first page, and reaching it loads the remaining 3
        // rows.
        rows.scrollToPosition(9);
        waitUntil(() -> info.getText().toString().equals("Menampilkan 13/13 data 6 bulan terakhir"));

        // Rows filling more than a page stay above its bottom margin.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        resellers.findViewById(R.id.save_pdf).performClick();
        try (PDDocument document = PDDocument.load(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ranking_reseller.pdf"))) {
            // A one-element array lets the overriding method update the value, since a captured
            // local could not be reassigned.
            float[] lowest = {0};
            String text = new PDFTextStripper() {
                @Override
                protected void writeString(String string, List<TextPosition> positions) throws IOException {
                    // Calling super keeps the normal text output while positions are recorded.
                    super.writeString(string, positions);
                    // getYDirAdj measures from the top of the page, so the largest value belongs
                    // to the lowest text.
                    positions.forEach(p -> lowest[0] = Math.max(lowest[0], p.getYDirAdj()));
                }
            }.getText(document);
            assertTrue(text, text.contains("Rank: 13"));
            // A4 is about 842 points high, so all text must lie above roughly 792.
            assertTrue("lowest text at " + lowest[0], lowest[0] < PDRectangle.A4.getHeight() - 50);
        }
    }

    @Test
    public void rankingAsksAgainForAPageThatFailed() throws Exception {
        MainActivity main = openRanking().get();
        ((ViewPager2) main.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        idle();
        View resellers = page(main, ResellerFragment.class);
        RecyclerView rows = resellers.findViewById(R.id.recyclerView);
        waitUntil(() -> screenText(resellers).contains("Menampilkan 10/13"));

        // The network is gone: the user is told.
        int port = URI.create(server.url()).getPort();
        server.stop();
        rows.scrollToPosition(9);
        // String.valueOf turns a missing toast into "null", so the condition can be checked before
        // any toast has been shown.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Gagal memuat data"));

        // Back, the server answers an error status; each next scroll asks for page 2 again.
        List<String> asked = new CopyOnWriteArrayList<>();
        // A backlog of 0 uses the system default. Loopback matches the address the app was talking
        // to.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        failing.createContext("/", exchange -> {
            // Handlers run on the server's thread, which is why a copy-on-write list is used for
            // the queries the test reads.
            asked.add(exchange.getRequestURI().getQuery());
            // A length of -1 sends the 503 status with no response body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        try {
            // Each pass scrolls away and back so reaching row 9 triggers a fresh load. count is a
            // final copy of i for the lambda.
            for (int i = 1; i <= 2; i++) {
                rows.scrollToPosition(0);
                idle();
                rows.scrollToPosition(9);
                int count = i;
                waitUntil(() -> asked.size() == count);
                // The sleep and idle let the failure be handled before the next scroll, so the two
                // requests do not overlap.
                Thread.sleep(200);
                idle();
            }
        } finally {
            failing.stop(0);
        }
        // Both recorded requests must be for page 2, so a failed page is never skipped.
        assertEquals(2, asked.stream().filter(query -> query.contains("page=2")).count());
    }
}
