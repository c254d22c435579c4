/*
 * Asks the web service to forget this device's notification token, retrying through fresh task
 * instances. Each run posts the access and notification tokens and returns the HTTP status. The
 * main-thread step then chooses between success, a retry with a token refresh after 401, a plain
 * retry, or failure.
 */
package com.fentedex.android.async;

import android.content.Context;
import android.os.AsyncTask;

import com.fentedex.android.interfaces.UserRemoveNotificationTokenTaskResponse;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import utils.PrefManager;
import utils.TokenHelper;

public class UserRemoveNotificationTokenTask extends AsyncTask<Void, Void, Integer> {

    private Context context;
    /**
     * Carried across retries by copying. It drops by one per run, so starting at 3 there are at
     * most three requests.
     */
    private int countTry = 3;
    private boolean refresh = false;
    private UserRemoveNotificationTokenTaskResponse callback;

    public UserRemoveNotificationTokenTask(Context context, UserRemoveNotificationTokenTaskResponse callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(final Integer statusCode) {
        super.onPostExecute(statusCode);
        countTry--;

        try {
            // A null status, from a network error or a failed refresh, throws on unboxing here and
            // is caught below as a failure without retry.
            if (statusCode == 401 && countTry > 0) {
                retry(true);
            } else if (statusCode == 200) {
                callback.onResult(true, false);
            } else {

                if (countTry > 0)
                    retry(false);
                else
                    callback.onResult(false, false);
            }
        }catch (NullPointerException ignored){
            callback.onResult(false, false);

        }


    }

    private Integer performUpdateCall() {

        String token = PrefManager.getInstance(context).getToken();
        Connection.Response document = null;

        try {
            String serverUrl = Config.serverUrl + "api/remove_notification_token";
            String upToken = PrefManager.getInstance(context).getNotificationToken();

            // HTTP errors come back as status codes instead of exceptions, so only connection
            // failures reach the catch.
            document = Jsoup.connect(serverUrl).data("access_token", token).data("notification_token", upToken).ignoreContentType(true).ignoreHttpErrors(true).method(Connection.Method.POST).execute();

            return document.statusCode();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs the call again on a new task, which keeps the tries left and answers the same callback.
     */
    private void retry(boolean refresh) {
        // A new instance is needed because an AsyncTask can be executed only once.
        UserRemoveNotificationTokenTask task = new UserRemoveNotificationTokenTask(context, callback);
        task.countTry = countTry;
        task.refresh = refresh;
        task.execute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Only a retry after a 401 refreshes first; if that refresh fails, null ends the chain.
        if (refresh && !TokenHelper.refreshToken(context))
            return null;
        return performUpdateCall();
    }
}
