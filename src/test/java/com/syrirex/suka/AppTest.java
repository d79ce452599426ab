package com.syrirex.suka;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.syrirex.suka.helpers.UserSession;
import com.syrirex.suka.models.services.UserResponse;
import com.syrirex.suka.services.ApiServiceHelper;
import com.syrirex.suka.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Each test talks to a fresh stand-in API server on this machine; every seeded account's password
 * is "rahasia123".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer server;

    @Before
    public void startServer() {
        // A new server for every test, so one test's claims or invites never change another's
        // data.
        server = ApiServer.start(0);
        System.setProperty("suka.api.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // The session user is static. Clearing it keeps one test's sign-in from leaking into the
        // next.
        UserSession.setCurrentUser(null);
    }

    /** Signs in as LoginActivity does: the token in "MyPrefs", the user in UserSession. */
    protected UserResponse.Data signIn(String email) {
        // body() is null for a non-2xx answer, so an unknown email fails here with a
        // NullPointerException.
        UserResponse body = new ApiServiceHelper().login(email, "rahasia123").blockingFirst().body();
        // commit() writes synchronously, so the token is stored before any activity opened
        // afterwards reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .edit().putString("token", body.getToken()).commit();
        UserSession.setCurrentUser(body.getData());
        return body.getData();
    }

    /**
     * setup() runs the lifecycle to resumed. idle() then runs the work those callbacks posted.
     */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static void idle() {
        // Runs only the tasks already due on the paused main looper. Results from network threads
        // need waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the network answers on other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // 15 s limit. fail throws an AssertionError, which ends the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts (or hints of empty fields) of the views that are shown, one per line. */
    protected static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    protected static String screenText(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden or gone view drops its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Buttons and EditTexts are TextViews too, so their labels and hints count as lines.
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                text.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The page of the given type that the activity shows now, e.g. a tab of a ViewPager2. */
    protected static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        View view = page(activity.getSupportFragmentManager(), type);
        if (view == null) {
            throw new AssertionError(type + " not shown");
        }
        return view;
    }

    /** Looks into the fragments' own children too, e.g. the tabs of a pager inside a fragment. */
    private static View page(FragmentManager manager, Class<? extends Fragment> type) {
        // The first match in the manager's order wins, depth first.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
            // getChildFragmentManager throws on a fragment that is not attached, hence the isAdded
            // check.
            View view = fragment.isAdded() ? page(fragment.getChildFragmentManager(), type) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    protected static Intent nextStarted(Activity activity) {
        // Removes the intent it returns, so check each start right after the click that caused it.
        return shadowOf(activity).getNextStartedActivity();
    }
}
