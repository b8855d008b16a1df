/*
 * Builds the general settings screen from an XML resource and connects each preference to its
 * behaviour: summaries that follow stored values, the intruder-detection switch, and screens or
 * actions reached by tapping. The intruder switch has no state of its own; it mirrors whether this
 * app's device-admin component is active. Enabling it opens a disclosure dialog, whose OK button
 * starts the system's add-admin request, and the result arrives in onActivityResult, which starts
 * or stops ScreenLockService. Dismissing the dialog, resuming the fragment and removing the admin
 * each set the switch back to the real admin state.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.best.free.wrong_password_photo_capture.incorrectpassword.R;
import com.best.free.wrong_password_photo_capture.incorrectpassword.activities.MainActivity;
import com.best.free.wrong_password_photo_capture.incorrectpassword.activities.UnlockLogActivity;
import com.best.free.wrong_password_photo_capture.incorrectpassword.receivers.AppireDeviceAdminReceivers;
import com.best.free.wrong_password_photo_capture.incorrectpassword.services.ScreenLockService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GeneralSettingsFragment extends BasePreferenceFragment {

    SwitchPreferenceCompat intruderSwitch;
    SwitchPreferenceCompat unlockNotificationSwitch;
    SwitchPreferenceCompat excludePhotosSwitch;
    /**
     * Request code passed to startActivityForResult in requestDeviceAdmin; onActivityResult
     * ignores any result that carries a different code.
     */
    final int adminRequestCode = 1002;
    private SharedPreferences prefs;
    private Preference previousUnlockPref;
    private CoordinatorLayout rootLayout = null;

    /**
     * Built once in onCreate and reused for every showing, which is why callers check isShowing
     * before showing it again.
     */
    Dialog disclosureDialog = null;

    /**
     * Shared by bindSummary: for a list preference the summary becomes the label of the chosen
     * entry, otherwise the raw value. Returning true lets the new value be saved.
     */
    private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                // findIndexOfValue returns -1 when the stored value matches no entry, for example
                // the empty string bindSummary falls back to, so the summary reads "None".
                preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : "None");
            } else {
                preference.setSummary(stringValue);
            }

            return true;
        }
    };

    /**
     * Attaches the shared listener and then calls it once with the stored value, so the summary is
     * correct before the user changes anything.
     */
    private void bindSummary(Preference preference) {
        preference.setOnPreferenceChangeListener(changeListener);
        // The value is read with getString, so this suits only preferences stored as strings;
        // SharedPreferences throws ClassCastException when the key holds another type.
        changeListener.onPreferenceChange(preference,
                PrefUtils.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.general_preference);
        bindSummary(findPreference("capture_attempts"));
        bindSummary(findPreference(getString(R.string.pref_title_camera_flash)));

        prefs = PrefUtils.getDefaultSharedPreferences(getActivity());

        rootLayout = getActivity().findViewById(R.id.root_content);
        disclosureDialog = new Dialog(getActivity());
        disclosureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        disclosureDialog.setContentView(R.layout.disclosure);
        disclosureDialog.setCancelable(true);

        // If admin rights were granted earlier, the service is started again on each creation,
        // because onActivityResult only starts it right after a grant.
        if (Protection.isDeviceAdminActive(getActivity()))
            getActivity().startService(new Intent(getActivity(), ScreenLockService.class));

        // Negative: no front flash, zero: not determined yet
        int frontFlashState = Protection.getFrontFlashState();

        Preference cameraFlashPref = findPreference(getString(R.string.pref_title_camera_flash));

        // These checks run after bindSummary, so they overwrite the bound summary. A positive
        // state leaves the preference enabled with its list summary.
        if (frontFlashState < 0) {
            cameraFlashPref.setEnabled(false);
            cameraFlashPref.setSummary("No Front Camera Flash Available");
        }

        if (frontFlashState == 0) {
            cameraFlashPref.setEnabled(false);
            cameraFlashPref.setSummary("Pending. First use the intruder selfie.");
        }

        final Preference numberOfAttemptsPref = findPreference(getString(R.string.general_fragment_number_of_attempts_key));
        numberOfAttemptsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // The new value arrives as a String; a value that is not a number makes parseInt
                // throw.
                int numberOfAttempts = Integer.parseInt((String) o);
                if (numberOfAttempts > 1)
                    numberOfAttemptsPref.setSummary(getString(R.string.general_fragment_number_of_attempts_generic_summary, numberOfAttempts));
                else
                    numberOfAttemptsPref.setSummary(getString(R.string.general_fragment_number_of_attempts_default_summary));

                return true;
            }
        });

        // Defaults to "1" when nothing is stored, which selects the default summary. Only values
        // above 1 use the generic summary with the count inserted.
        int numberOfAttempts = Integer.parseInt(prefs.getString(getString(R.string.general_fragment_number_of_attempts_key), "1"));

        if (numberOfAttempts > 1)
            numberOfAttemptsPref.setSummary(getString(R.string.general_fragment_number_of_attempts_generic_summary, numberOfAttempts));
        else
            numberOfAttemptsPref.setSummary(getString(R.string.general_fragment_number_of_attempts_default_summary));

        intruderSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.general_fragment_intruder_detection_switch_key));
        unlockNotificationSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_preference_unlock_notification_key));
        excludePhotosSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_preference_exclude_intruders_photo_from_gallery_key));

        intruderSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true below saves the new checked state even before admin rights exist.
                // The dismiss listener, onActivityResult and onResume later set it to the real
                // admin state.
                boolean isChecked = (boolean) newValue;
                if (isChecked) {
                    if (!disclosureDialog.isShowing()) {
                        showDisclosureDialog(getActivity());
                    }
                } else {
                    removeDeviceAdmin();
                }

                return true;
            }
        });

        findPreference(getString(R.string.general_fragment_disclosure_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!disclosureDialog.isShowing())
                    showDisclosureDialog(getActivity());

                return true;
            }
        });

        findPreference(getString(R.string.general_fragment_uninstall_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Removes the admin and unchecks the switch; the toast does not depend on whether
                // an admin was actually active.
                removeDeviceAdmin();
                Toast.makeText(getActivity(), "Device Administrator Permission has been disabled.", Toast.LENGTH_LONG).show();
                return true;
            }
        });

        // Shows the saved storage location, or the default album location if none has been saved
        // yet.
        findPreference(getString(R.string.settings_preference_photo_storage_location_key)).setSummary(prefs.getString(getString(R.string.settings_preference_photo_storage_location_key), Defaults.DEFAULT_ALBUM_LOCATION));

        findPreference(getString(R.string.general_fragment_unlock_log_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), UnlockLogActivity.class));
                return true;
            }
        });

        previousUnlockPref = findPreference(getString(R.string.general_fragment_previous_unlock_time_key));
        previousUnlockPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Toast.makeText(getActivity(), refreshPreviousUnlockTime(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Called here only to set the summary; the returned text is used by the click listener
        // above.
        refreshPreviousUnlockTime();

        Preference removeAdsPref = findPreference("remove_ads");
        // Casts the host to MainActivity, so this screen must be hosted by that activity or the
        // click throws ClassCastException.
        removeAdsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((MainActivity) getActivity()).removeAds();
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
    }

    /**
     * The host must implement ToolbarHost for the cast below. The switch is synced again here
     * because admin rights can be revoked from the system settings while the fragment is paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((ToolbarHost) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        intruderSwitch.setChecked(Protection.isDeviceAdminActive(getActivity()));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK means the user granted admin rights; any other result unchecks the switch and
        // stops the service, so the switch and the service stay in step.
        if (requestCode == adminRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                intruderSwitch.setChecked(true);
                getActivity().startService(new Intent(getActivity(), ScreenLockService.class));
                Toast.makeText(getActivity(), "All permissions are done. You may use this app and track any intruders.", Toast.LENGTH_SHORT).show();
            } else {
                intruderSwitch.setChecked(false);
                getActivity().stopService(new Intent(getActivity(), ScreenLockService.class));
            }
        }
    }

    /**
     * Both removing the active admin and unchecking the switch happen here, so callers need not
     * update the switch themselves.
     */
    public void removeDeviceAdmin() {
        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);

        ComponentName deviceAdminComponent =
                new ComponentName(getActivity(), AppireDeviceAdminReceivers.class);

        devicePolicyManager.removeActiveAdmin(deviceAdminComponent);

        intruderSwitch.setChecked(false);
    }

    /**
     * Opens the system screen that asks the user to activate this app's admin receiver, with the
     * help text as the explanation. The answer comes back through onActivityResult under
     * adminRequestCode.
     */
    public void requestDeviceAdmin() {
        try {

            DevicePolicyManager devicePolicyManager =
                    (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);

            ComponentName deviceAdminComponent =
                    new ComponentName(getActivity(), AppireDeviceAdminReceivers.class);

            Intent adminIntent = new Intent(
                    DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);

            adminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminComponent);
            adminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    getString(R.string.device_admin_help_text));
            startActivityForResult(adminIntent, adminRequestCode);
        } catch (ActivityNotFoundException e) {
        }
    }

    public void showDisclosureDialog(Activity activity) {

        // The click and dismiss listeners are set again on every call, replacing the ones set
        // before, since the dialog is reused.
        Button ok = disclosureDialog.findViewById(R.id.btnOk);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started before dismissing, so the dismiss listener runs while
                // admin is still inactive and unchecks the switch; onActivityResult then checks it
                // again if the user grants rights.
                requestDeviceAdmin();
                disclosureDialog.dismiss();
            }
        });

        disclosureDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs on every dismissal, including cancel, since the dialog is cancelable, so
                // closing without granting leaves the switch off.
                intruderSwitch.setChecked(Protection.isDeviceAdminActive(getActivity()));
            }
        });

        disclosureDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads two keys: "Previous Unlock Time" only decides whether a time was ever stored, while
     * "Last Unlock Time For General Fragment" supplies the text that is shown. Returns the same
     * text it sets as the summary so the click listener can show it in a toast.
     */
    private String refreshPreviousUnlockTime() {

        // "26/11/14 00:00 am" marks a time that was never stored
        String previousUnlockTime = prefs.getString("Previous Unlock Time", "26/11/14 00:00 am");
        // Uses the default locale; hh gives a 12-hour clock and aa adds the AM/PM marker.
        String currentUnlockTime = new SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(new Date());
        String previousUnlockTimeDisplay = prefs.getString("Last Unlock Time For General Fragment", "26/11/14 00:00 am");
        String message = "";

        // On the first run the sentinel is found, so the current time is stored and later calls
        // take the else branch.
        if (previousUnlockTime.equals("26/11/14 00:00 am")) {
            previousUnlockPref.setSummary(getString(R.string.general_fragment_previous_unlock_time_default_summary));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Previous Unlock Time", currentUnlockTime);
            editor.commit();
            message = getString(R.string.general_fragment_previous_unlock_time_default_summary);
        } else {
            // Reads with an empty default, not the sentinel, so the default summary appears only
            // while the display key has never been written.
            if (prefs.getString("Last Unlock Time For General Fragment", "").equals("")) {
                previousUnlockPref.setSummary(getString(R.string.general_fragment_previous_unlock_time_default_summary));
                message = getString(R.string.general_fragment_previous_unlock_time_default_summary);
            } else {
                previousUnlockPref.setSummary(getString(R.string.general_fragment_previous_unlock_time_summary, previousUnlockTimeDisplay));
                message = getString(R.string.general_fragment_previous_unlock_time_summary, previousUnlockTimeDisplay);
            }
        }
        return message;
    }


}
