// Stand-in for Firebase Realtime Database: the entry point; data is read from the stub back-end over HTTPS.
package com.google.firebase.database;

public class FirebaseDatabase {

    static final String BASE_URL = "https://sample-db.example/";

    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
