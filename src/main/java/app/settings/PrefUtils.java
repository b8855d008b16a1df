/*
 * Gives the receiver, the service and the activities the same default preferences file the
 * settings screens write, so they all share stored values.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

public final class PrefUtils {

    /** The preferences that the settings screens write. */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
