/*
 * Builds MainActivity and prints each top-level preference as its title, a disabled marker, and
 * its summary when it has one.
 */
package app.settings;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.best.free.wrong_password_photo_capture.incorrectpassword.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start (see README): prints the screen that MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {

    @Test
    public void show() {
        // MainActivity adds one fragment on a fresh start, the settings fragment, so index 0 is
        // it.
        PreferenceScreen screen = ((GeneralSettingsFragment) Robolectric.buildActivity(MainActivity.class).setup().get()
                .getSupportFragmentManager().getFragments().get(0)).getPreferenceScreen();
        // Only direct children of the screen are printed; preferences nested inside categories are
        // not walked.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            System.out.println(p.getTitle() + (p.isEnabled() ? "" : " (disabled)") + (p.getSummary() == null ? "" : ": " + p.getSummary()));
        }
    }
}
