/*
 * Listener that receives the name of an image after it is saved.
 */
package com.fentedex.android.interfaces;

public interface OnImageSavedListener {

    void onImageSaved(String imageName);

}
