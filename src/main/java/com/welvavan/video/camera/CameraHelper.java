package com.welvavan.video.camera;

import android.hardware.Camera;

import com.welvavan.logger.Logger;

import java.util.List;

/**
 * Camera picks for the recorder settings screen.
 */
@SuppressWarnings("deprecation")
public class CameraHelper {

    private CameraHelper() {
    }

    /** The first back camera, else the first camera, else -1 when there is none. */
    public static int getDefaultCameraId() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    /** Null when the camera is missing or busy. */
    public static Camera openCamera(int cameraId) {
        if (cameraId < 0) {
            return null;
        }
        try {
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            Logger.e("CameraHelper", "open camera failed", e);
            return null;
        }
    }

    /** Video sizes; a camera without separate video sizes records at its preview sizes. */
    public static List<Camera.Size> getSupportedVideoSizes(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
        return sizes != null ? sizes : parameters.getSupportedPreviewSizes();
    }
}
