/*
 * Lets the user request a payout of points after checking the amount against the points available.
 * onCreate reads the token, starts a profile refresh through fetchUserData and fills the screen
 * from the user cached in UserSession: a pending claim hides the submit button, otherwise the
 * point rate is shown. submitClaim parses and checks the entered amount, disables the button and
 * posts a ClaimRequest, and a successful reply triggers another profile fetch. handleUserResponse
 * stores each successful profile in UserSession and uses the isFirst flag to tell the onCreate
 * fetch from the one after a claim, which shows a success toast and closes the screen.
 */
package com.syrirex.suka.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syrirex.suka.R;
import com.syrirex.suka.helpers.UserSession;
import com.syrirex.suka.models.services.ClaimRequest;
import com.syrirex.suka.models.services.UserResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class ClaimPointsActivity extends AppCompatActivity {

    private TextView textViewMaxClaimablePoints, placeholder;
    private EditText editTextPointsToClaim;
    private Button buttonSubmitClaim;
    String token;
    /**
     * True until the first successful profile response is handled; after that, a successful
     * profile response is taken to follow a submitted claim.
     */
    boolean isFirst = true;

    private ApiServiceHelper apiServiceHelper;
    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Upper bound for a claim; it stays 0 when no user is cached, so any positive amount is then
     * refused.
     */
    private int currentAvailablePoints = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_points);
        ActionBar actionBar = getSupportActionBar();
        apiServiceHelper = new ApiServiceHelper();
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        token = sharedPreferences.getString("token", null);
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Penarikan");
        }
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        textViewMaxClaimablePoints = findViewById(R.id.textViewMaxClaimablePoints);
        editTextPointsToClaim = findViewById(R.id.editTextPointsToClaim);
        buttonSubmitClaim = findViewById(R.id.buttonSubmitClaim);
        placeholder = findViewById(R.id.placeholder);

        // The reply is delivered on the main thread after onCreate returns, so the values set
        // below come from the session user as it was before this fetch.
        fetchUserData(token);
        // Update max claimable points
        UserResponse.Data user = UserSession.getCurrentUser();
        if (user != null) {
            currentAvailablePoints = user.getTotalPoints(); // Update current available points

            // With a claim still pending the submit button is hidden, so no new claim can be
            // started from this screen.
            if (user.getPendingClaims() > 0) {
                placeholder.setText("Anda masih memiliki pengajuan klaim yang masih diproses. Silakan tunggu hingga selesai dan ajukan klaim kembali.");
                buttonSubmitClaim.setVisibility(View.GONE);
            } else {
                placeholder.setText("1 Poin = Rp" + user.getDefaultAmount());
            }
            textViewMaxClaimablePoints.setText("Tersedia: " + currentAvailablePoints + " Poin");

        }


        // Handle submit button click
        buttonSubmitClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitClaim();
            }
        });
    }

    private void submitClaim() {
        // trim() makes input of only spaces count as empty.
        String pointsToClaimStr = editTextPointsToClaim.getText().toString().trim();
        if (pointsToClaimStr.isEmpty()) {
            Toast.makeText(this, "Masukan point yang diajukan", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a whole number of points can be claimed; anything else is refused here.
        int pointsToClaim;
        try {
            // Values outside the int range, such as "99999999999", also throw
            // NumberFormatException and get the whole-number message.
            pointsToClaim = Integer.parseInt(pointsToClaimStr);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Masukan poin berupa bilangan bulat", Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: with 100 points available, 150 is refused with a toast, while 100 or less is
        // sent.
        if (pointsToClaim > currentAvailablePoints) {
            Toast.makeText(this, "Pastikan poin mencukupi!", Toast.LENGTH_SHORT).show();
        } else {
            // Handle the claim submission logic
            buttonSubmitClaim.setEnabled(false);
            disposable.add(apiServiceHelper.claimRequest(token, new ClaimRequest(pointsToClaim))
                    .subscribeOn(Schedulers.io()) // background thread
                    .observeOn(AndroidSchedulers.mainThread()) // UI thread
                    .subscribe(response -> {
                                // A refused claim is reported and can be corrected and sent again.
                                if (!response.isSuccessful()) {
                                    buttonSubmitClaim.setEnabled(true);
                                    Toast.makeText(this, "Error: " + response.code() + " " + response.message(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Once the onCreate fetch has been handled, isFirst is false, so
                                // this refresh's success path shows the success toast and closes
                                // the screen.
                                fetchUserData(token);


                            }, error -> {
                                // A failed claim is reported, then the screen closes.
                                Toast.makeText(this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                    ));
        }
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

    private void fetchUserData(String token) {
        disposable.add(apiServiceHelper.getProfileInfo(token)
                .subscribeOn(Schedulers.io()) // background thread
                .observeOn(AndroidSchedulers.mainThread()) // UI thread
                .subscribe(response -> {
                            // Handle success
                            handleUserResponse(response);
                        }, error -> {
                            Log.e("SplashScreenActivity", "User data fetch error: " + error.getMessage());
                            // A failed profile fetch closes the screen, whether it happens on
                            // first load or after a claim.
                            finish();
                        }
                ));
    }

    private void handleUserResponse(Response<UserResponse> response) {
        // All three checks must pass. Otherwise nothing is stored, isFirst is left unchanged and
        // the screen stays open.
        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
            UserSession.setCurrentUser(response.body().getData());
            // The first successful fetch comes from onCreate; later ones follow a submitted claim
            if (!isFirst) {
                Toast.makeText(this, "Selamat, poin berhasil diajukan!", Toast.LENGTH_LONG).show();

                finish();

            }
            isFirst = false;
        }
    }
}
