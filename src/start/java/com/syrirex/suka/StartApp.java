/*
 * Boots the app under Robolectric against a local API server and reports whichever screen the app
 * settles on. start points the API helper at the server, optionally types the given credentials
 * into the login screen and settles again. settle drives the looper and follows started
 * activities, and show prints the screen's text and saves it as a PNG.
 */
package com.syrirex.suka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.syrirex.suka.activity.LoginActivity;
import com.syrirex.suka.activity.SplashScreenActivity;
import com.syrirex.suka.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: runs the app in Robolectric, its host here, against the stand-in API
 * server. `mvn -B test -Dtest=StartApp [-Demail=.. -Dpassword=..]` prints the screen in front and
 * writes a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        // Must come before the first activity: ApiServiceHelper reads this property when
        // constructed, and one built earlier would keep the default URL.
        System.setProperty("suka.api.url", server.url());
        try {
            Activity front = settle(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
            String email = System.getProperty("email");
            // Logs in only if an email was given and the login screen is in front; a missing
            // password becomes an empty one.
            if (email != null && front instanceof LoginActivity) {
                ((EditText) front.findViewById(R.id.editTextEmail)).setText(email);
                ((EditText) front.findViewById(R.id.editTextPassword)).setText(System.getProperty("password", ""));
                front.findViewById(R.id.buttonLogin).performClick();
                settle(front);
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper, following each started activity, until nothing changes for a second. */
    private static Activity settle(Activity activity) throws Exception {
        long quietSince = System.currentTimeMillis();
        String before = "";
        while (System.currentTimeMillis() - quietSince < 1000) {
            AppTest.idle();
            // Lets the network threads answer between checks. For example, if the screen last
            // changes at 300 ms, the loop ends near 1300 ms.
            Thread.sleep(50);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // Builds and shows the started activity from its intent; from here on only this
                // latest one is followed.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            String now = activity.getClass().getName() + AppTest.screenText(activity);
            if (!now.equals(before)) {
                before = now;
                quietSince = System.currentTimeMillis();
            }
        }
        show(activity);
        return activity;
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.println(AppTest.screenText(activity));
        View root = activity.getWindow().getDecorView();
        // Draws at the decor view's laid-out size; createBitmap throws if either dimension is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the activity class, so a later screen of the same class
        // overwrites it.
        File file = new File("target/" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
