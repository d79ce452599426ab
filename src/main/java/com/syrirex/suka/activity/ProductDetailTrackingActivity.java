/*
 * Loads one tracked product by the "barcode" intent extra, using the token stored at sign-in. The
 * request runs on an IO thread. handleResponse then fills the name, barcode, price and warehouse
 * texts and appends one text row per scan to scanList. Any error, or an answer without data, shows
 * textViewNotFound instead. The up arrow finishes the screen, and onDestroy clears the
 * subscription.
 */
package com.syrirex.suka.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syrirex.suka.R;
import com.syrirex.suka.models.services.ProductDetailResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

/**
 * Shows a tracked product by the barcode in the intent: its warehouse and every scan down the
 * chain.
 */
public class ProductDetailTrackingActivity extends AppCompatActivity {

    /**
     * These are filled once, in handleResponse. textViewNotFound stays in its layout state until a
     * failure makes it visible.
     */
    private TextView textViewProductName, textViewProductBarcode, textViewPrice, textViewWarehouse, textViewNotFound;
    private LinearLayout scanList;
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_tracking);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
            // The up arrow is handled in onOptionsItemSelected, which finishes this screen.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Tracking detail");
        }
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        textViewProductName = findViewById(R.id.textViewProductName);
        textViewProductBarcode = findViewById(R.id.textViewProductBarcode);
        textViewPrice = findViewById(R.id.textViewPrice);
        textViewWarehouse = findViewById(R.id.textViewWarehouse);
        textViewNotFound = findViewById(R.id.textViewNotFound);
        scanList = findViewById(R.id.scanList);

        // Null when no sign-in has stored a token; the value is passed on to the request
        // unchanged.
        String token = getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("token", null);
        // Null when the intent carries no "barcode" extra.
        String barcode = getIntent().getStringExtra("barcode");
        disposable.add(new ApiServiceHelper().getProductDetail(token, barcode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse,
                        error -> {
                            Log.e("ProductDetailTracking", "Error fetching data: " + error.getMessage());
                            // A network or parse error shows the same not-found view as a
                            // successful answer with no data.
                            textViewNotFound.setVisibility(View.VISIBLE);
                        }));
    }

    private void handleResponse(Response<ProductDetailResponse> response) {
        // The guard covers a non-2xx status, a missing body and a body without data; any of them
        // shows the not-found view and leaves the other texts untouched.
        if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) {
            textViewNotFound.setVisibility(View.VISIBLE);
            return;
        }
        ProductDetailResponse.Data data = response.body().getData();
        ProductDetailResponse.Data.Product product = data.getProduct();
        // Values are joined to Indonesian labels as they are; a null field shows as "null".
        textViewProductName.setText("Nama Produk: " + product.getProductName());
        textViewProductBarcode.setText("Barcode: " + product.getBarcode());
        textViewPrice.setText("Harga: Rp" + product.getPrice());
        // The warehouse is optional. Without it, textViewWarehouse keeps its layout text.
        if (data.getWarehouse() != null) {
            textViewWarehouse.setText("Gudang: " + data.getWarehouse().getName());
        }
        // A null scan list leaves scanList empty, with no message.
        if (product.getScans() != null) {
            for (ProductDetailResponse.Data.Product.Scan scan : product.getScans()) {
                ProductDetailResponse.Data.Product.Scan.UserData user = scan.getUserData();
                ProductDetailResponse.Data.Product.Scan.ScannedData scanned = scan.getScannedData();
                // Rows are built in code and appended in the order the server lists the scans.
                // setPadding takes pixels, so the gap is 16 px above and below each row.
                TextView row = new TextView(this);
                row.setPadding(0, 16, 0, 16);
                // The row has three lines. For example, "t\nScan oleh: A [agent] 0812,
                // X\nDiterima: B [seller] 0813, Y" shows who scanned the product and who received
                // it.
                row.setText(scan.getTime()
                        + "\nScan oleh: " + user.getName() + " [" + user.getRole() + "] " + user.getPhone() + ", " + user.getAddress()
                        + "\nDiterima: " + scanned.getName() + " [" + scanned.getRole() + "] " + scanned.getPhone() + ", " + scanned.getAddress());
                scanList.addView(row);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the up arrow sends.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.clear();
    }
}
