/*
 * Drives the log-in and sign-up screens against the stub server's data, then checks the outcome in
 * dialogs, toasts, started activities, PrefManager and the server's users array. A wrong password
 * must show the "Connexion impossible" dialog, start nothing and leave the user logged out.
 * Retyping the right password must then start MainActivity. Sign-up goes through signUp, which
 * fills the account dialog. An email already in use gives a toast and adds no user; a new one
 * appends a third user and logs in.
 */
package com.fentedex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;
import utils.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: log in, and create an account from the log-in screen. */
public class LoginTest extends AppTest {

    @Test
    public void wrongPasswordIsRefusedThenRightOneLogsIn() {
        final LoginActivity login = logIn(ALICE, "wrong");
        // The refusal is awaited rather than read at once, since getLatestDialog stays null until
        // a dialog is shown.
        waitFor("dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Connexion impossible", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // getNextStartedActivity gives null when nothing was started, so the refusal must not have
        // changed screens.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing() || PrefManager.getInstance(login).isLogged());
        // The same activity is reused and only the password field is retyped, so the email typed
        // by logIn stays in place.
        type(login, R.id.login_password, ALICE_PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        waitForStarted(login, MainActivity.class);
        assertTrue(PrefManager.getInstance(login).isLogged());
        assertEquals(ALICE, PrefManager.getInstance(login).getLogin());
    }

    @Test
    public void takenEmailIsRefused() {
        signUp(ALICE);
        waitFor("toast", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Cette adresse e-mail est déjà utilisée", ShadowToast.getTextOfLatestToast());
        // The stub data holds two users, so a count still at 2 shows the refused sign-up added
        // none.
        assertEquals(2, StubServer.data().getAsJsonArray("users").size());
    }

    @Test
    public void newEmailCreatesTheUserAndLogsIn() {
        waitForStarted(signUp("carol@example.com"), MainActivity.class);
        // Index 2 is the third entry: the two seeded users come first, so the new account is
        // appended after them.
        JsonObject carol = StubServer.data().getAsJsonArray("users").get(2).getAsJsonObject();
        assertEquals("carol@example.com", carol.get("email").getAsString());
        // Position 1 of the country spinner, chosen in signUp, is stored on the server as "DE".
        assertEquals("DE", carol.get("country").getAsString());
        assertEquals("carol@example.com", PrefManager.getInstance(getApplication()).getLogin());
    }

    private static LoginActivity signUp(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_up_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ids and values are paired by index, so both arrays must keep the same length and order.
        int[] ids = {R.id.sign_up_email, R.id.sign_up_password, R.id.sign_up_first_name, R.id.sign_up_last_name,
                R.id.sign_up_birth_date, R.id.sign_up_mobile};
        String[] values = {email, "carol-pass", "Carol", "Petit", "1995-02-03", "0611223344"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
        }
        ((Spinner) dialog.findViewById(R.id.sign_up_country)).setSelection(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return login;
    }
}
