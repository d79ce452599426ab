/*
 * Checks the launch gate, login and forgotten password screens in Robolectric against the stub API
 * server. The gate test opens the splash screen once with no session and once with a stored token
 * but no current user. It expects login in the first case and the main screen in the second. The
 * login test follows the product check link, then tries empty fields, a wrong password and the
 * right one, and checks the role and the stored token. The password test checks that an empty
 * email is refused and that a known one brings the success toast.
 */
package com.syrirex.suka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syrirex.suka.activity.ForgotPasswordActivity;
import com.syrirex.suka.activity.LoginActivity;
import com.syrirex.suka.activity.MainActivity;
import com.syrirex.suka.activity.ScanActivity;
import com.syrirex.suka.activity.SplashScreenActivity;
import com.syrirex.suka.helpers.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launch gate, sign in and the forgotten password. */
public class SignInTest extends AppTest {

    @Test
    public void launchGateOpensLoginWithoutTokenAndMainWithOne() {
        SplashScreenActivity splash = open(SplashScreenActivity.class);
        // With no stored token the gate goes straight to login, so no wait is needed.
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        signIn("fajar@suka.id");
        // Clearing the current user while keeping the token makes the gate load the user from the
        // server.
        UserSession.setCurrentUser(null);
        SplashScreenActivity gate = open(SplashScreenActivity.class);
        // The user is restored asynchronously, so the test waits for it before checking the
        // started screen.
        waitUntil(() -> UserSession.getCurrentUser() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(gate).getComponent().getClassName());
        assertEquals("Fajar Nugroho", UserSession.getCurrentUser().getName());
    }

    @Test
    public void loginLinksTheProductCheckRefusesEmptyFieldsAndBadPasswordThenSignsIn() {
        LoginActivity login = open(LoginActivity.class);
        EditText email = login.findViewById(R.id.editTextEmail);
        EditText password = login.findViewById(R.id.editTextPassword);

        login.findViewById(R.id.textViewCheckProduct).performClick();
        Intent check = nextStarted(login);
        assertEquals(ScanActivity.class.getName(), check.getComponent().getClassName());
        // The link opens the scanner in check mode, which sends a scan to the product check.
        assertTrue(check.getBooleanExtra("checkOriginal", false));
        ScanActivity camera = open(ScanActivity.class, check);
        assertEquals("Arahkan kamera ke barcode", ((TextView) camera.findViewById(R.id.scanner_hint)).getText().toString());

        login.findViewById(R.id.buttonLogin).performClick();
        // Empty fields are refused before any request, so the toast is there at once.
        assertEquals("Email dan kata sandi tidak boleh kosong", ShadowToast.getTextOfLatestToast());

        email.setText("fajar@suka.id");
        password.setText("salah");
        login.findViewById(R.id.buttonLogin).performClick();
        waitUntil(() -> "Email atau kata sandi salah".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must leave no user in the session.
        assertNull(UserSession.getCurrentUser());

        password.setText("rahasia123");
        login.findViewById(R.id.buttonLogin).performClick();
        waitUntil(() -> UserSession.getCurrentUser() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // A successful login keeps the token in the MyPrefs preferences, which the gate later
        // reads.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("token", null);
        assertEquals("Agen", UserSession.getCurrentUser().getRole());
        assertNotNull(token);
    }

    @Test
    public void forgotPasswordLinkRefusesEmptyEmailAndSendsForKnownOne() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.textViewForgotPassword).performClick();
        Intent forgot = nextStarted(login);
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());

        ForgotPasswordActivity activity = open(ForgotPasswordActivity.class, forgot);
        activity.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Email tidak boleh kosong", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.editTextEmail)).setText("tidak.ada@suka.id");
        activity.findViewById(R.id.buttonSubmit).performClick();
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText("fajar@suka.id");
        activity.findViewById(R.id.buttonSubmit).performClick();
        // Waits for a second toast, counting the empty-email one, and the latest must be the
        // success message for the known email.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Email berhasil dikirim, silakan cek email inbox/spam", ShadowToast.getTextOfLatestToast());
    }
}
