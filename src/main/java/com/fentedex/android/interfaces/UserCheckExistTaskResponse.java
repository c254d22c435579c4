/*
 * Callback that receives two booleans, named exists and status.
 */
package com.fentedex.android.interfaces;

public interface UserCheckExistTaskResponse{
    public void onResult(boolean exists, boolean status);
}
