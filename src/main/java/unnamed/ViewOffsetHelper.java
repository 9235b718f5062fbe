package unnamed;

import android.view.View;

import com.google.android.material.expandable.ExpandableWidget;

/**
 * Holds the view of an ExpandableWidget plus its top offset and whether offsetting is enabled.
 */
public final class ViewOffsetHelper {
    public final View view;

    public boolean offsetEnabled = false;
    public int topOffset = 0;

    public ViewOffsetHelper(ExpandableWidget widget) {
        // The widget must itself be a View, or this cast throws ClassCastException.
        view = (View) widget;
    }
}
