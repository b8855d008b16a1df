package app.settings;

import android.support.v7.app.ActionBar;

/** An activity whose action bar the settings fragments set up. */
public interface ToolbarHost {
    ActionBar getSupportActionBar();
}
