/*
 * Shows the users of one role, passed as the "role" intent extra, as a tree in which each user's
 * members become child nodes, loaded from the API page by page and filtered by a search box.
 * onCreate fetches page 1. A scroll listener raises currentPage and calls fetchUsersByRoleMore
 * when the last root is fully visible, and each change to the query restarts at page 1 through
 * fetchUsersByRoleAndQuery. All three requests deliver to handleUserResponse, which builds the
 * page's nodes in an AsyncTask and appends them to roots on the main thread. The listener, the
 * handlers and the search callback share currentPage, total and the four flags, which decide
 * whether another page may be asked for.
 */
package com.syrirex.suka.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amrdeveloper.treeview.TreeNode;
import com.amrdeveloper.treeview.TreeViewAdapter;
import com.syrirex.suka.R;
import com.syrirex.suka.adapter.MyTreeViewHolderFactory;
import com.syrirex.suka.models.UserState;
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

public class TreeViewActivity extends AppCompatActivity {
    /**
     * Holds the pending requests. A new search clears it, which also cancels a page request still
     * in flight, and onDestroy disposes it.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private ApiServiceHelper apiServiceHelper;
    private String token;
    private String role;
    private List<UsersResponse.User> userList = new ArrayList<>();
    /**
     * Page number sent to the API, starting at 1. It is raised before a load-more and lowered
     * again if that request fails.
     */
    private int currentPage = 1;
    private boolean isLoading = false;
    /**
     * Becomes true once roots holds total entries, after which scrolling asks for nothing more;
     * each query change resets it.
     */
    private boolean isLastPage = false;

    TreeViewAdapter treeViewAdapter;

    private ProgressBar loadingIndicator;
    private TextView noDataText;

    /**
     * Top-level nodes the adapter shows: one per user of the role, plus a trailing loading node
     * while a load-more is pending. It is changed only on the main thread.
     */
    List<TreeNode> roots = new ArrayList<>();

    /**
     * Count reported by the latest response, compared with roots.size() after each page to detect
     * the last page.
     */
    int total = 0 ;

