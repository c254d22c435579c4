package com.fentedex.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The rows of the trip list dialog.
 */
public class DialogAdapter extends ArrayAdapter<String> {

    public DialogAdapter(Context context) {
        super(context, android.R.layout.select_dialog_item);
    }
}
