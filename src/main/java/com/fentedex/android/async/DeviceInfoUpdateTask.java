/*
 * Renames a device on the web service with a JSON PATCH sent off the main thread, then reports the
 * outcome to a CompletionUpdate. The background step builds the body from the stored access token,
 * the device's alert flag and the new name. On a 401 it refreshes the token and calls itself again
 * while tries remain. Only after a success does the main thread copy the new name into the shared
 * Device, half a second later, before calling back.
 */
package com.fentedex.android.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.fentedex.android.interfaces.CompletionUpdate;
import com.fentedex.android.model.Device;
import com.fentedex.android.temp.UpdateParams;
import com.google.gson.Gson;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;

import utils.PrefManager;
import utils.TokenHelper;

public class DeviceInfoUpdateTask extends AsyncTask<Boolean, Boolean, Boolean> {
    private Activity context;
    private CompletionUpdate completionUpdate;
    private String name;
    private Device device;
    /**
     * Tries left for token refresh. Each pass through doInBackground lowers it before the status
     * check, so starting at 3 the request is sent at most four times.
     */
    private int countTry = 3;

    public DeviceInfoUpdateTask(Activity context, Device device, String name, CompletionUpdate completionUpdate) {
        this.name = name;
        this.device = device;
        this.context = context;
        this.completionUpdate = completionUpdate;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The new name is written into the Device only once the server has accepted it; a failure
        // leaves the local object untouched and reports false, false.
        if (result) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            device.setName(name);
                            completionUpdate.onResult(true, false);
                        }
                    });
                }
            }, 500);
        } else {
            completionUpdate.onResult(false, false);

        }

    }

    @Override
    protected Boolean doInBackground(Boolean... values) {
        try {
            String postUrl = Config.serverUrl + "api/devices/" + device.getId();

            Gson gson = new Gson();

            HttpClient httpClient = HttpClientBuilder.create().build();
            HttpPatch request = new HttpPatch(postUrl);
            UpdateParams params = new UpdateParams();
            params.access_token = PrefManager.getInstance(context).getToken();

            // Alert mode is sent as the text "true" or "false", taken from the device's current
            // flag, while lost mode is always sent as false.
            params.alert_mode = device.isAlert_mode() ? "true" : "false";
            params.lost_mode = "false";
            params.name = name;
            params.bluetooth_uuid = "AAAA";
            StringEntity postingString = new StringEntity(gson.toJson(params), "UTF-8");
            request.setEntity(postingString);
            request.setHeader("Content-type", "application/json");
            HttpResponse response = httpClient.execute(request);
            // The status is read before the client is closed, and it alone decides between retry
            // and success below.
            int responseCode = response.getStatusLine().getStatusCode();
            HttpClientUtils.closeQuietly(httpClient);
            if (response.equals("401")) {

                if (TokenHelper.refreshToken(context)) {
                    doInBackground();
                    return true;
                } else
                    return false;

            } else {
                countTry--;
                // Retry with a refreshed token while attempts remain
                if (responseCode == 401) {
                    // The recursive call rebuilds the whole request and reads the refreshed token
                    // from PrefManager again; when refresh fails or the tries run out, the task
                    // reports false.
                    return countTry >= 0 && TokenHelper.refreshToken(context) ? doInBackground() : false;
                } else {
                    // Any status other than 401, including error codes, is reported as success.
                    return true;
                }
            }


        } catch (Exception e) {
            // Network or serialization failures end here and fall through to a false result,
            // without a retry.
            e.printStackTrace();
        }

        return false;
    }
}
