/*
 * Callback that receives two booleans, named status and removed.
 */
package com.fentedex.android.interfaces;

public interface UserRemoveNotificationTokenTaskResponse{
    public void onResult(boolean status, boolean removed);
}
