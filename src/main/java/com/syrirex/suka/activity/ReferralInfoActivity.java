/*
 * Referral hub showing the user's invite link and bonus points. A copy button puts the link on the
 * clipboard, and another button opens ReferralClaimPointsActivity. A two-tab ViewPager2 holds the
 * referral-points and referrals fragments. One getUserData request, made with the stored token,
 * fills the link and the bonus. Its subscription is cleared in onDestroy.
 */
package com.syrirex.suka.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.syrirex.suka.R;
import com.syrirex.suka.adapter.ViewPagerAdapter;
import com.syrirex.suka.fragments.ReferralFragment;
import com.syrirex.suka.fragments.ReferralPointsFragment;
import com.syrirex.suka.models.services.UserResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class ReferralInfoActivity extends AppCompatActivity {

    private ApiServiceHelper apiServiceHelper;
    private EditText etReferralLink;
    private String token;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_info);

        ActionBar supportActionBar = getSupportActionBar();
        apiServiceHelper = new ApiServiceHelper();
        // The token is null when none is stored, and it is sent as-is.
        token = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("token", null);

       if (supportActionBar != null) {
           supportActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
           supportActionBar.setDisplayHomeAsUpEnabled(true); // Show the back button
           supportActionBar.setTitle("Referral Info");
       }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        etReferralLink = findViewById(R.id.etReferralLink);
        Button btnCopyLink = findViewById(R.id.btnCopyLink);
        Button btnClaimPoints = findViewById(R.id.btnClaimPoints);

        btnCopyLink.setOnClickListener(view -> {
            // Copies whatever the field holds when tapped; before the user-data reply arrives,
            // that is the layout's initial content.
            String referralLink = etReferralLink.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Referral Link", referralLink);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Referral link copied to clipboard", Toast.LENGTH_SHORT).show();
        });

        btnClaimPoints.setOnClickListener(view -> {
            // Only opens the claim screen; the claim itself happens there.
            Intent intent = new Intent(ReferralInfoActivity.this, ReferralClaimPointsActivity.class);
            startActivity(intent);
        });

        // The order of addFragment calls sets the page positions, and the tab titles below must
        // follow it: position 0 is Referral Points and position 1 is Referrals.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this);
        viewPagerAdapter.addFragment(new ReferralPointsFragment(), "Referral Points");
        viewPagerAdapter.addFragment(new ReferralFragment(), "Referrals");
        viewPager.setAdapter(viewPagerAdapter);

        // A page added beyond position 1 would get a tab with no text unless a case is added to
        // this switch.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            switch (position) {
                case 0:
                    tab.setText("Referral Points");
                    break;
                case 1:
                    tab.setText("Referrals");
                    break;
            }
        }).attach();

        // Runs once per creation, so the link and bonus are not refreshed after returning from the
        // claim screen.
        fetchUserData();
    }

    private void fetchUserData() {
        compositeDisposable.add(
                apiServiceHelper.getUserData(token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::handleResponse, this::handleError)
        );
    }

    /**
     * Checks only the HTTP status and the body, not a success flag inside the body.
     */
    private void handleResponse(Response<UserResponse> response) {
        if (response.isSuccessful() && response.body() != null) {
            UserResponse.Data userData = response.body().getData();
            String referralCode = userData.getReffCode();
            // The link is the referral code appended to a fixed invite prefix.
            String referralLink = "https://app.example/invite/" + referralCode;
            etReferralLink.setText(referralLink);

            // Looked up on each reply instead of being kept in a field.
            TextView tvBonusPoints = findViewById(R.id.tvBonusPoints);
            tvBonusPoints.setText("Bonus: " + userData.getReferralPoints() + " point");

        } else {
            // Covers non-2xx replies and empty bodies; network failures go to handleError instead.
            Toast.makeText(this, "Failed to fetch user data", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleError(Throwable throwable) {
        Toast.makeText(this, "Error: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the request so a late reply cannot touch views after destroy.
        compositeDisposable.clear();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
