/*
 * Robolectric tests that drive the settings screen through MainActivity together with the
 * device-admin receiver, the unlock service and the unlock log activity. They check summaries,
 * toasts, admin grant and removal, photo capture and notifications. All tests share the
 * application's default preferences through prefs, and start builds a fresh activity so the
 * fragment re-reads whatever was stored. Helpers confirm the disclosure dialog, fake a front
 * camera and deliver password broadcasts.
 */
package app.settings;

import static android.app.admin.DeviceAdminReceiver.ACTION_PASSWORD_FAILED;
import static android.app.admin.DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED;
import static android.os.Looper.getMainLooper;
import static com.best.free.wrong_password_photo_capture.incorrectpassword.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.support.v7.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;

import com.best.free.wrong_password_photo_capture.incorrectpassword.R;
import com.best.free.wrong_password_photo_capture.incorrectpassword.activities.MainActivity;
import com.best.free.wrong_password_photo_capture.incorrectpassword.activities.UnlockLogActivity;
import com.best.free.wrong_password_photo_capture.incorrectpassword.receivers.AppireDeviceAdminReceivers;
import com.best.free.wrong_password_photo_capture.incorrectpassword.services.ScreenLockService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Photo folder inside app storage, so the capture test can count its files.
     */
    private final File photos = new File(app.getFilesDir(), "photos");
    private final SharedPreferences prefs = PrefUtils.getDefaultSharedPreferences(app);
    private final DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
    private final ComponentName admin = new ComponentName(app, AppireDeviceAdminReceivers.class);
    private MainActivity activity;
    private GeneralSettingsFragment fragment;

    /**
     * Each call builds a new activity, so the fragment reflects values stored since the previous
     * call; pref then looks preferences up by string-resource key in the current fragment.
     */
    private Preference start(int keyId) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (GeneralSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_content);
        return pref(keyId);
    }

    private Preference pref(int keyId) {
        return fragment.findPreference(app.getString(keyId));
    }

    @Test
    public void summariesFollowStoredValuesAndRemoveAdsSaysUnpaid() {
        Preference attempts = start(general_fragment_number_of_attempts_key);
        assertEquals(app.getString(general_fragment_number_of_attempts_default_summary), attempts.getSummary());
        // callChangeListener only runs the listener, so the new summary comes from the change
        // listener, not from a stored value.
        attempts.callChangeListener("4");
        assertEquals(app.getString(general_fragment_number_of_attempts_generic_summary, 4), attempts.getSummary());
        // Writing capture_attempts and restarting shows 3, so the test relies on the attempts
        // preference being stored under that name.
        prefs.edit().putString("capture_attempts", "3").commit();
        assertEquals(app.getString(general_fragment_number_of_attempts_generic_summary, 3), start(general_fragment_number_of_attempts_key).getSummary());
        // With no folder stored, the summary shows the default album location.
        assertEquals(Defaults.DEFAULT_ALBUM_LOCATION, pref(settings_preference_photo_storage_location_key).getSummary());
        fragment.findPreference("remove_ads").performClick();
        assertEquals("The purchase did not go through.", getTextOfLatestToast());
    }

    /**
     * Clicks the preference, presses the disclosure dialog's OK button and runs pending
     * main-looper work; the switch must stay off until the admin result arrives. Returns the
     * intent started for a result, which callers answer.
     */
    private Intent confirmDisclosure(Preference preference) {
        preference.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || fragment.intruderSwitch.isChecked());
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void adminRequestGrantedOrRefusedAndRemoved() {
        Intent request = confirmDisclosure(start(general_fragment_intruder_detection_switch_key));
        // Marking the admin active before delivering RESULT_OK stands for a granted request.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(fragment.intruderSwitch.isChecked());
        assertNotNull(shadowOf(app).getNextStartedService());
        assertEquals("All permissions are done. You may use this app and track any intruders.", getTextOfLatestToast());
        // Clicking the checked switch is expected to remove the admin.
        fragment.intruderSwitch.performClick();
        assertFalse(dpm.isAdminActive(admin));

        // Requests again through the disclosure preference and refuses; the switch stays off and
        // the service is stopped.
        shadowOf(activity).receiveResult(confirmDisclosure(pref(general_fragment_disclosure_key)), Activity.RESULT_CANCELED, null);
        assertFalse(fragment.intruderSwitch.isChecked());
        assertNotNull(shadowOf(app).getNextStoppedService());

        // With the admin already active, a fresh screen starts checked and starts the service
        // without any request.
        shadowOf(dpm).setActiveAdmin(admin);
        Preference uninstall = start(general_fragment_uninstall_key);
        assertTrue(fragment.intruderSwitch.isChecked());
        assertNotNull(shadowOf(app).getNextStartedService());
        uninstall.performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertEquals("Device Administrator Permission has been disabled.", getTextOfLatestToast());
    }

    /**
     * Registers camera 0 as front-facing with the given flash modes; the capture test later reads
     * the flash mode back through a new open of camera 0.
     */
    private void frontCamera(String... flashModes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        Camera.Parameters parameters = Camera.open(0).getParameters();
        shadowOf(parameters).setSupportedFlashModes(flashModes);
        Camera.open(0).setParameters(parameters);
    }

    private void password(String action) {
        // DeviceAdminReceiver.onReceive dispatches on the action to onPasswordFailed or
        // onPasswordSucceeded.
        new AppireDeviceAdminReceivers().onReceive(app, new Intent(action));
    }

    @Test
    public void wrongPasswordsTakeAPhotoAndSetTheFlashOption() {
        String flash = app.getString(pref_title_camera_flash);
        String exclude = app.getString(settings_preference_exclude_intruders_photo_from_gallery_key);
        // Threshold 2, flash on, photos hidden from the gallery, and the test folder as storage.
        prefs.edit().putString("capture_attempts", "2").putString(flash, "on").putBoolean(exclude, true)
                .putString(app.getString(settings_preference_photo_storage_location_key), photos.getPath()).commit();
        frontCamera("off", "on");
        // Fail, succeed, fail: the success clears the count, so the second failure only reaches 1
        // and no folder is made.
        password(ACTION_PASSWORD_FAILED);
        password(ACTION_PASSWORD_SUCCEEDED);
        password(ACTION_PASSWORD_FAILED);
        assertFalse(photos.exists());
        password(ACTION_PASSWORD_FAILED);
        File noMedia = new File(photos, ".nomedia");
        // The fourth broadcast reaches 2, so the folder holds .nomedia plus one JPEG.
        assertEquals(2, photos.list().length);
        assertTrue(noMedia.exists());
        assertEquals("on", Camera.open(0).getParameters().getFlashMode());
        assertTrue(start(pref_title_camera_flash).isEnabled());
        assertEquals("On", pref(pref_title_camera_flash).getSummary());
        // A stored mode of torch gives the summary None.
        prefs.edit().putString(flash, "torch").commit();
        assertEquals("None", start(pref_title_camera_flash).getSummary());

        // Threshold 1 captures on the next failure. A camera offering only off records no front
        // flash, and turning the exclusion off deletes .nomedia.
        prefs.edit().putString("capture_attempts", "1").putBoolean(exclude, false).commit();
        frontCamera("off");
        password(ACTION_PASSWORD_FAILED);
        assertFalse(noMedia.exists());
        assertFalse(start(pref_title_camera_flash).isEnabled());
        assertEquals("No Front Camera Flash Available", pref(pref_title_camera_flash).getSummary());
    }

    @Test
    public void unlocksMoveThePreviousTimeAndNotifyWhenSwitchedOn() {
        String earlier = "01/01/2026 09:00 AM";
        // Seeds Previous Unlock Time, so the first unlock moves it into the key whose time the
        // preference then shows.
        prefs.edit().putString("Previous Unlock Time", earlier).commit();
        Preference previous = start(general_fragment_previous_unlock_time_key);
        assertEquals(app.getString(general_fragment_previous_unlock_time_default_summary), previous.getSummary());
        // Creating the service registers its receiver; idling the main looper delivers the
        // broadcast.
        Robolectric.buildService(ScreenLockService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(getMainLooper()).idle();
        previous.performClick();
        String shown = app.getString(general_fragment_previous_unlock_time_summary, earlier);
        assertEquals(shown, previous.getSummary());
        assertEquals(shown, getTextOfLatestToast());

        String firstUnlock = prefs.getString("Previous Unlock Time", "");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // With the notification switch off, the first unlock posted nothing.
        assertEquals(0, shadowOf(notifications).size());
        prefs.edit().putBoolean(app.getString(settings_preference_unlock_notification_key), true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(getMainLooper()).idle();
        // The second unlock shifts the first one's time into the General Fragment key and posts
        // one notification.
        assertEquals(firstUnlock, prefs.getString("Last Unlock Time For General Fragment", ""));
        assertEquals(1, shadowOf(notifications).size());

        // Two unlocks so far, so the opened log lists two rows; child 0 of the content frame is
        // the ListView set as content.
        pref(general_fragment_unlock_log_key).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        ViewGroup content = Robolectric.buildActivity(UnlockLogActivity.class, opened).setup().get().findViewById(android.R.id.content);
        assertEquals(2, ((ListView) content.getChildAt(0)).getCount());
    }
}
