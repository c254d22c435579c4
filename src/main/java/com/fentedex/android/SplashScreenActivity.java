/*
 * Chooses the first screen after the splash from the saved login state and connectivity. A saved,
 * online login is checked again by UserLoginTask, which reports to onLoginResult; an offline saved
 * login goes to the main screen after a delay; otherwise a background thread waits and then
 * registers a Firebase auth listener that picks the main or login screen. Every path ends by
 * finishing the splash activity.
 */
package com.fentedex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.fentedex.android.async.AsyncListener;
import com.fentedex.android.async.UserLoginTask;
import com.fentedex.android.managers.DevicesManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.json.JSONObject;

import utils.AirbrakeNotifier;
import utils.ConnectionDetector;
import utils.PrefManager;

public class SplashScreenActivity extends Activity implements AsyncListener {

    /**
     * Firebase auth instance set in onCreate and used by both the login task and the delayed
     * listener.
     */
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        try {
            // ONLY AIRBRAKE
            AirbrakeNotifier.register(this, "API_KEY");

            //Firebase
            mAuth = FirebaseAuth.getInstance();

            PrefManager p = PrefManager.getInstance(SplashScreenActivity.this);

            // When logged in and online, the saved credentials are checked again and onLoginResult
            // decides the next screen. When offline, the user goes to the main screen after 1.5 s
            // without any check.
            if(p.isLogged()){
                if(ConnectionDetector.isOnline()) {
                    // Call load beepings
                    DevicesManager.getInstance(SplashScreenActivity.this);
                    // Creates the devices manager and marks it loaded before the login check
                    // finishes.
                    DevicesManager.getInstance(SplashScreenActivity.this).setLoaded(true);

                    // Usage of the async task
                    UserLoginTask userLoginTask = new UserLoginTask(mAuth, SplashScreenActivity.this, p.getLogin(), p.getPassword(), true);
                    // Set before execute so the task can report its result to onLoginResult.
                    userLoginTask.delegate = this;
                    userLoginTask.execute();


                } else {
                    // Call load beepings
                    DevicesManager.getInstance(SplashScreenActivity.this);
                    DevicesManager.getInstance(SplashScreenActivity.this).setLoaded(true);

                    // Starting activity
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent main = new Intent(SplashScreenActivity.this, MainActivity.class);
                            startActivity(main);
                            finish();
                        }
                    }, 1500);
                }


            } else {
                loginWithFirebase();
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FirebaseAuth.AuthStateListener mAuthListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            // Removes itself first so only the first auth state callback starts a screen and
            // finishes this one.
            firebaseAuth.removeAuthStateListener(this);
            FirebaseUser user = firebaseAuth.getCurrentUser();
            if (user != null) {
                // User is signed in
                DevicesManager.getInstance(SplashScreenActivity.this);
                Intent main = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(main);
            } else {
                // User is signed out
                startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
            }
            finish();
        }
    };

    /**
     * Waits, then listens for the Firebase auth state
     */
    private void loginWithFirebase() {
        // Sleeps 3000 ms on a background thread; the finally block registers the listener even if
        // the sleep is interrupted.
        Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // init firebase listener
                    mAuth.addAuthStateListener(mAuthListener);
                }
            }
        };

        timer.start();
    }

    @Override
    public void onLoginResult(JSONObject obj){
        // A null result means the stored credentials failed: the login flag is cleared and the
        // login screen opens without being kept in history.
        if(obj == null){
            PrefManager.getInstance(SplashScreenActivity.this).setLogged(false); // Logout user
            startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        } else {
            PrefManager.getInstance(SplashScreenActivity.this).setLogged(true); // Login user
            Intent main = new Intent(SplashScreenActivity.this, MainActivity.class);
            startActivity(main);
        }
        // Finishes the splash on both outcomes.
        finish();
    }
}
