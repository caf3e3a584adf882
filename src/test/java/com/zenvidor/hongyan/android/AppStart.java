/*
 * Launches the app's launcher activity and walks up to six screens, printing each screen's class
 * name, its visible texts, its inputs with hint and content, its images and any new toasts. When
 * the account and password properties are set, it types them into the sign-in form and submits it,
 * or taps the entry screen's login button to reach that form. After each screen it polls for the
 * next started activity and builds that one in turn. It stops when none appears or the cap is hit.
 */
package com.zenvidor.hongyan.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvidor.hongyan.android.activity.LaunchPageActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The start run (README): launches the app's launcher against the stand-ins and prints what each
 * screen it reaches shows, toasts included. With -Daccount and -Dpassword it signs in on the sign-in
 * screen as a user would; for a seeded beauty the device keeps a signed-out beauty account, so the
 * splash opens the beauty sign-in.
 * Run: mvn -q test -Dtest=AppStart [-Daccount=13800000001 -Dpassword=123456]
 */
public class AppStart extends AppTestBase {

    /**
     * Number of toasts already printed. It is static so every settle call prints only the new
     * ones.
     */
    private static int toasts;

    @Test
    public void start() throws Exception {
        JsonObject user = server.state().find("users", "account", System.getProperty("account"));
        // Role 1 here is the role that makes the splash open the beauty sign-in.
        if (user != null && user.get("role").getAsInt() == 1) {
            // a beauty signed in on this device before: AccountManager.logout() keeps her role
            storeAccount("{\"role\":1}");
        }
        Activity screen = Robolectric.buildActivity(LaunchPageActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The walk stops after six screens or when a screen starts nothing. This bounds runs that
        // loop between screens.
        for (int screens = 0; screen != null && screens < 6; screens++) {
            System.out.println("== " + screen.getClass().getSimpleName());
            settle(1000);
            print(screen.getWindow().getDecorView(), "  ");
            // The sign-in form is handled first. The entry screen's login button is only tapped to
            // reach a form when an account is given.
            if (System.getProperty("account") != null && screen.findViewById(R.id.login_account) != null) {
                ((EditText) screen.findViewById(R.id.login_account)).setText(System.getProperty("account"));
                ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("password"));
                screen.findViewById(R.id.login_button).performClick();
            } else if (screen.findViewById(R.id.entry_login) != null && System.getProperty("account") != null) {
                screen.findViewById(R.id.entry_login).performClick();
            }
            Intent next = null;
            // Polls up to 60 times at 100 ms of looper time each, so a screen gets 6 s to start
            // the next one.
            for (int i = 0; next == null && i < 60; i++) {
                settle(100);
                next = shadowOf(screen).getNextStartedActivity();
            }
            // The next activity is built from the started intent, so its extras reach it as they
            // would on a device.
            screen = next == null ? null : Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        }
    }

    /** Runs the main looper for the given time, letting the stand-ins' answers in; prints each toast shown. */
    private static void settle(long millis) throws InterruptedException {
        // Each 50 ms looper step also sleeps 10 ms of real time so background threads can post
        // their answers. A call of 1000 ms makes 20 steps and about 200 ms of real sleep.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private static void print(View view, String indent) {
        // Both GONE and INVISIBLE views are skipped along with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested before TextView because an EditText is also a TextView.
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "(image)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children print with the same indent, so the output is a flat list in drawing
                // order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
