/*
 * Checks whether the intruder device admin is active and keeps, in process memory only, whether
 * the front camera has a flash. The selfie code sets the flash state, and it returns to
 * undetermined when the process restarts.
 */
package app.settings;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.best.free.wrong_password_photo_capture.incorrectpassword.receivers.AppireDeviceAdminReceivers;

public final class Protection {

    // Negative: no front flash, zero: not determined yet, positive: a front flash
    private static int frontFlashState = 0;

    public static boolean isDeviceAdminActive(Context context) {
        return context.getSystemService(DevicePolicyManager.class).isAdminActive(new ComponentName(context, AppireDeviceAdminReceivers.class));
    }

    public static int getFrontFlashState() {
        return frontFlashState;
    }

    public static void setFrontFlashState(boolean hasFlash) {
        // Maps to 1 or -1, so once set it never goes back to zero.
        frontFlashState = hasFlash ? 1 : -1;
    }
}
