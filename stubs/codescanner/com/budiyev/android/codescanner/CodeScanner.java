// Stand-in for the com.budiyev.android.codescanner library, written for this project because
// no registry here serves that library. Only what the app uses is provided.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows the back camera's preview in a {@link CodeScannerView} and decodes preview frames with
 * zxing on one worker thread, skipping frames while one is decoding. The first code found goes
 * to the decode callback on that worker thread; later frames are ignored until the next
 * {@link #startPreview()}. Camera failures go to the error callback.
 */
public class CodeScanner {
    private final Context context;
    private final CodeScannerView view;
    private final MultiFormatReader reader = new MultiFormatReader(); // worker thread only
    private final AtomicBoolean busy = new AtomicBoolean();
    private volatile DecodeCallback decodeCallback;
    private volatile ErrorCallback errorCallback;
    private volatile ExecutorService executor;
    private volatile boolean found;
    private Camera camera;
    private boolean previewing, displaySet;
    private int zoom;

    public CodeScanner(@NonNull Context context, @NonNull CodeScannerView view) {
        this.context = context;
        this.view = view;
        view.getSurfaceHolder().addCallback(new SurfaceHolder.Callback() {
            @Override public void surfaceCreated(@NonNull SurfaceHolder holder) {
                try {
                    attachDisplay();
                } catch (Exception e) {
                    report(e);
                }
            }

            @Override public void surfaceChanged(@NonNull SurfaceHolder h, int f, int w, int ht) {
                surfaceCreated(h);
            }

            @Override public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                try {
                    if (camera != null) camera.stopPreview();
                } catch (RuntimeException ignored) {
                }
                previewing = displaySet = false;
            }
        });
    }

    public void setDecodeCallback(DecodeCallback callback) { decodeCallback = callback; }

    public void setErrorCallback(ErrorCallback callback) { errorCallback = callback; }

    /** Stores the zoom; applied clamped to 0..max zoom now if the camera is open, else on open. */
    public void setZoom(int zoom) {
        // The library's own setZoom throws IllegalArgumentException for a negative zoom; this stub
        // stores any value and clamps it when applying, so -3 becomes 0.
        this.zoom = zoom;
        try {
            applyZoom();
        } catch (RuntimeException e) {
            report(e);
        }
    }

    /** Opens the back camera (else camera 0) and starts preview and decoding; no-op if open. */
    public void startPreview() {
        if (camera != null) return;
        try {
            int count = Camera.getNumberOfCameras(), id = 0;
            if (count <= 0) throw new RuntimeException("No camera available");
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = count - 1; i >= 0; i--) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) id = i;
            }
            Camera.getCameraInfo(id, info);
            camera = Camera.open(id);
            if (camera == null) throw new RuntimeException("Unable to open camera " + id);
            found = false;
            busy.set(false);
            executor = Executors.newSingleThreadExecutor();
            int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();
            camera.setDisplayOrientation((info.orientation - rotation * 90 + 360) % 360);
            Camera.Parameters p = camera.getParameters();
            List<String> modes = p.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(p);
            }
            applyZoom();
            camera.setPreviewCallback(this::onPreviewFrame);
            camera.startPreview(); // allowed before the surface exists; it is attached later
            previewing = true;
            attachDisplay();
        } catch (Exception e) {
            releaseResources();
            report(e);
        }
    }

    /** Stops the preview, releases the camera and stops the decoding thread. */
    public void releaseResources() {
        Camera c = camera;
        ExecutorService ex = executor;
        camera = null;
        executor = null;
        previewing = displaySet = false;
        if (ex != null) ex.shutdownNow();
        if (c == null) return;
        try {
            c.setPreviewCallback(null);
            c.stopPreview();
        } catch (RuntimeException ignored) {
        } finally {
            c.release();
        }
    }

    private void applyZoom() {
        if (camera == null) return;
        Camera.Parameters p = camera.getParameters();
        if (!p.isZoomSupported()) return;
        p.setZoom(Math.max(0, Math.min(zoom, p.getMaxZoom())));
        camera.setParameters(p);
    }

    private void attachDisplay() throws Exception {
        SurfaceHolder holder = view.getSurfaceHolder();
        Surface surface = holder.getSurface();
        if (camera == null || displaySet || surface == null || !surface.isValid()) return;
        camera.setPreviewDisplay(holder);
        displaySet = true;
        if (!previewing) camera.startPreview();
        previewing = true;
    }

    private void onPreviewFrame(byte[] data, Camera cam) {
        ExecutorService ex = executor;
        if (data == null || found || ex == null || !busy.compareAndSet(false, true)) return;
        try {
            Camera.Size size = cam.getParameters().getPreviewSize();
            int width = size.width, height = size.height;
            ex.execute(() -> {
                try {
                    Result result = decode(reader, data, width, height);
                    DecodeCallback callback = decodeCallback;
                    if (result != null && !found && executor == ex) {
                        found = true;
                        if (callback != null) callback.onDecoded(result);
                    }
                } catch (RuntimeException e) {
                    report(e);
                } finally {
                    busy.set(false);
                }
            });
        } catch (RuntimeException e) { // rejected after release, or reading parameters failed
            busy.set(false);
            if (!(e instanceof RejectedExecutionException)) report(e);
        }
    }

    /** Decodes the Y plane of an NV21 frame; retries it turned 90 degrees (upright 1D codes). */
    static Result decode(MultiFormatReader reader, byte[] nv21, int width, int height) {
        // This stub decodes the whole preview frame, then the frame turned 90 degrees; the library
        // decodes only the part of the frame inside its viewfinder rectangle.
        if (width <= 0 || height <= 0 || nv21.length < width * height) return null;
        Result result = decodeLuminance(reader, nv21, width, height);
        if (result != null) return result;
        byte[] turned = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) turned[x * height + height - 1 - y] = nv21[y * width + x];
        }
        return decodeLuminance(reader, turned, height, width);
    }

    private static Result decodeLuminance(MultiFormatReader reader, byte[] y, int w, int h) {
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(y, w, h, 0, 0, w, h, false))));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void report(Throwable thrown) {
        ErrorCallback callback = errorCallback;
        if (callback != null) callback.onError(thrown);
        else Log.w("CodeScanner", "Camera error", thrown);
    }
}
