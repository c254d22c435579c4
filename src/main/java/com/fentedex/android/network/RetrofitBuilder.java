/*
 * Lazily builds one BeepingApi proxy with Retrofit and Gson conversion, and returns that same
 * instance to every caller in the package. Callbacks of its asynchronous calls are posted to the
 * main looper, so they may touch views.
 */
package com.fentedex.android.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Retrofit client of BeepingApi.
 */
class RetrofitBuilder {

    private static BeepingApi beepingApi;

    /**
     * Synchronized so that two threads calling first at once cannot each build a client. Later
     * calls return the cached proxy.
     */
    static synchronized BeepingApi getBeepingApi() {
        if (beepingApi == null) {
            beepingApi = new Retrofit.Builder()
                    .baseUrl(BeepingApi.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers on the main thread, as Retrofit does by itself on a device.
                    .callbackExecutor(new Executor() {
                        private final Handler mainHandler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build()
                    .create(BeepingApi.class);
        }
        return beepingApi;
    }
}
