package com.fentedex.android.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Retrofit client of BeepingApi.
 */
class RetrofitBuilder {

    private static BeepingApi beepingApi;

    static synchronized BeepingApi getBeepingApi() {
        if (beepingApi == null) {
            beepingApi = new Retrofit.Builder()
                    .baseUrl(BeepingApi.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(BeepingApi.class);
        }
        return beepingApi;
    }
}
