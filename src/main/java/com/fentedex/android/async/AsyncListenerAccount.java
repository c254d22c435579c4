package com.fentedex.android.async;

import org.json.JSONObject;

/**
 * Callback for the result of the account update task.
 */
public interface AsyncListenerAccount {

    void doChangeAccount(JSONObject output);
}
