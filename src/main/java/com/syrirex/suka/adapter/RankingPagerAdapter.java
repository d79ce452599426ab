package com.syrirex.suka.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.syrirex.suka.fragments.AgentFragment;
import com.syrirex.suka.fragments.DistributorFragment;
import com.syrirex.suka.fragments.ResellerFragment;

/**
 * Three fixed tabs: distributor, agent and reseller, in that order.
 */
public class RankingPagerAdapter extends FragmentStateAdapter {

    private static final int NUM_TABS = 3;
    private DistributorFragment distributorFragment;
    private AgentFragment agentFragment;
    private ResellerFragment resellerFragment;

    public RankingPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        // Initialize fragments here to keep a reference
        distributorFragment = new DistributorFragment();
        agentFragment = new AgentFragment();
        resellerFragment = new ResellerFragment();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return distributorFragment;
            case 1:
                return agentFragment;
            case 2:
                return resellerFragment;
            default:
                // Only positions 0 to 2 are valid, matching NUM_TABS.
                throw new IllegalArgumentException("Invalid position");
        }
    }

    @Override
    public int getItemCount() {
        return NUM_TABS;
    }
    /**
     * Passes the role filter to all three fragments, whether or not their tab has been shown.
     */
    public void setFilter(String role) {
        if (distributorFragment != null) {
            distributorFragment.setFilter(role);
        }
        if (agentFragment != null) {
            agentFragment.setFilter(role);
        }
        if (resellerFragment != null) {
            resellerFragment.setFilter(role);
        }
    }
}
