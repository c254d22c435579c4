// Stand-in for Firebase Realtime Database: subclassed anonymously to name a generic target type.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
