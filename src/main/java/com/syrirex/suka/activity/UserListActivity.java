package com.syrirex.suka.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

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

/**
 * Flat user list for one role, paged on scroll and filtered by search text.
 */
public class UserListActivity extends AppCompatActivity {
    private RecyclerView recyclerViewUsers;
    private CompositeDisposable disposable = new CompositeDisposable();
    private ApiServiceHelper apiServiceHelper;
    private String token;
    private List<UsersResponse.User> userList = new ArrayList<>();
    private int currentPage = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Not used for paging; the page size comes from the server.
     */
    private static final int PAGE_SIZE = 20;
    private String role;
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
        token = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("token", null);

        userAdapter = new UserAdapter(userList);
        recyclerViewUsers.setAdapter(userAdapter);

        recyclerViewUsers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading && !isLastPage && layoutManager != null) {
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // userList is only the empty list given to the first adapter and never filled,
                    // so this compares against -1 and fires only if the layout reports no fully
                    // visible item.
                    if (lastVisibleItemPosition == userList.size() - 1) {
                        // End of list reached, load more data
                        currentPage++;
                        // isLoading is never set, so repeated scroll events can each increment the
                        // page and start another request.
                        fetchUsersByRole(token, role);
                    }
                }
            }
        });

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
                // The search uses whatever page the scroll listener last reached instead of
                // restarting at 1.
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
        disposable.add(apiServiceHelper.getUsersByRole(token,role,currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            // Handle response
                            handleUserResponse(response);
                        },
                        throwable -> {
                            // Ignore errors
                        }));
    }

    private void fetchUsersByRoleAndQuery(String token, String role, String query, int page) {
        // Clearing cancels a pending page request so its response cannot replace search results
        // afterwards.
        disposable.clear();
        Disposable searchDisposable = apiServiceHelper.getUsersByRoleAndQuery(token,role,query,page).debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            handleUserResponse(response);
                        },
                        throwable -> {
                            // Ignore errors
                        });

        disposable.add(searchDisposable);
    }

    private void handleUserResponse(Response<UserRolesResponse> response) {
        if (response.isSuccessful() && response.body() != null) {
            UserRolesResponse data = response.body();
            List<UsersResponse.User> newUsers = data.getData().getData();
            // Each response installs a new adapter, so results replace the list rather than
            // appending; a null data object throws here.
            UserAdapter adapter = new UserAdapter(newUsers);
            recyclerViewUsers.setAdapter(adapter);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops pending callbacks from touching views of a destroyed activity.
        disposable.dispose();
    }
}
