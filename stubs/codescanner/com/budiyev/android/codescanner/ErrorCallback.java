// Stand-in for the com.budiyev.android.codescanner library, written for this project because
// no registry here serves that library. Only what the app uses is provided.
package com.budiyev.android.codescanner;

import androidx.annotation.NonNull;

/** Receives camera failures (no camera, open or use errors); may be called off the main thread. */
public interface ErrorCallback {
    void onError(@NonNull Throwable thrown);
}
