/*
 * Shows a contact screen with back, phone and email views that act on tap. Back leaves the screen,
 * phone opens the dialer with a fixed number, and email opens a mail composer with a preset
 * recipient and subject. Views are bound only once the ready flag is set. onCheckCompleted binds
 * them and sets the flag. After that, layout reloads during creation or a configuration change
 * rebind them as well.
 */
package com.rentevan.rdservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutUsActivity extends app.base.BaseActivity implements View.OnClickListener {

    public ImageView backButton;

    public TextView phoneText;

    public TextView emailText;

    /**
     * Stays false until onCheckCompleted runs, so onCreate skips binding before then.
     */
    public boolean ready = false;

    /**
     * Looks up the three views in whatever layout is current and registers this activity as their
     * click handler. A failure, such as a view missing from the layout, leaves the rest unbound.
     */
    public final void bindViews() {
        try {
            backButton = findViewById(R.id.imgBack);
            phoneText = findViewById(R.id.tvPhone);
            emailText = findViewById(R.id.tvEmail);

            backButton.setOnClickListener(this);
            phoneText.setOnClickListener(this);
            emailText.setOnClickListener(this);
        } catch (Exception e) {
            String s = e.getMessage();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.imgBack:
                    onBackPressed();
                    break;

                case R.id.tvPhone:
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call is
                    // placed until the user confirms.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01234567890"));
                    startActivity(intent);
                    break;

                case R.id.tvEmail:

                    try
                    {
                        String to = "support@vendor.example";
                        String subject = "RDService";
                        String message = "";

                        Intent email = new Intent(Intent.ACTION_VIEW);
                        // Builds a mailto URI that carries the recipient, the subject and an empty
                        // body as query parameters.
                        email.setData(Uri.parse("mailto:" + to + "?subject=" + subject + "&body=" + message));

                        startActivity(email);

                    } catch (Exception ex)
                    {
                        String s = ex.getMessage();
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_aboutus);
        if (ready) {
            bindViews();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Setting the layout again creates new views, which leaves the old references pointing at
        // detached views, so they are rebound when ready.
        setContentView(R.layout.acitivity_aboutus);
        if (ready){
            bindViews();
        }
    }

    @Override public void onCheckCompleted(int result) {
        try {
            bindViews();
        } catch (Exception e) {
        }

        // Set after binding, so later layout reloads in onCreate and onConfigurationChanged rebind
        // too.
        ready = true;
    }
}
