/*
 * Sends edited profile fields to the web service as a PUT and, on success, mirrors them into
 * PrefManager before handing the reply to an AsyncListenerAccount. The user path comes from the
 * Firebase user signed in when the task is built, and the access token is appended at request
 * time. A 401 answer refreshes the token and repeats the call. Any failure reaches the delegate as
 * null.
 */
package com.fentedex.android.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

import utils.PrefManager;
import utils.TokenHelper;

public class UserUpdateTask extends AsyncTask<Void, Void, JSONObject> {

    private final String mFirstName;
    private final String mLastName;
    private String serverUrl;

    private final String mBirthDate;
    private final String mMobileNumber;
    private final String mEmail;
    private final String codeCountry;
    private Activity context;
    /**
     * Must be assigned before execute, since onPostExecute calls it for success and failure alike.
     */
    public AsyncListenerAccount delegate = null;


    public UserUpdateTask(Activity context, String first_name, String last_name, String birth_date, String mobile_number, String email, String codeCountry) {
        this.codeCountry = codeCountry;
        mFirstName = first_name;
        mLastName = last_name;
        mBirthDate = birth_date;
        mMobileNumber = mobile_number;
        mEmail = email;
        this.context = context;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // The URL ends with access_token= so the current token can be appended on each
            // request.
            serverUrl = Config.serverUrl + "api/users/" + user.getUid() + "?access_token=";
        }
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return performUpdateCall(mFirstName, mLastName, mBirthDate, mMobileNumber, mEmail);
    }

    @Override
    protected void onPostExecute(final JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        PrefManager manager = PrefManager.getInstance(context);

        // Only a parsed 200 reply updates local data. The values saved are the ones submitted, not
        // values read from the reply, and the reply itself goes to setJsonAuth.
        if (jsonObject != null) {
            manager.setFirstNameKey(mFirstName);

            manager.setLastNameKey(mLastName);

            manager.setBirthdayKey(mBirthDate);

            manager.setMobileKey(mMobileNumber);

            manager.setLogin(mEmail);

            manager.setCountryKey(codeCountry);

            manager.setJsonAuth(jsonObject);
        }

        delegate.doChangeAccount(jsonObject);

    }

    public JSONObject performUpdateCall(String first_name, String last_name, String birth_date, String mobilePhone, String email) {
        JSONObject myjson = null;
        // Read on every call, so the recursive call after a refresh uses the new token.
        String token = PrefManager.getInstance(context).getToken();
        Connection.Response document = null;

        try {


            document = Jsoup.connect(serverUrl + token).data("first_name", first_name)
                    .data("last_name", last_name).data("birthdate", birth_date).data("mobile_phone", mobilePhone).data("email", email).data("country", codeCountry).ignoreContentType(true).ignoreHttpErrors(true).method(Connection.Method.PUT).execute();

            // If the refresh fails, or any status other than 200 or 401 comes back, the result
            // stays null.
            if (document.statusCode() == 401) {
                if (TokenHelper.refreshToken(context))
                    myjson = performUpdateCall(first_name, last_name, birth_date, mobilePhone, email);
            } else if (document.statusCode() == 200) {
                String login_json = document.body();

                // A 200 reply whose body is not JSON also yields null.
                try {
                    myjson = new JSONObject(login_json);
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return myjson;
    }


}
