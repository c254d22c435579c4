/*
 * Shows each device's latest trip position as a clustered marker on a Google map, and opens the
 * device detail screen when a marker is tapped. Once the map is ready, positionCluster registers
 * this activity with DevicesManager. If devices are already loaded, it feeds them to
 * deviceDidUpdate, which starts PositionsTask. The task builds markers and loads pictures off the
 * main thread, then hands the markers to the cluster manager and centres the camera on the first
 * one. The devices and markers fields are shared between these steps, and a tapped marker's device
 * reaches the next screen through the static StaticDevice.device.
 */
package com.fentedex.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.fentedex.android.fragments.BeepingZENActivity;
import com.fentedex.android.interfaces.DeviceManagerListenerDevice;
import com.fentedex.android.interfaces.DeviceManagerOnResult;
import com.fentedex.android.managers.DevicesManager;
import com.fentedex.android.map.CustomRenderer;
import com.fentedex.android.map.DevMarker;
import com.fentedex.android.model.Device;
import com.fentedex.android.model.DeviceImage;
import com.fentedex.android.model.StaticDevice;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import utils.PrefManager;

public class ZenMapActivity extends FragmentActivity implements OnMapReadyCallback, DeviceManagerListenerDevice {

    /**
     * Request code matched in onRequestPermissionsResult; a grant reruns positionCluster.
     */
    private static final int REQUEST_COARSE_LOCATION = 20;
    /**
     * Intent extra key, read on creation and passed on unchanged to the detail screen.
     */
    private static final String INDEX_DEVICE_KEY = "DEVICE_DETAIL_POSITION";

    private GoogleMap mMap;
    /**
     * Index from the launching intent, -1 when the extra is absent; it is only forwarded here,
     * never used for a lookup.
     */
    private int indexOfDevice;
    /**
     * Latest list from DevicesManager; read by getPositions on the background thread and by
     * getDevice on marker taps.
     */
    private List<Device> devices;
    /**
     * Rebuilt from scratch by each getPositions run and consumed in onPostExecute.
     */
    private List<DevMarker> markers;


