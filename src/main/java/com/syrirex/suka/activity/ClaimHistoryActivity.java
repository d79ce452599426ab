/*
 * Loads the signed-in user's claim history from the API and lists it in a RecyclerView. onCreate
 * reads the cached user from UserSession and the saved token from the "MyPrefs" preferences, then
 * calls fetchClaimHistory, which subscribes on an IO thread. On the main thread each returned item
 * becomes a ClaimedPoint whose description gives the claimed value in rupiah, and the filled list
 * is wrapped in a new ClaimHistoryAdapter. Failures are logged and shown as a toast. Pending
 * requests are cleared in onDestroy.
 */
package com.syrirex.suka.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.R;
import com.syrirex.suka.adapter.ClaimHistoryAdapter;
import com.syrirex.suka.helpers.UserSession;
import com.syrirex.suka.models.ClaimedPoint;
import com.syrirex.suka.models.services.ClaimHistoryItem;
import com.syrirex.suka.models.services.UserResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ClaimHistoryActivity extends AppCompatActivity {

    private RecyclerView recyclerViewClaimHistory;
    private ClaimHistoryAdapter claimHistoryAdapter;
    private ApiServiceHelper apiServiceHelper;
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Filled only by the success callback of fetchClaimHistory; the adapter receives this same
     * list object.
     */
    private List<ClaimedPoint> claimedPointsList;

    /**
     * Read once in onCreate; its custom or default rate prices each claim in the description.
     */
    UserResponse.Data currentUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_history);
        currentUser = UserSession.getCurrentUser();
        apiServiceHelper = new ApiServiceHelper();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        recyclerViewClaimHistory = findViewById(R.id.recyclerViewClaimHistory);
        recyclerViewClaimHistory.setLayoutManager(new LinearLayoutManager(this));
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // The token is null when none was stored, and it is passed to the API as is.
        String token = sharedPreferences.getString("token", null);
        fetchClaimHistory(token);
        // The result is delivered on the main thread after onCreate returns, so the list exists by then
        claimedPointsList = new ArrayList<>();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void fetchClaimHistory(String token) {
        disposable.add(apiServiceHelper.getClaimHistory(token)
                .subscribeOn(Schedulers.io()) // background thread
                .observeOn(AndroidSchedulers.mainThread()) // UI thread
                .subscribe(response -> {
                            String description = "";
                            for (
                                    ClaimHistoryItem data : response.body().getData().getDataList()) {
                                // A custom rate above zero overrides the default amount. For
                                // example, 10 claimed points with a custom rate of 500 give
                                // "Rp5000"; with a custom rate of 0 and a default of 1000 they
                                // give "Rp10000".
                                if (currentUser.getCustomPoint() > 0) {
                                    description = "Anda mengajukan penarikan sebesar Rp" + (data.getClaimedPoints() * currentUser.getCustomPoint());
                                } else {
                                    description = "Anda mengajukan penarikan sebesar Rp" + (data.getClaimedPoints() * currentUser.getDefaultAmount());
                                }
                                // Each entry is built with an empty first argument, the claimed
                                // points, the server's status and the description computed just
                                // above.
                                claimedPointsList.add(new ClaimedPoint("", data.getClaimedPoints(), data.getStatus(), description));

                            }

                            // Set up the adapter
                            claimHistoryAdapter = new ClaimHistoryAdapter(claimedPointsList, getBaseContext());
                            // The adapter is attached only after every item has been added, so the
                            // RecyclerView shows nothing until the reply arrives.
                            recyclerViewClaimHistory.setAdapter(claimHistoryAdapter);
                        }, error -> {
                            // On error the list stays empty and the error is shown to the user.
                            Log.e("SplashScreenActivity", "User data fetch error: " + error.getMessage());
                            // The toast can be shown directly because observeOn delivers this
                            // callback on the main thread.
                            Toast.makeText(this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                ));
    }

}
