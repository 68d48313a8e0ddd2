/*
 * Static helpers for a video player: formatting playback time, fitting a video's size into a view,
 * stepping the music volume, and reading or changing window and system screen brightness. The
 * system brightness helpers read SCREEN_BRIGHTNESS_MODE first and touch the brightness only in
 * manual mode, so a write in automatic mode needs changeBrightnessMode to manual first. Errors
 * from the settings calls are logged and come back as false or 0 instead of being thrown.
 */
package com.welvavan.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welvavan.framework.Size;
import com.welvavan.logger.Logger;

import java.util.Locale;

public class VideoViewUtils {

    /**
     * Has no members; it only marks parameters that are expected to hold BRIGHTNESS_MODE_MANUAL or
     * BRIGHTNESS_MODE_AUTOMATIC.
     */
    public @interface BrightnessMode {}

    private static final String TAG = "VideoViewUtil";
    /**
     * 0 and 1 match the platform values SCREEN_BRIGHTNESS_MODE_MANUAL and
     * SCREEN_BRIGHTNESS_MODE_AUTOMATIC.
     */
    public static final int BRIGHTNESS_MODE_MANUAL = 0;
    public static final int BRIGHTNESS_MODE_AUTOMATIC = 1;
    public static final int BRIGHTNESS_MIN = 0;
    public static final int BRIGHTNESS_MAX = 255;

    private VideoViewUtils() {
    }

    public static String formatTime(long time) {
        // The input is in milliseconds and is truncated to whole seconds. Example: 3,725,000 ms is
        // 3725 s, which is 1 h 2 min 5 s and formats as 01:02:05; 65,000 ms has no hour and
        // formats as 01:05.
        time /= 1000;
        long hour = time / 60 / 60;
        long minute = time / 60 % 60;
        long second = time % 60;
        String str;
        if (hour > 0) {
            str = String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        } else {
            str = String.format(Locale.CHINA, "%02d:%02d", minute, second);
        }

        return str;
    }

    @NonNull
    public static Size fitVideoSize(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            // Keeps the video's aspect ratio, with the branch chosen by that ratio. A wide video
            // fills the view width and a tall one fills the view height, and each shrinks to the
            // other edge if it would overflow.
            double videoWhRatio = videoWidth * 1.0 / videoHeight;
            double viewWhRatio = videoWhRatio;

            int renderWidth;
            int renderHeight;
            if (viewWhRatio > 1) {
                renderWidth = viewWidth;
                // Example: a 1920x1080 video in a 1080x1920 view has ratio 1.78, so the width is
                // 1080 and the height is (int)(1080 / 1.78) = 607, which fits and is kept.
                renderHeight = (int) (viewWidth / videoWhRatio);

                if (renderHeight > viewHeight) {
                    // Scales the width by the same factor that brings the height down to
                    // viewHeight, using integer math, so the result truncates.
                    renderWidth = viewWidth * viewHeight / renderHeight;
                    renderHeight = viewHeight;
                }
            } else {
                // Example: a 720x1280 video has ratio 0.5625, so in a 1080x1920 view the height
                // stays 1920 and the width becomes 1080.
                renderWidth = (int) (viewHeight * videoWhRatio);
                renderHeight = viewHeight;
                if (renderWidth > viewWidth) {
                    renderHeight = viewHeight * viewWidth / renderWidth;
                    renderWidth = viewWidth;
                }
            }

            return new Size(renderWidth, renderHeight);
        }

        Logger.w(TAG, "getRenderViewSize failed, illegal argument, video width: "
                + videoWidth + ", height: " + videoHeight);

        // Non-positive video dimensions give no usable ratio, so both sides fall back to
        // WRAP_CONTENT and the view sizes itself.
        return new Size(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    public static float adjustVolume(Context context, float deltaPercent) {
        float newVolumePercent = 0;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // deltaPercent is a signed fraction of the maximum volume, and the result is clamped
            // to 0..max. Example: current 5 of 15 with delta 0.2 adds 3, sets 8 and returns 8/15,
            // about 0.53; with no AudioManager it returns 0 and changes nothing.
            int newVolume = (int) (curVolume + maxVolume * deltaPercent);
            newVolume = Math.max(newVolume, 0);
            newVolume = Math.min(newVolume, maxVolume);

            newVolumePercent = newVolume * 1.0f / maxVolume;

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }
        return newVolumePercent;
    }

    public static boolean changeBrightnessMode(Context context, @BrightnessMode int newMode) {
        boolean success = false;
        try {
            int mode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);

            // Writes only when the current mode differs from the requested one, so asking for the
            // mode already set returns false.
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC && newMode == BRIGHTNESS_MODE_MANUAL) {
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                success = true;
            } else if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL && newMode == BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                success = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting, or a SecurityException from the settings provider, is logged and
            // reported as false.
            Logger.e(TAG, "changeBrightnessMode error: " + e.getMessage());
        } catch (SecurityException e) {
            Logger.e(TAG, "changeBrightnessMode error: " + e.getMessage());
        }

        return success;
    }

    public static float getWindowBrightness(Activity activity) {
        // The platform uses a negative value here when the window does not override the
        // brightness, so the result is not always within 0..1.
        float curBrightness = activity.getWindow().getAttributes().screenBrightness;

        return curBrightness;
    }

    public static void setWindowBrightness(Activity activity, float percent) {
        // Values outside 0..1 are ignored, and the window brightness stays unchanged.
        if (percent < 0 || percent > 1) {
            return;
        }

        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.screenBrightness = percent;

        layoutParams.screenBrightness = Math.max(layoutParams.screenBrightness, 0);
        layoutParams.screenBrightness = Math.min(layoutParams.screenBrightness, 1);

        activity.getWindow().setAttributes(layoutParams);
    }

    public static boolean setSystemBrightness(Context context, int newValue) {
        boolean success = false;
        if (newValue < BRIGHTNESS_MIN || newValue > BRIGHTNESS_MAX) {
            return success;
        }

        try {
            int mode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            // In automatic mode nothing is written, and the method returns false.
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, newValue);
                success = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            Logger.e(TAG, "setSystemBrightness error: " + e.getMessage());
        } catch (SecurityException e) {
            Logger.e(TAG, "setSystemBrightness error: " + e.getMessage());
        }
        return success;
    }

    public static int getSystemBrightness(Context context) {
        int brightness = 0;
        try {
            int mode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            // 0 is returned both in automatic mode and on errors, so it does not always mean the
            // darkest setting.
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            }
        } catch (Settings.SettingNotFoundException e) {
            Logger.e(TAG, "getSystemBrightness error: " + e.getMessage());
        } catch (SecurityException e) {
            Logger.e(TAG, "getSystemBrightness error: " + e.getMessage());
        }

        return brightness;
    }

}
