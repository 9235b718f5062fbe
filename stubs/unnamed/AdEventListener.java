/*
 * Stand-in for the ad SDK's ad listener: the callbacks an interstitial reports to.
 */
package unnamed;

public abstract class AdEventListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
