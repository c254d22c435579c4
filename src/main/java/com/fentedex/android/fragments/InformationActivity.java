/*
 * Shows one Device passed in through the launching intent: its name, serial number and activation
 * date, with the labels set in a font loaded from assets. The activation date arrives as a UTC
 * timestamp string and is rewritten as day/month/year. The close button goes back, and each resume
 * records a screen view through the application singleton.
 */
package com.fentedex.android.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fentedex.android.ParseApplication;
import com.fentedex.android.R;
import com.fentedex.android.model.Device;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class InformationActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        // The caller must put a Serializable Device under "DEVICE_KEY"; the text fields below all
        // read from it.
        Device device = (Device)getIntent().getSerializableExtra("DEVICE_KEY");

        Typeface font = Typeface.createFromAsset(getAssets(),"OpenSans-Regular.ttf");

        ImageButton close = (ImageButton)findViewById(R.id.close_btn);

        TextView info = (TextView)findViewById(R.id.main_txt_info);
        info.setTypeface(font);

        TextView reference = (TextView) findViewById(R.id.referene_txt);
        reference.setTypeface(font);

        TextView date = (TextView) findViewById(R.id.activeDate_txt);
        date.setTypeface(font);

        info.setText(device.getName());
        reference.setText("Ref. n° "+device.getSerial_number());

        TextView zen = (TextView) findViewById(R.id.name_beeping_txt);
        zen.setTypeface(font);

        String date_server = device.getActivation_date();

        // The input pattern is read as UTC, but the output pattern uses the default time zone, so
        // a late-evening UTC time can show as the next day in zones east of UTC.
        SimpleDateFormat dateFormatOld = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        dateFormatOld.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat dateFormatNew = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date startDate = dateFormatOld.parse(date_server);
            date.setText("Activé le "+dateFormatNew.format(startDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Status bar colouring exists only from API 21, and the system-bar flag is needed for the
        // colour to be drawn.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * This runs on every return to the foreground, not only on first display, so each resume
     * counts as another view.
     */
    @Override
    public void onResume() {
        super.onResume();

        /**
         * Enregistrement d'une vue visible
         */
        ParseApplication.getInstance().trackScreenView("Information Activity");
    }
}
