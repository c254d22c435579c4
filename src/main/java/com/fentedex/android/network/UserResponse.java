package com.fentedex.android.network;

/**
 * The sign-up answer; no caller reads a member.
 */
public class UserResponse {
}
