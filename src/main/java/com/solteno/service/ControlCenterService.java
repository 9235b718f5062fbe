package com.solteno.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.welrovan.pocolauncher.R;

import unnamed.BitmapScaler;
import unnamed.ControlCenterView;
import unnamed.PrefsHelper;

/**
 * Always-on service that keeps a thin handle on the screen edge chosen by "position" and opens the
 * control centre when a drag starts on it. The panel is its own full-screen, focusable overlay
 * window, so Back reaches it.
 */
public class ControlCenterService extends Service implements ControlCenterView.OnBackKeyPressListener,
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener {

    public static final String CHANNEL_ID = "control_center";

    /** The screen-capture consent, stored by ProjectionActivity when granted. */
    public static Intent projectionData;
    public static int projectionResultCode;

    /** True while the panel window is on screen. */
    public boolean viewAdded;
    public WindowManager windowManager;
    /** The panel (a ControlCenterView) and its window parameters. */
    public View controlView;
    public WindowManager.LayoutParams layoutParams;
    public View handleView;
    public WindowManager.LayoutParams handleParams;
    public SharedPreferences preferences;
    public int touchSlop;
    /**
     * This is a copy of the current gesture's DOWN, kept until UP or CANCEL so it can be replayed
     * to the panel.
     */
    public MotionEvent downEvent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        preferences = PrefsHelper.getPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        addHandle();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification();
        // START_STICKY lets the system restart the service after killing it. The restart runs
        // onStartCommand again, which restores the foreground state.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps a preference change during teardown from adding the handle
        // back.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        closeControlCenter();
        removeHandle();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the open panel is resized; the handle keeps its edge gravity.
        if (viewAdded) {
            Point size = getScreenSize();
            ((ControlCenterView) controlView).updateDimensions(size.x, size.y);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A missing key counts as enabled, so only an explicit false stops the service.
        if ("switchEnable".equals(key) && !sharedPreferences.getBoolean(key, true)) {
            stopSelf();
        } else if ("position".equals(key)) {
            // The handle is rebuilt rather than updated, because both its size and its gravity
            // depend on the edge.
            removeHandle();
            addHandle();
        } else if ("show_notification".equals(key)) {
            showNotification();
        }
    }

    /**
     * Goes to the foreground with the ongoing notification at once (a start from BootReceiver
     * requires it on O+), then drops the notification again unless "show_notification" is on.
     */
    public void showNotification() {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Later calls find the channel already there, and the system keeps its existing
                // importance.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            }
            startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.service_running))
                    .setOngoing(true)
                    .build());
            if (!preferences.getBoolean("show_notification", true)) {
                // This leaves the foreground state and removes the notification.
                stopForeground(true);
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * 0 top, 1 left, 2 right, 3 bottom (the default), 4 fade, which keeps the handle at the bottom.
     */
    public int getPosition() {
        try {
            // A value stored under another type throws here and falls back to the bottom edge.
            return preferences.getInt("position", 3);
        } catch (Throwable e) {
            return 3;
        }
    }

    public int getWindowType() {
        // Both window types need the permission to draw over other apps. Without it addView throws
        // and the handle is left null.
        return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    public Point getScreenSize() {
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            windowManager.getDefaultDisplay().getRealSize(size);
        } else {
            windowManager.getDefaultDisplay().getSize(size);
        }
        return size;
    }

    public void addHandle() {
        try {
            int position = getPosition();
            int length = getResources().getDimensionPixelSize(R.dimen.handle_length);
            int thickness = getResources().getDimensionPixelSize(R.dimen.handle_thickness);
            // Side edges swap width and height. With length 200 px and thickness 20 px, a left
            // handle is 20 wide and 200 tall.
            boolean sideEdge = position == 1 || position == 2;
            // FLAG_NOT_FOCUSABLE keeps key input with the app underneath the handle.
            handleParams = new WindowManager.LayoutParams(sideEdge ? thickness : length, sideEdge ? length : thickness,
                    getWindowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            // Positions 3 and 4 and any unknown value all fall through to the bottom edge.
            handleParams.gravity = position == 0 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL
                    : position == 1 ? Gravity.LEFT | Gravity.CENTER_VERTICAL
                    : position == 2 ? Gravity.RIGHT | Gravity.CENTER_VERTICAL
                    : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            handleView = new View(this);
            handleView.setBackgroundResource(R.drawable.edge_handle);
            handleView.setOnTouchListener(this);
            windowManager.addView(handleView, handleParams);
        } catch (Throwable e) {
            e.getMessage();
            // A null handle makes removeHandle skip the removal.
            handleView = null;
        }
    }

    public void removeHandle() {
        if (handleView != null) {
            try {
                windowManager.removeView(handleView);
            } catch (Throwable e) {
                e.getMessage();
            }
            handleView = null;
        }
    }

    /**
     * Touches on the handle. Once a gesture passes the touch slop, the panel opens and gets the
     * saved DOWN and then the rest of the drag, so it follows the finger. A tap opens nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (downEvent != null) {
                downEvent.recycle();
            }
            // A copy is kept because the system reuses the delivered event after dispatch.
            downEvent = MotionEvent.obtain(event);
            return true;
        }
        // This is the distance from the DOWN point. A move of 6 px across and 8 px down is 10 px,
        // which opens the panel when the slop is below 10.
        if (!viewAdded && downEvent != null && event.getAction() == MotionEvent.ACTION_MOVE
                && Math.hypot(event.getRawX() - downEvent.getRawX(), event.getRawY() - downEvent.getRawY()) > touchSlop) {
            // Opening can fail and leave viewAdded false, so the replay is guarded.
            openControlCenter();
            if (viewAdded) {
                ((ControlCenterView) controlView).setControlViewScrolling(true);
                ((ControlCenterView) controlView).onTouch(null, downEvent);
            }
        }
        // After opening, the MOVE that crossed the slop is forwarded too, after the replayed DOWN.
        if (viewAdded && downEvent != null) {
            ((ControlCenterView) controlView).onTouch(null, event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Without a stored DOWN, later moves open nothing until a new gesture starts.
            downEvent = null;
        }
        return true;
    }

    /**
     * Adds the panel as a full-screen focusable overlay window with the window size, this service
     * as its Back listener and the backdrop chosen by "preference_background".
     */
    public void openControlCenter() {
        if (viewAdded) {
            return;
        }
        try {
            ControlCenterView view = new ControlCenterView(new ContextThemeWrapper(this, R.style.AppTheme), getPosition());
            Point size = getScreenSize();
            view.updateDimensions(size.x, size.y);
            view.setOnBackKeyPressListener(this);
            // There is no FLAG_NOT_FOCUSABLE here, so the panel window takes key focus and
            // receives Back.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, getWindowType(),
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            controlView = view;
            windowManager.addView(view, layoutParams);
            // This is set only after addView succeeds, so a failed add leaves the panel counted as
            // closed.
            viewAdded = true;
            setBackdrop(view);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * "1" the blurred wallpaper, "3" a blurred capture of the screen through the held consent,
     * otherwise (and whenever those are not available) a plain dim backdrop.
     */
    public void setBackdrop(ControlCenterView view) {
        // The dim colour is the default, and it stays whenever the chosen source fails; the
        // default "2" also ends here.
        Drawable backdrop = new ColorDrawable(getResources().getColor(R.color.backdrop_dim));
        try {
            String background = preferences.getString("preference_background", "2");
            if ("1".equals(background)) {
                Drawable wallpaper = WallpaperManager.getInstance(this).getDrawable();
                if (wallpaper instanceof BitmapDrawable) {
                    Bitmap blurred = BitmapScaler.blur(((BitmapDrawable) wallpaper).getBitmap(), 0.05f, 5);
                    backdrop = new BitmapDrawable(getResources(), blurred != null ? blurred
                            : ((BitmapDrawable) wallpaper).getBitmap());
                }
            } else if ("3".equals(background) && projectionData != null && Build.VERSION.SDK_INT >= 21) {
                // The capture finishes later, so the dim backdrop set below shows until the frame
                // arrives.
                captureScreen(view);
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        view.setBackground(backdrop);
    }

    /**
     * Takes one frame of the screen through the held consent and puts it, blurred, behind the
     * panel, if the panel is still open then.
     */
    public void captureScreen(final ControlCenterView view) {
        final Point size = getScreenSize();
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        final MediaProjection projection = manager.getMediaProjection(projectionResultCode, projectionData);
        // There is room for one image, since only one frame is taken.
        final ImageReader reader = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 1);
        final VirtualDisplay display = projection.createVirtualDisplay("backdrop", size.x, size.y,
                getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                reader.getSurface(), null, null);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Image image = null;
                try {
                    image = imageReader.acquireLatestImage();
                    // The panel may have closed or been reopened before the frame arrives, so the
                    // frame is used only on the same open panel.
                    if (image != null && viewAdded && controlView == view) {
                        Image.Plane plane = image.getPlanes()[0];
                        // The row stride can include padding, so the bitmap may be wider than the
                        // screen. A 4352-byte row at 4 bytes per pixel gives 1088 pixels for a
                        // 1080-pixel screen.
                        Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), size.y,
                                Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(plane.getBuffer());
                        Bitmap blurred = BitmapScaler.blur(bitmap, 0.05f, 5);
                        view.setBackground(new BitmapDrawable(getResources(), blurred != null ? blurred : bitmap));
                    }
                } catch (Throwable e) {
                    e.getMessage();
                } finally {
                    if (image != null) {
                        image.close();
                    }
                    // Everything is released after the first callback, whether or not it
                    // succeeded, so each opening captures at most one frame.
                    display.release();
                    reader.close();
                    projection.stop();
                }
            }
        }, null);
    }

    /**
     * The dimming of the panel window itself, for when the service owns the backdrop; the exit
     * animation sets it to 0.
     */
    public void setDimAmount(float dimAmount) {
        if (layoutParams != null) {
            layoutParams.dimAmount = dimAmount;
        }
    }

    /**
     * A drag ended with the panel open while the service owns the backdrop: the window dims what
     * lies behind it.
     */
    public void finishExpand() {
        if (viewAdded) {
            // The flag is added to the existing flags, so the others stay set.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            setDimAmount(0.6f);
            windowManager.updateViewLayout(controlView, layoutParams);
        }
    }

    /**
     * Removes the panel window. Safe to call again when it is already gone.
     */
    public void closeControlCenter() {
        if (!viewAdded) {
            return;
        }
        // This is cleared before removeView, so a failed removal is not retried on the next call.
        viewAdded = false;
        try {
            windowManager.removeView(controlView);
        } catch (Throwable e) {
            e.getMessage();
        }
    }
}