    private ClusterManager<DevMarker> clusterManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zen_map);


        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady creates the cluster manager, so code that uses clusterManager or mMap must
        // run after that callback.
        mapFragment.getMapAsync(this);

        // setStatusBarColor exists only from API 21, so older devices keep the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // change the status bar color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        indexOfDevice = getIntent().getIntExtra(INDEX_DEVICE_KEY, -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in positionCluster, so later device updates do not reach
        // a destroyed activity.
        DevicesManager.getInstance(this).removeListener(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Created here rather than in onCreate because it needs the ready map; deviceDidUpdate and
        // the task both rely on it being set.
        clusterManager = new ClusterManager<>(getApplicationContext(), mMap);
        clusterManager.setRenderer(new CustomRenderer(this, mMap, clusterManager));

        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<DevMarker>() {
            @Override
            public boolean onClusterItemClick(DevMarker devMarker) {
                Intent zen = new Intent(ZenMapActivity.this, BeepingZENActivity.class);
                // The chosen device goes to the next screen through a static field rather than the
                // intent; it is null when no device id matches.
                StaticDevice.device = getDevice(devMarker);
                zen.putExtra(INDEX_DEVICE_KEY, indexOfDevice);
                startActivity(zen);

                return true;
            }
        });


        // Both methods return null, so the map falls back to its default info window for markers
        // in the cluster collection.
        clusterManager.getMarkerCollection().setOnInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // Device loading starts only once the map is ready, since deviceDidUpdate clears the
        // cluster manager created above.
        positionCluster();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case REQUEST_COARSE_LOCATION: {
                // An empty result array, as when the request is interrupted, counts as denied and
                // shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    positionCluster();
                } else {
                    Toast.makeText(ZenMapActivity.this, getResources().getString(R.string.toast_device_location), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    private Device getDevice(DevMarker devMarker) {

        Device dev = null;

        // Scans the whole list without stopping, so with duplicate ids the last match wins; no
        // match returns null.
        for (int i = 0; i < devices.size(); i++) {
            if (devMarker.getId() == devices.get(i).getId()) {
                dev = devices.get(i);
            }
        }
        return dev;
    }


    private void positionCluster() {
        // Registration comes before the loaded check so updates are received whether or not the
        // devices are ready yet. If they are not loaded, nothing is fetched here and the list can
        // arrive only through the registered listener.
        DevicesManager.getInstance(this).registerListener(this);
        if (DevicesManager.getInstance(this).isLoaded()) {
            DevicesManager.getInstance(this).getDevices(new DeviceManagerOnResult() {
                @Override
                public void onResult(List<Device> devices) {
                    deviceDidUpdate(devices);
                }
            });
        }
    }

    public void onButtonSendClickZen(View v) {
        finish();
    }

    private void moveCameraInitial(final List<DevMarker> markers) {
        // A null or empty list shows a toast instead of moving the camera.
        if (markers != null && markers.size() > 0) {
            try {
                // Jumps straight to the first marker at zoom 10; there is no fit to all markers,
                // so others may be off screen.
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(markers.get(0).getPosition(), 10.00f)));
                // The Handler is created on the main thread, so the runnable runs there. After one
                // second the camera moves again with zoom 10.001, a distinct position, so the
                // cluster manager, set as camera-change listener, is told of a change once more.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(markers.get(0).getPosition(), 10.001f)));
                    }
                }, 1000);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(ZenMapActivity.this, getResources().getString(R.string.no_zen_list_map), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs getPositions on a background thread, then applies its markers to the map on the main
     * thread.
     */
    private class PositionsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Holds the picture for the device being processed; it is reset to null for each device so
         * a failed load does not reuse the previous picture.
         */
        private Bitmap bmp;

        @Override
        protected Boolean doInBackground(Void... params) {
            return getPositions();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Markers are added only here, after clearItems in deviceDidUpdate has already run
                // on the main thread.
                for (DevMarker marker : markers) {
                    clusterManager.addItem(marker);
                }

                // The cluster manager receives camera and marker-click events, which is how it
                // reclusters on zoom and routes taps to onClusterItemClick.
                mMap.setOnCameraChangeListener(clusterManager);
                mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }

                });
                mMap.setOnMarkerClickListener(clusterManager);

                moveCameraInitial(markers);

            } else {
                Toast.makeText(getBaseContext(), "Aucun position", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Rebuilds markers from devices, with one marker per device at the last recorded position
         * of its first trip. A device whose trip data is null or empty is skipped. loadImageSync blocks, so
         * this must stay on the background thread.
         */
        boolean getPositions() {
            try {
                markers = new ArrayList<>();

                for (Device device : devices) {
                    bmp = null;
                    try {
                        // With no trips, get(0) throws here and the catch below skips the device.
                        // With an empty position list the index is -1 and the device is dropped at
                        // the get below, after its picture is loaded. For 5 positions the index is
                        // 4.
                        int lastPositionIndex = device.getTrips().get(0).getPositions().size() - 1;


                        // A picture id of 0 gets the bundled placeholder. A picture id of -1 leaves
                        // no image.
                        if (device.getPicture_id() == 0) {
                            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_empty_device_foto);
                        } else if (device.getPicture_id() != -1) {

                            // A stored picture URI for the device takes precedence; a missing
                            // entry or an empty URI falls back to the thumbnail request.
                            DeviceImage stored = PrefManager.getInstance(ZenMapActivity.this).getDeviceImage(device.getId());
                            String image = stored == null ? null : stored.getUri();
                            if (!TextUtils.isEmpty(image)) {
                                bmp = ImageLoader.getInstance().loadImageSync(image);
                            } else {
                                // The thumbnail request carries the saved access token as a query
                                // parameter.
                                String url = "https://pictures-service.example/api/pictures/" + device.getPicture_id() + "?type=thumbnail&access_token=" + PrefManager.getInstance(ZenMapActivity.this).getToken();
                                bmp = ImageLoader.getInstance().loadImageSync(url);
                            }
                        }
                        // The marker's snippet is the first trip's end address, while its position
                        // is that trip's last recorded point.
                        markers.add(new DevMarker(device.getName(), device.getTrips().get(0).getEnd_address(), device.getId(),
                                device.getTrips().get(0).getPositions().get(lastPositionIndex).getLatitude(),
                                device.getTrips().get(0).getPositions().get(lastPositionIndex).getLongitude(), bmp));
                    } catch (NullPointerException | IndexOutOfBoundsException e) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {

        // Request code 24 is consumed without action; every other code goes to the superclass,
        // which passes it on to fragments.
        switch (requestCode) {
            case 24:
                break;
            default:
                super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        }

    }

    public void onButtonBackClickZen(View v) {
        finish();

    }

    @Override
    public void deviceDidUpdate(List<Device> devices) {
        // Replaces the list that the task and getDevice read; it is set before the task starts, so
        // the background thread sees the new list.
        this.devices = devices;
        // onPostExecute is posted to the main thread and so runs after this method returns, which
        // makes the clear below happen before the new markers are added.
        new PositionsTask().execute();
        clusterManager.clearItems();
    }
}
