/*
 * Signs a user in against the web service with a password grant, then chains a Firebase sign-in
 * with the custom token the server returns. The background step posts the credentials and parses
 * the reply. The main-thread step saves the reply and tokens in PrefManager and starts
 * UserLoginWithFirebaseTask, which reports to the same delegate. A failure either shows an alert,
 * opens the login screen when started from the splash screen, or reports null to the delegate.
 */
package com.fentedex.android.async;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.fentedex.android.LoginActivity;
import com.fentedex.android.R;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import utils.PrefManager;

public class UserLoginTask extends AsyncTask<Void, Void, JSONObject> {

    private static final String TAG = "LOGIN";
    private final String mEmail;
    private final String mPassword;
    /**
     * Must be assigned before execute: every path except the alert case calls it, and it is handed
     * on to the Firebase step.
     */
    public AsyncListener delegate = null;
    private String login_json;
    /**
     * Set only by the background step, when the request or parsing fails and the task did not
     * start from the splash screen.
     */
    private boolean loginFailed = false;
    private final Activity context;
    private boolean fromSplash;
    private FirebaseAuth mAuth;

    public UserLoginTask(FirebaseAuth auth, Activity context, String email, String password, boolean fromSplash) {
        mEmail = email;
        mAuth = auth;
        mPassword = password;
        this.context = context;
        this.fromSplash = fromSplash;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return performLoginCall(mEmail, mPassword);
    }

    @Override
    protected void onPostExecute(final JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        // PrefManager receives the reply before any check, including a null one after a failed
        // call.
        PrefManager.getInstance(context).setJsonAuth(jsonObject);

        // In this case the delegate is not called; the user only sees the dialog.
        if (loginFailed) {

            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Connexion impossible");
            alertDialog.setMessage(context.getString(R.string.incorect_input));
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();

        } else if (jsonObject != null) {

            try {

                // A reply missing any of these three keys jumps to the catch below and is reported
                // as a wrong email or password.
                String firebaseToken = jsonObject.getString("firebase_token");
                String accessToken = jsonObject.getString("access_token");
                String user_uid = jsonObject.getString("firebase_uid");
                PrefManager.getInstance(context).setToken(accessToken);
                PrefManager.getInstance(context).setUid(user_uid);
                PrefManager.getInstance(context).setPassword(mPassword);
                PrefManager.getInstance(context).setFirebaseToken(firebaseToken);
                UserLoginWithFirebaseTask uAuth = new UserLoginWithFirebaseTask(context, mAuth, firebaseToken);
                uAuth.delegate = this.delegate;
                uAuth.response = jsonObject;
                uAuth.execute();
            } catch (JSONException e) {

                Toast.makeText(context, "Votre e-mail ou mot de passe est erroné", Toast.LENGTH_SHORT).show();
                delegate.onLoginResult(null);

                e.printStackTrace();

            }

        } else {
            // Reached only when a failure came from the splash screen: the login screen has
            // already been opened, and the delegate gets null.
            delegate.onLoginResult(null);
        }
    }

    private JSONObject performLoginCall(String mail, String password) {
        JSONObject myjson = null;
        String serverUrl = null;
        try {
            serverUrl = "https://ws.sample-service.example/oauth/token";


            Document document = Jsoup.connect(serverUrl).data("username", mail)
                    .data("password", password).data("grant_type", "password").ignoreContentType(true).post();
            login_json = document.body().text();
            myjson = new JSONObject(login_json);

        } catch (IOException | JSONException e) {
            // This runs on the background thread. From the splash screen, a failure sends the user
            // to LoginActivity instead of setting the alert flag.
            if (fromSplash) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            } else
                loginFailed = true;
            e.printStackTrace();
        }
        return myjson;
    }
}
