package com.fentedex.android.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.android.R;
import com.fentedex.android.RouteDirectionActivity;
import com.fentedex.android.async.SaveImageTask;
import com.fentedex.android.async.SetToReceiveNotificationsTask;
import com.fentedex.android.interfaces.OnImageSavedListener;
import com.fentedex.android.model.Device;
import com.fentedex.android.model.DeviceImage;
import com.fentedex.android.model.StaticDevice;
import com.nostra13.universalimageloader.core.ImageLoader;

import utils.PrefManager;

/**
 * Detail of one device: its name and picture, the alert mode, and the way to its trips,
 * information and edit screens.
 */
public class BeepingZENActivity extends AppCompatActivity implements OnImageSavedListener {

    private static final String INDEX_DEVICE_KEY = "DEVICE_DETAIL_POSITION";

    private Device device;
    private int index;
    private TextView tvName;
    private ImageView ivImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beeping_zen);

        device = StaticDevice.device;
        index = getIntent().getIntExtra(INDEX_DEVICE_KEY, -1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        tvName = (TextView) findViewById(R.id.zen_name);
        ivImage = (ImageView) findViewById(R.id.zen_image);
        showDevice();

        SwitchCompat alertMode = (SwitchCompat) findViewById(R.id.zen_alert_switch);
        alertMode.setChecked(device.isAlert_mode());
        alertMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                device.setAlert_mode(isChecked);
                new SetToReceiveNotificationsTask(BeepingZENActivity.this, isChecked, device.getId()).execute();
            }
        });

        Button trips = (Button) findViewById(R.id.zen_trips_button);
        trips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent route = new Intent(BeepingZENActivity.this, RouteDirectionActivity.class);
                route.putExtra(INDEX_DEVICE_KEY, index);
                startActivity(route);
            }
        });

        Button information = (Button) findViewById(R.id.zen_info_button);
        information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent info = new Intent(BeepingZENActivity.this, InformationActivity.class);
                info.putExtra("DEVICE_KEY", device);
                startActivity(info);
            }
        });

        Button edit = (Button) findViewById(R.id.zen_edit_button);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(BeepingZENActivity.this, BeepingZenEditActivity.class), 1);
            }
        });
    }

    /**
     * The stored picture when there is one, else it is fetched and shown by onImageSaved.
     */
    private void showDevice() {
        tvName.setText(device.getName());
        DeviceImage image = PrefManager.getInstance(this).getDeviceImage(device.getId());
        if (image != null && !TextUtils.isEmpty(image.getUri())) {
            ImageLoader.getInstance().displayImage(image.getUri(), ivImage);
        } else if (device.getPicture_id() > 0) {
            new SaveImageTask(device, this, this).execute();
        }
    }

    @Override
    public void onImageSaved(String imageName) {
        ImageLoader.getInstance().displayImage("file://" + imageName, ivImage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen answers "deleted" when the device is gone.
        if (data != null && data.getBooleanExtra("deleted", false)) {
            finish();
        } else {
            device = StaticDevice.device;
            showDevice();
        }
    }
}
