/*
 * Shows one device's recorded trips on a Google map, one trip at a time, with a marker for each
 * position and optional connecting lines. The device comes from StaticDevice, its trips are
 * filtered into routes, and once the map is ready a PositionsTask loads the device picture and
 * sorts the trips off the UI thread before drawTripPath renders index 0. Arrow buttons, a trip
 * list dialog and a lines toggle all redraw through drawTripPath, which records the shown index in
 * currentRoutePosition. Device updates from DevicesManager rebuild routes and run the task again.
 */
package com.fentedex.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.android.adapters.DialogAdapter;
import com.fentedex.android.fragments.TranslationManager;
import com.fentedex.android.interfaces.DeviceManagerListenerDevice;
import com.fentedex.android.managers.DevicesManager;
import com.fentedex.android.model.Device;
import com.fentedex.android.model.StaticDevice;
import com.fentedex.android.model.TripPath;
import com.fentedex.android.model.TripPosition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import utils.PrefManager;

public class RouteDirectionActivity extends FragmentActivity implements DeviceManagerListenerDevice, OnMapReadyCallback {

    /**
     * Null until onMapReady; drawTripPath returns early while it is null.
     */
    private GoogleMap mMap;
    private Typeface font;
    /**
     * Device picture set by PositionsTask on a background thread and read on the UI thread for
     * markers; stays null when the device has no stored picture.
     */
    private Bitmap bmp;
    private Device device;
    private ImageView mLineStatusIcon;
    private ImageButton button_left_route, button_right_route;
    private TextView title_route, start_at_route, end_at_route;
    private String path_start, path_end;
    /**
     * currentRoutePosition is the routes index last drawn, changed by the arrow buttons and reused
     * by the lines toggle.
     */
    private int indexOfDevice, deviceId, currentRoutePosition;
    /**
     * Trips shown and indexed by the buttons and the list dialog; built by createRoutsList and
     * sorted by PositionsTask.
     */
    private List<TripPath> routes = new ArrayList<>();
    /**
     * When true, consecutive positions of the drawn trip are joined by line segments.
     */
    private boolean drawLines = true;

