/*
 * Starts SplashScreenActivity in three log-in states and checks which screen it opens. A new user
 * goes to LoginActivity. Stored credentials that still match lead to MainActivity, even after a
 * Firebase sign-out. A stored password that no longer matches leads to LoginActivity with the
 * logged flag cleared.
 */
package com.fentedex.android;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

import utils.PrefManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher picks the first screen. */
public class StartTest extends AppTest {

    @Test
    public void newUserGoesToLogIn() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitForStarted(splash, LoginActivity.class);
        // Logging in after the splash has already moved on must not make it start another screen.
        // The looper is idled so any pending work runs before the check.
        logInAsAlice();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void loggedUserIsCheckedAgainAndGoesToMain() {
        logInAsAlice();
        FirebaseAuth.getInstance().signOut();
        waitForStarted(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), MainActivity.class);
    }

    @Test
    public void loggedUserWithStalePasswordIsLoggedOut() {
        logInAsAlice();
        PrefManager.getInstance(getApplication()).setPassword("changed-elsewhere");
        waitForStarted(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), LoginActivity.class);
        assertFalse(PrefManager.getInstance(getApplication()).isLogged());
    }
}
