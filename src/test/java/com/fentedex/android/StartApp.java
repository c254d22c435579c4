/*
 * Runs the app screen by screen, starting from SplashScreenActivity. show idles the main looper,
 * draws the window into a bitmap and writes a numbered PNG. follow waits for the next started
 * Intent and builds that activity. When an email property is set and the log-in screen comes up,
 * it logs in and also saves the screen holding the device grid.
 */
package com.fentedex.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README), not part of the test run: launches the app from its launcher activity with
 * the stub back-end beside it, follows each screen that is started, prints its name and saves a
 * picture of it to target/screens/. With -Demail and -Dpassword it logs in on the log-in screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    /**
     * Counts the saved pictures. The count is the file-name prefix, so the files sort in the order
     * the screens were shown.
     */
    private int shown;

    @Test
    public void start() throws Exception {
        Activity screen = show(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        screen = follow(screen);
        String email = System.getProperty("email");
        // Without -Demail, or when the first followed screen is not the log-in screen, the run
        // ends after that screen.
        if (email != null && screen instanceof LoginActivity) {
            type(screen, R.id.login_email, email);
            type(screen, R.id.login_password, System.getProperty("password", ""));
            screen.findViewById(R.id.login_button).performClick();
            final GridView grid = (GridView) follow(screen).findViewById(R.id.grid_view);
            waitFor("the devices", new Callable<Boolean>() {
                public Boolean call() {
                    // A count of 1 or less is taken to mean the grid has not loaded yet.
                    return grid.getCount() > 1;
                }
            });
            // The cast assumes the grid's context is the activity holding it, so that whole screen
            // is the one saved.
            show((Activity) grid.getContext());
        }
    }

    private Activity follow(final Activity from) throws Exception {
        waitFor("the next screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class named in the Intent's component is loaded by reflection, so any started
        // activity can be followed. asSubclass throws ClassCastException for a class that is not
        // an Activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return show(Robolectric.buildActivity(type, next).setup().get());
    }

    private Activity show(Activity screen) throws IOException {
        // Idling the main looper first runs the posted work, so the picture shows the settled
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View view = screen.getWindow().getDecorView();
        // Math.max(1, ...) keeps the bitmap at least 1x1 pixel, because createBitmap rejects a
        // zero width or height, which a view that was never laid out would report.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        File file = new File("target/screens", (++shown) + "-" + screen.getClass().getSimpleName() + ".png");
        // mkdirs creates target/screens on the first save. Its result is not checked, so a folder
        // that already exists is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " -> " + file);
        return screen;
    }
}
