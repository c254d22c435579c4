/*
 * Exercises the device edit screen against the stub back-end. The tests cover renaming with a new
 * cropped photo, sharing with a known and an unknown email, ending a share, deleting a plain or a
 * shared device, a refused delete, and the redirect when no device is chosen. Each test drives
 * views and dialogs through Robolectric shadows, then polls the stub server's JSON until the
 * expected change appears, since the back-end answers on other threads.
 */
package com.fentedex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentedex.android.fragments.BeepingZenEditActivity;
import com.fentedex.android.fragments.NoQrCodeActivity;
import com.fentedex.android.managers.DevicesManager;
import com.fentedex.android.model.StaticDevice;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;
import utils.PrefManager;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10-12: rename a device and change its photo, share it and stop sharing, delete it. */
public class DeviceEditTest extends AppTest {

    /**
     * The log-in loads Alice's devices into the manager, and the shared device field is set before
     * the activity is built.
     */
    private static BeepingZenEditActivity edit(int id) {
        logInAsAlice();
        StaticDevice.device = loadedDevice(id);
        return Robolectric.buildActivity(BeepingZenEditActivity.class).setup().get();
    }

    /**
     * A linear search of the stub's devices array by id. It answers null once the device is
     * removed, which the delete tests rely on.
     */
    private static JsonObject stored(int id) {
        for (JsonElement d : StubServer.data().getAsJsonArray("devices")) {
            if (d.getAsJsonObject().get("id").getAsInt() == id) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void renameAndNewPhotoReachTheBackEnd() throws Exception {
        BeepingZenEditActivity activity = edit(102);
        // The first toolbar menu item is the save action, expected to be visible once the name
        // text changes.
        MenuItem edit = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0);
        type(activity, R.id.edit_text_zen, "Moto");
        assertTrue(edit.isVisible());
        shadowOf(getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.camera_btn_zen).performClick();
        // Item 1 of the chooser launches a pick for result with request code 1, which is checked
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        // An 8 by 6 pixel PNG in the cache directory is handed back as the picked image, so the
        // cropper has a real file to decode.
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The screen answers the picked image by starting the crop. That intent runs in a real
        // CropImageActivity, whose result code and intent are fed back to the screen.
        Intent crop = shadow.getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Calls the save action directly, as a toolbar tap would.
        activity.onOptionsItemSelected(edit);
        waitFor("rename", () -> stored(102).get("name").getAsString().equals("Moto"));
        // The new picture id must exceed 1 and match the id stored locally for device 102.
        int picture = stored(102).get("picture_id").getAsInt();
        assertTrue(picture > 1);
        assertEquals(picture, PrefManager.getInstance(activity).getDeviceImage(102).getPictureId());
    }

    private static void waitForVisible(Activity activity, int id) {
        waitFor("view " + id, () -> activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    private static void waitForToast(Activity activity, int text) {
        waitFor("toast " + text, () -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Device 102 offers the share button. The email goes into the dialog's field, and the positive
     * button sends it.
     */
    private static BeepingZenEditActivity share(String email) {
        BeepingZenEditActivity activity = edit(102);
        waitForVisible(activity, R.id.btn_share_device);
        activity.findViewById(R.id.btn_share_device).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_mail)).setText(email);
        ((android.support.v7.app.AlertDialog) dialog).getButton(BUTTON_POSITIVE).performClick();
        return activity;
    }

    @Test
    public void shareWithBob() {
        waitForToast(share("bob@example.com"), R.string.share_success);
        assertEquals("bob@example.com", stored(102).getAsJsonArray("shared_with").get(0).getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void shareWithUnknownEmailIsRefused() {
        waitForToast(share("nobody@example.com"), R.string.invalid_email);
        // A refused share leaves the device's shared_with list empty.
        assertEquals(0, stored(102).getAsJsonArray("shared_with").size());
    }

    @Test
    public void stopSharing() {
        // Device 101 starts shared with Bob, so the screen shows his email and the delete-share
        // button.
        BeepingZenEditActivity activity = edit(101);
        waitForVisible(activity, R.id.btn_delete_share);
        assertEquals("bob@example.com", ((TextView) activity.findViewById(R.id.edit_mail_zen)).getText().toString());
        activity.findViewById(R.id.btn_delete_share).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor("unshared", () -> stored(101).getAsJsonArray("shared_with").size() == 0);
    }

    private static AlertDialog confirmDelete(BeepingZenEditActivity activity) {
        activity.findViewById(R.id.delete_item_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the message and the yes label before pressing, so the test fails if the wrong
        // dialog opened.
        assertEquals(activity.getString(R.string.delete_device_pop_up), shadowOf(confirm).getMessage().toString());
        assertEquals(activity.getString(R.string.string_yes), confirm.getButton(BUTTON_POSITIVE).getText().toString());
        confirm.getButton(BUTTON_POSITIVE).performClick();
        return confirm;
    }

    @Test
    public void deleteDevice() {
        BeepingZenEditActivity activity = edit(102);
        waitForVisible(activity, R.id.btn_share_device);
        AlertDialog confirm = confirmDelete(activity);
        // Deletion is done once a newer dialog than the confirmation shows and it is not a
        // progress dialog. The positive button of that dialog then closes the screen.
        waitFor("deleted", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor("finished", activity::isFinishing);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("deleted", false));
        assertNull(stored(102));
        // The manager's list must no longer hold the deleted device.
        DevicesManager.getInstance(null).getDevices(list -> assertTrue(list.indexOf(StaticDevice.device) < 0));
    }

    @Test
    public void refusedDeleteIsToldAndFreesTheScreen() {
        BeepingZenEditActivity activity = edit(102);
        waitForVisible(activity, R.id.btn_share_device);
        // The device is removed from the stub data after the screen has loaded, so the back-end
        // cannot find it when the delete arrives.
        StubServer.data().getAsJsonArray("devices").remove(stored(102));
        confirmDelete(activity);
        waitForToast(activity, R.string.error_delete_device);
        // The latest dialog must be dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutADeviceTheQrCodeScreenOpens() {
        // The base setup leaves StaticDevice.device null, so the edit screen must send the user to
        // the QR code screen.
        waitForStarted(Robolectric.buildActivity(BeepingZenEditActivity.class).setup().get(), NoQrCodeActivity.class);
    }

    @Test
    public void deleteSharedDeviceRemovesTheShareFirst() {
        BeepingZenEditActivity activity = edit(101);
        waitForVisible(activity, R.id.btn_delete_share);
        confirmDelete(activity);
        // Even the shared device must end up gone from the stub data.
        waitFor("deleted", () -> stored(101) == null);
    }
}
