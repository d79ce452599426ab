/*
 * Lists tracked products from ApiServiceHelper.getTracking, paged by scrolling and filtered by the
 * text in a SearchView. fetchTrackingData sends one page request and clears the shown rows first
 * when it asks for page 1. handleResponse appends the products, moves currentPage forward,
 * recomputes isLastPage and switches between the list and the status text. Submitting or changing
 * the search text cancels what is running through the shared CompositeDisposable and restarts from
 * page 1, while the scroll listener asks for currentPage + 1 with the stored query.
 */
package com.syrirex.suka.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.R;
import com.syrirex.suka.adapter.ProductAdapter;
import com.syrirex.suka.models.services.TrackingResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class ProductListFragment extends Fragment {

    private ProductAdapter productAdapter;
    private ApiServiceHelper apiServiceHelper;
    private ProgressBar progressBar;
    private RecyclerView recyclerViewProducts;
    private TextView textViewStatus, titleToolbar;
    private Toolbar toolbar;
    /**
     * Shared with the adapter; the last-page and empty checks in handleResponse read this list's
     * size.
     */
    private List<TrackingResponse.Product> allProducts = new ArrayList<>();
    /**
     * Last page that arrived successfully, not the page currently being requested.
     */
    private int currentPage = 1;
    private boolean isLoading, isLastPage;
    private String token;
    /**
     * Total count the server reports for the current query.
     */
    private int totalProduct = 0;
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Query the scroll listener sends, so that later pages stay on the same search.
     */
    private String currentQuery = "";

    /**
     * True until the first response is handled, and while it is true a request hides the list and
     * shows the progress bar. The error path leaves it true, so a request after a failed first
     * load shows the bar again.
     */
    boolean isFirst = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_list, container, false);

        apiServiceHelper = new ApiServiceHelper();
        SearchView searchView = rootView.findViewById(R.id.searchView);
        recyclerViewProducts = rootView.findViewById(R.id.recyclerViewProducts);
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewStatus = rootView.findViewById(R.id.textViewStatus);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("Tracking List");

        recyclerViewProducts.setLayoutManager(new LinearLayoutManager(getActivity()));
        productAdapter = new ProductAdapter(getContext(), allProducts);
        recyclerViewProducts.setAdapter(productAdapter);

        titleToolbar = rootView.findViewById(R.id.titleToolbar);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Read once; a null token is passed to every request as it is.
        token = sharedPreferences.getString("token", null);

        // Ambil data tracking saat pertama kali
        fetchTrackingData(1, "");

        // Bind SearchView
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                currentQuery = s;
                currentPage = 1; // Reset page number
                // The request for the typed text may still be running; its rows would be added too.
                disposable.clear();
                fetchTrackingData(currentPage, s);
                // Returning false lets the SearchView also carry out its default handling of the
                // submit.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                currentQuery = s;
                currentPage = 1; // Reset page number
                disposable.clear(); // Cancel previous requests
                // The text is wrapped in an Observable so that its subscription joins disposable,
                // and the next text change cancels it just as it cancels the requests.
                Disposable searchDisposable = Observable.just(s)
                        .debounce(300, TimeUnit.MILLISECONDS) // Adjust debounce time as needed
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(query -> fetchTrackingData(currentPage, query));
                disposable.add(searchDisposable);
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the title while the search field is open.
                titleToolbar.setVisibility(View.GONE);
            }
        });

        // Implementasi Scroll Listener untuk paging
        recyclerViewProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)
                        recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (!isLoading && !isLastPage) {
                        if (lastVisibleItemPosition == allProducts.size() - 1) {
                            // Memuat halaman berikutnya saat RecyclerView mencapai item terakhir
                            // (currentPage moves on when that page arrives, so a failed one is asked again)
                            isLoading = true;
                            fetchTrackingData(currentPage + 1, currentQuery);
                        }
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After dispose the composite stays closed: anything added to it later is disposed at
        // once, so a later fetch delivers nothing.
        disposable.dispose(); // Dispose all subscriptions when the fragment is destroyed
    }

    /**
     * Asking for page 1 empties the list and the adapter straight away, so old rows disappear
     * before the new ones arrive.
     */
    private void fetchTrackingData(int page, String query) {
        isLoading = true;
        if (page == 1) {
            allProducts.clear();
            productAdapter.clearProducts();
        }
        if(isFirst) {
            progressBar.setVisibility(View.VISIBLE);
            textViewStatus.setVisibility(View.GONE);
            recyclerViewProducts.setVisibility(View.GONE);
        }

        // The error path leaves currentPage unchanged and frees isLoading, so the next scroll asks
        // for the same page. The list is not hidden; only the status text is shown with the error.
        disposable.add(
                apiServiceHelper.getTracking(token, page, query)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                response -> handleResponse(response, page),
                                error -> {
                                    Log.e("ProductListFragment", "Error fetching data: " + error.getMessage());
                                    isLoading = false;
                                    progressBar.setVisibility(View.GONE);
                                    textViewStatus.setVisibility(View.VISIBLE);
                                    textViewStatus.setText("Error: " + error.getMessage());
                                }
                        )
        );
    }

    /**
     * Runs on the main thread. An unsuccessful response adds nothing and leaves currentPage
     * unchanged, but it still ends loading and refreshes the status.
     */
    private void handleResponse(Response<TrackingResponse> response, int page) {
        if (response.isSuccessful() && response.body() != null) {
            List<TrackingResponse.Product> products = new ArrayList<>();
            TrackingResponse trackingResponse = response.body();
            if (trackingResponse != null && trackingResponse.getData() != null) {
                List<TrackingResponse.TrackingData> trackingDataList = trackingResponse.getData().getData();
                totalProduct = trackingResponse.getData().getTotal();
                // Each tracking entry adds its product, in the order the server sent them.
                for (TrackingResponse.TrackingData trackingData : trackingDataList) {
                    products.add(trackingData.getProduct());
                }
                productAdapter.addProducts(products);
                currentPage = page;
                // Example: with a total of 23, paging stops once allProducts holds 23 or more
                // rows; a total of 0 stops it at the first successful response.
                if (allProducts.size() >= totalProduct) {
                    isLastPage = true;
                } else {
                    isLastPage = false;
                }
            }
        }
        isLoading = false;

        // Every response updates the status, so an empty search shows "No data available" and
        // later rows replace an earlier error text.
        progressBar.setVisibility(View.GONE);
        if (allProducts.isEmpty()) {
            textViewStatus.setVisibility(View.VISIBLE);
            textViewStatus.setText("No data available");
            recyclerViewProducts.setVisibility(View.GONE);
        } else {
            textViewStatus.setVisibility(View.GONE);
            recyclerViewProducts.setVisibility(View.VISIBLE);
        }
        isFirst = false;
    }
}
