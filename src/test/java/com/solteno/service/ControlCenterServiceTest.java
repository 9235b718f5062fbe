/*
 * Checks ControlCenterService once it has been created and started: its handle window, its
 * foreground notification, and the control panel opened by a drag. It also checks how Back,
 * closing and switching off remove views. touch and drag send synthetic motion events to the
 * handle and advance the main looper by one frame each. windows lists the views Robolectric's
 * window manager holds. Preferences committed during a test reach the running service, which
 * reacts to switchEnable, show_notification and preference_background.
 */
package com.solteno.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ControlCenterView;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ControlCenterServiceTest {

    SharedPreferences preferences;
    ServiceController<ControlCenterService> controller;
    ControlCenterService service;

    @Before
    public void setUp() {
        // projectionData is static, so a value left by another test would change which backdrop
        // the panel can use.
        ControlCenterService.projectionData = null;
        preferences = PrefsHelper.getPreferences(RuntimeEnvironment.getApplication());
        // Flags 0 and start id 1.
        controller = Robolectric.buildService(ControlCenterService.class).create().startCommand(0, 1);
        service = controller.get();
    }

    List<View> windows() {
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Views the service currently has in the window manager, as Robolectric records them.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    void touch(int action, float y) {
        // Only y varies between events; x stays at 300.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 300, y, 0);
        event.setLocation(300, y);
        service.handleView.dispatchTouchEvent(event);
        // 16 ms is about one frame, so animations and posted work move on after each event.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    /**
     * Down at y 468, then moves to 440 and 100: a 368-pixel upward drag, the gesture that opens
     * the panel.
     */
    void drag() {
        touch(MotionEvent.ACTION_DOWN, 468);
        touch(MotionEvent.ACTION_MOVE, 440);
        touch(MotionEvent.ACTION_MOVE, 100);
    }

    @Test
    public void startShowsTheHandleInTheForegroundAndADragOpensThePanel() {
        assertTrue(windows().contains(service.handleView));
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        touch(MotionEvent.ACTION_DOWN, 468);
        touch(MotionEvent.ACTION_UP, 468);
        // A tap without movement must not open the panel, so only the handle window exists.
        assertFalse(service.viewAdded);
        assertEquals(1, windows().size());

        drag();
        assertTrue(service.viewAdded);
        assertTrue(service.controlView instanceof ControlCenterView);
        assertTrue(windows().contains(service.controlView));
        // Without FLAG_NOT_FOCUSABLE the panel can take key events, which the Back test relies on.
        assertEquals(0, service.layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The service itself receives the panel's back-key callbacks.
        assertTrue(((ControlCenterView) service.controlView).backKeyListener == service);
    }

    @Test
    public void backClosesThePanel() {
        // from the default bottom edge, the panel springs back to where it was laid out
        drag();
        touch(MotionEvent.ACTION_UP, 100);
        // Two seconds let the spring-back finish, and the panel stays open.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(service.viewAdded);

        // A full Back press, down then up, closes the panel; after two seconds the view is gone
        // from the window manager.
        service.controlView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        service.controlView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(service.viewAdded);
        assertFalse(windows().contains(service.controlView));
    }

    @Test
    public void switchingOffRemovesTheHandleAndStopsTheService() {
        // The service reacts to the committed preference by itself; no new command is sent.
        preferences.edit().putBoolean("switchEnable", false).commit();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroying the stopped service must leave no windows, the handle included.
        controller.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void notificationIsDroppedWhenSwitchedOff() {
        preferences.edit().putBoolean("show_notification", false).commit();
        // Turning show_notification off must take the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void backdropFallsBackToTheDimOneWhenTheChosenSourceIsMissing() {
        // "2" is the dim backdrop; "1" needs a readable wallpaper (the test platform has none) and
        // "3" a capture consent (none held), so both fall back to it instead of failing
        for (String background : new String[]{"2", "1", "3"}) {
            preferences.edit().putString("preference_background", background).commit();
            drag();
            assertTrue(service.viewAdded);
            // The dim backdrop: black at alpha 0x99, which is 153 of 255, about 60% opacity.
            assertEquals(0x99000000, ((ColorDrawable) service.controlView.getBackground()).getColor());
            // Called twice, so a second close on a panel that is already closing or closed must
            // not fail.
            service.closeControlCenter();
            service.closeControlCenter();
            assertFalse(windows().contains(service.controlView));
            // Ends the drag so the next round starts from a fresh touch.
            touch(MotionEvent.ACTION_UP, 100);
        }
    }
}
