/*
 * Asks the web service whether an email address is already registered, blocking the screen with a
 * progress dialog while the request runs. The background step posts the email and parses the page
 * text as JSON. The main-thread step turns the status field into the callback's two flags.
 */
package com.fentedex.android.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fentedex.android.interfaces.UserCheckExistTaskResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class UserCheckExistTask extends AsyncTask<Void, Void, JSONObject> {

    private static final String TAG = "LOGIN";
    private final String mEmail;
    private ProgressDialog progress;
    private UserCheckExistTaskResponse callback;

    public UserCheckExistTask(Activity context, String email, UserCheckExistTaskResponse callback) {
        mEmail = email;

        // The dialog needs an Activity context and is not cancellable, so it stays up until
        // onPostExecute dismisses it.
        progress = new ProgressDialog(context);
        progress.setIndeterminate(true);
        progress.setMessage("");
        progress.setCancelable(false);
        this.callback = callback;


    }

    @Override
    protected void onPreExecute() {
        progress.show();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {

        return performCheckExistCall();
    }

    @Override
    protected void onPostExecute(final JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        try {
            // A null result means the request or parsing failed, and the second flag reports that
            // error. Otherwise a status of 200 means the address exists.
            if (jsonObject == null) {
                callback.onResult(false, true);
            } else {

                int status = jsonObject.getInt("status");
                callback.onResult(status == 200, false);
            }
        } catch (JSONException e) {

            callback.onResult(false, true);

        } finally {
            // Dismissed in finally so the dialog closes even when the status field is missing.
            progress.dismiss();
        }
    }

    private JSONObject performCheckExistCall() {
        JSONObject myjson = null;
        String serverUrl = null;
        try {
            serverUrl = "http://ws.sample-service.example/api/users/exist_verification";


            // The reply is fetched as an HTML document with a 20-second timeout, so the JSON is
            // read back from the body text.
            Document document = Jsoup.connect(serverUrl).data("email", mEmail).ignoreContentType(true).timeout(20000).post();
            String login_json = document.body().text();
            myjson = new JSONObject(login_json);

        } catch (IOException | JSONException e) {

            e.printStackTrace();
        }
        return myjson;
    }
}
