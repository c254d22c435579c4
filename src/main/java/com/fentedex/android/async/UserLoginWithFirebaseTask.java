/*
 * Signs in to Firebase with the custom token from the web service and forwards the earlier server
 * reply to the delegate once sign-in finishes. The background step only starts the sign-in and
 * returns at once; the outcome arrives later through the listeners.
 */
package com.fentedex.android.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;

class UserLoginWithFirebaseTask extends AsyncTask<Void, Void, Void> {
    /**
     * Both fields are set by UserLoginTask before execute; response is what the delegate receives
     * on success.
     */
    AsyncListener delegate = null;
    public JSONObject response;
    private Activity context;
    private String firebaseToken;
    private FirebaseAuth mAuth;

    private String email;
    private String password;

    UserLoginWithFirebaseTask(Activity context, FirebaseAuth mAuth, String firebaseToken) {
        this.context = context;
        this.mAuth = mAuth;
        this.firebaseToken = firebaseToken;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The failure listener only shows messages. The delegate is told by the completion
            // listener, which runs on failure as well.
            mAuth.signInWithCustomToken(firebaseToken).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    System.out.println(e.getMessage());
                    Toast.makeText(context, "Votre e-mail ou mot de passe est erroné", Toast.LENGTH_SHORT).show();
                    Toast.makeText(context, "Authentication failed.",
                            Toast.LENGTH_SHORT).show();
                }
            }).addOnCompleteListener(context, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    // The listener is tied to the Activity and removed when it stops. An
                    // unsuccessful sign-in reports null; a successful one reports the stored
                    // server reply.
                    if (!task.isSuccessful()) {
                        Toast.makeText(context, "Votre e-mail ou mot de passe est erroné", Toast.LENGTH_SHORT).show();
                        delegate.onLoginResult(null);
                    } else {
                        delegate.onLoginResult(response);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

}
