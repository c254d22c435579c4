/*
 * Base URLs shared as constants: a users database address and the web service root that the tasks
 * build their request paths on.
 */
package com.fentedex.android.async;

public class Config {
    public final static String FIREBASE_URL = "https://sample-db.example/users";
    public final static String serverUrl = "https://ws.sample-service.example/";
    public final static String PHOTO_URL = "https://ws.sample-service.example/";
}
