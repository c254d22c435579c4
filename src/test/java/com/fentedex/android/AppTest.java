package com.fentedex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fentedex.android.managers.DevicesManager;
import com.fentedex.android.model.Device;
import com.fentedex.android.model.StaticDevice;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stub back-end starts from its seed, and the app's process-wide state
 * (Firebase user, device manager, shared device) starts empty, as in a fresh process.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected static final String ALICE = "alice@example.com";
    protected static final String ALICE_PASSWORD = "alice-pass";

    @Before
    public void freshProcess() {
        StubServer.reset();
        FirebaseAuth.getInstance().signOut();
        DevicesManager.getInstance(null).removeDeviceManager();
        StaticDevice.device = null;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: tasks and the back-end answer on other threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the activity to start another screen, and answers the intent. */
    protected static Intent waitForStarted(final Activity activity, Class<? extends Activity> screen) {
        waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits until the device manager holds the device, and answers it as the app has it. */
    protected static Device loadedDevice(final int id) {
        final Device[] found = new Device[1];
        waitFor("device " + id, () -> {
            DevicesManager.getInstance(null).getDevices(devices -> {
                // Indexed: this is the manager's live list.
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i) != null && devices.get(i).getId() == id) {
                        found[0] = devices.get(i);
                    }
                }
            });
            return found[0] != null;
        });
        return found[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the log-in screen, as a user does; answers the screen. */
    protected static LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    protected static void logInAsAlice() {
        waitForStarted(logIn(ALICE, ALICE_PASSWORD), MainActivity.class);
    }
}
