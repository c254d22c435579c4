package com.fentedex.android.help_screen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentedex.android.R;

/**
 * The help page: a title, a text and a close button.
 */
public class AideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aide);

        Typeface font = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        TextView title = (TextView) findViewById(R.id.aide_title);
        title.setTypeface(font);
        TextView text = (TextView) findViewById(R.id.aide_text);
        text.setTypeface(font);

        Button close = (Button) findViewById(R.id.aide_close_button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
