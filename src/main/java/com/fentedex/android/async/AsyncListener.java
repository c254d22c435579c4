package com.fentedex.android.async;

import org.json.JSONObject;

/**
 * Callback for the result of the login tasks.
 */
public interface AsyncListener {

    void onLoginResult(JSONObject json);
}
