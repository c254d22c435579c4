/*
 * Turns a device's alert mode on or off on the web service with a JSON PATCH sent in the
 * background. The request is attempted only when a connection is present. A 401 leads to a token
 * refresh and a repeat of the same request, and only a 200 answer counts as success. The result is
 * not passed on to any caller.
 */
package com.fentedex.android.async;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONObject;

import utils.ConnectionDetector;
import utils.PrefManager;
import utils.TokenHelper;

public class SetToReceiveNotificationsTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private boolean toReceive;
    private int deviceId;

    public SetToReceiveNotificationsTask(Context context, boolean toReceive ,int deviceId) {
        this.context = context;
        this.toReceive = toReceive;
        this.deviceId = deviceId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Offline, the task ends with false without touching the network.
        if (ConnectionDetector.isOnline()) {
            return sendAlertModeToServer();
        } else


        return false;
    }


    @Override
    protected void onPostExecute(final Boolean success) {

    }

    public boolean sendAlertModeToServer() {
        String requestURL = Config.serverUrl + "api/devices/" + deviceId;

        try {
            HttpClient httpClient = HttpClientBuilder.create().build();

            HttpPatch request = new HttpPatch(requestURL);

            JSONObject params = new JSONObject();
            params.put("access_token", PrefManager.getInstance(context).getToken());
            // Put as a boolean, so the body carries a JSON true or false rather than a quoted
            // string.
            params.put("alert_mode", toReceive);
            StringEntity postingString = new StringEntity(params.toString());
            request.setEntity(postingString);
            request.setHeader("Content-type", "application/json");
            HttpResponse response = httpClient.execute(request);
            int responseCode = response.getStatusLine().getStatusCode();
            HttpClientUtils.closeQuietly(httpClient);
            if (responseCode == 401) {

                // Each successful refresh starts a new request, so repeated 401 answers keep
                // recursing as long as refresh succeeds; a failed refresh returns false.
                if (TokenHelper.refreshToken(context))
                    return sendAlertModeToServer();
                else return false;
            }
            return responseCode == 200;

        } catch (Exception e) {

            e.printStackTrace();
        }

        return false;
    }
}
