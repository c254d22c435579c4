/*
 * Holds the title, icon and launch intent of one crop choice.
 */
package com.fentedex.android.adapters;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
