package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

/** Joins the settings fragments' short names to PreferenceFragmentCompat's members. */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    public FragmentActivity k() {
        return getActivity();
    }

    public Preference a(CharSequence key) {
        return findPreference(key);
    }

    public String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public void e(int preferencesResId) {
        addPreferencesFromResource(preferencesResId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        a(savedInstanceState, rootKey);
    }

    public abstract void a(Bundle savedInstanceState, String rootKey);

    @Override
    public void onResume() {
        u();
    }

    public void u() {
        super.onResume();
    }

    @Override
    public void onPause() {
        v();
    }

    public void v() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        c();
    }

    public void c() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        e(outState);
    }

    public void e(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
