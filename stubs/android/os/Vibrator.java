/*
 * Compile-time stand-in for android.os.Vibrator with the Samsung haptic extension (sem* members),
 * holding only the members this project calls. It is not packaged: at run time Android's own
 * Vibrator is loaded, the sem* calls throw NoSuchMethodError and the callers' catch takes their
 * fallback, as on any device without the extension.
 */
package android.os;

public abstract class Vibrator {

    public static class SemMagnitudeTypes {
        public static final SemMagnitudeTypes TYPE_TOUCH = new SemMagnitudeTypes();
    }

    public boolean semIsHapticSupported() {
        throw new UnsupportedOperationException();
    }

    public void semVibrate(int index, int repeat, android.media.AudioAttributes attributes,
                           SemMagnitudeTypes type) {
        throw new UnsupportedOperationException();
    }

    public void vibrate(long milliseconds) {
        // This stub throws; Android's Vibrator vibrates for the given time.
        throw new UnsupportedOperationException();
    }
}
