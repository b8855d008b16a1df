package app.settings;

import android.support.v7.preference.PreferenceFragmentCompat;

/** The base of the settings fragments. */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
}
