/*
 * Looks up a product by the barcode passed in the launching intent and shows its name, barcode and
 * expiry date, or a not-found message. onCreate styles the bars, binds the views, then hands the
 * barcode to scanProduct, which forwards it to fetchData. fetchData subscribes to the API call on
 * an IO thread and switches back to the main thread to update the views. The subscription is held
 * in a CompositeDisposable that onDestroy clears, so a reply arriving after the screen is gone no
 * longer reaches its views. The nested Product class is an immutable holder for the three
 * displayed strings.
 */
package com.syrirex.suka.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syrirex.suka.R;
import com.syrirex.suka.models.services.ScanProductResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class CheckProductActivity extends AppCompatActivity {

    /**
     * Success shows productInfoContainer with these three texts filled and hides textViewNotFound;
     * failure hides the container and shows textViewNotFound.
     */
    private TextView textViewProductName, textViewProductBarcode, textViewProductExpiry, textViewNotFound;
    private LinearLayout productInfoContainer;
    /**
     * Holds every subscription this screen starts; it is created with the activity and cleared in
     * onDestroy.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private ApiServiceHelper apiServiceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_product);
        apiServiceHelper = new ApiServiceHelper();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Scan detail");
        }

        Window window = getWindow();
        // setStatusBarColor on the next line only takes effect when the window draws the system
        // bar backgrounds, which this flag turns on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        productInfoContainer = findViewById(R.id.productInfoContainer);
        textViewProductName = findViewById(R.id.textViewProductName);
        textViewProductBarcode = findViewById(R.id.textViewProductBarcode);
        textViewProductExpiry = findViewById(R.id.textViewProductExpiry);
        textViewNotFound = findViewById(R.id.textViewNotFound);


        // Retrieve the barcode passed in the intent
        Intent intent = getIntent();
        if (intent != null) {

            // getStringExtra gives null when the extra is absent, and that null is passed on to
            // the API call unchanged.
            String barcode = intent.getStringExtra("barcode");

            scanProduct(barcode);
        }
    }

    private void scanProduct(String barcode) {
        fetchData(barcode);
    }

    private Product getProductFromDatabase(String barcode) {
        if ("1234567890".equals(barcode)) {
            return new Product("Produk Contoh", "1234567890", "01-01-2025");
        }
        return null;
    }


    private void fetchData(String product) {
        disposable.add(apiServiceHelper.scanProduct(product)
                .subscribeOn(Schedulers.io()) // background thread
                .observeOn(AndroidSchedulers.mainThread()) // UI thread
                .subscribe(response -> {
                            ScanProductResponse productData = response.body();

                            // The three strings are copied out of the response's data object only
                            // to feed the labels below.
                            Product result = new Product(productData.getData().getProduct_name(), productData.getData().getBarcode(),
                                    productData.getData().getExpired_date());

                            // Display product information
                            productInfoContainer.setVisibility(View.VISIBLE);
                            textViewNotFound.setVisibility(View.GONE);
                            // Each value is prefixed with its label, e.g. a barcode of 123 shows
                            // as "Barcode: 123".
                            textViewProductName.setText("Nama Produk: " + result.getName());
                            textViewProductBarcode.setText("Barcode: " + result.getBarcode());
                            textViewProductExpiry.setText("Expired: " + result.getExpiryDate());

                        }, error -> {
                            // getMessage() may return null, which is logged as the text "null".
                            Log.e("SplashScreenActivity", "User data fetch error: " + error.getMessage());

                            // Show not found message
                            productInfoContainer.setVisibility(View.GONE);
                            textViewNotFound.setVisibility(View.VISIBLE);
                        }
                ));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() disposes any pending request and leaves the container usable.
        disposable.clear();
    }

    /**
     * Immutable value holder; its three fields are set once in the constructor and only read
     * afterwards.
     */
    private static class Product {
        private final String name;
        private final String barcode;
        private final String expiryDate;

        public Product(String name, String barcode, String expiryDate) {
            this.name = name;
            this.barcode = barcode;
            this.expiryDate = expiryDate;
        }

        public String getName() {
            return name;
        }

        public String getBarcode() {
            return barcode;
        }

        public String getExpiryDate() {
            return expiryDate;
        }
    }
}
