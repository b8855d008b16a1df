/*
 * While started, listens for the user-present broadcast and appends each unlock time to a
 * newest-first log in shared preferences. It shifts the previous unlock time into a second key
 * before recording the new one. If the notification setting is on, it posts a notification naming
 * the unlock before this one. The receiver is registered in onCreate and unregistered in
 * onDestroy, so unlocks are seen only while the service exists.
 */
package com.best.free.wrong_password_photo_capture.incorrectpassword.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.best.free.wrong_password_photo_capture.incorrectpassword.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.settings.PrefUtils;

/** Hears each unlock of the device while it runs, and records its time. */
public class ScreenLockService extends Service {

    public static final String UNLOCK_LOG_KEY = "Unlock Log";

    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences prefs = PrefUtils.getDefaultSharedPreferences(context);
            // Read before it is overwritten, so the General Fragment key always lags one unlock
            // behind Previous Unlock Time.
            String previousUnlockTime = prefs.getString("Previous Unlock Time", "");
            // Day/month/year with a 12-hour clock and an AM/PM marker.
            String unlockTime = new SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(new Date());
            prefs.edit()
                    .putString("Last Unlock Time For General Fragment", previousUnlockTime)
                    .putString("Previous Unlock Time", unlockTime)
                    .putString(UNLOCK_LOG_KEY, unlockTime + "\n" + prefs.getString(UNLOCK_LOG_KEY, ""))
                    .apply();

            if (prefs.getBoolean(getString(R.string.settings_preference_unlock_notification_key), false)) {
                NotificationManager manager = getSystemService(NotificationManager.class);
                // Creating a channel that already exists with the same id changes nothing, so
                // repeating this on each unlock keeps a single channel.
                manager.createNotificationChannel(new NotificationChannel("unlock", "Unlocks", NotificationManager.IMPORTANCE_DEFAULT));
                // The fixed id 1 makes each unlock's notification replace the previous one.
                manager.notify(1, new Notification.Builder(context, "unlock")
                        .setSmallIcon(android.R.drawable.ic_lock_idle_lock)
                        .setContentTitle("Device unlocked")
                        .setContentText(getString(R.string.general_fragment_previous_unlock_time_summary, previousUnlockTime)).build());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(unlockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