    /**
     * Intent extra holding the device's index in the device list, checked against list size in
     * deviceDidUpdate.
     */
    private final static String INDEX_DEVICE_KEY = "DEVICE_DETAIL_POSITION";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_direction);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }

        font = Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");
        mLineStatusIcon = (ImageView) findViewById(R.id.line_status_icon);
        title_route = (TextView)findViewById(R.id.title_route);
        title_route.setTypeface(font);
        start_at_route = (TextView)findViewById(R.id.start_at_route);
        end_at_route = (TextView)findViewById(R.id.end_at_route);

        button_left_route = (ImageButton)findViewById(R.id.button_left_route);
        button_right_route = (ImageButton)findViewById(R.id.button_right_route);

        button_left_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button moves to the next higher index; drawTripPath ignores an
                // out-of-range index but the counter keeps the new value.
                drawTripPath(++currentRoutePosition);
            }
        });

        button_right_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button moves to the next lower index, toward trip 0, which is drawn
                // first.
                drawTripPath(--currentRoutePosition);
            }
        });

        // Shared holder set by the calling screen; when it is null, deviceId stays 0 and no routes
        // are built.
        device = StaticDevice.device;

        // Get current device id
        if(device != null){
            deviceId = device.getId();
        }

        // get device index
        indexOfDevice = getIntent().getIntExtra(INDEX_DEVICE_KEY, -1);

        // register devices manager to receive updates
        DevicesManager.getInstance(this).registerListener(this);

        // Sets the toggle icon for the initial drawLines value before anything is drawn.
        updateStatusIcon();

        if(device != null){
            // Routes must exist before the map callback, since onMapReady starts the task that
            // sorts and draws them.
            createRoutsList(); // fill the trip list of this device
        }
        // The map loads asynchronously; drawing starts in onMapReady.
        initMap();
    }

    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_route);
        mapFragment.getMapAsync(this);
    }

    /**
     * Picks the toggle icon from drawLines: ic_no_lines while lines are drawn, ic_with_lines while
     * they are hidden.
     */
    private void updateStatusIcon(){
        if(!drawLines){
            mLineStatusIcon.setImageResource(R.drawable.ic_with_lines);

        } else {
            mLineStatusIcon.setImageResource(R.drawable.ic_no_lines);
        }
    }
    private void createRoutsList(){
        // for a shared device keep only trips started after the sharing time
        if(!device.own_device && device.getTrips() != null) {
            routes = new ArrayList<>();
            List<TripPath> temp = device.getTrips();
            for (int i = 0; i < temp.size(); i++) {

                String sharedTime = device.getShared_time();
                String startAt = temp.get(i).getStart_at();

                // String compareTo is lexicographic, so a trip is kept only when its start text
                // sorts after the sharing time; this matches time order only when both strings use
                // the same fixed-width timestamp layout.
                if (sharedTime.compareTo(startAt) < 0) {
                    routes.add(temp.get(i));
                }
            }
        } else {
            // Own devices, or shared ones with no trip list, use the device's trips unchanged,
            // which may be null.
            routes = device.getTrips();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Locks the screen to portrait once the map is available.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (device != null) {
            // Loads the picture and sorts trips in the background; onPostExecute then draws the
            // first trip.
            new PositionsTask().execute();
        } else {
            Toast.makeText(RouteDirectionActivity.this, getResources().getString(R.string.no_zen_list_map), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the manager stops calling back this finished
        // activity.
        DevicesManager.getInstance(this).removeListener(this);
    }

    // MARK: Async Task

    private class PositionsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs getPositions off the UI thread because it may load an image synchronously over
            // the network.
            return getPositions();
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if(success) {
                if(routes != null && routes.size() > 0) {
                    // After sorting, index 0 is the first trip in the TripPath ordering.
                    drawTripPath(0);

                } else {
                    // With no trips the arrows are only dimmed; they stay enabled but drawTripPath
                    // draws nothing.
                    button_left_route.setAlpha(0.5f);
                    button_right_route.setAlpha(0.5f);
                }

            } else {
                Toast.makeText(getBaseContext(), "Aucun position", Toast.LENGTH_SHORT).show();
                button_left_route.setEnabled(false);
                button_right_route.setEnabled(false);

                // Fallback view: a single marker at a fixed coordinate with the arrows disabled.
                LatLng myPosition = new LatLng(48.85661400000001, 2.3522219000000177);
                MarkerOptions marker = new MarkerOptions().position(myPosition).title("Paris");

                // Uses the device picture marker when a picture was loaded, otherwise a bundled
                // drawable.
                if(bmp != null){
                    marker.icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(bmp)));

                } else {
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.picto_geo_beeping_petit_vert));
                }

                mMap.addMarker(marker);
                mMap.moveCamera(CameraUpdateFactory.newLatLng(myPosition));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 14.0f));
            }
        }

        /**
         * Loads the device picture and sorts the trips and their positions
         */
        boolean getPositions() {

            // A picture is loaded only when the device has a picture id other than -1 and a stored
            // image entry for its id.
            if (device.getPicture_id() != -1 && PrefManager.getInstance(RouteDirectionActivity.this).getDeviceImage(device.getId()) != null) {
                String image = PrefManager.getInstance(RouteDirectionActivity.this).getDeviceImage(device.getId()).getUri();

                // A stored non-empty URI is loaded directly; otherwise the thumbnail is fetched
                // from the server by picture id with the saved access token.
                if(!TextUtils.isEmpty(image)){
                    bmp = ImageLoader.getInstance()
                            .loadImageSync(image);

                } else {
                    bmp = ImageLoader.getInstance()
                            .loadImageSync("https://api.example/api/pictures/" + device.getPicture_id() + "?type=thumbnail" + "&access_token=" + PrefManager.getInstance(RouteDirectionActivity.this).getToken());
                }
            }

            if(routes != null) {
                // Sorts trips and then each trip's positions, so marker order and the line path
                // follow the sorted order.
                Collections.sort(routes);
                for (TripPath trip : routes) {
                    Collections.sort(trip.getPositions());
                }
            }
            return true;
        }
    }

    /**
     * This method create marker from view
     * @param bmp
     * @return
     */
    private Bitmap getMarkerBitmapFromView(Bitmap bmp) {
        // Inflates the marker layout, puts the picture in its image view, measures it at natural
        // size and renders it into a new ARGB_8888 bitmap used as a marker icon.
        View customMarkerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_custom_marker, null);
        ImageView markerImageView = (ImageView) customMarkerView.findViewById(R.id.profile_image);
        markerImageView.setImageBitmap(bmp);
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = customMarkerView.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        customMarkerView.draw(canvas);
        return returnedBitmap;
    }

    /**
     * This method create marker from view
     * @param bmp
     * @return
     */
    private Bitmap getMarkerBitmapFromViewCircle(Bitmap bmp) {
        // Same rendering as getMarkerBitmapFromView but with the route layout, whose view is drawn
        // without setting any picture.
        View customMarkerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_custom_marker_for_route, null);
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = customMarkerView.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        customMarkerView.draw(canvas);
        return returnedBitmap;
    }

    // ############### Delegate #################

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only request code 24 is handled here; other results go to the superclass.
        if (requestCode == 24) {
            if (resultCode == RESULT_OK) {
                if(data != null){
                    // Reloads the device from StaticDevice after a successful result with data;
                    // routes are not rebuilt here.
                    device = StaticDevice.device;
                    deviceId = device.getId();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ############### Navigation ##################3

    /**
     * This method draw trip on the map
     * @param position This argument specify which trip user click in the list
     */
    private void drawTripPath(int position){
        // Before the map is ready nothing is drawn: onMapReady draws the first trip.
        if (mMap == null)
            return;
        // Clears the previous trip first; an out-of-range position still leaves the map empty.
        mMap.clear();

        TripPosition lastMarker = null;
        if (routes != null && routes.size() != 0) {
            // Valid indices are 0 to size-1; with 3 routes, 3 or -1 draw nothing and leave
            // currentRoutePosition unchanged.
            if (routes.size() > position && position >= 0) { // position exist

                for (int i = 0; i < routes.get(position).getPositions().size(); i++) {
                    TripPosition marker = routes.get(position).getPositions().get(i);

                    // Every position but the last gets a small centred marker; the last gets the
                    // picture marker. A trip of 3 positions gives 2 small markers, 1 picture
                    // marker and, with lines on, 2 segments.
                    if (i != (routes.get(position).getPositions().size()) - 1) {
                        mMap.addMarker(new MarkerOptions().position(new LatLng(marker.getLatitude(), marker.getLongitude())).
                                icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromViewCircle(bmp))).
                                anchor(0.5f, 0.5f));

                    } else { // draw last marker

                        mMap.addMarker(new MarkerOptions().position(new LatLng(marker.getLatitude(), marker.getLongitude())).
                                icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(bmp))));
                    }

                    // A segment joins each position to the one before it, so the first position
                    // starts no segment.
                    if (lastMarker != null && drawLines) {
                        mMap.addPolyline(new PolylineOptions()
                                .add(new LatLng(marker.getLatitude(), marker.getLongitude()), new LatLng(lastMarker.getLatitude(), lastMarker.getLongitude()))
                                .width(4)
                                .color(Color.argb(255, 80, 201, 181))
                                .visible(true));
                    }
                    lastMarker = marker;
                }

                // Centres the camera on the trip's last position at zoom 14.
                LatLng toMove = new LatLng(routes.get(position).getPositions().get(routes.get(position).getPositions().size() - 1).getLatitude(),
                        routes.get(position).getPositions().get(routes.get(position).getPositions().size() - 1).getLongitude());
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toMove, 14.0f));

                String start_date_time = routes.get(position).getStart_at();
                String end_date_time = routes.get(position).getEnd_at();

                // Input timestamps are read as UTC; dateFormatNew has no zone set, so it formats
                // in the device's default time zone.
                SimpleDateFormat dateFormatOld = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                dateFormatOld.setTimeZone(TimeZone.getTimeZone("UTC"));
                SimpleDateFormat dateFormatNew = new SimpleDateFormat("dd/MM/yyyy 'à' HH:mm");
                // A time that fails to parse leaves its text empty, not the previous trip's.
                start_at_route.setText("");
                end_at_route.setText("");
                try {
                    Date startDate =  dateFormatOld.parse(start_date_time);
                    start_at_route.setText("Le " + dateFormatNew.format(startDate));
                    start_at_route.setTypeface(font);

                    // The end time goes through TranslationManager.getTranslation before parsing.
                    Date endDate =  dateFormatOld.parse(TranslationManager.getTranslation(end_date_time));
                    end_at_route.setText("Le " + dateFormatNew.format(endDate));
                    end_at_route.setTypeface(font);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The left button is hidden on the highest index and the right one on index 0;
                // with 3 routes at index 2 only the right button shows.
                if (position == (routes.size() - 1)) {
                    button_left_route.setVisibility(View.GONE);
                } else {
                    button_left_route.setVisibility(View.VISIBLE);
                }

                if (position == 0) {
                    button_right_route.setVisibility(View.GONE);
                } else {
                    button_right_route.setVisibility(View.VISIBLE);
                }

                // Title shows a 1-based trip number, so index 0 reads as 1.
                title_route.setText("PARCOURS : " + (position + 1));
                // Stored only after a successful draw, so the toggle and arrows continue from the
                // trip actually shown.
                currentRoutePosition = position;
            }
        }
    }

    public void onButtonBackClickZenRoute(View view) {
        // Referenced by name from the layout, like the other public View handlers here.
        onBackPressed();
    }

    /**
     * This method draw trip with or without line
     * @param view
     */
    public void onDeleteClick(View view) {
        // Redraws the same trip so the change shows at once.
        drawLines = !drawLines;
        updateStatusIcon();
        drawTripPath(currentRoutePosition);
    }

    /**
     * This method show dialog list of all trip which created by this device
     * @param view
     */
    public void onClickList(View view) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(RouteDirectionActivity.this);
        builderSingle.setIcon(R.drawable.history_list);

        LayoutInflater inflater = getLayoutInflater();
        View titleBar = inflater.inflate(R.layout.titlebar, null);
        TextView textTitle = (TextView)titleBar.findViewById(R.id.selected_title_text);
        textTitle.setTypeface(font);

        builderSingle.setCustomTitle(titleBar);
        // Rows are added in routes order so the tapped row index can go straight to drawTripPath.
        DialogAdapter arrayAdapter = new DialogAdapter(this);

        // Fill in the lines in the view list from the trip list
        if(device != null && device.getTrips() != null){
            // Without trips a single empty row is shown; tapping it calls drawTripPath(0), which
            // draws nothing when routes are empty.
            arrayAdapter = checkGuestsFill(arrayAdapter);

        } else {
            arrayAdapter.add("");
        }

        builderSingle.setNegativeButton("TERMINER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row index, used directly as the routes index.
                drawTripPath(which);
                dialog.dismiss();
            }
        });
        builderSingle.show();
    }

    /**
     * This method fills the adapter with the start and end dates of each trip
     * @param arrayAdapter
     * @return
     */
    private DialogAdapter checkGuestsFill(DialogAdapter arrayAdapter){

        // if current devise own_device = true
        if (device.own_device){
            // Own devices list every trip of the device; shared devices list the filtered routes.
            for(TripPath path: device.getTrips()){
                SimpleDateFormat dateFormatOld = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                dateFormatOld.setTimeZone(TimeZone.getTimeZone("UTC"));
                SimpleDateFormat dateFormatNew = new SimpleDateFormat("dd/MM/yyyy 'à' HH:mm");
                // Reset per trip so a parse failure gives empty text instead of the previous
                // trip's dates.
                path_start = path_end = "";
                try {
                    Date startDate =  dateFormatOld.parse(path.getStart_at());
                    path_start = dateFormatNew.format(startDate);

                    Date endDate =  dateFormatOld.parse(TranslationManager.getTranslation(path.getEnd_at()));
                    path_end = dateFormatNew.format(endDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Each row holds the start and end times, each on its own line.
                arrayAdapter.add("Début: " + path_start + "\nFin: " + path_end);
            }
        } else {
            // For a shared device routes holds only trips started after the sharing time, matching
            // what the arrows navigate.
            for(TripPath path: routes){
                SimpleDateFormat dateFormatOld = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                dateFormatOld.setTimeZone(TimeZone.getTimeZone("UTC"));
                SimpleDateFormat dateFormatNew = new SimpleDateFormat("dd/MM/yyyy 'à' HH:mm");
                path_start = path_end = "";
                try {
                    Date startDate =  dateFormatOld.parse(path.getStart_at());
                    path_start = dateFormatNew.format(startDate);

                    Date endDate =  dateFormatOld.parse(TranslationManager.getTranslation(path.getEnd_at()));
                    path_end = dateFormatNew.format(endDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                arrayAdapter.add("Début: " + path_start + "\nFin: " + path_end);
            }
        }
        return arrayAdapter;
    }

    // ############## Delegate ###################3

    @Override
    public void deviceDidUpdate(List<Device> deviceList) {
        // Check deviceList
        if (deviceList != null && (indexOfDevice != -1 || deviceList.size() >= 1) && deviceList.size() != 0
                && deviceList.size() > indexOfDevice && indexOfDevice >= 0) {

            // Takes the device whose id matches deviceId; if none matches, the previous device
            // stays.
            for(Device device: deviceList){
                if(device.getId() == deviceId){
                    this.device = device;
                    deviceId = device.getId();
                }
            }
            if (device != null)
                createRoutsList();
            updateView();
        }
    }

    /**
     * Restarts the picture and sort task, which redraws trip 0, or shows a message when there is
     * no device.
     */
    private void updateView(){

        // check route list
        if(device != null){
            new PositionsTask().execute();

        } else {
            Toast.makeText(RouteDirectionActivity.this, getResources().getString(R.string.no_zen_list_map), Toast.LENGTH_SHORT).show();
        }
    }
}