    /**
     * Set on a scroll while idle and reset when a search starts; while set, a response removes the
     * last root, the loading row.
     */
    boolean isLoadMore = false;
    /**
     * Set by the first query change and never cleared, so from then on every page-1 response
     * empties the tree before adding its nodes.
     */
    boolean isSearch = false;
    /** The search text that further pages are fetched with; null before any search. */
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treeview);
        ActionBar actionBar = getSupportActionBar();
        // The role is used both in the title and in every request below.
        role = getIntent().getStringExtra("role");
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(role + " List");
        }
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        apiServiceHelper = new ApiServiceHelper();
        // May be null when no token is stored; it is passed to the requests as it is.
        token = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("token", null);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        loadingIndicator = findViewById(R.id.loading_indicator);
        noDataText = findViewById(R.id.no_data_text);

        MyTreeViewHolderFactory factory = new MyTreeViewHolderFactory();
        treeViewAdapter = new TreeViewAdapter(factory);
        recyclerView.setAdapter(treeViewAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("Scrolled"," ok");
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if(layoutManager != null) {
                    // The result is -1 when no row is completely visible. With an empty tree,
                    // roots.size() - 1 is also -1, so the check below passes.
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                    if (!isLoading && !isLastPage) {
                        // Set on any scroll while idle, even one that does not reach the end of
                        // the list.
                        isLoadMore = true;
                        Log.d("Scrolled"," last");
                        // Example: with 20 roots, the next page is asked for only when the row at
                        // position 19 is completely visible, and currentPage goes from 1 to 2.
                        if (lastVisibleItemPosition == roots.size() - 1) {
                            // End of list reached, load more data
                            currentPage++;
                            // Set before the request so further scroll events cannot start a
                            // second fetch for the same page; a successful response or a failed
                            // request clears it.
                            isLoading = true;
                            fetchUsersByRoleMore(token, role);
                        }
                    }
                }
            }
        });

        fetchUsersByRole(token, role);
    }

    private void fetchUsersByRoleMore(String token, String role) {
        // Placeholder node showing the loading row
        TreeNode loadingNode = new TreeNode(null, R.layout.item_loading);
        // The loading node is now the last root, which handleUserResponse removes by position
        // because isLoadMore is set.
        roots.add(loadingNode);
        treeViewAdapter.updateTreeNodes(roots);
        // Passes the stored query, so after a search the next pages come from that search; the
        // query is null until the first search.
        disposable.add(apiServiceHelper.getUsersByRoleAndQuery(token,role,query,currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleUserResponse,
                        throwable -> {
                            // A failed page drops its loading row and is asked for again on a
                            // later scroll.
                            roots.remove(loadingNode);
                            treeViewAdapter.updateTreeNodes(roots);
                            // The page number is undone, so the next scroll asks for the same page
                            // again.
                            currentPage--;
                            isLoading = false;
                            Toast.makeText(this, "Error: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }));
    }

    private void fetchUsersByRole(String token, String role) {
        // First page, without a query. Errors are dropped, so a failure changes nothing on screen.
        disposable.add(apiServiceHelper.getUsersByRole(token,role,currentPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleUserResponse,
                        throwable -> {
                            // Ignore errors
                        }));
    }

    private void fetchUsersByRoleAndQuery(String token, String role, String query, int currentPage) {
        // clear disposes every pending request, including a load-more, before the new search
        // starts. Unlike dispose, it leaves the composite able to accept the add below.
        disposable.clear();
        // The debounce acts only on this request's own emissions; an earlier search is cancelled
        // by the clear above, not by the debounce.
        Disposable searchDisposable = apiServiceHelper.getUsersByRoleAndQuery(token,role,query,currentPage).debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleUserResponse,
                        throwable -> {
                            // Ignore errors
                        });

        disposable.add(searchDisposable);
    }

    private void handleUserResponse(Response<UserRolesResponse> response) {
        if (response.isSuccessful() && response.body() != null) {
            UserRolesResponse data = response.body();
            // Read first. A null data object throws here, before the tree is touched.
            total = data.getData().getTotal();
            if(isLoadMore){
                // Removes the loading node by position, on the assumption that it is still last.
                // After removal, roots.size() equals its old index; for example, 21 roots with the
                // loading node at 20 leave 20, which is passed to notifyItemRemoved.
                roots.remove(roots.size() - 1);
                treeViewAdapter.notifyItemRemoved(roots.size());
                treeViewAdapter.updateTreeNodes(roots);
                loadingIndicator.setVisibility(View.GONE);
            }
            // A search's first page replaces the whole tree; its later pages are appended.
            if(isSearch && currentPage == 1){
                roots.clear();
                treeViewAdapter.updateTreeNodes(roots);
            }
            // Node objects are built off the main thread, while roots itself is touched only in
            // onPostExecute, which runs on the main thread.
            new AsyncTask<UserRolesResponse, Void, List<TreeNode>>() {
                @Override
                protected List<TreeNode> doInBackground(UserRolesResponse... params) {
                    // Initialize root nodes
                    List<TreeNode> page = new ArrayList<>();
                    for(UsersResponse.User user: params[0].getData().getData()){
                        // Each user becomes a UserState node with the list_item_user layout,
                        // holding the user both through the constructor and through setUser.
                        UserState state = new UserState(user, R.layout.list_item_user);
                        state.setUser(user);
                        // Attaches the user's members, and their members in turn, before the node
                        // joins the page.
                        addChildren(user, state);
                        page.add(state);
                    }

                    // Returns only the new page; roots is changed on the main thread alone, so
                    // both branches below pass the full accumulated list.
                    return page;
                }

                @Override
                protected void onPostExecute(List<TreeNode> page) {
                    roots.addAll(page);
                    // Update adapter with new data
                    if(currentPage == 1) {
                        // For first page or refresh, replace all data
                        treeViewAdapter.updateTreeNodes(roots);
                    } else {
                        // For subsequent pages, append to existing data
                        treeViewAdapter.updateTreeNodes(roots);
                    }
                    // The empty-state text shows only while the tree is empty.
                    noDataText.setVisibility(roots.size() == 0 ? View.VISIBLE : View.GONE);
                    isLoading = false;
                    // Equality only. For example, with total 45 and responses bringing roots to
                    // 20, 40 and then 45, the third response stops further paging.
                    if(roots.size() == total) {
                        isLastPage = true;
                    }
                    loadingIndicator.setVisibility(View.GONE);
                }
            }.execute(data);
        }else{
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Depth-first recursion: each member becomes a child of its parent's node, and its own members
     * go under it, so the tree's depth follows the nesting of members. Null or empty members ends
     * a branch.
     */
    private void addChildren(UsersResponse.User user, TreeNode parent) {
        if (user.getMembers() != null && !user.getMembers().isEmpty()) {
            for (UsersResponse.User member : user.getMembers()) {
                UserState state = new UserState(member, R.layout.list_item_user);
                state.setUser(member);
                parent.addChild(state);
                addChildren(member, state);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_list, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's own handling, since searching
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change restarts at page 1 with the new text and no loading row, and lets
                // the search page on once its first page is shown (until then the emptied tree
                // would ask for more pages).
                currentPage = 1;
                isSearch = true;
                query = newText;
                isLoadMore = false;
                isLastPage = false;
                // Blocks the scroll listener until onPostExecute clears it; the search error
                // handler does not clear it.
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
            // The Up arrow closes the screen and returns to the previous one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After dispose, the composite cannot be reused, and any disposable added to it later is
        // disposed at once.
        disposable.dispose();
    }
}
