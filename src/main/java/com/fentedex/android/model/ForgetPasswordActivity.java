/*
 * Provides a screen where a user asks for a password reset by email. The send button opens a
 * confirmation dialog. Confirming runs attemptForget, which checks the field and starts
 * UserForgetPasswordTask. The task posts the email as a query parameter with HttpURLConnection on
 * a background thread. onPostExecute then either opens the login screen with a toast, or shows the
 * server's translated email errors on the field. mAuthTask stays non-null while a request is
 * running, which blocks a second request until the task finishes or is cancelled.
 */
package com.fentedex.android.model;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.android.LoginActivity;
import com.fentedex.android.R;
import com.fentedex.android.fragments.TranslationManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends AppCompatActivity {

    /**
     * Non-null only between execute and onPostExecute or onCancelled.
     */
    private UserForgetPasswordTask mAuthTask = null;

    // UI references.
    private AutoCompleteTextView email_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // setStatusBarColor exists only from API 21, so older versions keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // The font file is loaded from assets and applied to the title, the email field and the
        // send button.
        Typeface font = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        TextView forget_password_title = (TextView) findViewById(R.id.forget_password_title);
        forget_password_title.setTypeface(font);

        // Set up the form.
        email_password = (AutoCompleteTextView) findViewById(R.id.edit_text5_password_forget);
        email_password.setTypeface(font);

        Button send_email = (Button) findViewById(R.id.email_sign_up_button_password_forget);
        send_email.setTypeface(font);

        send_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAndShowAlertDialogValidate();
            }
        });
    }

    private void createAndShowAlertDialogValidate() {
        // Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The confirmation text is a hard-coded literal here; the buttons use string resources.
        builder.setMessage("Souhaitez-vous réinitialiser votre mot de passe,\nUn e-mail va vous être envoyé avec le nouveau mot de passe.");
        builder.setPositiveButton(R.string.password_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Pops the fragment back stack if it holds anything; with an empty stack nothing
                // happens.
                getFragmentManager().popBackStack();
                dialog.dismiss();
                // The request starts only after the dialog is dismissed; the negative button just
                // closes the dialog.
                attemptForget();
            }
        });
        builder.setNegativeButton(R.string.password_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });
        // Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void onButtonBackClickMain(View view) {
        finish();
    }

    private void attemptForget() {
        // Ignores a confirmation while an earlier request is still running.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        email_password.setError(null);

        // Store values at the time of the reset attempt.
        String email = email_password.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // An empty field is checked first, then the '@' test. "abc" gets the invalid-email error,
        // while "a@" passes and is sent.
        if (TextUtils.isEmpty(email)) {
            email_password.setError(getString(R.string.error_field_required));
            focusView = email_password;
            cancel = true;
        } else if (!isEmailValid(email)) {
            email_password.setError(getString(R.string.error_invalid_email));
            focusView = email_password;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't send the request and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Kick off a background task to request the password reset.
            mAuthTask = new UserForgetPasswordTask(this);
            // The single null argument is ignored; doInBackground reads the email from the field
            // instead.
            mAuthTask.execute((Void) null);
        }
    }

    private boolean isEmailValid(String email) {
        // Only requires an '@' somewhere in the text.
        return email.contains("@");
    }

    private class UserForgetPasswordTask extends AsyncTask<Void, Void, Boolean> {

        private String errorMessage;
        /**
         * Activity whose email field the background call reads.
         */
        private ForgetPasswordActivity context;

        UserForgetPasswordTask(ForgetPasswordActivity c) {
            context = c;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return performPasswordCall();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first, so a new attempt is possible whatever the outcome.
            mAuthTask = null;

            // The login screen is started on top; this activity is not finished here.
            if (success) {
                Intent click = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                startActivity(click);
                Toast.makeText(ForgetPasswordActivity.this, "Email envoyé", Toast.LENGTH_SHORT).show();
            } else {
                // errorMessage is null after an exception or a status other than 200 and 404. The
                // field error is then cleared and no toast is shown. After a 404 without email
                // errors it is "", so again there is no toast.
                email_password.setError(errorMessage);
                email_password.requestFocus();

                if (!TextUtils.isEmpty(errorMessage))
                    Toast.makeText(ForgetPasswordActivity.this, errorMessage, Toast.LENGTH_LONG).show();


            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the task here lets the user try again after a cancellation.
            mAuthTask = null;
        }


        boolean performPasswordCall() {
            String email = context.email_password.getText().toString();
            String requestURL = "https://ws.example/" + "/api/passwords?email=" + Uri.encode(email);

            try {
                URL url = new URL(requestURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading may each take up to 15 s before an exception ends the
                // call with false.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                // The request carries no body; the email travels only in the URL.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // This call sends the request and blocks until the status line arrives.
                int responseCode = conn.getResponseCode();

                // On 200 the body is read and discarded; success depends only on the status code.
                if (responseCode == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String response = "";
                    String line;
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                    br.close();

                    return true;

                } else if (responseCode == 404) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                    String response = "";
                    String line;
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                    br.close();

                    // A missing "errors" key throws before errorMessage is set, so the outer catch
                    // returns false with errorMessage still null.
                    JSONObject json = new JSONObject(response).getJSONObject("errors");
                    errorMessage = "";

                    try {

                        JSONArray errorEmail = json.getJSONArray("email");
                        for (int i = 0; i < errorEmail.length(); i++) {
                            errorMessage += TranslationManager.getTranslation(errorEmail.getString(i));
                        }

                    } catch (JSONException e) {
                        // A missing "email" array leaves errorMessage as "".
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                // Network failures and malformed JSON both end here and report failure.
                e.printStackTrace();
                return false;
            }
            // Reached after a 404 and after any other status code, so both count as failure.
            return false;
        }
    }
}
