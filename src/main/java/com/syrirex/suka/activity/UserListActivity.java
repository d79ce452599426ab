/*
 * Shows the users of the role from the intent as a flat, paged list that a search box can filter.
 * onCreate asks for page 1, the scroll listener asks for the next page when the last row is fully
 * visible, and each text change restarts at page 1 through fetchUsersByRoleAndQuery. Each
 * successful response goes to handleUserResponse, which replaces userList on page 1 or appends to
 * it, then notifies UserAdapter, which was built with that same list. currentPage, query and
 * isLoading are shared by these paths, and isLoading keeps a new page from being requested while
 * one is pending.
 */
package com.syrirex.suka.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.R;
import com.syrirex.suka.adapter.UserAdapter;
import com.syrirex.suka.models.services.UserRolesResponse;
import com.syrirex.suka.models.services.UsersResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class UserListActivity extends AppCompatActivity {
    private RecyclerView recyclerViewUsers;
    /**
     * Holds the pending requests. A new search clears it, and onDestroy disposes it.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private ApiServiceHelper apiServiceHelper;
    private String token;
    /**
     * The adapter was built with this list object, so the list is changed in place with clear and
     * addAll, never reassigned, and the adapter is notified afterwards.
     */
    private List<UsersResponse.User> userList = new ArrayList<>();
    private int currentPage = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private static final int PAGE_SIZE = 20;
    private String role;
    /** The search text that further pages are fetched with; null before any search. */
    private String query;
    private UserAdapter userAdapter;
    private TextView textViewRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        ActionBar actionBar = getSupportActionBar();
        role = getIntent().getStringExtra("role");
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(role + " List");
        }
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        recyclerViewUsers = findViewById(R.id.recyclerViewUsers);
        recyclerViewUsers.setLayoutManager(new LinearLayoutManager(this));

        apiServiceHelper = new ApiServiceHelper();
        // May be null when no token is stored; it is passed to the requests as it is.
        token = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("token", null);

        userAdapter = new UserAdapter(userList);
        recyclerViewUsers.setAdapter(userAdapter);

        recyclerViewUsers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading && !isLastPage && layoutManager != null) {
                    // The result is -1 when no row is completely visible, which matches
                    // userList.size() - 1 for an empty list.
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // userList holds the rows the adapter shows.
                    if (lastVisibleItemPosition == userList.size() - 1) {
                        // End of list reached, load more data
                        currentPage++;
                        // Set before the request so further scroll events cannot start a second
                        // fetch; its response or failure clears it.
                        isLoading = true;
                        // Example: with 20 rows, position 19 becoming completely visible raises
                        // currentPage to 2 and requests that page with the current query.
                        fetchUsersByRole(token, role);
                    }
                }
            }
        });

        // The initial load goes through the same method as scrolling, with query still null and
        // currentPage 1.
        fetchUsersByRole(token, role);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_list, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change restarts at page 1 with the new text, which later pages keep; no
                // page is asked for until its first page is shown.
                currentPage = 1;
                query = newText;
                // Blocks the scroll listener until handleUserResponse clears it.
                isLoading = true;
                fetchUsersByRoleAndQuery(token, role, newText, currentPage);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchUsersByRole(String token, String role) {
        // The first load and every scroll load use this call with the stored query, so after a
        // search the next pages continue that search's results.
        disposable.add(apiServiceHelper.getUsersByRoleAndQuery(token,role,query,currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            // Handle response
                            handleUserResponse(response);
                        },
                        throwable -> {
                            // A failed page is asked for again on a later scroll.
                            currentPage--;
                            isLoading = false;
                            Toast.makeText(this, "Error: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }));
    }

    private void fetchUsersByRoleAndQuery(String token, String role, String query, int page) {
        // clear disposes any pending request, including a scroll page still in flight, before the
        // new search starts. Unlike dispose, it leaves the composite usable for the add below.
        disposable.clear();
        // The debounce acts only on this request's own emissions; earlier searches are cancelled
        // by the clear above.
        Disposable searchDisposable = apiServiceHelper.getUsersByRoleAndQuery(token,role,query,page).debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            handleUserResponse(response);
                        },
                        throwable -> {
                            // The rows shown stay those of the earlier list, so paging waits for
                            // the next search.
                            Toast.makeText(this, "Error: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        });

        disposable.add(searchDisposable);
    }

    private void handleUserResponse(Response<UserRolesResponse> response) {
        if (response.isSuccessful() && response.body() != null) {
            UserRolesResponse data = response.body();
            List<UsersResponse.User> newUsers = data.getData().getData();
            // A first page (or a search's) replaces the rows, later pages are appended; a null
            // data object throws here.
            if (currentPage == 1) {
                userList.clear();
            }
            userList.addAll(newUsers);
            // Redraws every row, because the replace and append cases are not told apart.
            userAdapter.notifyDataSetChanged();
        }
        // Cleared for successful and unsuccessful responses alike, so scrolling can request
        // another page afterwards.
        isLoading = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After dispose, the composite cannot be reused, and any request added to it later is
        // disposed at once.
        disposable.dispose();
    }
}
