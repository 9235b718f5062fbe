/*
 * A GestureDetector sees every touch. Its onFling calls the subclass's onSwipe when the fling
 * moves left by more than 100 px and more sideways than vertically.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a right-to-left fling. The events are left to the view, so a pager still pages.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {

    public final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down makes the detector follow the gesture, so onFling can fire.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Example: a start at x 400 and an end at x 250, with a y change of 40: 150 > 100
                // and 150 > 40, so it counts. A rightward fling gives a negative difference.
                if (e1 != null && e2 != null && e1.getX() - e2.getX() > 100
                        && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                    onSwipe();
                    return true;
                }
                return false;
            }
        });
    }

    public abstract void onSwipe();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false leaves the event to the view's own handling.
        return false;
    }
}
