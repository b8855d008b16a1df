/*
 * Hosts the settings screen and answers the remove-ads purchase with a toast.
 */
package com.best.free.wrong_password_photo_capture.incorrectpassword.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.best.free.wrong_password_photo_capture.incorrectpassword.R;

import app.settings.GeneralSettingsFragment;
import app.settings.ToolbarHost;
import billing.BillingService;

public class MainActivity extends AppCompatActivity implements ToolbarHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.root_content, new GeneralSettingsFragment()).commit();
    }

    public void removeAds() {
        boolean paid = BillingService.purchase("remove_ads");
        // The toast text depends only on whether purchase reports the item as paid.
        Toast.makeText(this, paid ? "Ads removed." : "The purchase did not go through.", Toast.LENGTH_LONG).show();
    }
}
