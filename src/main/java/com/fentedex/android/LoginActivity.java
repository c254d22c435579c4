package com.fentedex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fentedex.android.async.AsyncListener;
import com.fentedex.android.async.UserCheckExistTask;
import com.fentedex.android.async.UserLoginTask;
import com.fentedex.android.enums.Country;
import com.fentedex.android.fragments.TranslationManager;
import com.fentedex.android.interfaces.UserCheckExistTaskResponse;
import com.fentedex.android.managers.DevicesManager;
import com.fentedex.android.model.ForgetPasswordActivity;
import com.fentedex.android.network.BeepingService;
import com.fentedex.android.network.UserResponse;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.PrefManager;

/**
 * Log-in screen, with the link to the password reset and the account creation dialog.
 */
public class LoginActivity extends AppCompatActivity implements AsyncListener {

    private EditText emailView, passwordView;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        emailView = (EditText) findViewById(R.id.login_email);
        passwordView = (EditText) findViewById(R.id.login_password);

        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(emailView.getText().toString().trim(), passwordView.getText().toString());
            }
        });

        Button forgetButton = (Button) findViewById(R.id.forget_password_button);
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        });

        Button signUpButton = (Button) findViewById(R.id.sign_up_button);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignUpDialog();
            }
        });
    }

    private void login(String email, String password) {
        this.email = email;
        UserLoginTask task = new UserLoginTask(FirebaseAuth.getInstance(), this, email, password, false);
        task.delegate = this;
        task.execute();
    }

    @Override
    public void onLoginResult(JSONObject json) {
        // A null result keeps the user here: UserLoginTask has already told why.
        if (json != null) {
            PrefManager.getInstance(this).setLogin(email);
            PrefManager.getInstance(this).setLogged(true);
            // Call load beepings
            DevicesManager.getInstance(this);
            DevicesManager.getInstance(this).setLoaded(true);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void openSignUpDialog() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_sign_up, null);
        final Spinner country = (Spinner) view.findViewById(R.id.sign_up_country);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.country_name, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Créer un compte")
                .setView(view)
                .setPositiveButton("Envoyer", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        signUp(text(view, R.id.sign_up_email), text(view, R.id.sign_up_password),
                                text(view, R.id.sign_up_first_name), text(view, R.id.sign_up_last_name),
                                text(view, R.id.sign_up_birth_date), text(view, R.id.sign_up_mobile),
                                country.getSelectedItem().toString());
                    }
                })
                .setNegativeButton("Annuler", null);
        builder.show();
    }

    private String text(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }

    private void signUp(final String email, final String password, final String firstName, final String lastName,
                        final String birthDate, final String mobile, final String countryName) {
        new UserCheckExistTask(this, email, new UserCheckExistTaskResponse() {
            @Override
            public void onResult(boolean exists, boolean status) {
                if (exists) {
                    Toast.makeText(LoginActivity.this, "Cette adresse e-mail est déjà utilisée", Toast.LENGTH_LONG).show();
                    return;
                }
                BeepingService.registration(email, password, firstName, lastName, birthDate, mobile,
                        Country.getCodeCountry(LoginActivity.this, countryName), new Callback<UserResponse>() {
                            @Override
                            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                                if (response.isSuccessful()) {
                                    login(email, password);
                                } else {
                                    Toast.makeText(LoginActivity.this, errorMessage(response), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<UserResponse> call, Throwable t) {
                                Toast.makeText(LoginActivity.this, "Inscription impossible", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }).execute();
    }

    /**
     * First message of an answer like {"errors":{"email":["has already been taken"]}}, translated.
     */
    private String errorMessage(Response<UserResponse> response) {
        try {
            JSONObject errors = new JSONObject(response.errorBody().string()).getJSONObject("errors");
            return TranslationManager.getTranslation(errors.getJSONArray(errors.keys().next()).getString(0));
        } catch (Exception e) {
            e.printStackTrace();
            return "Inscription impossible";
        }
    }
}
