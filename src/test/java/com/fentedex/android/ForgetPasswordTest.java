/*
 * Checks the password reset screen in three cases. An empty email shows the required-field error
 * and opens no screen. An unknown email shows the server's message as translated. A known email
 * changes Alice's password on the stub back-end and leads to the log-in screen.
 */
package com.fentedex.android;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.fentedex.android.fragments.TranslationManager;
import com.fentedex.android.model.ForgetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: reset the password. */
public class ForgetPasswordTest extends AppTest {

    @Test
    public void emptyEmailIsRequiredAndNothingIsSent() {
        ForgetPasswordActivity screen = send("");
        assertEquals(screen.getString(R.string.error_field_required), field(screen).getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void unknownEmailShowsTheServerMessage() {
        final ForgetPasswordActivity screen = send("nobody@example.com");
        waitFor("error", new Callable<Boolean>() {
            public Boolean call() {
                return field(screen).getError() != null;
            }
        });
        // The field must show the server's not found message as TranslationManager translates it.
        assertEquals(TranslationManager.getTranslation("not found"), field(screen).getError().toString());
    }

    @Test
    public void knownEmailChangesThePasswordAndGoesToLogIn() {
        waitForStarted(send(ALICE), LoginActivity.class);
        // The reset writes a new password to the first stub user, so the seeded one must no longer
        // match.
        assertNotEquals(ALICE_PASSWORD, alicePassword());
    }

    private static String alicePassword() {
        // Takes the first stub user to be Alice.
        return StubServer.data().getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString();
    }

    private static EditText field(ForgetPasswordActivity screen) {
        return (EditText) screen.findViewById(R.id.edit_text5_password_forget);
    }

    private static ForgetPasswordActivity send(String email) {
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        field(screen).setText(email);
        screen.findViewById(R.id.email_sign_up_button_password_forget).performClick();
        // Accepts the dialog that the tap opens, then idles the main looper to run what the click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
