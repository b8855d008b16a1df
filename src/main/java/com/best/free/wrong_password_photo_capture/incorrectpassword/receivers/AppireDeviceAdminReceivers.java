/*
 * Counts failed lock-screen passwords in shared preferences. When the count reaches the configured
 * threshold, it opens the front camera, applies the chosen flash mode and saves a JPEG to the
 * configured folder. takeIntruderSelfie prepares the folder and starts the capture. The picture
 * arrives later in onPictureTaken, which writes the file and releases the camera. Along the way it
 * records in Protection whether the front camera supports flash.
 */
package com.best.free.wrong_password_photo_capture.incorrectpassword.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.best.free.wrong_password_photo_capture.incorrectpassword.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import app.settings.Defaults;
import app.settings.PrefUtils;
import app.settings.Protection;

/** Counts wrong screen-lock passwords and, at the chosen count, takes the intruder selfie. */
public class AppireDeviceAdminReceivers extends DeviceAdminReceiver implements Camera.PictureCallback {

    static final String FAILED_ATTEMPTS_KEY = "Failed Password Attempts";
    /**
     * Set by takeIntruderSelfie before takePicture and read in onPictureTaken, so the callback
     * writes to the folder chosen for that capture.
     */
    private File folder;

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        SharedPreferences prefs = PrefUtils.getDefaultSharedPreferences(context);
        int failedAttempts = prefs.getInt(FAILED_ATTEMPTS_KEY, 0) + 1;
        // A missing threshold counts as 1, so each failure takes a photo. With 2, the first
        // failure stores 1; the second reaches 2, resets to 0 and captures.
        if (failedAttempts >= Integer.parseInt(prefs.getString(context.getString(R.string.general_fragment_number_of_attempts_key), "1"))) {
            failedAttempts = 0;
            takeIntruderSelfie(context, prefs);
        }
        prefs.edit().putInt(FAILED_ATTEMPTS_KEY, failedAttempts).apply();
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        // Removing the count means a success between failures restarts the tally.
        PrefUtils.getDefaultSharedPreferences(context).edit().remove(FAILED_ATTEMPTS_KEY).apply();
    }

    private void takeIntruderSelfie(Context context, SharedPreferences prefs) {
        // Scans ids from the highest down and stops at the first front camera; falling below zero
        // means there is none.
        int cameraId = Camera.getNumberOfCameras() - 1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        while (cameraId >= 0) {
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                break;
            cameraId--;
        }
        if (cameraId < 0) {
            Protection.setFrontFlashState(false);
            return;
        }

        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Records support for FLASH_MODE_ON whatever mode the user chose.
        Protection.setFrontFlashState(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON));
        String flashMode = prefs.getString(context.getString(R.string.pref_title_camera_flash), Camera.Parameters.FLASH_MODE_OFF);
        // An unsupported stored mode, such as torch on a camera offering only off and on, leaves
        // the camera's flash setting untouched.
        if (flashModes != null && flashModes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }

        folder = new File(prefs.getString(context.getString(R.string.settings_preference_photo_storage_location_key), Defaults.DEFAULT_ALBUM_LOCATION));
        File noMedia = new File(folder, ".nomedia");
        try {
            folder.mkdirs();
            // The .nomedia file is created or deleted on each capture, so a change to the gallery
            // setting takes effect with the next photo.
            if (prefs.getBoolean(context.getString(R.string.settings_preference_exclude_intruders_photo_from_gallery_key), false))
                noMedia.createNewFile();
            else
                noMedia.delete();
            // A preview must run before takePicture, and a SurfaceTexture gives it a target
            // without any view.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, this);
        } catch (IOException e) {
            Log.e("IntruderSelfie", "No photo taken", e);
            // After a failure here no picture callback comes, so the camera is released now;
            // otherwise onPictureTaken releases it.
            camera.release();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            // The millisecond timestamp keeps file names distinct between captures.
            Files.write(new File(folder, "intruder_" + System.currentTimeMillis() + ".jpg").toPath(), data);
        } catch (IOException e) {
            Log.e("IntruderSelfie", "Photo not saved", e);
        }
        camera.release();
    }
}
