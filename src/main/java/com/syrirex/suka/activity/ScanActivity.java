/*
 * Camera barcode scanner that sends each decoded code to one of three screens, chosen by the flags
 * in its launch intent. onCreate reads the extras and sets the hint, then builds the CodeScanner.
 * It wires the zoom buttons to the seek bar and the seek bar to the scanner's zoom, installs the
 * decode and error callbacks, and checks camera permission. The preview starts in onResume once
 * permission is known to be granted, or right away in the permission callback, and onPause
 * releases the camera resources.
 */
package com.syrirex.suka.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ErrorCallback;
import com.google.zxing.Result;
import com.syrirex.suka.R;

public class ScanActivity extends AppCompatActivity {
    private CodeScanner codeScanner;
    private CodeScannerView scannerView;
    /**
     * Matched in onRequestPermissionsResult to recognise this screen's camera request.
     */
    private static final int RC_PERMISSION = 10;
    /**
     * Gates the preview in onResume; true only once the camera permission is confirmed.
     */
    private boolean isPermissionGranted = false;
    /**
     * Defaults to 0 when the intent has no "targetId"; it is passed on unchanged to the detail
     * screen.
     */
    int selectedAgentId;
    String selected;
    String type;
    boolean checkOriginal = false;
    boolean scanAdmin = false;
    private TextView hintView;
    private SeekBar mZoomSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        hintView = findViewById(R.id.scanner_hint);
        mZoomSeekBar = findViewById(R.id.zoomSeekBar);
        ImageView zoomInButton = findViewById(R.id.zoomInButton);
        ImageView zoomOutButton = findViewById(R.id.zoomOutButton);

        Intent intent = getIntent();
        if (intent != null) {
            scanAdmin = intent.getBooleanExtra("scanAdmin", false);
            selectedAgentId = intent.getIntExtra("targetId", 0);
            selected = intent.getStringExtra("selected");
            type = intent.getStringExtra("type");
            checkOriginal = intent.getBooleanExtra("checkOriginal", false);

            // Example: type "Agent" and selected "A" give the hint "Scan Agent A".
            if (!scanAdmin && !checkOriginal){
                // Admin scans and product checks keep the layout's default hint.
                hintView.setText("Scan " + type + " " + selected);
            }

        }

        scannerView = findViewById(R.id.scanner);
        codeScanner = new CodeScanner(this, scannerView);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        // Steps by 10; setProgress clamps to the maximum, so progress 95 with a maximum of 100
        // ends at 100.
        zoomInButton.setOnClickListener(v -> {
            int currentProgress = mZoomSeekBar.getProgress();
            if (currentProgress < mZoomSeekBar.getMax()) {
                mZoomSeekBar.setProgress(currentProgress + 10);
            }
        });

        // At progress 5, a step down asks for -5, which the seek bar clamps to 0.
        zoomOutButton.setOnClickListener(v -> {
            int currentProgress = mZoomSeekBar.getProgress();
            if (currentProgress > 0) {
                mZoomSeekBar.setProgress(currentProgress - 10);
            }
        });

        mZoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, from a drag or from the buttons, goes straight to the
                // scanner's zoom.
                codeScanner.setZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        codeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // The screen switch is posted to the UI thread before any intent is started.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String barcodeType = result.getBarcodeFormat().toString();
                        String barcodeContent = result.getText();

                        // checkOriginal wins over scanAdmin, so if both are true the code goes to
                        // CheckProductActivity.
                        if (checkOriginal){
                            Intent intent = new Intent(ScanActivity.this, CheckProductActivity.class);
                            intent.putExtra("barcode", barcodeContent);
                            startActivity(intent);
                        } else {
                            if (!scanAdmin){
                                // Passes the barcode format and content on, together with the
                                // selection extras this screen received.
                                Intent intent = new Intent(ScanActivity.this, DetailScanActivity.class);
                                intent.putExtra("barcodeType", barcodeType);
                                intent.putExtra("barcodeContent", barcodeContent);
                                intent.putExtra("selected", selected);
                                intent.putExtra("targetId", selectedAgentId);
                                intent.putExtra("type", type);
                                startActivity(intent);
                            } else {
                                // Admin scans send only the barcode content on to the tracking
                                // screen.
                                Intent intent = new Intent(ScanActivity.this, ProductDetailTrackingActivity.class);
                                intent.putExtra("barcode", barcodeContent);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        });
        codeScanner.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(@NonNull final Throwable throwable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Errors are posted to the UI thread and shown in a long toast built from
                        // a string resource.
                        Toast.makeText(ScanActivity.this, getString(R.string.scanner_error, throwable.getMessage()), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // On a first launch without permission, onResume runs before the user answers with the
        // flag still false, so the preview starts from the permission callback instead.
        if (ContextCompat.checkSelfPermission(ScanActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ScanActivity.this, new String[]{Manifest.permission.CAMERA}, RC_PERMISSION);
        } else {
            isPermissionGranted = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_PERMISSION) {
            // An empty result array, as when the request is cancelled, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isPermissionGranted = true;
                codeScanner.startPreview();
            } else {
                isPermissionGranted = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPermissionGranted)
            codeScanner.startPreview();
    }

    @Override
    protected void onPause() {
        // Released on every pause; the next onResume starts the preview again if permission is
        // held.
        codeScanner.releaseResources();
        super.onPause();
    }
}
