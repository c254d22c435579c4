/*
 * Drives the detail screen of Alice's device 101 against the stub back-end. It checks the name,
 * then waits for the picture to replace the placeholder and be saved to a file recorded in
 * preferences. It turns on alert mode and confirms that the back-end stored it, then opens the
 * trips, information and edit screens in turn.
 */
package com.fentedex.android;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.android.fragments.BeepingZENActivity;
import com.fentedex.android.fragments.BeepingZenEditActivity;
import com.fentedex.android.fragments.InformationActivity;
import com.fentedex.android.model.Device;
import com.fentedex.android.model.DeviceImage;
import com.fentedex.android.model.StaticDevice;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import stubserver.StubServer;
import utils.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: a device's detail: its picture, its alert mode and the ways to its other screens. */
public class DeviceDetailTest extends AppTest {

    @Test
    public void detailShowsThePictureSetsTheAlertModeAndOpensItsScreens() {
        logInAsAlice();
        // The shared device field is set before the screen is built.
        StaticDevice.device = loadedDevice(101);
        BeepingZENActivity zen = Robolectric.buildActivity(BeepingZENActivity.class).setup().get();
        assertEquals("Vélo", ((TextView) zen.findViewById(R.id.zen_name)).getText().toString());
        ImageView picture = (ImageView) zen.findViewById(R.id.zen_image);
        // The placeholder is kept by reference: the picture counts as loaded once the view holds
        // any other drawable object.
        Drawable placeholder = picture.getDrawable();
        waitFor("picture", () -> picture.getDrawable() != placeholder);
        DeviceImage image = PrefManager.getInstance(zen).getDeviceImage(101);
        assertTrue(new File(Uri.parse(image.getUri()).getPath()).exists());
        zen.findViewById(R.id.zen_alert_switch).performClick();
        // This reads the first device of the stub data, the one this switch is expected to change.
        waitFor("alert mode on", () -> StubServer.data().getAsJsonArray("devices").get(0).getAsJsonObject().get("alert_mode").getAsBoolean());
        zen.findViewById(R.id.zen_trips_button).performClick();
        waitForStarted(zen, RouteDirectionActivity.class);
        zen.findViewById(R.id.zen_info_button).performClick();
        // The information screen receives the device serialized under DEVICE_KEY, and its id must
        // still be 101.
        assertEquals(101, ((Device) waitForStarted(zen, InformationActivity.class).getSerializableExtra("DEVICE_KEY")).getId());
        zen.findViewById(R.id.zen_edit_button).performClick();
        waitForStarted(zen, BeepingZenEditActivity.class);
    }

}
