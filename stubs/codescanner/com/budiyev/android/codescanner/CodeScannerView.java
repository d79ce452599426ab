// Stand-in for the com.budiyev.android.codescanner library, written for this project because
// no registry here serves that library. Only what the app uses is provided.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Layout container showing the camera preview in a full-size SurfaceView child. */
public class CodeScannerView extends FrameLayout {
    private final SurfaceView surfaceView;

    public CodeScannerView(@NonNull Context context) {
        this(context, null);
    }

    public CodeScannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The attributes reach only FrameLayout. The library's own view attributes and its
        // viewfinder frame are absent from this stub.
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @NonNull
    SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }
}
