/*
 * Declares the Retrofit endpoints that BeepingService calls: deleting a device, signing up a user
 * and sending a support message. Every argument on these methods goes into the URL as a query
 * parameter or path segment; none is sent as a request body.
 */
package com.fentedex.android.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface BeepingApi {

    String BASE_URL = "https://ws-api.example/api/";

    /**
     * The id fills the {id} path segment, and the token is sent as the access_token query
     * parameter.
     */
    @DELETE("devices/{id}")
    Call<ResponseBody> deleteDevice(@Path("id") String id, @Query("access_token") String accessToken);

    @POST("signup")
    Call<UserResponse> registration(@Query("email") String email,
                                    @Query("password") String password,
                                    @Query("first_name") String firstName,
                                    @Query("last_name") String lastName,
                                    @Query("birthdate") String birthdate,
                                    @Query("mobile_phone") String mobilePhone,
                                    @Query("country") String country);

    @POST("contact_messages")
    Call<Object> contactSupport(@Query("first_name") String firstName,
                                @Query("last_name") String lastName,
                                @Query("email") String email,
                                @Query("message") String message);
}
