/*
 * Default folder for intruder photos: an Intruders subfolder of the shared public Pictures
 * directory.
 */
package app.settings;

import android.os.Environment;

public final class Defaults {

    public static final String DEFAULT_ALBUM_LOCATION =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Intruders";
}
