/*
 * Builds the ranking screen: a ViewPager2 of pages titled by TABS through a TabLayoutMediator, and
 * a spinner of time ranges. Spinner positions map to range keys in RANGES. A key reaches the pager
 * adapter's setFilter only when it differs from currentRange.
 */
package com.syrirex.suka.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.syrirex.suka.R;
import com.syrirex.suka.adapter.RankingPagerAdapter;

/**
 * The ranking tab: one page per role and a range picker that applies to all three.
 */
public class RankingFragment extends Fragment {

    /**
     * RANGES and RANGE_LABELS are parallel by index: the spinner shows the label, and the same
     * position picks the key. Reordering one array without the other would apply the wrong range.
     */
    private static final String[] RANGES = {"1_month", "1_days", "1_weeks", "3_months", "6_months", "1_year"};
    private static final String[] RANGE_LABELS = {"1 bulan terakhir", "1 hari terakhir", "1 minggu terakhir", "3 bulan terakhir", "6 bulan terakhir", "1 tahun terakhir"};
    /**
     * The tab title for page n is TABS[n], so the pager adapter may have at most three pages.
     */
    private static final String[] TABS = {"Distributor", "Agen", "Reseller"};
    /**
     * The range last applied. It starts at "1_month", which is also the spinner's first item, so
     * the first selection report changes nothing.
     */
    private String currentRange = RANGES[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking, container, false);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        ViewPager2 viewPager = view.findViewById(R.id.viewPager);
        Spinner spinnerRange = view.findViewById(R.id.spinnerRange);

        RankingPagerAdapter pagerAdapter = new RankingPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // attach() needs the adapter already set on the ViewPager2, so it comes after setAdapter.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(TABS[position])).attach();

        spinnerRange.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_item, RANGE_LABELS));
        spinnerRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its first item on layout; the pages already load that
                // range themselves.
                if (!RANGES[position].equals(currentRange)) {
                    // For example, picking "3 bulan terakhir" (position 3) sets "3_months" and
                    // refilters; picking it again does nothing.
                    currentRange = RANGES[position];
                    pagerAdapter.setFilter(currentRange);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }
}
