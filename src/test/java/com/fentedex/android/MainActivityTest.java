/*
 * Logs Alice in against the stub server, opens MainActivity and drives its device grid and menu
 * entries. After each action it checks the screen, the stub server's JSON data and PrefManager.
 * The helpers share the setup: main logs in and builds the activity, grid waits for three adapter
 * items, and alice reads the first user record. The notification, account and log-out cases each
 * run twice through one helper. The second run first replaces the stored token with "expired", and
 * the same result must still come out.
 */
package com.fentedex.android;

import android.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.fentedex.android.fragments.BeepingZENActivity;
import com.fentedex.android.help_screen.AideActivity;
import com.fentedex.android.help_screen.HelpActivity;
import com.fentedex.android.model.Device;
import com.fentedex.android.model.StaticDevice;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import utils.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 13-17: the device grid and the menu of MainActivity. */
public class MainActivityTest extends AppTest {

    /**
     * The MainActivity started by logIn is only awaited. A fresh instance is built with setup so
     * the test holds an activity that has been created, started and resumed.
     */
    private static MainActivity main(String email, String password) {
        waitForStarted(logIn(email, password), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListAdapter grid(MainActivity main) {
        final GridView grid = (GridView) main.findViewById(R.id.grid_view);
        waitFor("devices", new Callable<Boolean>() {
            public Boolean call() {
                // Three items are Alice's two devices plus the add tile, as the grid test checks.
                // A smaller count means the list has not loaded yet.
                return grid.getAdapter().getCount() == 3;
            }
        });
        return grid.getAdapter();
    }

    private static JsonObject alice() {
        return StubServer.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private static void expiredToken() {
        // Only the stored token changes. The user's login and password in PrefManager stay as they
        // were.
        PrefManager.getInstance(getApplication()).setToken("expired");
    }

    @Test
    public void listsOwnDevicesWithAddTileLastAndOpensOne() {
        MainActivity main = main(ALICE, ALICE_PASSWORD);
        ListAdapter devices = grid(main);
        // The two device names are compared as a set because their order in the grid is not
        // asserted. Only the add tile's place, last, is fixed.
        assertEquals(new HashSet<>(Arrays.asList("Vélo", "Voiture")), new HashSet<>(Arrays.asList(
                ((Device) devices.getItem(0)).getName(), ((Device) devices.getItem(1)).getName())));
        assertEquals(Device.ID_PICTURE_ADD_DEVICE, ((Device) devices.getItem(2)).getPicture_id());
        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        // A tap on the add tile at position 2 must start nothing. A tap on position 1 must open
        // BeepingZENActivity with DEVICE_DETAIL_POSITION 1 and set StaticDevice.device to that
        // very adapter item, which is checked with == for identity.
        grid.performItemClick(null, 2, 2);
        assertNull(shadowOf(main).peekNextStartedActivity());
        grid.performItemClick(null, 1, 1);
        assertEquals(1, waitForStarted(main, BeepingZENActivity.class).getIntExtra("DEVICE_DETAIL_POSITION", -1));
        assertTrue(StaticDevice.device == devices.getItem(1));
    }

    @Test
    public void recycledRowOfADeviceWithoutPictureDropsThePreviousOne() {
        // picture_id -1 on the second stub device is the case under test: a device with no
        // picture.
        StubServer.data().getAsJsonArray("devices").get(1).getAsJsonObject().addProperty("picture_id", -1);
        MainActivity main = main(ALICE, ALICE_PASSWORD);
        ListAdapter devices = grid(main);
        GridView grid = (GridView) main.findViewById(R.id.grid_view);
        // The add tile's row is built first and then handed back as convertView for the device
        // whose picture_id is -1. The adapter must therefore replace the image the recycled row
        // already holds.
        View row = devices.getView(2, null, grid);
        // The device order is not fixed, so the position of the -1 device is chosen at run time: 0
        // if the first item has it, otherwise 1.
        devices.getView(((Device) devices.getItem(0)).getPicture_id() == -1 ? 0 : 1, row, grid);
        ImageView image = (ImageView) row.findViewById(R.id.item_image);
        // Robolectric's drawable shadow records the resource id the image was created from, so the
        // check reads that id rather than comparing bitmaps.
        assertEquals(R.drawable.btn_ajouter_beeping_no, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static void toggleNotification(boolean expired) {
        final MainActivity main = main(ALICE, ALICE_PASSWORD);
        if (expired) {
            expiredToken();
        }
        // The switches are filled later, so the alert-message switch turning on is taken as the
        // sign they are loaded. Before that, the other switches cannot be asserted.
        shadowOf(main).clickMenuItem(MainActivity.MENU_NOTIFICATIONS);
        waitFor("switches", new Callable<Boolean>() {
            public Boolean call() {
                return ((SwitchCompat) main.findViewById(R.id.switch_btn_alert_msg)).isChecked();
            }
        });
        assertEquals(View.GONE, main.findViewById(R.id.grid_view).getVisibility());
        assertTrue(((SwitchCompat) main.findViewById(R.id.switch_btn_alert_mode)).isChecked());
        SwitchCompat zone = (SwitchCompat) main.findViewById(R.id.switch_btn_alert_zone);
        assertFalse(zone.isChecked());
        zone.performClick();
        // The zone switch starts off. After the tap, the change only counts once the stub server's
        // user record shows rcv_alert_zonearea true.
        waitFor("saved", new Callable<Boolean>() {
            public Boolean call() {
                return alice().get("rcv_alert_zonearea").getAsBoolean();
            }
        });
    }

    @Test
    public void notificationSwitchesShowAndSaveTheSettings() {
        toggleNotification(false);
    }

    @Test
    public void notificationChangeIsSavedWithAnExpiredToken() {
        toggleNotification(true);
    }

    /**
     * Opens the account dialog, checks it is pre-filled from Alice's stored profile, and types a
     * new mobile number without saving. Callers press the positive button themselves.
     */
    private static AlertDialog account(MainActivity main, String mobile) {
        shadowOf(main).clickMenuItem(MainActivity.MENU_ACCOUNT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alice", ((EditText) dialog.findViewById(R.id.account_first_name)).getText().toString());
        assertEquals("1990-05-12", ((EditText) dialog.findViewById(R.id.account_birth_date)).getText().toString());
        assertEquals(ALICE, ((EditText) dialog.findViewById(R.id.account_email)).getText().toString());
        assertEquals("France", ((Spinner) dialog.findViewById(R.id.account_country)).getSelectedItem());
        ((EditText) dialog.findViewById(R.id.account_mobile)).setText(mobile);
        return dialog;
    }

    private static void waitForToast(final String text) {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The token is expired after the dialog opens but before saving, so only the update request
     * meets it. Success is checked on both sides: the server record and PrefManager must both hold
     * the new mobile and "DE", the country at spinner position 1.
     */
    private static void saveAccount(boolean expired) {
        MainActivity main = main(ALICE, ALICE_PASSWORD);
        AlertDialog dialog = account(main, "0699999999");
        if (expired) {
            expiredToken();
        }
        ((Spinner) dialog.findViewById(R.id.account_country)).setSelection(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Votre compte a bien été mis à jour");
        assertEquals("0699999999", alice().get("mobile_phone").getAsString());
        assertEquals("DE", alice().get("country").getAsString());
        assertEquals("0699999999", PrefManager.getInstance(main).getMobileKey());
        assertEquals("DE", PrefManager.getInstance(main).getCountryKey());
    }

    @Test
    public void accountDialogShowsAndSavesTheProfile() {
        saveAccount(false);
    }

    @Test
    public void accountUpdateIsSavedWithAnExpiredToken() {
        saveAccount(true);
    }

    @Test
    public void refusedAccountUpdateKeepsTheUser() {
        MainActivity main = main(ALICE, ALICE_PASSWORD);
        AlertDialog dialog = account(main, "0699999999");
        // The token is expired and the server-side password is changed, so the stored credentials
        // no longer match. The update must be refused, leaving mobile 0601020304 and user id 1 in
        // place on both server and phone.
        expiredToken();
        alice().addProperty("password", "changed-elsewhere");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Impossible de mettre à jour votre compte");
        assertEquals("0601020304", alice().get("mobile_phone").getAsString());
        assertEquals("0601020304", PrefManager.getInstance(main).getMobileKey());
        assertEquals(1, PrefManager.getInstance(main).getUserId());
    }

    @Test
    public void contactMessageIsKeptWithTheSender() {
        MainActivity main = main(ALICE, ALICE_PASSWORD);
        shadowOf(main).clickMenuItem(MainActivity.MENU_CONTACT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.contact_message)).setText("Mon Vélo ne répond plus");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Votre message a bien été envoyé");
        // The message must be the first entry in the server's messages array. The sender's names
        // and email are not typed in the dialog; they must come from Alice's account.
        JsonObject message = StubServer.data().getAsJsonArray("messages").get(0).getAsJsonObject();
        assertEquals("Mon Vélo ne répond plus", message.get("message").getAsString());
        assertEquals("Alice", message.get("first_name").getAsString());
        assertEquals("Martin", message.get("last_name").getAsString());
        assertEquals(ALICE, message.get("email").getAsString());
    }

    @Test
    public void helpShowsTwoVideosAndOpensTheHelpPage() {
        MainActivity main = main(ALICE, ALICE_PASSWORD);
        shadowOf(main).clickMenuItem(MainActivity.MENU_HELP);
        // waitForStarted yields the Intent that MainActivity started. Building HelpActivity from
        // it runs the screen as it was launched.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, waitForStarted(main, HelpActivity.class)).setup().get();
        // The first child of each video container is read as a WebView, and its shadow reports the
        // last URL loaded into it.
        assertEquals("https://www.youtube.com/embed/-YMbYtdSmiY", shadowOf((WebView) ((ViewGroup)
                help.findViewById(R.id.youtube_view)).getChildAt(0)).getLastLoadedUrl());
        assertEquals("https://www.youtube.com/embed/ia9nuezjdf4", shadowOf((WebView) ((ViewGroup)
                help.findViewById(R.id.youtube_view2)).getChildAt(0)).getLastLoadedUrl());
        // button3 must open AideActivity, and mes_button must then finish the help screen.
        help.findViewById(R.id.button3).performClick();
        waitForStarted(help, AideActivity.class);
        help.findViewById(R.id.mes_button).performClick();
        assertTrue(help.isFinishing());
    }

    private static void logOut(boolean expired) {
        MainActivity main = main(ALICE, ALICE_PASSWORD);
        if (expired) {
            expiredToken();
        }
        shadowOf(main).clickMenuItem(MainActivity.MENU_LOGOUT);
        waitForStarted(main, LoginActivity.class);
        // Log-out must clear the Firebase user and the logged flag in PrefManager, open
        // LoginActivity and finish MainActivity.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(PrefManager.getInstance(main).isLogged());
        assertTrue(main.isFinishing());
        // An expired token is renewed and the removal sent again.
        assertNotEquals("expired", PrefManager.getInstance(main).getToken());
    }

    @Test
    public void logOutSignsOutAndOpensLogIn() {
        logOut(false);
    }

    @Test
    public void logOutWorksWithAnExpiredToken() {
        logOut(true);
    }
}
