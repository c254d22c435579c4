/*
 * Shows five notification switches that mirror boolean flags stored under the current user's node
 * in the Firebase database, and sends the switch states to a REST endpoint when the user flips
 * one. onCreateView reads the user id, token and uid from PrefManager, attaches a
 * ValueEventListener that copies the five flags into the switches, and gives each switch the same
 * kind of change listener. While the database listener is setting switches,
 * isPerformGettingFromFireBase is true, so those changes are not sent back. Each user change
 * starts a SaveNotificationTask that sends all five switch states in one PATCH request, refreshing
 * the token and retrying once on 401 or 404. onDestroyView detaches the database listener.
 */
package com.fentedex.android.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fentedex.android.MainActivity;
import com.fentedex.android.ParseApplication;
import com.fentedex.android.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.net.HttpURLConnection;
import java.net.URL;

import utils.PrefManager;
import utils.TokenHelper;
import utils.Utils;

public class NotificationFragment extends Fragment {

    /**
     * Read once in onCreateView and handed to each SaveNotificationTask when it is built.
     */
    private long userId;
    private String  token;
    private SwitchCompat switchButtonUpdate;
    private SwitchCompat switchButtonAlertMsg;
    private SwitchCompat switchButtonAlertZone;
    private SwitchCompat switchButtonOffer;
    private SwitchCompat switchButtonAlertMode;
    /**
     * Last flag values read from the database; each is false when its child is missing or not a
     * boolean.
     */
    private boolean update_notif,alert_msg,alert_zonearea,alert_commercial,alert_device;
    /**
     * True only while onDataChange is pushing database values into the switches, so the change
     * listeners can tell those changes apart from user taps.
     */
    private boolean isPerformGettingFromFireBase = false;
    private DatabaseReference mUserReference;
    private ValueEventListener userListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        ((MainActivity)getActivity()).setToolbarColor(Color.BLACK);
        userId= PrefManager.getInstance(getActivity()).getUserId();
        token = PrefManager.getInstance(getActivity()).getToken();

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),  "OpenSans-Regular.ttf");

        TextView tv=(TextView)view.findViewById(R.id.tv);
        TextView tv1=(TextView)view.findViewById(R.id.tv1);
        TextView tv3=(TextView)view.findViewById(R.id.tv3);
        TextView tv4=(TextView)view.findViewById(R.id.tv4);
        TextView tv5=(TextView)view.findViewById(R.id.tv5);

        switchButtonUpdate=(SwitchCompat)view.findViewById(R.id.switch_btn_info_update);
        switchButtonAlertMsg=(SwitchCompat)view.findViewById(R.id.switch_btn_alert_msg);
        switchButtonAlertZone=(SwitchCompat)view.findViewById(R.id.switch_btn_alert_zone);
        switchButtonOffer=(SwitchCompat)view.findViewById(R.id.switch_btn_offer);
        switchButtonAlertMode=(SwitchCompat)view.findViewById(R.id.switch_btn_alert_mode);

        tv.setTypeface(font);
        tv1.setTypeface(font);
        tv3.setTypeface(font);
        tv4.setTypeface(font);
        tv5.setTypeface(font);

        // The uid picks the "users" child whose flags this screen shows and mirrors.
        String userUid = PrefManager.getInstance(getActivity()).getUid();

        mUserReference = ParseApplication.getFirebaseDatabaseInstance().getReference().child("users").child(userUid);
        // Keeps a local copy of this node synced, so the listener can also be served from the
        // local cache.
        mUserReference.keepSynced(true);

        userListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Must be set before any setChecked call below, or each programmatic change would
                // start a save request.
                isPerformGettingFromFireBase = true;
                try {
                    if ((dataSnapshot.child("rcv_alert_msg")) != null) {
                        // Boolean.TRUE.equals turns a missing or null value into false instead of
                        // throwing on unboxing.
                        alert_msg = Boolean.TRUE.equals(dataSnapshot.child("rcv_alert_msg").getValue(Boolean.class));
                    }
                    update_notif = Boolean.TRUE.equals(dataSnapshot.child("rcv_update_notif").getValue(Boolean.class));
                    alert_zonearea = Boolean.TRUE.equals(dataSnapshot.child("rcv_alert_zonearea").getValue(Boolean.class));
                    alert_commercial = Boolean.TRUE.equals(dataSnapshot.child("rcv_commercial_offer").getValue(Boolean.class));
                    alert_device = Boolean.TRUE.equals(dataSnapshot.child("rcv_device_alert_mode").getValue(Boolean.class));

                    switchButtonAlertMsg.setChecked(alert_msg);
                    switchButtonUpdate.setChecked(update_notif);
                    switchButtonAlertZone.setChecked(alert_zonearea);
                    switchButtonOffer.setChecked(alert_commercial);
                    switchButtonAlertMode.setChecked(alert_device);
                }
                catch (NullPointerException e) {}
                // Cleared after the try block, so it is reset even when the NullPointerException
                // catch is taken.
                isPerformGettingFromFireBase  =false;
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Cleared here as well so that a cancelled read does not block later saves.
                isPerformGettingFromFireBase  =false;
            }
        };
        mUserReference.addValueEventListener(userListener);

        // Each call builds a new listener instance, but all five behave the same and send the full
        // set of switches.
        switchButtonAlertMsg.setOnCheckedChangeListener(didUserUpdateNotificationStatus());
        switchButtonUpdate.setOnCheckedChangeListener(didUserUpdateNotificationStatus());
        switchButtonAlertZone.setOnCheckedChangeListener(didUserUpdateNotificationStatus());
        switchButtonOffer.setOnCheckedChangeListener(didUserUpdateNotificationStatus());
        switchButtonAlertMode.setOnCheckedChangeListener(didUserUpdateNotificationStatus());
        return view;
    }

    private CompoundButton.OnCheckedChangeListener didUserUpdateNotificationStatus()
    {
        return new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (!Utils.checkIfInternetAvailable(getActivity()))
                {
                    // Offline, the switch is moved back to its previous state and no request is
                    // made.
                    compoundButton.setChecked(!isChecked);
                }
                else
                {
                    // Skips changes made by onDataChange, so a database update is not echoed back
                    // as a PATCH.
                    if (!isPerformGettingFromFireBase)
                    {
                        // A new task is built for each change because an AsyncTask instance can
                        // run only once.
                        new SaveNotificationTask(userId, token).execute();
                    }
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops database callbacks from setting switches that belong to a destroyed view.
        mUserReference.removeEventListener(userListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        ParseApplication.getInstance().trackScreenView("Notification screen");
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, with no action taken.
        return true;
    }

    private class SaveNotificationTask extends AsyncTask<Void, Void, Boolean>
    {
        long userId;
        String token;
        /**
         * Stored on the task, so the recursive call below sees it and at most one retry happens
         * per task.
         */
        boolean retried = false;
        private SaveNotificationTask(long userId, String token) {
            this.userId = userId;
            this.token = token;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            // Without a user id or token no request is sent and the task reports false.
            if (userId != 0 && token != null) {
                return performPutNotificationService(userId,token);
            }
            return false;
        }

        /**
         * Returns true only when the final response is HTTP 200; any exception leaves the result
         * false.
         */
        boolean performPutNotificationService(long userId,String token) {
            String requestURL = "https://api.example//api/users/" + userId + "?access_token=" + token;
            Boolean status = false;

            // All five switches are read at send time, so one request carries the full state, e.g.
            // "&rcv_alert_msg=true&rcv_update_notif=false&...".
            requestURL +="&rcv_alert_msg="+switchButtonAlertMsg.isChecked()+"&rcv_update_notif="+ switchButtonUpdate.isChecked() +"&rcv_alert_zonearea="+ switchButtonAlertZone.isChecked()
                    +"&rcv_commercial_offer="+ switchButtonOffer.isChecked()+"&rcv_device_alert_mode="+ switchButtonAlertMode.isChecked();

            try {
                URL url = new URL(requestURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("PATCH");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // getResponseCode sends the request; no body is written, since the values travel
                // in the query string.
                int responseCode=conn.getResponseCode();
                conn.disconnect();
                status = responseCode == HttpURLConnection.HTTP_OK;

                // Example: the first call gets 401, so retried becomes true, the token is
                // refreshed, and the call repeats with the new stored token; if that call also
                // gets 401, retried stops a further retry and it returns false.
                if (!retried && (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)) {
                    // Refresh the token and retry the request once more
                    retried = true;
                    if (TokenHelper.refreshToken(getContext()) && performPutNotificationService(userId, PrefManager.getInstance(getContext()).getToken())) {
                        status = true;
                    } else {
                        status = false;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }
    }
}
