/*
 * Shows the user's reward-point totals and the list of rewards earned from product scans. The
 * totals come from the user cached in UserSession, not from a request. The list comes from one
 * getRewardHistory call, whose items are converted into RewardPoint rows and shown through
 * RewardPointsAdapter. Two buttons open the claim screen and the claim-history screen. The request
 * subscription is cleared in onDestroy.
 */
package com.syrirex.suka.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.R;
import com.syrirex.suka.adapter.RewardPointsAdapter;
import com.syrirex.suka.helpers.UserSession;
import com.syrirex.suka.models.RewardItem;
import com.syrirex.suka.models.RewardPoint;
import com.syrirex.suka.models.services.UserResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RewardPointsHistoryActivity extends AppCompatActivity {

    private TextView textViewTotalPointsAvailable;
    private TextView textViewTotalPointsAccumulated;
    private TextView textViewTotalPointsClaimed;
    private RecyclerView recyclerViewRewardPoints;
    private Button buttonClaimPoints;
    private Button buttonViewClaimHistory;
    private RewardPointsAdapter rewardPointsAdapter;
    /**
     * Collects the converted rows; the adapter is built over this list once the reply is
     * processed.
     */
    private List<RewardPoint> rewardPointsList;
    private ApiServiceHelper apiServiceHelper;
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_points_history);

        apiServiceHelper = new ApiServiceHelper();

        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        textViewTotalPointsAvailable = findViewById(R.id.textViewTotalPointsAvailable);
        textViewTotalPointsAccumulated = findViewById(R.id.textViewTotalPointsAccumulated);
        textViewTotalPointsClaimed = findViewById(R.id.textViewTotalPointsClaimed);
        recyclerViewRewardPoints = findViewById(R.id.recyclerViewRewardPoints);
        buttonClaimPoints = findViewById(R.id.buttonClaimPoints);
        buttonViewClaimHistory = findViewById(R.id.buttonViewClaimHistory);

        recyclerViewRewardPoints.setLayoutManager(new LinearLayoutManager(this));
        rewardPointsList = new ArrayList<>();
        // Kept local, as this screen's single request is its only use.
        String token = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("token", null);
        // Started before the totals are filled; updatePointsInfo does not wait for it.
        fetchRewardHistory(token);

        // Reads the cached session user, so the totals reflect whatever it held when this screen
        // opened.
        updatePointsInfo();

        buttonClaimPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the claim screen; nothing here refreshes the totals on return.
                Intent intent = new Intent(RewardPointsHistoryActivity.this, ClaimPointsActivity.class);
                startActivity(intent);
            }
        });

        buttonViewClaimHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RewardPointsHistoryActivity.this, ClaimHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * With no cached user, all three totals show 0.
     */
    private void updatePointsInfo() {
        // Fetch and set total points available, accumulated, and claimed
        UserResponse.Data userData = UserSession.getCurrentUser();
        if (userData != null) {
            textViewTotalPointsAvailable.setText("Poin Tersedia: " + userData.getTotalPoints());
            textViewTotalPointsAccumulated.setText("Akumulasi Poin: " + userData.getTotalAccumulated());
            textViewTotalPointsClaimed.setText("Poin klaim: " + userData.getTotalClaimed());
        } else {
            textViewTotalPointsAvailable.setText("Poin Tersedia: 0");
            textViewTotalPointsAccumulated.setText("Akumulasi Poin: 0");
            textViewTotalPointsClaimed.setText("Poin klaim: 0");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.clear();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow closes this screen directly.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchRewardHistory(String token) {
        disposable.add(
                apiServiceHelper.getRewardHistory(token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            // Each reward item becomes one row. When the scan's product data is
                            // null, the barcode column shows the deleted-product message and the
                            // name shows "-".
                            for(RewardItem item : response.body().getData().getRewardItems()) {
                                rewardPointsList.add(new RewardPoint(
                                        item.getScanData().getProductData() != null ? item.getScanData().getProductData().getBarcode() : "Produk telah dihapus!",
                                        item.getRewardAmount(),
                                        item.getScanData().getProductData() != null ? item.getScanData().getProductData().getProductName() : "-",
                                        item.getRewardedAt()
                                ));
                            }
                            // The adapter is set only after the whole reply is converted; until
                            // then the list has no adapter and shows nothing.
                            rewardPointsAdapter = new RewardPointsAdapter(rewardPointsList);
                            recyclerViewRewardPoints.setAdapter(rewardPointsAdapter);
                        }, error -> {
                            Log.e("SplashScreenActivity", "User data fetch error: " + error.getMessage());
                            Toast.makeText(this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        })
        );
    }
}
