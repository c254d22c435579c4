package com.fentedex.android.async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentedex.android.interfaces.OnImageSavedListener;
import com.fentedex.android.model.Device;

import utils.ConnectionDetector;
import utils.ImagesHelper;
import utils.PrefManager;

/**
 * Downloads a device's medium-size picture through ImagesHelper in the background and passes the
 * string it returns to a listener. The listener is called only for a non-empty result.
 */
public class SaveImageTask extends AsyncTask<Void, Void, String> {

    private Device device;

    private OnImageSavedListener listener;
    private Context context;

    public SaveImageTask(Device device, OnImageSavedListener listener, Context context) {
        this.device = device;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        return performUpdateCall();
    }


    @Override
    protected void onPostExecute(String result) {
        if (!TextUtils.isEmpty(result)) {
            listener.onImageSaved(result);
        }
    }

    public String performUpdateCall() {

        // Offline, no request is made, and the null result means the listener is not called.
        if (ConnectionDetector.isOnline()) {
            try {
                // The picture URL combines the device's stored picture id with the access token as
                // a query parameter. Any exception turns into a null result.
                return ImagesHelper.saveDeviceImage(device.getId(), Config.serverUrl + "api/pictures/" + device.getPicture_id() + "?type=medium&access_token=" + PrefManager.getInstance(context).getToken(), context, device.getPicture_id());
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return null;
    }


}
