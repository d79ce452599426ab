/*
 * Lists the user's referral points one page at a time, the same way as the referral list, but this
 * fragment keeps the loading flag itself. onCreateView sets up the list, reads the token and
 * requests page 1. Scrolling to a fully visible last row asks for the next page while neither
 * isLoading nor isLastPage is set. handleResponse copies each entry into a ReferralPoint, appends
 * it, and marks the end on an empty page.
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
import com.syrirex.suka.adapter.ReferralPointsAdapter;
import com.syrirex.suka.models.ReferralPoint;
import com.syrirex.suka.models.services.ReferralPointsResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The referral points the user earned, one page at a time; the next page loads when the last row
 * shows.
 */
public class ReferralPointsFragment extends Fragment {

    private ReferralPointsAdapter adapter;
    private ApiServiceHelper apiServiceHelper = new ApiServiceHelper();
    private CompositeDisposable disposable = new CompositeDisposable();
    private String token;
    private int currentPage = 1;
    /**
     * isLoading blocks a second request while one is running; isLastPage blocks requests after an
     * empty page.
     */
    private boolean isLoading, isLastPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referral_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReferralPointsAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with 20 rows, last visible index 19 equals 20 - 1, so page 2 is
                // requested. With an empty list, both sides are -1 and the check passes.
                if (!isLoading && !isLastPage && layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    currentPage++;
                    fetchReferralPoints();
                }
            }
        });

        // Read once per view creation; it may be null.
        token = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("token", null);
        fetchReferralPoints();
        return view;
    }

    private void fetchReferralPoints() {
        // Set before the request, so scroll events during it do not start another.
        isLoading = true;
        disposable.add(apiServiceHelper.getReferralPoints(token, currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse,
                        error -> Log.e("ReferralPointsFragment", "Error fetching data: " + error.getMessage())));
    }

    private void handleResponse(Response<ReferralPointsResponse> response) {
        // Reset before the status check, so a non-2xx answer still allows a later scroll to retry.
        isLoading = false;
        if (response.isSuccessful() && response.body() != null) {
            List<ReferralPoint> referralPoints = new ArrayList<>();
            for (ReferralPointsResponse.Data data : response.body().getData()) {
                // Fields are passed in the constructor's order: id, userId, points, reason,
                // scanId, createdAt, updatedAt, then the scan object.
                referralPoints.add(new ReferralPoint(data.getId(), data.getUserId(), data.getPoints(), data.getReason(),
                        data.getScanId(), data.getCreatedAt(), data.getUpdatedAt(), data.getScan()));
            }
            // An empty page means the previous one was the last.
            isLastPage = referralPoints.isEmpty();
            adapter.addReferralPoints(referralPoints);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposable.clear();
    }
}
