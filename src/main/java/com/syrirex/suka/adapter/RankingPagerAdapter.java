package com.syrirex.suka.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
    private final FragmentManager fragmentManager;

    /**
     * The tabs are children of the ranking screen, so they go with it when the screen is left and
     * come back with it when it is restored.
     */
    public RankingPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
        fragmentManager = fragment.getChildFragmentManager();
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
     * Passes the range filter to all three fragments, whether or not their tab has been shown.
     */
    public void setFilter(String range) {
        if (distributorFragment != null) {
            shown(0, distributorFragment).setFilter(range);
        }
        if (agentFragment != null) {
            shown(1, agentFragment).setFilter(range);
        }
        if (resellerFragment != null) {
            shown(2, resellerFragment).setFilter(range);
        }
    }

    /**
     * The fragment the pager holds for the position, which after a restore is the one the
     * FragmentManager re-created (the pager tags it "f" + item id), else the one made here.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T shown(int position, T made) {
        Fragment fragment = fragmentManager.findFragmentByTag("f" + getItemId(position));
        return fragment != null ? (T) fragment : made;
    }
}
