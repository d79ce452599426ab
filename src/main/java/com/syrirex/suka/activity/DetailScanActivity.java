/*
 * Shows the type and content of a scanned barcode, submits the scan to the API and displays the
 * server's reply message. onCreate fills the labels from intent extras and builds a ScanRequest
 * from the barcode content and the target id. It sends that request with the stored token and the
 * cached user's role, and the reply is handled on the main thread. The request is sent only when
 * both the intent and a session user are present. Pending subscriptions are cleared in onDestroy.
 */
package com.syrirex.suka.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syrirex.suka.R;
import com.syrirex.suka.helpers.UserSession;
import com.syrirex.suka.models.services.ScanRequest;
import com.syrirex.suka.models.services.ScanResponse;
import com.syrirex.suka.models.services.UserResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class DetailScanActivity extends AppCompatActivity {

    private TextView barcodeContentTextView, barcodeTypeTextView, userRole, message;
    private Button closeButton;
    private ApiServiceHelper apiServiceHelper;

    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Name shown after the type label; it is set and read only in onCreate.
     */
    String selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_scan);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Scan result");
        }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        barcodeTypeTextView = findViewById(R.id.barcodeTypeTextView);
        barcodeContentTextView = findViewById(R.id.barcodeContentTextView);
        message = findViewById(R.id.message);
        userRole = findViewById(R.id.userRole);

        Intent intent = getIntent();
        if (intent != null) {
            String barcodeType = intent.getStringExtra("barcodeType");
            // A missing targetId extra becomes 0, and this one value fills all three id arguments
            // of the ScanRequest.
            int selectedId = intent.getIntExtra("targetId", 0);
            selected = intent.getStringExtra("selected");
            String barcodeContent = intent.getStringExtra("barcodeContent");
            String type = intent.getStringExtra("type");
            // The role line is set only when a type was passed; otherwise it keeps the layout's
            // text.
            if (type != null) {
                userRole.setText(type + ": " + selected);
            }
            // Missing extras are null and show as text, e.g. "Barcode: null".
            barcodeTypeTextView.setText("Type Barcode: " + barcodeType);
            barcodeContentTextView.setText("Barcode: " + barcodeContent);

            apiServiceHelper = new ApiServiceHelper();
            SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            // Null when no token was saved; it is passed on unchanged.
            String token = sharedPreferences.getString("token", null);
            ScanRequest data = new ScanRequest(barcodeContent, selectedId, selectedId, selectedId);
            UserResponse.Data user = UserSession.getCurrentUser();
            // Without a cached user there is no role to send, so no request is made and the
            // message view keeps its layout text.
            if (user != null) {
                disposable.add(apiServiceHelper.scanProduct(token, user.getRole(), data)
                        .subscribeOn(Schedulers.io()) // background thread
                        .observeOn(AndroidSchedulers.mainThread()) // UI thread
                        .subscribe(response -> {

                                    // Retrofit leaves the body null for a non-success HTTP reply,
                                    // and in that case the HTTP status message is shown in a toast
                                    // instead.
                                    if (response.body() != null) {
                                        ScanResponse scanResponse = response.body(); // Access response body
                                        String messageResponse = scanResponse.getMessage();

                                        message.setText(messageResponse);

                                        Log.d("LoginActivity", "Success: " + scanResponse);
                                    } else {
                                        Log.e("LoginActivity", "Response body is null");
                                        Toast.makeText(this, "Error:" + response.message(), Toast.LENGTH_SHORT).show();
                                    }
                                }, error -> {
                                    // Network and conversion failures arrive here rather than in
                                    // the success lambda.
                                    Log.e("LoginActivity", "Login error: " + error.getMessage());
                                    Toast.makeText(this, "Error:" + error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                        ));
            }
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


        // The up arrow enabled in onCreate closes this screen.
        if (id == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
