/*
 * Sends a password-reset email request for the address the user types. onCreate styles the bars,
 * reads the saved token and wires the submit button. The button checks that the field is not blank
 * and calls sendForgotPassword, which subscribes to the API call on an IO thread and passes the
 * reply to handleResponse on the main thread. Only a successful HTTP reply produces feedback: a
 * toast telling the user to check the inbox or spam folder. The subscription container is cleared
 * in onDestroy.
 */
package com.syrirex.suka.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.syrirex.suka.R;
import com.syrirex.suka.models.services.UserResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {


    private TextInputEditText editTextEmail;
    private MaterialButton buttonSubmit;
    String token;
    private ApiServiceHelper apiServiceHelper;
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Lupa kata sandi");
        }
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Null when nothing was saved; it is handed to sendForgotPassword, whose API call takes
        // only the email.
        token = sharedPreferences.getString("token", null);

        apiServiceHelper = new ApiServiceHelper();
        editTextEmail = findViewById(R.id.editTextEmail);
        buttonSubmit = findViewById(R.id.buttonSubmit);

        buttonSubmit.setOnClickListener(v -> {
            // The text is trimmed, so input of only spaces counts as empty and is refused with a
            // toast.
            String email = editTextEmail.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(this, "Email tidak boleh kosong", Toast.LENGTH_SHORT).show();
            } else {
                // The button stays enabled, so each further tap sends another request.
                sendForgotPassword(token, email);
            }
        });
    }


    private void sendForgotPassword(String token, String email) {
        // Only the email goes into the request.
        disposable.add(apiServiceHelper.sendForgotPassword(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            handleResponse(response);
                        }, error -> {
                            // Failures are only logged; the user sees no message.
                            Log.e("ProfileFragment", "Error fetching user data: " + error.getMessage());

                        }
                ));
    }

    private void handleResponse(Response<UserResponse> response) {
        // A non-success HTTP reply produces no toast and no log entry.
        if (response.isSuccessful()) {
            Toast.makeText(this, "Email berhasil dikirim, silakan cek email inbox/spam", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == android.R.id.home) {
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
