/*
 * Uploads a chosen photo for a device as a multipart request, records the picture id the server
 * returns and caches the medium-size image locally. It then reports to a CompletionUpdate on the
 * main thread. A 401 answer triggers a token refresh and a full rerun of the upload.
 */
package com.fentedex.android.async;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.fentedex.android.interfaces.CompletionUpdate;
import com.fentedex.android.model.Device;
import com.fentedex.android.model.MultipartUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ImagesHelper;
import utils.PrefManager;
import utils.TokenHelper;

public class DeviceUpdatePhotoTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private Device device;
    private CompletionUpdate completionUpdate;
    private Uri imageUri;

    public DeviceUpdatePhotoTask(Context context, Device device, Uri photoUri, CompletionUpdate completionUpdate) {
        this.device = device;
        this.context = context;
        this.completionUpdate = completionUpdate;
        imageUri = photoUri;
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        String charset = "UTF-8";
        // The access token goes in the query string, and the URL is rebuilt on every run, so a
        // rerun after refresh uses the new token.
        String requestURL = Config.serverUrl + "api/devices/" + device.getId() + "/pictures?access_token=" + PrefManager.getInstance(context).getToken();

        try {
            // Without a photo there is nothing to upload, and the task counts as a success.
            if (imageUri == null) return true;
            MultipartUtility multipart = new MultipartUtility(requestURL, charset);

            multipart.addFilePart("photo", imageUri, context);

            String response = multipart.finish(context); // response from server.
            if (response.equals("401")) {
                // If the refresh fails, control falls through to the false result.
                if (TokenHelper.refreshToken(context)) {
                    return doInBackground();
                }
            } else {
                // The reply is expected as a JSON array whose first element holds a data object
                // carrying the new picture id.
                JSONObject myjson = new JSONArray(response).getJSONObject(0);
                JSONObject data = myjson.getJSONObject("data");
                device.setPicture_id(data.getInt("id"));

                ImagesHelper.saveDeviceImage(device.getId(), Config.serverUrl + "api/pictures/" + device.getPicture_id() + "?type=medium&access_token=" + PrefManager.getInstance(context).getToken(), context, device.getPicture_id());
                return true;
            }
        } catch (Exception e) {
            // Upload, parse and caching errors all end in a failure report.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            completionUpdate.onResult(true, false);
        } else {
            completionUpdate.onResult(false, true);
        }

    }
}
