/*
 * Callback that receives two boolean results, named status and state.
 */
package com.fentedex.android.interfaces;

public interface CompletionUpdate{
    public void onResult(boolean status,boolean state);
}
