package unnamed;

import com.google.android.gms.ads.AdListener;
import com.solteno.intro.SplashActivity;

/**
 * Splash ad callbacks: a loaded ad replaces the timed start, and closing it opens the main screen.
 * A failed load leaves the timer to open the main screen.
 */
public class InterstitialAdListener extends AdListener {

    public final SplashActivity activity;

    public InterstitialAdListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        if (!activity.splashDone && !activity.isFinishing()) {
            activity.splashDone = true;
            SplashActivity.handler.removeCallbacks(activity.finishRunnable);
            activity.interstitialAd.show();
        }
    }

    @Override
    public void onAdClosed() {
        SplashActivity.startMain(activity);
    }
}
