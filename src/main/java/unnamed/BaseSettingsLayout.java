package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container that a settings panel inflates its own layout into.
 */
public class BaseSettingsLayout extends FrameLayout {
    /**
     * Only the XML inflation constructor exists, so this layout is created from a layout file.
     */
    public BaseSettingsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
