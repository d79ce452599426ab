/*
 * Shows a live camera preview that decodes barcodes, with a seek bar and two buttons to control
 * zoom. onViewCreated binds the scanner to its view, wires the zoom controls so the buttons move
 * only the seek bar and the seek bar alone passes its value to the scanner, and sets the decode
 * and error callbacks. Camera permission is checked last: isPermissionGranted decides whether
 * onResume starts the preview, and a grant from the permission dialog starts it directly. onPause
 * releases the camera every time, so each resume must start the preview again.
 */
package com.syrirex.suka.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ErrorCallback;
import com.google.zxing.Result;
import com.syrirex.suka.R;

public class ScanFragment extends Fragment {

    private static final int REQUEST_PERMISSION = 100;
    CodeScannerView scannerView;
    private TextView hintView;
    private SeekBar mZoomSeekBar;
    private CodeScanner codeScanner;
    /**
     * Written in onViewCreated and onRequestPermissionsResult, and read only by onResume to decide
     * whether to start the preview.
     */
    private boolean isPermissionGranted = false;
    /**
     * Request code sent with the camera permission request; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    private static final int RC_PERMISSION = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_scan, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hintView = view.findViewById(R.id.scanner_hint);
        mZoomSeekBar = view.findViewById(R.id.zoomSeekBar);
        ImageView zoomInButton = view.findViewById(R.id.zoomInButton);
        ImageView zoomOutButton = view.findViewById(R.id.zoomOutButton);
        scannerView = view.findViewById(R.id.scanner);

        codeScanner = new CodeScanner(requireContext(), scannerView);

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = mZoomSeekBar.getProgress();
                if (currentProgress < mZoomSeekBar.getMax()) {
                    // The buttons step by 10 and change only the seek bar, which clamps to its
                    // range, so with a max of 100 a progress of 95 becomes 100; the listener below
                    // then passes the change on to the scanner.
                    mZoomSeekBar.setProgress(currentProgress + 10);
                }
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProgress = mZoomSeekBar.getProgress();
                // Stepping down by 10 from a progress such as 5 is clamped to 0 by the seek bar.
                if (currentProgress > 0) {
                    mZoomSeekBar.setProgress(currentProgress - 10);
                }
            }
        });

        mZoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress reaches the scanner unchanged as its zoom value, whether it came from a
                // drag or from one of the buttons.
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
                // The work in this callback touches views, so it is run through runOnUiThread.
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("QRCode", result.getBarcodeFormat().toString() + " - " + result.getResultMetadata() + " - " + result.getText() + " - " + result.getTimestamp());
                        // After logging the decoded format, metadata, text and timestamp, it takes
                        // a bitmap of the scanner view as currently drawn.
                        captureScannerView(scannerView);
                    }
                });
            }
        });

        codeScanner.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(@NonNull Throwable error) {
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error's message is inserted into the scanner_error string resource
                        // and shown as a long toast.
                        Toast.makeText(requireContext(), getString(R.string.scanner_error, error.getMessage()), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        // Checked after the scanner and its callbacks exist, because a grant in the dialog starts
        // the preview at once in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            isPermissionGranted = false;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_PERMISSION);
        } else {
            isPermissionGranted = true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == RC_PERMISSION) {
            // An empty grantResults array, as when the request is interrupted, counts as a refusal
            // here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isPermissionGranted = true;
                // Mulai menggunakan fitur kamera
                codeScanner.startPreview();
            } else {
                isPermissionGranted = false;
                // Izin tidak diberikan
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without permission the preview stays off; onRequestPermissionsResult starts it later if
        // the user grants access.
        if (isPermissionGranted) {
            codeScanner.startPreview();
        }
    }

    @Override
    public void onPause() {
        // Camera resources are released before the fragment pauses, so the preview must be started
        // again in onResume.
        codeScanner.releaseResources();
        super.onPause();
    }

    private Bitmap captureScannerView(View view) {
        // The drawing cache is switched on only for this call and switched off again once the
        // bitmap has been made from it.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

}
