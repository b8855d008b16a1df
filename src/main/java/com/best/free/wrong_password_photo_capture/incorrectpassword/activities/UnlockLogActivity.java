/*
 * Shows the stored unlock times as a plain list, one row per line.
 */
package com.best.free.wrong_password_photo_capture.incorrectpassword.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.best.free.wrong_password_photo_capture.incorrectpassword.services.ScreenLockService;

import app.settings.PrefUtils;

public class UnlockLogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Newest time comes first, because ScreenLockService prepends each unlock.
        String log = PrefUtils.getDefaultSharedPreferences(this).getString(ScreenLockService.UNLOCK_LOG_KEY, "");
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                log.isEmpty() ? new String[0] : log.split("\n")));
        setContentView(list);
    }
}
