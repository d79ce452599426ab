/*
 * Lets the user claim referral points and pages through their earlier claims. onCreate reads the
 * token, wires the views and starts two requests in parallel: the profile request fills the
 * balance and decides whether the submit button shows, and the first history page fills the list.
 * A scroll listener asks for further pages. submitClaim checks the input against the UserSession
 * user, disables the button, posts a ClaimRequest and, on success, refetches the profile, which
 * shows the button again once no claim is pending. Every subscription goes into one
 * CompositeDisposable, which onDestroy clears.
 */
package com.syrirex.suka.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrirex.suka.R;
import com.syrirex.suka.adapter.ReferralClaimHistoryAdapter;
import com.syrirex.suka.helpers.UserSession;
import com.syrirex.suka.models.services.ClaimRequest;
import com.syrirex.suka.models.services.ReferralClaimHistoryResponse;
import com.syrirex.suka.models.services.UserResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import retrofit2.Response;

public class ReferralClaimPointsActivity extends AppCompatActivity {

    private Button btnSubmitClaim;
    private TextView tvCurrentPoints;
    private TextView tvSuccessMessage;
    private TextView tvAlreadySubmitted;
    private TextView tvPointValue;
    private ApiServiceHelper apiServiceHelper;
    private String token;
    private EditText etPoints;
    /**
     * Holds every request subscription so onDestroy can drop them together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private RecyclerView rvClaimHistory;
    private ReferralClaimHistoryAdapter claimHistoryAdapter;
    /**
     * Page number of the last history request. It starts at 1 and only grows, by one for each load
     * the scroll listener triggers.
     */
    private int currentPage = 1;
    /**
     * True while a history request is in flight, which keeps the scroll listener from starting a
     * second one.
     */
    private boolean isLoading = false;
    /**
     * Reassigned from each successful history page, so a non-empty page sets it back to false.
     */
    private boolean isLastPage = false;
    private boolean isFirst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_claim_points);

        ActionBar supportActionBar = getSupportActionBar();
        apiServiceHelper = new ApiServiceHelper();
        // The token is null when no "token" key is stored, and it is passed unchanged to every
        // request.
        token = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("token", null);

        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
            supportActionBar.setDisplayHomeAsUpEnabled(true); // Show the back button
            supportActionBar.setTitle("Referral Claim Points");
        }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        tvCurrentPoints = findViewById(R.id.tvCurrentPoints);
        tvSuccessMessage = findViewById(R.id.tvSuccessMessage);
        tvAlreadySubmitted = findViewById(R.id.tvAlreadySubmitted);
        tvPointValue = findViewById(R.id.tvPointValue);
        etPoints = findViewById(R.id.etPoints);
        btnSubmitClaim = findViewById(R.id.btnSubmitClaim);
        rvClaimHistory = findViewById(R.id.rvClaimHistory);
        rvClaimHistory.setLayoutManager(new LinearLayoutManager(this));
        claimHistoryAdapter = new ReferralClaimHistoryAdapter(new ArrayList<>());
        rvClaimHistory.setAdapter(claimHistoryAdapter);
        rvClaimHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) rvClaimHistory.getLayoutManager();
                // Asks for the next page when the last item is fully visible, unless a page is
                // still loading or the server has sent an empty page.
                if (!isLoading && !isLastPage && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == claimHistoryAdapter.getItemCount() - 1) {
                    // The page number is raised before the request. Example: with 10 items loaded,
                    // a fully visible position 9 asks for page 2.
                    currentPage++;
                    fetchClaimHistory(currentPage);
                }
            }
        });

        // These two requests run at the same time, so their replies can arrive in either order.
        fetchUserData();
        fetchClaimHistory(currentPage);

        btnSubmitClaim.setOnClickListener(view -> submitClaim());
    }

    private void fetchUserData() {
        compositeDisposable.add(
                apiServiceHelper.getProfileInfo(token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handleUserResponse, this::handleError)
        );
    }

    /**
     * Acts only on an HTTP success whose body is present and carries a success flag; any other
     * reply leaves the screen as it was, with no message.
     */
    private void handleUserResponse(Response<UserResponse> response) {
        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
            UserResponse.Data data = response.body().getData();
            // Example: 1 pending claim shows the notice and removes the button from the layout
            // entirely, not merely disabling it.
            if (data.getPendingReferralClaims() > 0) {
                tvAlreadySubmitted.setVisibility(View.VISIBLE);
                tvAlreadySubmitted.setText("Anda masih memiliki pengajuan klaim yang masih diproses. Silakan tunggu hingga selesai dan ajukan klaim kembali.");
                btnSubmitClaim.setVisibility(View.GONE);
            } else {
                tvAlreadySubmitted.setVisibility(View.GONE);
                btnSubmitClaim.setVisibility(View.VISIBLE);
                // Re-enabling is needed because submitClaim disables the button before it sends a
                // claim.
                btnSubmitClaim.setEnabled(true);
            }
            tvCurrentPoints.setText("Point tersedia: " + data.getReferralPoints() + " Points");
            tvPointValue.setText("1 Poin = Rp" + data.getDefault_referral_amount());
        }
    }

    private void fetchClaimHistory(int page) {
        // Set before subscribing so scroll events during the request are ignored; the success
        // handler or the error lambda clears it.
        isLoading = true;
        compositeDisposable.add(
                apiServiceHelper.getReferralClaimPoints(token, page)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handleClaimHistoryResponse, error -> {
                            isLoading = false;
                            handleError(error);
                        })
        );
    }

    /**
     * Appends each page to the adapter's existing list; a failed response leaves the list
     * unchanged, and an empty page marks the end of the history.
     */
    private void handleClaimHistoryResponse(Response<ReferralClaimHistoryResponse> response) {
        // Cleared before the success check, so a failed page still lets the listener try again.
        isLoading = false;
        if (response.isSuccessful() && response.body() != null) {
            isLastPage = response.body().getData().isEmpty();
            claimHistoryAdapter.addClaimHistory(response.body().getData());
        }
    }

    private void submitClaim() {
        // Trimmed, so input made only of spaces counts as empty.
        String pointsStr = etPoints.getText().toString().trim();

        if (pointsStr.isEmpty()) {
            Toast.makeText(this, "Masukan point yang diajukan", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a whole number of points can be claimed; anything else is refused here.
        int points;
        try {
            // Values beyond the int range, such as 3000000000, also throw here and get the same
            // message.
            points = Integer.parseInt(pointsStr);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Masukan poin berupa bilangan bulat", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checked against the UserSession user, not the profile this screen fetched. Example: with
        // 50 points, 60 is refused and 50 passes.
        if (points > UserSession.getCurrentUser().getReferralPoints()) {
            Toast.makeText(this, "Pastikan poin mencukupi!", Toast.LENGTH_SHORT).show();
            return;
        }


        // Disabled before the request goes out so a second tap cannot send the same claim twice;
        // a failed claim, or a profile without a pending claim, enables it again.
        btnSubmitClaim.setEnabled(false);
        // The field is cleared at once, so after a failed claim the amount must be typed again.
        etPoints.setText("");

        ClaimRequest claimRequest = new ClaimRequest(points);

        // Make API call to claim points
        compositeDisposable.add(
                apiServiceHelper.claimReferralRequest(token, claimRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            // A non-2xx reply re-enables the button and shows the HTTP code and
                            // message.
                            if (!response.isSuccessful()) {
                                btnSubmitClaim.setEnabled(true);
                                Toast.makeText(this, "Error: " + response.code() + " " + response.message(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(this, "Points claim submitted: " + points, Toast.LENGTH_SHORT).show();
                            // Refreshes the balance and button state; the history list is not
                            // reloaded here.
                            fetchUserData();
                        }, error -> {
                            // Network or parsing failures also re-enable the button before showing
                            // the error.
                            btnSubmitClaim.setEnabled(true);
                            handleError(error);
                        })
        );
    }

    private void handleError(Throwable throwable) {
        Toast.makeText(this, "Error: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing every subscription stops replies from touching this screen's views after it is
        // destroyed.
        compositeDisposable.clear();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's Up arrow behaves like the system Back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
