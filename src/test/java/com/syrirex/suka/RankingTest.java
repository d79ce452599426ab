package com.syrirex.suka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.syrirex.suka.activity.MainActivity;
import com.syrirex.suka.fragments.DistributorFragment;
import com.syrirex.suka.fragments.ResellerFragment;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.regex.Pattern;

/** Job 21: the ranking tab, its range filter, paging and the PDF export, on a phone-sized screen. */
@Config(qualifiers = "w411dp-h891dp")
public class RankingTest extends AppTest {

    private MainActivity openRanking() {
        signIn("admin@suka.id");
        MainActivity main = open(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_ranking);
        idle();
        return main;
    }

    @Test
    public void rankingTabsFollowTheRangeAndExportLoadedRowsToPdf() throws Exception {
        MainActivity main = openRanking();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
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

        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        distributors.findViewById(R.id.save_pdf).performClick();
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ranking_distributor.pdf");
        try (PDDocument document = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Rangking Performance Distributor"));
            assertTrue(text, text.contains("Rank: 4"));
            assertTrue(text, text.contains("Name: Budi Santoso"));
            assertEquals("160 40 20 0", String.join(" ", Pattern.compile("Poin: (\\d+)").matcher(text).results().map(m -> m.group(1)).toArray(String[]::new)));
        }
    }

    @Test
    public void rankingPagesToTheLastPage() {
        MainActivity main = openRanking();
        ((ViewPager2) main.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        idle();
        View resellers = page(main, ResellerFragment.class);
        RecyclerView rows = resellers.findViewById(R.id.recyclerView);
        TextView info = resellers.findViewById(R.id.info);
        waitUntil(() -> info.getText().toString().equals("Menampilkan 10/13 data 1 bulan terakhir"));
        rows.scrollToPosition(9);
        waitUntil(() -> info.getText().toString().equals("Menampilkan 13/13 data 1 bulan terakhir"));
    }
}
