// Stand-in for the com.budiyev.android.codescanner library, written for this project because
// no registry here serves that library. Only what the app uses is provided.
package com.budiyev.android.codescanner;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

/** Receives the first code decoded after {@link CodeScanner#startPreview()}, on a worker thread. */
public interface DecodeCallback {
    void onDecoded(@NonNull Result result);
}
