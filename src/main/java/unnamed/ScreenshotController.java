/*
 * Holds only the context it is given; it has no behaviour of its own.
 */
package unnamed;

import android.content.Context;

public class ScreenshotController {
    public Context context;

    public ScreenshotController(Context context) {
        this.context = context;
    }
}
