/*
 * Wraps AudioManager for the music stream in volume steps, and checks whether the
 * notification-policy grant is present.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

/**
 * Reads and sets the media volume and tells whether do-not-disturb access is granted.
 */
public class SoundModeController {
    public Context context;
    public AudioManager audioManager;

    public SoundModeController(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The maximum volume step.
     */
    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * The current volume step.
     */
    public int getVolumeLevel() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolumeLevel(int level) {
        // Flags 0: the volume changes without showing the system volume UI or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
    }

    public boolean hasNotificationPolicyAccess() {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 23 there is no grant to check, so access counts as granted; a missing
        // NotificationManager counts as no access.
        return notificationManager != null && (Build.VERSION.SDK_INT < 23 ||
                notificationManager.isNotificationPolicyAccessGranted());
    }
}
