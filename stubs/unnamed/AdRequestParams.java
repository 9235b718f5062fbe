/*
 * Stand-in for the ad SDK's ad request and its builder. The request carries no targeting.
 */
package unnamed;

public class AdRequestParams {

    public final AdRequestParams request = this;

    public static class Builder {
        public AdRequestParams build() {
            return new AdRequestParams();
        }
    }
}
