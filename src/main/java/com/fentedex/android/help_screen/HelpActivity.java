/*
 * Help screen that shows two YouTube video fragments and a title with a custom font. It offers a
 * close button that ends the activity and a button that opens AideActivity. Each video is put into
 * its own container through addFragment, which records a back-stack entry for it. onBackPressed is
 * overridden to finish the activity at once.
 */
package com.fentedex.android.help_screen;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fentedex.android.R;

public class HelpActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_video);

        // Sets the status bar color if running API 21 or higher
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            // setStatusBarColor exists only from API 21, which is why the version check guards it.
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }

        Typeface font = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        // Adds Youtube fragments
        addFragment(R.id.youtube_view, "-YMbYtdSmiY");
        // Each container gets its own fragment, built by YoutubeFragment.newInstance from a video
        // id.
        addFragment(R.id.youtube_view2, "ia9nuezjdf4");

        // Title font
        TextView titleView = (TextView) findViewById(R.id.title_view);
        titleView.setTypeface(font);

        // Set close button
        Button closeButton = (Button) findViewById(R.id.mes_button);
        closeButton.setTypeface(font);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Button opening AideActivity
        Button skipButton = (Button) findViewById(R.id.button3);
        skipButton.setTypeface(font);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HelpActivity.this, AideActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes at once, instead of first popping the two back-stack entries that addFragment
        // adds.
        finish();
    }

    /**
     * Helper method to add Youtube video to the layout.
     *
     * @param containerId Container id to add the video
     * @param videoId     Video id
     */
    private void addFragment(int containerId, String videoId) {
        // Runs once for each container; replace drops any fragment already in that container
        // before this one is added.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = YoutubeFragment.newInstance(videoId);

        // add Youtube fragment to the container
        fragmentManager
                .beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(videoId)
                .commit();
    }
}
