/*
 * Static wrappers that get the API from RetrofitBuilder, build the matching call and enqueue it.
 * Each request therefore runs asynchronously, and its result reaches the caller only through the
 * given Callback.
 */
package com.fentedex.android.network;

import okhttp3.ResponseBody;

import retrofit2.Callback;

public class BeepingService {

    /**
     * The token comes first here but second in BeepingApi.deleteDevice, so the arguments are
     * swapped when passed on.
     */
    public static void deleteDevice(String accessToken, String id, Callback<ResponseBody> callback) {
        RetrofitBuilder.getBeepingApi().deleteDevice(id, accessToken).enqueue(callback);
    }

    public static void registration(String email, String password,
                                    String firstName, String lastName,
                                    String birthDay, String mobilePhone,
                                    String country, Callback<UserResponse> callback) {
        // Arguments pass through by position, and birthDay becomes the birthdate query parameter.
        RetrofitBuilder.getBeepingApi().registration(email, password, firstName, lastName, birthDay, mobilePhone, country)
                .enqueue(callback);
    }

    public static void contactSupport(String firstName, String lastName, String email, String message, Callback<Object> callback) {
        RetrofitBuilder.getBeepingApi().contactSupport(firstName, lastName, email, message).enqueue(callback);
    }
}
