/*
 * Shows one claim's product name, point amount, status and details, all read from extras of the
 * launching intent, and closes when the action bar's up arrow is tapped. No network call or stored
 * state is involved; the screen only formats what it is given.
 */
package com.syrirex.suka.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syrirex.suka.R;

public class ClaimDetailActivity extends AppCompatActivity {
    private TextView textViewProductName, textViewPointAmount, textViewStatus, textViewDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_detail);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Claim detail");
        }
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        textViewProductName = findViewById(R.id.textViewProductName);
        textViewPointAmount = findViewById(R.id.textViewPointAmount);
        textViewStatus = findViewById(R.id.textViewStatus);
        textViewDetails = findViewById(R.id.textViewDetails);

        // Get data from intent
        if (getIntent().getExtras() != null) {
            String productName = getIntent().getStringExtra("productName");
            // A missing pointAmount extra reads as 0 and is shown as "0 Point".
            int pointAmount = getIntent().getIntExtra("pointAmount", 0);
            String status = getIntent().getStringExtra("status");
            String details = getIntent().getStringExtra("details");

            // Set the data to views
            textViewProductName.setText(productName);
            textViewPointAmount.setText(pointAmount + " Point");
            // A missing string extra is null here, and string concatenation renders it as "null",
            // e.g. "Status: null".
            textViewStatus.setText("Status: " + status);
            textViewDetails.setText("Details: " + details);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onCreate; finishing pops this screen, and
        // returning true marks the tap as handled.
        if (id == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
