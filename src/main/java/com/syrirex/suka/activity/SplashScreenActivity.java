/*
 * Decides at launch whether to open the main screen or the login screen. onCreate builds the API
 * helper and calls checkAuthentication, which reads a saved token from the "MyPrefs" preferences.
 * With no token it goes straight to login. Otherwise fetchUserData asks the profile endpoint on an
 * IO thread and hands the response to handleUserResponse on the main thread. Only a successful
 * body flagged as success puts the user into UserSession and opens MainActivity; every other
 * outcome ends at LoginActivity, and both paths finish this activity.
 */
package com.syrirex.suka.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.GsonBuilder;
import com.syrirex.suka.R;
import com.syrirex.suka.helpers.UserSession;
import com.syrirex.suka.models.services.UserResponse;
import com.syrirex.suka.services.ApiServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Holds the profile request's subscription so onDestroy can dispose it and its callbacks no
     * longer run once the activity is gone.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private ApiServiceHelper apiServiceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        apiServiceHelper = new ApiServiceHelper();
        checkAuthentication();
    }

    private void checkAuthentication() {
        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Null when no token was ever saved, or after handleUserResponse cleared the preferences
        // on a rejected token.
        String token = prefs.getString("token", null);

        if (token != null) {
            // Get user data with the stored token
            fetchUserData(token);
        } else {
            navigateToLogin();
        }
    }

    private void fetchUserData(String token) {
        // The request runs on Schedulers.io(), and its callbacks run on the main thread, which the
        // Toast and startActivity calls in the handlers need.
        disposable.add(apiServiceHelper.getProfileInfo(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleUserResponse,
                        throwable -> {
                            // Handle error
                            Log.e("SplashScreenActivity", "User data fetch error: " + throwable.getMessage());
                            // A network or parsing failure leaves the saved token in place, so the
                            // next launch tries the same token again.
                            navigateToLogin();
                        }));
    }

    private void handleUserResponse(Response<UserResponse> response) {
        // A body flagged unsuccessful (e.g. an expired token) shows its message and clears the
        // stored preferences; other failures go to login keeping them.
        if (response.isSuccessful() && response.body() != null) {
            UserResponse userResponse = response.body();

            // Check whether the request succeeded
            if (userResponse.isSuccess()) {
                UserResponse.Data data = response.body().getData();
                // Successfully fetched user data
                Log.d("SplashScreenActivity", "User data: " + data.toString());
                navigateToMain(data);
            } else {
                Toast.makeText(this,userResponse.getMessage(),Toast.LENGTH_LONG).show();
                // Request was not successful
                // Clear stored preferences and navigate to login
                SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear().apply();
                navigateToLogin();
            }
        } else {
            // Handle error response
            navigateToLogin();
        }
    }

    private void navigateToMain(UserResponse.Data data) {
        // Navigate to MainActivity
        Intent mainIntent = new Intent(this, MainActivity.class);
        // The JSON string is built only for the log line below; the session receives the Data
        // object itself.
        String userDataJson = new GsonBuilder().create().toJson(data);
        Log.d("Dataku_",userDataJson);
        // Set before startActivity, so the session already holds the user when MainActivity is
        // launched.
        UserSession.setCurrentUser(data);
        startActivity(mainIntent);
        // Finishing removes the splash screen from the back stack, so Back from the next screen
        // does not return here.
        finish();
    }

    private void navigateToLogin() {
        // Navigate to LoginActivity
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.clear(); // Clean up disposables
    }
}
