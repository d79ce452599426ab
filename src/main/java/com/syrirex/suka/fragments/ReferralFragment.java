/*
 * Lists the user's referrals one page at a time. onCreateView sets up the list, reads the stored
 * token and requests page 1. A scroll listener asks for the next page once the last row is fully
 * visible, unless a load is running or the last page was reached. The adapter keeps the loading
 * flag. handleResponse turns each entry into a Referral, appends it, and marks the end when a page
 * comes back empty.
 */
package com.syrirex.suka.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.R;
import com.syrirex.suka.adapter.ReferralAdapter;
import com.syrirex.suka.models.Referral;
import com.syrirex.suka.models.services.ReferralResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The users the signed-in user referred, one page at a time; the next page loads when the last
 * row shows.
 */
public class ReferralFragment extends Fragment {

    /**
     * Holds the rows and the loading flag that keeps a second request from starting.
     */
    private ReferralAdapter adapter;
    private ApiServiceHelper apiServiceHelper = new ApiServiceHelper();
    private CompositeDisposable disposable = new CompositeDisposable();
    private String token;
    /**
     * Pages are 1-based. The number goes up before each next-page request, so it always names the
     * page last asked for.
     */
    private int currentPage = 1;
    /**
     * Set only from the size of a successful page. Once true, the scroll listener stops asking for
     * pages.
     */
    private boolean isLastPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referral_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReferralAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with 10 rows, last visible index 9 equals getItemCount() - 1 = 9,
                // so page 2 is requested. With no rows, both sides are -1
                // (RecyclerView.NO_POSITION), so the check also passes then.
                if (!adapter.isLoading() && !isLastPage && layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    currentPage++;
                    fetchReferrals();
                }
            }
        });

        // Read once per view creation and may be null; getActivity() is attached during
        // onCreateView.
        token = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("token", null);
        fetchReferrals();
        return view;
    }

    private void fetchReferrals() {
        // The flag is set before the request starts, so scroll events during the request do not
        // start another.
        adapter.setLoading(true);
        disposable.add(apiServiceHelper.getReferrals(token, currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse,
                        error -> Log.e("ReferralFragment", "Error fetching data: " + error.getMessage())));
    }

    private void handleResponse(Response<ReferralResponse> response) {
        // The flag is reset before the status check, so a non-2xx answer still lets a later scroll
        // try again.
        adapter.setLoading(false);
        if (response.isSuccessful() && response.body() != null) {
            List<Referral> referrals = new ArrayList<>();
            for (ReferralResponse.Data data : response.body().getData()) {
                ReferralResponse.Data.ReferredUser referredUser = data.getReferredUser();
                // Each Referral gets the referred user's name and email, the time of the referral,
                // and the referred-user object itself.
                referrals.add(new Referral(referredUser.getName(), referredUser.getEmail(), data.getCreatedAt(), referredUser));
            }
            // An empty page means the previous one was the last.
            isLastPage = referrals.isEmpty();
            adapter.addReferrals(referrals);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposable.clear();
    }
}
