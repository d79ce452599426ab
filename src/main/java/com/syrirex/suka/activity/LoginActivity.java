/*
 * Signs the user in with the typed email and password, then opens the main screen. A click on the
 * button checks that both fields are filled and calls login(). login() runs the request on an IO
 * thread and hands the result to handleLoginResponse on the main thread. On success,
 * handleLoginResponse stores the token, sets the session user, starts MainActivity and finishes;
 * otherwise it shows the server's message in a toast. The subscription lives in disposable, which
 * onDestroy clears so that a call still running is disposed.
 */
package com.syrirex.suka.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.syrirex.suka.R;
import com.syrirex.suka.helpers.UserSession;
import com.syrirex.suka.models.services.UserResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

/**
 * Signs in with email and password, keeps the token in "MyPrefs" and opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Both fields are read on each click, so the request always sends the current text.
     */
    private TextInputEditText editTextEmail, editTextPassword;
    private ApiServiceHelper apiServiceHelper;
    /**
     * Holds every login subscription; clear() disposes them but leaves the container usable for
     * later adds.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
            actionBar.setTitle("Masuk");
        }
        Window window = getWindow();
        // setStatusBarColor only takes effect while this flag is set, so the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        apiServiceHelper = new ApiServiceHelper();
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        MaterialButton buttonLogin = findViewById(R.id.buttonLogin);
        TextView textViewForgotPassword = findViewById(R.id.textViewForgotPassword);
        TextView textViewCheckProduct = findViewById(R.id.textViewCheckProduct);

        buttonLogin.setOnClickListener(v -> {
            String email = editTextEmail.getText().toString().trim();
            String password = editTextPassword.getText().toString();
            // The check runs after trimming, so an email made only of spaces counts as empty and
            // no request is sent.
            if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                Toast.makeText(this, "Email dan kata sandi tidak boleh kosong", Toast.LENGTH_SHORT).show();
            } else {
                login(email, password);
            }
        });

        textViewForgotPassword.setOnClickListener(v -> startActivity(new Intent(this, ForgotPasswordActivity.class)));
        // Opens the scan screen with the extra checkOriginal set to true, and no sign-in is needed
        // for it.
        textViewCheckProduct.setOnClickListener(v -> startActivity(new Intent(this, ScanActivity.class).putExtra("checkOriginal", true)));
    }

    private void login(String email, String password) {
        // The request runs on the IO scheduler, and the result is delivered on the main thread
        // because the handlers show toasts and start an activity.
        disposable.add(apiServiceHelper.login(email, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleLoginResponse,
                        error -> {
                            // Only failures that produce no HTTP response land here, such as
                            // network or parse errors; an HTTP error status arrives as a Response
                            // in handleLoginResponse.
                            Log.e("LoginActivity", "Login error: " + error.getMessage());
                            Toast.makeText(this, "Error:" + error.getMessage(), Toast.LENGTH_SHORT).show();
                        }));
    }

    private void handleLoginResponse(Response<UserResponse> response) {
        UserResponse userResponse = response.body();
        // All three must hold: an HTTP 2xx status, a parsed body, and the body's own success flag.
        // A 200 answer with success false goes to the toast branch.
        if (response.isSuccessful() && userResponse != null && userResponse.isSuccess()) {
            // apply() writes in the background. Other screens read the same "token" key from
            // "MyPrefs" for their requests.
            getSharedPreferences("MyPrefs", MODE_PRIVATE).edit().putString("token", userResponse.getToken()).apply();
            // MainActivity reads the user from the session, so it is set before the start.
            UserSession.setCurrentUser(userResponse.getData());
            startActivity(new Intent(this, MainActivity.class));
            // Finishing takes the sign-in screen off the back stack, so Back from MainActivity
            // does not return here.
            finish();
        } else {
            // A non-2xx response has no parsed body, so the HTTP reason phrase is shown; a parsed
            // body that failed shows the server's own message.
            Toast.makeText(this, userResponse != null ? userResponse.getMessage() : "Error:" + response.message(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.clear();
    }
}
