package com.fentedex.android;

import org.junit.Test;
import org.robolectric.Robolectric;

import utils.PrefManager;

import static org.junit.Assert.assertFalse;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** Job 1: the launcher picks the first screen. */
public class StartTest extends AppTest {

    @Test
    public void newUserGoesToLogIn() {
        waitForStarted(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void loggedUserIsCheckedAgainAndGoesToMain() {
        logInAsAlice();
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
