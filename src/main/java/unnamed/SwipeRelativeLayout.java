package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Relative layout that hands a drag to its swipe listener. A gesture becomes a drag once it moves
 * past the touch slop; the listener then gets the saved down event and the rest of the gesture.
 * Shorter gestures are left to the children (taps on tiles) or to this view's own click.
 */
public class SwipeRelativeLayout extends RelativeLayout {

    public OnSwipeListener swipeListener;
    /**
     * Copy of the last ACTION_DOWN, owned here and recycled when the next down replaces it.
     */
    public MotionEvent downEvent;
    /**
     * Set by the move that passes the slop and cleared by the up or cancel in onTouchEvent.
     */
    public boolean dragging;
    public int swipeSlop;

    public interface OnSwipeListener {
        boolean onTouch(View view, MotionEvent event);

        void setControlViewScrolling(boolean scrolling);
    }

    public SwipeRelativeLayout(Context context) {
        super(context);
        swipeSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * Follows the gesture and returns true once it is a drag.
     */
    public final boolean trackSwipe(MotionEvent event) {
        // Only down and move are followed. Up and cancel leave clearing dragging to onTouchEvent.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (downEvent != null)
                    downEvent.recycle();
                // The framework reuses the event after dispatch, so a copy is kept.
                downEvent = MotionEvent.obtain(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Needs a saved down and a listener. With a slop of 8 px, a 9 px move on either
                // axis starts the drag. Once dragging, later moves are not checked again.
                if (!dragging && downEvent != null && swipeListener != null
                        && (Math.abs(event.getRawX() - downEvent.getRawX()) > swipeSlop
                        || Math.abs(event.getRawY() - downEvent.getRawY()) > swipeSlop)) {
                    dragging = true;
                    swipeListener.setControlViewScrolling(true);
                    // The down goes first so the listener sees the gesture from where the finger
                    // landed, then the move that crossed the slop.
                    swipeListener.onTouch(null, downEvent);
                    swipeListener.onTouch(null, event);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes the rest of the gesture from the children, which then get
        // ACTION_CANCEL.
        return trackSwipe(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            // Reached when no child took the gesture, so it is tracked here as well.
            if (!trackSwipe(event))
                return super.onTouchEvent(event);
            // The drag started here: the pending click of this view is dropped.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        // While dragging, every event goes to the listener.
        swipeListener.onTouch(null, event);
        int action = event.getActionMasked();
        // Dragging ends with the gesture, so the next down starts fresh.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            dragging = false;
        return true;
    }
}
