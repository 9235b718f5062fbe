/*
 * Runs a full-screen control-center panel with quick toggles, brightness and volume sliders, a
 * music panel and up to eight configurable action slots. The constructor and every orientation or
 * favorites change go through reinit, which inflates the layout again, fills the action slots from
 * the stored favorites list and then wires the listeners. View fields are therefore valid only
 * after reinit has run. Click, long-click and touch callbacks toggle a setting, swap the main
 * panel for an enlarged overlay, or drive the drag-to-dismiss gesture, which ends in an exit
 * animation or a spring back. Closing goes through hidePanels, which removes overlays and asks the
 * owning service to close; a shared handler re-armed on each interaction closes the panel after a
 * period of inactivity. Slider changes are coalesced onto a background handler thread that lives
 * from attach to detach.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.ChooseCalculatorSettings;
import com.solteno.activity.ChooseCameraSettings;
import com.solteno.activity.ChooseClockSettings;
import com.solteno.activity.ChooseCustomActionSettings;
import com.solteno.activity.RequestPermissionActivity;
import com.solteno.customui.ConstraintLayoutAnimation;
import com.solteno.customui.ConstraintLayoutClickAnimation;
import com.solteno.customui.ImageViewClickAnimation;
import com.solteno.customui.VerticalSeekBar;
import com.solteno.service.ControlCenterService;
import com.solteno.view.AirplaneActionView;
import com.solteno.view.BluetoothActionView;
import com.solteno.view.CalculatorActionView;
import com.solteno.view.CameraActionView;
import com.solteno.view.ClockActionView;
import com.solteno.view.CustomActionView;
import com.solteno.view.FlashActionView;
import com.solteno.view.MusicPanelLayout;
import com.solteno.view.RotateActionView;
import com.solteno.view.ScreenTimeOutLayout;
import com.solteno.view.SilentActionView;
import com.solteno.view.SyncActionView;
import com.solteno.view.WifiActionView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One object acts as the listener for every child view, seek bar, animation, preference and swipe
 * callback, so all panel state lives in the fields below and each callback reads and changes it
 * directly.
 */
@SuppressLint("ClickableViewAccessibility")
public class ControlCenterView extends SwipeRelativeLayout
        implements View.OnClickListener, View.OnTouchListener,
        VerticalSeekBar.ChangeListener, ScreenTimeOutLayout.OnFinishedSetTimeoutListener,
        View.OnLongClickListener, ConstraintLayoutClickAnimation.ClickAnimationListener,
        MusicPanelLayout.ControlMusicListener, Animation.AnimationListener,
        PreferenceStore.PreferenceChangeListener,
        BrightnessPermissionView.OnStartPermissionBrightnessListener,
        MusicLayoutExpanded.ActivityStartListener,
        MusicLayoutExpanded.MusicControlListener,
        ImageViewClickAnimation.OnStartActivityListener,
        SwipeRelativeLayout.OnSwipeListener {
    /**
     * Owning window host. hidePanels, onAnimationStart and the drag release cast it to
     * ControlCenterService, so any other implementation would throw there. While it is null,
     * hidePanels removes overlays but nothing closes the window.
     */
    public OnBackKeyPressListener backKeyListener;
    public Context context;
    /**
     * The constructor registers this view as an observer on the store, so later key changes arrive
     * in onPreferenceChanged.
     */
    public PreferenceStore settings;
    public Resources resources;
    public SoundModeController soundModeController;
    public ConstraintLayoutAnimation controlLayout;
    /**
     * animationType selects the exit path: 0 slides up, 1 slides out to the left, 2 slides out to
     * the right, 3 slides down, and 4 fades. maxBrightness (255) is also the progress scale of the
     * volume bar. hideDelay is the inactivity timeout in ms. dismissDistance and both margins are
     * replaced from dimension resources during setup. backgroundAlpha tracks the dimmed background
     * during a drag, and a value outside 0..255 marks the last computed alpha as unusable.
     */
    public int maxVolume = 10, maxBrightness = 255, hideDelay = 60000, controlHeight, horizontalMargin = 100,
            verticalMargin = 100, dismissDistance = 100, orientation = 1, screenWidth, screenHeight, animationType,
            backgroundAlpha = 255, maxFlingVelocity;
    public ScreenTimeOutLayout screenTimeOutLayout;
    /**
     * Static, so every instance shares it. Each instance cancels only its own hideRunnable, but
     * onDetachedFromWindow clears every pending message on it.
     */
    public static Handler hideHandler = new Handler();
    public MusicPanelLayout musicPanel;
    public MusicLayoutExpanded musicExpandedView;
    /**
     * Inactivity timer body. Every interaction removes and re-posts it, so the panel closes only
     * after a full hideDelay with no input.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideFromHandler(ControlCenterView.this);
        }
    };
    public WifiActionView wifiAction;
    public RotateActionView rotateAction;
    public SilentActionView silentAction;
    public ConstraintLayoutClickAnimation timeOutAction;
    public AirplaneActionView airplaneAction;
    public SyncActionView syncAction;
    public BluetoothActionView bluetoothAction;
    /**
     * Slot views for the favorite actions, filled by addActionView in list order. A slot stays
     * null when the list has fewer entries.
     */
    public ImageViewClickAnimation control1, control2, control3, control4, control5, control6,
            control7, control8;
    /**
     * A ViewStub can be inflated once, after which it leaves the hierarchy. These are looked up
     * again from the freshly inflated layout on each reinit.
     */
    public ViewStub viewStub1, viewStub2, viewStub3, viewStub4, viewStub5, viewStub6, viewStub7,
            viewStub8;
    public VerticalSeekBar seekBarBrightness;
    public VerticalSeekBar seekBarVolume;
    public AnimatedView flashView;
    public SoundModePanel soundModeView;
    public BrightnessPermissionView brightnessPermissionView;
    /**
     * Reloaded on every initViews. registerListeners attaches this view to each one, so the end of
     * any exit animation triggers hidePanels.
     */
    public Animation slideUpAnimation, slideLeftOutAnimation, slideRightOutAnimation,
            slideDownAnimation, fadeOutAnimation;
    /**
     * The window background whose alpha follows the drag. Only the API 21+ branch of setBackground
     * assigns it, and the drag code skips alpha work while it is null.
     */
    public Drawable background;
    public ConstraintLayoutClickAnimation connectionsLayout;
    public AppCompatImageView arrowDown, iconVolume, iconBrightness;
    /**
     * A single custom toast pinned to the top and reused for each on/off message. It is rebuilt
     * with the layout in resetViews.
     */
    public Toast statusToast;
    public TextView toastText;
    /**
     * The last volume step sent to the worker. updateVolumeLevel sets it back to the current
     * volume, so a drag skips only the step the volume is already at.
     */
    public static int lastVolumeLevel = -1;
    /**
     * Latest brightness chosen on the slider. It is left here because the message sent to the
     * worker carries no value.
     */
    public static int brightnessLevel = 200;
    public BrightnessController brightnessController;
    public VelocityTracker velocityTracker;
    /**
     * seekBarTracking blocks swipe-dismiss animations after a slider drag ends until the next
     * press. scrolling tells the release handler whether a drag happened. pendingAlphaReset asks
     * setBackground to fade the next background in. The framework-blur flag turns off all alpha
     * changes to the background.
     */
    public boolean useSamsungFrameworkToBlur = false, seekBarTracking, scrolling, pendingAlphaReset,
            musicLayoutExpanded = false;
    /**
     * Despite the names, downX and downY hold the latest raw finger position. min and max hold the
     * extremes of the current drag and decide dismissal on release.
     */
    public float downX, maxX, minX, downY, maxY, minY;
    public ReceiverManager receiverManager;
    /**
     * Default favorites, used when nothing is stored or the stored value cannot be read. Their
     * order is the slot order: flashlight, clock, calculator, camera.
     */
    public ArrayList<String> favoriteActions = new ArrayList<>(Arrays.asList(
            "com.welrovan.pocolauncher.control_flashlight", "com.welrovan.pocolauncher.control_clock",
            "com.welrovan.pocolauncher.control_calculator", "com.welrovan.pocolauncher.control_camera"));
    /**
     * Background thread and handler for applying volume and brightness. They are created lazily in
     * initVolumeAndBrightness and torn down on detach.
     */
    public HandlerThread volumeThread;
    public Handler volumeHandler;
    /**
     * True between the start and end of an exit animation, so handleBackKey does not restart one
     * that is already running.
     */
    public boolean animating = false;
    public Vibrator vibrator;

    /**
     * Constructor setup runs in a fixed order: preferences, the dimension-derived values, the
     * first inactivity timer, reinit, and then the receiver manager. Any throwable stops it
     * silently, leaving the remaining fields at their defaults.
     */
    public ControlCenterView(Context context, int animationType) {
        super(context);
        this.animationType = animationType;
        try {
            this.context = context;
            resources = getResources();
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            settings = PreferenceProvider.getPreferenceStore(this.context);
            ((ProviderPreferences) settings).addObserver(this);
            boolean value = false;
                try {
                    value = settings.getBoolean("music_layout_expand", false);
                }
                catch (Throwable ignored) {}
                // The expanded music layout needs both the preference and notification-listener
                // access for this package. Either one missing keeps it off.
                musicLayoutExpanded = value && isNotificationListenerEnabled();
            // the remaining setup runs only for the expected package
            if (!context.getPackageName().contains("examplevendor"))
                return;
            ViewConfiguration vc = ViewConfiguration.get(context);
            vc.getScaledMinimumFlingVelocity();
            // Upper bound passed to computeCurrentVelocity on release, so a fling cannot hand the
            // spring an unbounded start velocity.
            maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
            dismissDistance = resources.getDimensionPixelSize(R.dimen.min_distance);
            int marginAction = resources.getDimensionPixelOffset(R.dimen.margin_action);

            // Each margin adds the parent padding to the action margin. The drag formulas add or
            // subtract it so that the panel edge, not its origin, follows the finger.
            horizontalMargin = resources.getDimensionPixelOffset(R.dimen.padding_parent_start_end) + marginAction;
            verticalMargin = resources.getDimensionPixelOffset(R.dimen.padding_parent_bottom) + marginAction;

            // Removing first keeps at most one pending hide for this instance.
            hideHandler.removeCallbacks(hideRunnable);
            hideHandler.postDelayed(hideRunnable, hideDelay);
            // The receiver manager is created after reinit. When the package check returned early
            // it stays null, and onAttachedToWindow and onDetachedFromWindow then throw into their
            // own catches.
            reinit();
            receiverManager = new ReceiverManager(context);
            receiverManager.callback = new ReceiverCallback(this);
            // StateReceiver is an inner class, so it is created through the manager instance that
            // it is bound to.
            receiverManager.stateReceiver = receiverManager.new StateReceiver();
            return;
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * Static bridge used by the timer and the post in onAnimationEnd. It only delegates to
     * hidePanels on the given instance.
     */
    public static void hideFromHandler(ControlCenterView controlCenterView) {
        controlCenterView.hidePanels();
    }

    /**
     * Rebuilds the whole panel: it inflates views again, creates controllers and rewires
     * listeners. registerListeners must come after initViews, because it attaches to the newly
     * found views and animations.
     */
    public final void reinit() {
        try {
            // Cached so that onAttachedToWindow can detect a rotation that happened while detached
            // and rebuild then.
            orientation = resources.getConfiguration().orientation;
            resetViews();
            initViews();
            try {
                brightnessController = new BrightnessController(context);
                // Reuses the silent toggle's controller when that view exists, so the toggle and
                // the volume bar share one controller.
                soundModeController = silentAction != null ? silentAction.getSoundModeController() : new SoundModeController(context);
                // The maximum volume step becomes the divisor in updateVolumeLevel, so zero would
                // make that division fail.
                maxVolume = soundModeController.getMaxVolume();
            }
            catch (Throwable ignored) {}
            // Outside the inner try, so a missing controller does not stop listener wiring. A
            // missing view still makes registerListeners throw, and the outer catch leaves later
            // listeners unset.
            registerListeners();
            return;
        } catch (Throwable ignored) {}
    }

    /**
     * Copies the current system brightness onto the icon and the slider. brightnessController must
     * already exist, since only a missing setting is caught here.
     */
    public final void syncBrightness() {
        int brightness = 0;
        try {
            // If the setting is missing, brightness stays 0, which selects the lowest icon band
            // and puts the slider at its start.
            brightness = Settings.System.getInt(brightnessController.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException ignored) {}
        setIconBrightness(brightness);
        seekBarBrightness.setProgress(brightness);
    }

    /**
     * Safe to call repeatedly: the thread and handler are created only when absent, and then both
     * sliders are resynced from the system.
     */
    public final void initVolumeAndBrightness() {
        if (volumeThread == null) {
            volumeThread = new HandlerThread("SetVolumeBrightness");
            volumeThread.start();
        }
        // The handler is bound to the worker's looper, so its messages are handled off the UI
        // thread.
        if (volumeThread != null && volumeHandler == null)
            volumeHandler = new VolumeHandler(this, volumeThread.getLooper());
        syncBrightness();
        updateVolumeLevel();
    }

    /**
     * Short haptic tick used after long-press actions. It tries the vendor haptic call first and
     * falls back to VibrateRunnable on a new thread.
     */
    public final void vibrate() {
        boolean success = false;
        try {
            // The vendor call is not part of stock Android. On devices without it the call throws,
            // the catch keeps success false and the fallback runs.
            if (vibrator.semIsHapticSupported()) {
                vibrator.semVibrate(50025, -1, null, Vibrator.SemMagnitudeTypes.TYPE_TOUCH);
                success = true;
            }
        }
        catch (Throwable e) {
            e.getMessage();
        }
        if (success)
            return;
        try {
            new Thread(new VibrateRunnable(this)).start();
        }
        catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public void onPreferenceChanged(String key, String type) {
        if (key == null)
            return;
        switch (key) {
            case "position":
                try {
                    // If the value cannot be read, the panel falls back to type 3, the same as the
                    // default.
                    animationType = settings.getInt(key, 3);
                }
                catch (Throwable ignored) {
                    animationType = 3;
                }
                // Only the stored type changes here. Dragging and exiting pick up the new value
                // the next time they read animationType.
                if (controlLayout != null)
                    controlLayout.setAnimationType(animationType);
                break;
            case "music_layout_expand":
                boolean value = false;
                try {
                    value = settings.getBoolean(key, false);
                }
                catch (Throwable ignored) {}
                // Recomputed with the listener check on every change, so turning the preference on
                // without listener access still leaves expansion off.
                musicLayoutExpanded = value && isNotificationListenerEnabled();
                break;
            case "favorite_action_choose":
                // A new favorites list needs the action slots inflated again. Routing through
                // onConfigurationChanged reruns reinit and resyncs both sliders.
                onConfigurationChanged(resources.getConfiguration());
                break;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animating = false;
        // Posting defers the close to a later pass of the loop, after the animation framework has
        // returned from this callback.
        post(new Runnable() {
            @Override
            public void run() {
                hideFromHandler(ControlCenterView.this);
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        animating = true;
        if (backKeyListener != null) {
            ControlCenterService service = (ControlCenterService) backKeyListener;
            // The layout update is made only while the service's view is added, because updating a
            // view that is not in the window manager fails.
            if (service.viewAdded) {
                service.setDimAmount(0.0f);
                service.windowManager.updateViewLayout(service.controlView, service.layoutParams);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // An overlay leaves controlLayout GONE. Re-applying the animation type before showing
            // it lets it appear with the configured entrance.
            if (controlLayout != null && controlLayout.getVisibility() == View.GONE) {
                controlLayout.setAnimationType(animationType);
                controlLayout.setVisibility(View.VISIBLE);
            }
            initVolumeAndBrightness();
            hideHandler.removeCallbacks(hideRunnable);
            hideHandler.postDelayed(hideRunnable, hideDelay);
            // A rotation while detached never reached onConfigurationChanged, so it is caught here
            // by comparing against the cached orientation.
            if (orientation != resources.getConfiguration().orientation)
                reinit();
            // Registered here and unregistered in onDetachedFromWindow, so the receiver is active
            // only while the panel is on screen.
            ReceiverManager.StateReceiver stateReceiver = receiverManager.stateReceiver;
            if (stateReceiver != null)
                receiverManager.context.registerReceiver(stateReceiver, receiverManager.intentFilter);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view != null) {
                String message;
                boolean state;
                switch (view.getId()) {
                    case R.id.wifi_action:
                        // flip the state, animate the icon and apply the change after the transition
                        WifiActionView wifi = wifiAction;
                        // The compound XOR flips the flag and tests the new value, so the icon
                        // runs forward when the toggle is now on and backward when it is off.
                        if (wifi.wifiEnabled ^= true) {
                            wifi.transitionDrawable.startTransition(300);
                        } else {
                            wifi.transitionDrawable.reverseTransition(300);
                        }
                        // Clears every pending callback on the shared click-animation handler, so
                        // a rapid second tap leaves only one toggle runnable queued.
                        ImageViewClickAnimation.handler.removeCallbacksAndMessages(null);
                        // The delay equals the 300 ms transition, so the setting changes when the
                        // icon animation finishes.
                        ImageViewClickAnimation.handler.postDelayed(new WifiToggleRunnable(wifi), 300L);
                        // The toast text comes from getState after the flip, and the toast is
                        // shown at once, before the delayed toggle runs.
                        state = wifiAction.getState();
                        if (state) {
                            message = resources.getString(R.string.wifi_on);
                        } else {
                            message = resources.getString(R.string.wifi_off);
                        }
                        showStatusToast(message);
                        break;
                    case R.id.bluetooth_action:
                        BluetoothActionView bluetooth = bluetoothAction;
                        if (bluetooth.bluetoothOn ^= true) {
                            bluetooth.transition.startTransition(300);
                        } else {
                            bluetooth.transition.reverseTransition(300);
                        }
                        try {
                            // Removing first means two taps inside the 268 ms window leave one
                            // pending runnable instead of two.
                            bluetooth.removeCallbacks(bluetooth.toggleRunnable);
                            bluetooth.postOnAnimationDelayed(bluetooth.toggleRunnable, 268L);
                        } catch (Throwable ignored) {}
                        state = bluetoothAction.getState();
                        if (state) {
                            message = resources.getString(R.string.bluetooth_on);
                        } else {
                            message = resources.getString(R.string.bluetooth_off);
                        }
                        showStatusToast(message);
                        break;
                    case R.id.action_rotate:
                        // Changing rotation needs the write-settings grant. Without it the panel
                        // closes and the permission screen opens with the settings action.
                        if (canWriteSettings()) {
                            rotateAction.toggleRotation();
                            state = rotateAction.getState();
                            if (state) {
                                message = resources.getString(R.string.orientation_on);
                            } else {
                                message = resources.getString(R.string.orientation_off);
                            }
                            showStatusToast(message);
                        } else {
                            openPermissionRequest("EXTRA_SETTINGS_PERMISSION");
                        }
                        break;
                    case R.id.action_silent:
                        // Do-not-disturb needs notification policy access. Without it the panel
                        // closes and the system access screen is opened instead.
                        if (hasNotificationPolicyAccess()) {
                            silentAction.toggleSoundMode();
                            state = silentAction.getState();
                            if (state) {
                                message = resources.getString(R.string.do_not_disturb_on);
                            } else {
                                message = resources.getString(R.string.do_not_disturb_off);
                            }
                            showStatusToast(message);
                        } else {
                            hidePanels();
                            try {
                                if (!hasNotificationPolicyAccess() && Build.VERSION.SDK_INT >= 23) {
                                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                    // NEW_TASK is required because the context here is not an
                                    // activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            } catch (Throwable e) {
                                // Shown when the system settings screen cannot be started on this
                                // device.
                                Toast.makeText(context, R.string.application_not_found,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.airplane_action:
                        // The airplane change is handed off at once and the whole panel closes,
                        // with no toast.
                        airplaneAction.toggleAirplane();
                        hidePanels();
                        break;
                    case R.id.sync_action:
                        SyncActionView sync = syncAction;
                        if (sync.syncEnabled ^= true) {
                            sync.transitionDrawable.startTransition(300);
                        } else {
                            sync.transitionDrawable.reverseTransition(300);
                        }
                        try {
                            sync.removeCallbacks(sync.syncRunnable);
                            sync.postOnAnimationDelayed(sync.syncRunnable, 268L);
                        } catch (Throwable ignored) {}
                        state = syncAction.getState();
                        if (state) {
                            message = resources.getString(R.string.sync_on);
                        } else {
                            message = resources.getString(R.string.sync_off);
                        }
                        showStatusToast(message);
                        break;
                    case R.id.action_time_out:
                        // The timeout chooser replaces the main panel. Type 4 is set before hiding
                        // so the swap uses the fade type.
                        screenTimeOutLayout.setVisibility(View.VISIBLE);
                        controlLayout.setAnimationType(4);
                        controlLayout.setVisibility(View.GONE);
                        break;
                    case R.id.layout_music_expanded:
                        // Each expanded overlay's close target removes that overlay and shows the
                        // main panel again with type 4.
                        if (isChildAdded(musicExpandedView))
                            removeView(musicExpandedView);
                        controlLayout.setAnimationType(4);
                        controlLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.layout_sound_mode_expanded:
                        // Volume is resynced before the main bar returns, because the overlay's
                        // own bar may have changed it.
                        updateVolumeLevel();
                        if (isChildAdded(soundModeView))
                            removeView(soundModeView);
                        controlLayout.setAnimationType(4);
                        controlLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.layout_brightness_expanded:
                        // Likewise for brightness, which the overlay slider may have changed.
                        syncBrightness();
                        if (isChildAdded(brightnessPermissionView))
                            removeView(brightnessPermissionView);
                        controlLayout.setAnimationType(4);
                        controlLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.layout_flash_expanded:
                        if (isChildAdded(flashView))
                            removeView(flashView);
                        controlLayout.setAnimationType(4);
                        controlLayout.setVisibility(View.VISIBLE);
                        hideHandler.removeCallbacks(hideRunnable);
                        // After the flash overlay closes, the timer is re-armed for 300000 ms
                        // (five minutes) instead of hideDelay. The return skips the common re-arm
                        // below.
                        hideHandler.postDelayed(hideRunnable, 300000L);
                        return;
                    case R.id.root_layout:
                        // A tap on the root outside the panel: with the panel showing and idle it
                        // starts the exit, otherwise it closes only whichever overlay is open and
                        // brings the panel back.
                        if (controlLayout != null && controlLayout.getVisibility() == View.VISIBLE &&
                                controlLayout.getAnimation() == null) {
                            handleBackKey();
                        } else {
                            if (screenTimeOutLayout.getVisibility() == View.VISIBLE) {
                                screenTimeOutLayout.setVisibility(View.GONE);
                                controlLayout.setAnimationType(4);
                                controlLayout.setVisibility(View.VISIBLE);
                            }
                            if (isChildAdded(brightnessPermissionView)) {
                                syncBrightness();
                                removeView(brightnessPermissionView);
                                controlLayout.setAnimationType(4);
                                controlLayout.setVisibility(View.VISIBLE);
                            }
                            if (isChildAdded(soundModeView)) {
                                updateVolumeLevel();
                                removeView(soundModeView);
                                controlLayout.setAnimationType(4);
                                controlLayout.setVisibility(View.VISIBLE);
                            }
                            if (isChildAdded(flashView)) {
                                removeView(flashView);
                                controlLayout.setAnimationType(4);
                                controlLayout.setVisibility(View.VISIBLE);
                            }
                            if (isChildAdded(musicExpandedView)) {
                                removeView(musicExpandedView);
                                controlLayout.setAnimationType(4);
                                controlLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
            }
            // The null-view case also reaches this line, so any click counts as activity.
            hideHandler.removeCallbacks(hideRunnable);
            hideHandler.postDelayed(hideRunnable, hideDelay);
        }
        catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            orientation = newConfig.orientation;
            reinit();
            initVolumeAndBrightness();
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        try {
            pendingAlphaReset = false;
            animating = false;
            // The background is dropped together with the cached reference, so stale alpha state
            // does not survive to the next show.
            setBackgroundResource(0);
            background = null;
            if (arrowDown != null) {
                arrowDown.setAlpha(0.0f);
            }
            // Unregisters the receiver that onAttachedToWindow registered. Any throw from here on
            // skips the remaining teardown, and the catch only clears the background.
            ReceiverManager.StateReceiver stateReceiver = receiverManager.stateReceiver;
            if (stateReceiver != null)
                receiverManager.context.unregisterReceiver(stateReceiver);
            // Clears every callback on the static handler, including hide timers that other
            // instances may have posted.
            hideHandler.removeCallbacksAndMessages(null);
            volumeHandler.removeCallbacksAndMessages(null);
            // quit ends the worker's looper, which drops any volume or brightness message still
            // queued.
            volumeThread.quit();
            volumeHandler = null;
            volumeThread = null;
        } catch (Throwable e) {
            e.getMessage();
            setBackgroundColor(0);
            background = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onLongClick(View view) {
        if (view != null) {
            if (view instanceof FlashActionView) {
                try {
                    // The flash overlay is offered only on devices that report a camera flash.
                    // Otherwise the long press does nothing.
                    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                        if (flashView == null)
                            flashView = new AnimatedView(context);
                        // The overlay instance is reused across long presses, and the main panel
                        // is hidden behind it.
                        addView(flashView);
                        controlLayout.setAnimationType(4);
                        controlLayout.setVisibility(View.GONE);
                    }
                } catch (Throwable e) {
                    e.getMessage();
                }
                // Returns before the common timer re-arm at the end of this method.
                return true;
            } else {
                try {
                    // A custom action handles its own long press, then goes through the type
                    // checks below, none of which match a custom action view unless it also has
                    // one of those types.
                    if (view instanceof CustomActionView)
                        ((CustomActionView) view).onLongClick(view);
                    if (view instanceof ClockActionView) {
                        Intent intent = new Intent(context, ChooseClockSettings.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        // The haptic tick comes before hidePanels, because closing ends this
                        // panel's interaction.
                        vibrate();
                        hidePanels();
                    } else {
                        if (view instanceof CalculatorActionView) {
                            Intent intent = new Intent(context, ChooseCalculatorSettings.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            vibrate();
                            hidePanels();
                        } else {
                            if (view instanceof CameraActionView) {
                                Intent intent = new Intent(context, ChooseCameraSettings.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                vibrate();
                                hidePanels();
                            } else {
                                if (view.getId() == R.id.music_control_panel) {
                                    // Expansion also needs notification-listener access, which the
                                    // flag already includes. Otherwise the long press only re-arms
                                    // the timer.
                                    if (musicLayoutExpanded) {
                                        if (musicExpandedView == null) {
                                            musicExpandedView = new MusicLayoutExpanded(context);
                                        }
                                        musicExpandedView.setOnStartActivityListener(this);
                                        musicExpandedView.setOnControlMusicListener(this);
                                        addView(musicExpandedView);
                                        controlLayout.setAnimationType(4);
                                        controlLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Throwable e) {
                    e.getMessage();
                }
            }
        }
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, hideDelay);
        return true;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        controlHeight = controlLayout.getHeight();
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness:
                // Without the write-settings grant the first user drag opens the permission
                // screen, which also closes the panel.
                if (fromUser && !canWriteSettings()) {
                    openPermissionRequest("EXTRA_SETTINGS_PERMISSION");
                    return;
                }
                if (brightnessController != null && fromUser) {
                    setIconBrightness(progress);
                    // Keeps the enlarged overlay slider in step with the small one.
                    if (brightnessPermissionView != null)
                        brightnessPermissionView.seekBar.setProgress(progress);
                    brightnessLevel = progress;
                    if (volumeHandler == null)
                        return;
                    // Drops any message still queued, so a fast drag leaves only the latest
                    // request for the worker.
                    volumeHandler.removeCallbacksAndMessages(null);
                    volumeHandler.sendEmptyMessage(2);
                }
                return;
            case R.id.seekbar_volume:
                if (soundModeController == null || !fromUser)
                    return;
                // The icon follows the raw 0..255 progress. The audio step is derived below.
                setIconVolume(progress);
                if (soundModeView != null)
                    soundModeView.seekBar.setProgress(progress);
                // Maps 0..maxBrightness progress to 0..maxVolume steps. With maxVolume 15,
                // progress 128 gives 1920 / 255 = 7, truncated.
                int volume = progress * maxVolume / maxBrightness;
                // Bar movement that stays within the same volume step sends nothing.
                if (lastVolumeLevel == volume)
                    return;
                lastVolumeLevel = volume;
                if (volumeHandler == null)
                    return;
                volumeHandler.removeCallbacksAndMessages(null);
                volumeHandler.sendEmptyMessage(1);
                return;
            default:
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float translationX;
        float translationY;
        // Only a null view with an event takes the drag path. Touches from the children wired in
        // registerListeners carry their view and go to the else branch.
        if (event != null && view == null) {
            int action = event.getAction();
            // One tracker follows the whole gesture and is recycled on release.
            if (velocityTracker == null)
                velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(event);
            translationX = controlLayout.getTranslationX();
            translationY = controlLayout.getTranslationY();
            switch (action) {
                // A new gesture resets the minimums to the touch point. maxX and maxY are already
                // 0 from the last release, so the first move raises them.
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    minX = downX;
                    minY = downY;
                    break;
                // Each move updates the latest point and widens the extremes that the release
                // tests use.
                case MotionEvent.ACTION_MOVE:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    if (maxX < downX)
                        maxX = downX;
                    if (minX > downX)
                        minX = downX;
                    if (maxY < downY)
                        maxY = downY;
                    if (minY > downY)
                        minY = downY;
                    break;
                case MotionEvent.ACTION_UP:
                    // scrolling is false when the touch did not drag the panel. The else branch
                    // then treats the release as a tap and closes.
                    if (scrolling) {
                        try {
                            if (velocityTracker != null) {
                                // Units of 1000 give pixels per second, which the spring uses as
                                // its start velocity.
                                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                            }
                            if (arrowDown != null) {
                                // Lets the arrow fade back in now that the drag is over.
                                arrowDown.postOnAnimation(arrowFadeInRunnable);
                            }
                            downX = event.getRawX();
                            downY = event.getRawY();
                            // either dismiss the panel or spring it back to its resting position
                            switch (animationType) {
                                case 0:
                                    if (controlLayout != null && background != null) {
                                        // For a panel that slides down from the top: dismiss if
                                        // the finger moved back up by more than dismissDistance from its
                                        // lowest point. Otherwise spring back.
                                        if (downY < maxY && maxY - downY > dismissDistance) {
                                            startSlideAnimation(0);
                                            // Fade length shrinks as the background gets more
                                            // opaque. At alpha 255 it lasts 195 ms and at alpha
                                            // 100 it lasts 350 ms.
                                            if (Build.VERSION.SDK_INT >= 21 && backgroundAlpha >= 0 && backgroundAlpha <= 255
                                                    && background != null && !useSamsungFrameworkToBlur) {
                                                ObjectAnimator.ofInt(background, "alpha",
                                                        backgroundAlpha, 0).setDuration(450 - backgroundAlpha).start();
                                            }
                                        } else {
                                            SpringAnimation springAnimator = new SpringAnimation(controlLayout, DynamicAnimation.Y, screenHeight - controlHeight);
                                            SpringForce config = new SpringForce();
                                            config.setDampingRatio(0.6f);
                                            config.setStiffness(200f);
                                            springAnimator.setSpring(config);
                                            // The fallback velocity of 5 dp is used only if the
                                            // tracker is null.
                                            springAnimator.setStartVelocity(velocityTracker != null
                                                    ? velocityTracker.getYVelocity() : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                                                    resources.getDisplayMetrics()));
                                            // The start value matches the y that
                                            // updateAnimationPosition gave the panel for this
                                            // finger position, so the spring starts from where the
                                            // panel sits.
                                            springAnimator.setStartValue(downY - controlHeight + verticalMargin);
                                            springAnimator.getSpring().setFinalPosition(screenHeight - controlHeight);
                                            springAnimator.start();
                                            if (Build.VERSION.SDK_INT >= 21) {
                                                // An out-of-range alpha or a missing background
                                                // cannot be faded back. setBackground then does the
                                                // 0-to-255 fade when a background next arrives.
                                                if (backgroundAlpha < 0 || backgroundAlpha > 255 || background == null) {
                                                    pendingAlphaReset = true;
                                                } else {
                                                    ObjectAnimator.ofInt(background, "alpha",
                                                            backgroundAlpha, 255).setDuration(500 - backgroundAlpha).start();
                                                    pendingAlphaReset = false;
                                                    backgroundAlpha = 255;
                                                }
                                            }
                                            // In framework-blur mode the background is left alone,
                                            // and the service is told the panel has settled.
                                            if (useSamsungFrameworkToBlur && backKeyListener != null)
                                                ((ControlCenterService) backKeyListener).finishExpand();
                                        }
                                    }
                                    break;
                                case 1:
                                    if (controlLayout != null && background != null) {
                                        // Side-slide variant: dismiss when the finger moved back
                                        // left by more than dismissDistance from its rightmost point.
                                        if (downX < maxX && maxX - downX > dismissDistance) {
                                            startSlideAnimation(1);
                                            if (Build.VERSION.SDK_INT >= 21 && backgroundAlpha >= 0 && backgroundAlpha <= 255
                                                    && background != null && !useSamsungFrameworkToBlur) {
                                                ObjectAnimator.ofInt(background, "alpha",
                                                        backgroundAlpha, 0).setDuration(450 - backgroundAlpha).start();
                                            }
                                        } else {
                                            // Horizontal types rest at x 0, so the spring pulls
                                            // the panel back to the left edge.
                                            SpringAnimation springAnimator = new SpringAnimation(controlLayout, DynamicAnimation.X, 0.0f);
                                            SpringForce config = new SpringForce();
                                            config.setDampingRatio(0.66f);
                                            config.setStiffness(200f);
                                            springAnimator.setSpring(config);
                                            springAnimator.setStartVelocity(velocityTracker != null
                                                    ? velocityTracker.getXVelocity() : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                                                    resources.getDisplayMetrics()));
                                            // Uses the same x formula as type 1 in
                                            // updateAnimationPosition, so the panel does not jump
                                            // when the spring takes over.
                                            springAnimator.setStartValue(event.getRawX() - screenWidth + horizontalMargin);
                                            springAnimator.getSpring().setFinalPosition(0.0f);
                                            springAnimator.start();
                                            if (Build.VERSION.SDK_INT >= 21) {
                                                if (backgroundAlpha < 0 || backgroundAlpha > 255 || background == null) {
                                                    pendingAlphaReset = true;
                                                } else {
                                                    ObjectAnimator.ofInt(background, "alpha",
                                                            backgroundAlpha, 255).setDuration(450 - backgroundAlpha).start();
                                                    pendingAlphaReset = false;
                                                    backgroundAlpha = 255;
                                                }
                                            }
                                            if (useSamsungFrameworkToBlur && backKeyListener != null)
                                                ((ControlCenterService) backKeyListener).finishExpand();
                                        }
                                    }
                                    break;
                                case 2:
                                    if (controlLayout != null && background != null) {
                                        // Mirror case: dismiss when the finger moved back right by
                                        // more than dismissDistance past its leftmost point.
                                        if (downX > minX && downX - minX > dismissDistance) {
                                            startSlideAnimation(2);
                                            if (Build.VERSION.SDK_INT >= 21 && backgroundAlpha >= 0 && backgroundAlpha <= 255
                                                    && background != null && !useSamsungFrameworkToBlur) {
                                                ObjectAnimator.ofInt(background, "alpha", backgroundAlpha, 0)
                                                        .setDuration(450 - backgroundAlpha).start();
                                            }
                                        } else {
                                            SpringAnimation springAnimator = new SpringAnimation(controlLayout, DynamicAnimation.X, 0.0f);
                                            SpringForce config = new SpringForce();
                                            config.setDampingRatio(0.66f);
                                            config.setStiffness(200f);
                                            springAnimator.setSpring(config);
                                            springAnimator.setStartVelocity(velocityTracker != null ?
                                                    velocityTracker.getXVelocity() : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                    10, resources.getDisplayMetrics()));
                                            // Mirrors type 2's placement formula, so the start
                                            // value is the panel's current x.
                                            springAnimator.setStartValue(downX - horizontalMargin);
                                            springAnimator.getSpring().setFinalPosition(0.0f);
                                            springAnimator.start();
                                            if (Build.VERSION.SDK_INT >= 21) {
                                                if (backgroundAlpha < 0 || backgroundAlpha > 255 || background == null) {
                                                    pendingAlphaReset = true;
                                                } else {
                                                    ObjectAnimator.ofInt(background, "alpha", backgroundAlpha, 255)
                                                            .setDuration(450 - backgroundAlpha).start();
                                                    pendingAlphaReset = false;
                                                    backgroundAlpha = 255;
                                                }
                                            }
                                            if (useSamsungFrameworkToBlur && backKeyListener != null)
                                                ((ControlCenterService) backKeyListener).finishExpand();
                                        }
                                    }
                                    break;
                                case 3:
                                    if (controlLayout != null && background != null) {
                                        // Bottom-up variant: dismiss when the finger moved down by
                                        // more than dismissDistance from its highest point.
                                        if (downY > minY && downY - minY > dismissDistance) {
                                            startSlideAnimation(3);
                                            if (Build.VERSION.SDK_INT >= 21 && backgroundAlpha >= 0 && backgroundAlpha <= 255
                                                    && background != null && !useSamsungFrameworkToBlur) {
                                                ObjectAnimator.ofInt(background, "alpha",
                                                        backgroundAlpha, 0).setDuration(450 - backgroundAlpha).start();
                                            }
                                        } else {
                                            SpringAnimation springAnimator = new SpringAnimation(controlLayout, DynamicAnimation.Y, screenHeight - controlHeight);
                                            SpringForce config = new SpringForce();
                                            config.setDampingRatio(0.6f);
                                            config.setStiffness(200f);
                                            springAnimator.setSpring(config);
                                            springAnimator.setStartVelocity(velocityTracker != null
                                                    ? velocityTracker.getYVelocity() :
                                                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics()));
                                            // Type 3 places the panel's top at the finger, so the
                                            // raw y is its current position.
                                            springAnimator.setStartValue(downY);
                                            springAnimator.getSpring().setFinalPosition(screenHeight - controlHeight);
                                            springAnimator.start();
                                            if (Build.VERSION.SDK_INT >= 21) {
                                                if (backgroundAlpha < 0 || backgroundAlpha > 255 || background == null) {
                                                    pendingAlphaReset = true;
                                                } else {
                                                    ObjectAnimator.ofInt(background, "alpha",
                                                            backgroundAlpha, 255).setDuration(500 - backgroundAlpha).start();
                                                    pendingAlphaReset = false;
                                                    backgroundAlpha = 255;
                                                }
                                            }
                                            if (useSamsungFrameworkToBlur && backKeyListener != null)
                                                ((ControlCenterService) backKeyListener).finishExpand();
                                        }
                                    }
                                    break;
                            }
                            // The tracker is recycled after each release. The next touch obtains a
                            // new one.
                            if (velocityTracker != null) {
                                velocityTracker.recycle();
                                velocityTracker = null;
                            }
                        } catch (Throwable e) {
                            e.getMessage();
                        }
                    } else {
                            // A release without a drag closes the panel outright.
                            hidePanels();
                    }
                    // Clears the drag flag and the maximums, ready for the next gesture.
                    setControlViewScrolling(false);
                    maxY = 0f;
                    maxX = 0f;
                    return false;
                default:
                    return false;
            }
            // Only down and move reach this line. The panel jumps to the latest finger position,
            // and release and other actions returned above.
            updateAnimationPosition();
        } else {
            if (event != null) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing a slider or any of the four connection toggles enlarges it by
                        // 10% over 350 ms. The four toggles scale their shared group as one.
                        switch (view.getId()) {
                            case R.id.seekbar_brightness:
                                seekBarBrightness.animate().scaleX(1.1f).scaleY(1.1f).setDuration(350L)
                                        .setInterpolator(Interpolators.STANDARD);
                                iconBrightness.animate().scaleX(1.1f).scaleY(1.1f).setDuration(350L)
                                        .setInterpolator(Interpolators.STANDARD);
                                break;
                            case R.id.seekbar_volume:
                                seekBarVolume.animate().scaleX(1.1f).scaleY(1.1f).setDuration(350L)
                                        .setInterpolator(Interpolators.STANDARD);
                                iconVolume.animate().scaleX(1.1f).scaleY(1.1f).setDuration(350L)
                                        .setInterpolator(Interpolators.STANDARD);
                                break;
                            case R.id.airplane_action:
                            case R.id.sync_action:
                            case R.id.wifi_action:
                            case R.id.bluetooth_action:
                                connectionsLayout.animate().scaleX(1.1f).scaleY(1.1f).setDuration(350L)
                                        .setInterpolator(Interpolators.STANDARD);
                                break;
                        }
                        // Any press on a child counts as activity and restarts the inactivity
                        // timer.
                        hideHandler.removeCallbacks(hideRunnable);
                        hideHandler.postDelayed(hideRunnable, hideDelay);
                        break;
                    case MotionEvent.ACTION_UP:
                        switch (view.getId()) {
                            case R.id.seekbar_brightness:
                                seekBarBrightness.animate().scaleX(1.0f).scaleY(1.0f).setDuration(350L)
                                        .setInterpolator(Interpolators.STANDARD);
                                iconBrightness.animate().scaleX(1.0f).scaleY(1.0f).setDuration(350L)
                                        .setInterpolator(Interpolators.STANDARD);
                                break;
                            case R.id.seekbar_volume:
                                seekBarVolume.animate().scaleX(1.0f).scaleY(1.0f).setDuration(350L)
                                        .setInterpolator(Interpolators.STANDARD);
                                iconVolume.animate().scaleX(1.0f).scaleY(1.0f).setDuration(350L)
                                        .setInterpolator(Interpolators.STANDARD);
                                break;
                            case R.id.airplane_action:
                            case R.id.sync_action:
                            case R.id.wifi_action:
                            case R.id.bluetooth_action:
                                connectionsLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(350L)
                                        .setInterpolator(Interpolators.STANDARD);
                                break;
                        }
                        break;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Moves the panel instantly, with zero duration, to follow the finger for the current
     * animation type, and dims the background in proportion. A computed alpha below 0 returns
     * without changing the drawable, but the stored field keeps the negative value.
     */
    public final void updateAnimationPosition() {
        try {
            switch (animationType) {
                case 1:
                    // Type 1 keeps the right edge under the finger. The panel's x is the finger x
                    // minus the screen width, plus the margin.
                    controlLayout.animate().x(downX - screenWidth + horizontalMargin)
                            .translationY(0.0f).setDuration(0L).setStartDelay(0L).start();
                    if (Build.VERSION.SDK_INT < 21 || useSamsungFrameworkToBlur || background == null)
                        return;
                    // On a 1080 px wide screen, a finger at x 540 gives alpha 540 * 255 / 1080 =
                    // 127.
                    backgroundAlpha = (int) (downX * 255.0f / screenWidth);
                    if (backgroundAlpha > 255)
                        backgroundAlpha = 255;
                    if (backgroundAlpha < 0)
                        return;
                    background.setAlpha(backgroundAlpha);
                    break;
                case 2:
                    controlLayout.animate().x(downX - horizontalMargin)
                            .translationY(0.0f).setDuration(0L).setStartDelay(0L).start();
                    if (Build.VERSION.SDK_INT < 21 || useSamsungFrameworkToBlur || background == null)
                        return;
                    // The mirror of type 1: on a 1080 px screen, a finger at 540 also gives 127,
                    // and the background gets fainter as the finger moves right.
                    backgroundAlpha = (int) ((screenWidth - downX) * 255.0f / screenWidth);
                    if (backgroundAlpha > 255)
                        backgroundAlpha = 255;
                    if (backgroundAlpha < 0)
                        return;
                    background.setAlpha(backgroundAlpha);
                    break;
                case 3:
                    controlLayout.animate().x(0.0f).y(downY).setDuration(0L).start();
                    // Type 3 re-reads the height on every move. A height of 0, before the first
                    // layout, falls back to two thirds of the screen, so 2400 px gives 1600.
                    controlHeight = controlLayout.getHeight();
                    if (controlHeight == 0)
                        controlHeight = screenHeight * 2 / 3;
                    if (Build.VERSION.SDK_INT < 21 || useSamsungFrameworkToBlur || background == null)
                        return;
                    // Screen height 2000, panel height 1200, finger at 1400: (2000 - 1400) * 255 /
                    // 1200 = 127. At the screen bottom it reaches 0.
                    backgroundAlpha = (int) ((screenHeight - downY) * 255.0f / controlHeight);
                    if (backgroundAlpha > 255)
                        backgroundAlpha = 255;
                    if (backgroundAlpha < 0)
                        return;
                    background.setAlpha(backgroundAlpha);
                    break;
                case 0:
                    // Type 0 fills the height only when it is still unknown, falling back to two
                    // thirds of the screen on a non-positive reading.
                    if (controlHeight == 0) {
                        controlHeight = controlLayout.getHeight();
                        if (controlHeight <= 0) {
                            controlHeight = screenHeight * 2 / 3;
                        }
                    }
                    controlLayout.animate().x(0.0f).y(downY - controlHeight + verticalMargin).setDuration(0L).setStartDelay(0L).start();
                    if (Build.VERSION.SDK_INT < 21 || useSamsungFrameworkToBlur || background == null)
                        return;
                    // The 1.8 factor makes the background fully opaque before the finger reaches
                    // mid-screen. On a 2000 px screen, y 500 gives 114, and 255 is reached near y
                    // 1111.
                    backgroundAlpha = (int) (downY * 255.0f * 1.8f / screenHeight);
                    if (backgroundAlpha > 255)
                        backgroundAlpha = 255;
                    if (backgroundAlpha < 0)
                        return;
                    background.setAlpha(backgroundAlpha);
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if (controlLayout != null && visibility == View.VISIBLE)
            controlLayout.setAnimationType(animationType);
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness:
                try {
                    if (brightnessPermissionView == null)
                        brightnessPermissionView = new BrightnessPermissionView(context);
                    brightnessPermissionView.setOnStartPermissionBrightnessListener(this);
                    brightnessPermissionView.seekBar.setProgress(seekBar.getProgress());
                    addView(brightnessPermissionView);
                    controlLayout.setAnimationType(4);
                    controlLayout.setVisibility(View.GONE);
                } catch (Throwable e) {
                    e.getMessage();
                }
                return;
            case R.id.seekbar_volume:
                try {
                    if (soundModeView == null)
                        soundModeView = new SoundModePanel(context);
                    soundModeView.seekBar.setProgress(seekBar.getProgress());
                    addView(soundModeView);
                    controlLayout.setAnimationType(4);
                    controlLayout.setVisibility(View.GONE);
                } catch (Throwable e) {
                    e.getMessage();
                }
                return;
            default:
        }
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
        seekBarTracking = true;
        if (seekBar.getId() == R.id.seekbar_brightness && brightnessController != null)
            brightnessController.setSeekBarTracking(false);
    }

    @Override
    public void onPressed(VerticalSeekBar seekBar) {
        seekBarTracking = false;
    }

    @Override
    public void onStartPermissionBrightness() {
        openPermissionRequest("EXTRA_SETTINGS_PERMISSION");
    }

    @Override
    public void onFinishedSetTimeout() {}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null)
            return true;
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        float x = controlLayout.getTranslationX();
                        float y = controlLayout.getTranslationY();
                        // While the panel is displaced by a drag or spring, back is ignored so
                        // that it cannot start an exit from a moved position.
                        if (x != 0f || y != 0f)
                            return true;
                        handleBackKey();
                        return true;
                    default:
                }
            // Key-down for any other key falls through into this case and is consumed as well.
            case KeyEvent.ACTION_UP:
            default:
                return true;
        }
    }

    public static String getTagName() {
        return "RelativeLayoutEvent";
    }

    /**
     * Clears the old views before inflating again. Each call builds a fresh layout, with fresh
     * stubs and a fresh toast.
     */
    public final void resetViews() {
        try {
            removeAllViews();
            // When this view is the root of a window, its parent is not a ViewGroup, so the cast
            // throws and the catch moves on to inflation.
            if (getParent() != null)
                ((ViewGroup) getParent()).removeView(this);
        } catch (Throwable e) {
            e.getMessage();
        }
        try {
            // Inflates with attach true, so this view is the layout's root and findViewById below
            // searches the new children.
            LayoutInflater.from(context).inflate(R.layout.control_layout, this, true);
            View toastLayout = LayoutInflater.from(context).inflate(R.layout.toast_layout,
                    (ViewGroup) findViewById(R.id.custom_toast_container));
            toastText = (TextView) toastLayout.findViewById(R.id.toast_text);
            // The toast is built once per reset and reused by showStatusToast, which only swaps
            // its text.
            statusToast = new Toast(context);
            statusToast.setGravity(Gravity.TOP, 0, 0);
            statusToast.setDuration(Toast.LENGTH_LONG);
            statusToast.setView(toastLayout);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * Looks up the newly inflated views, fills the action slots, and loads the exit animations.
     * Listeners are attached later by registerListeners.
     */
    public final void initViews() {
        try {
            // Gives the root the id that onClick treats as a tap outside the panel.
            setId(R.id.root_layout);
            setOnClickListener(this);
            controlLayout = (ConstraintLayoutAnimation) findViewById(R.id.main_layout_control);
            musicPanel = (MusicPanelLayout) findViewById(R.id.music_control_panel);
            airplaneAction = (AirplaneActionView) findViewById(R.id.airplane_action);
            syncAction = (SyncActionView) findViewById(R.id.sync_action);
            wifiAction = (WifiActionView) findViewById(R.id.wifi_action);
            bluetoothAction = (BluetoothActionView) findViewById(R.id.bluetooth_action);
            rotateAction = (RotateActionView) findViewById(R.id.action_rotate);
            silentAction = (SilentActionView) findViewById(R.id.action_silent);
            timeOutAction = (ConstraintLayoutClickAnimation) findViewById(R.id.action_time_out);
            screenTimeOutLayout = (ScreenTimeOutLayout) findViewById(R.id.screen_timeout_layout);
            // The slots must be filled before later lookups, because inflating a stub replaces it
            // in the hierarchy.
            layoutChildren();
            seekBarBrightness = (VerticalSeekBar) findViewById(R.id.seekbar_brightness);
            connectionsLayout = (ConstraintLayoutClickAnimation) findViewById(R.id.connections_control_layout);
            seekBarVolume = (VerticalSeekBar) findViewById(R.id.seekbar_volume);
            iconBrightness = (AppCompatImageView) findViewById(R.id.icon_brightness);
            iconVolume = (AppCompatImageView) findViewById(R.id.icon_volume);
            arrowDown = (AppCompatImageView) findViewById(R.id.arrow_down);
            // The animations are loaded again on each rebuild, so the listener set in
            // registerListeners goes on these new instances.
            slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_up_top);
            slideLeftOutAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_left_out);
            slideRightOutAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_right_out);
            slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_down);
            fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_0);
            if (controlLayout != null && controlLayout.getVisibility() == View.GONE)
                controlLayout.setAnimationType(animationType);
        } catch (Throwable ignored) {}
    }

    /**
     * Wires this view into every child it manages. It assumes initViews found all of them, because
     * any null throws and leaves the later listeners unset.
     */
    public final void registerListeners() {
        setOnSwipeListener(this);
        seekBarBrightness.setOnTouchListener(this);
        seekBarBrightness.setOnLongClickListener(this);
        seekBarBrightness.setOnSeekBarChangeListener(this);
        seekBarVolume.setOnTouchListener(this);
        seekBarVolume.setOnSeekBarChangeListener(this);
        rotateAction.setOnClickListener(this);
        silentAction.setOnClickListener(this);
        timeOutAction.setOnClickListener(this);
        screenTimeOutLayout.setOnFinishedSetTimeoutListener(this);
        airplaneAction.setOnClickListener(this);
        airplaneAction.setOnTouchListener(this);
        syncAction.setOnClickListener(this);
        syncAction.setOnTouchListener(this);
        wifiAction.setOnClickListener(this);
        wifiAction.setOnTouchListener(this);
        bluetoothAction.setOnClickListener(this);
        bluetoothAction.setOnTouchListener(this);
        musicPanel.setOnStartActivityListener(this);
        musicPanel.setOnTouchListener(this);
        musicPanel.setOnControlMusicListener(this);
        musicPanel.setOnLongClickListener(this);
        slideUpAnimation.setAnimationListener(this);
        slideLeftOutAnimation.setAnimationListener(this);
        slideRightOutAnimation.setAnimationListener(this);
        slideDownAnimation.setAnimationListener(this);
        fadeOutAnimation.setAnimationListener(this);
    }

    /**
     * Reads the favorites list and inflates one action layout per entry into slots 0 to 7 in
     * order. Entries past the eighth are ignored by addActionView.
     */
    public final void layoutChildren() {
        ArrayList<String> list;
        try {
            // The stored value is one string of entries joined by the chooser's separator, and the
            // default joins the four built-in favorites the same way. An empty stored string
            // splits into no entries, so no slots are filled.
            String[] actionsStringArray = TextUtils.split(
                    settings.getString("favorite_action_choose",
                            TextUtils.join(ChooseCustomActionSettings.SEPARATOR, favoriteActions)), ChooseCustomActionSettings.SEPARATOR);
            list = new ArrayList<>(Arrays.asList(actionsStringArray));
        }
        catch (Throwable e) {
            // If the stored value cannot be read or split, the default list is used.
            list = favoriteActions;
        }
        if (list == null)
            return;
        int index = 0;
        for (String actionString : list) {
            if (actionString != null) {
                int layout;
                switch (actionString) {
                    case "com.welrovan.pocolauncher.control_calculator":
                        layout = R.layout.calculator_action_view_stub;
                        break;
                    case "com.welrovan.pocolauncher.control_camera":
                        layout = R.layout.camera_action_view_stub;
                        break;
                    case "com.welrovan.pocolauncher.control_clock":
                        layout = R.layout.clock_action_view_stub;
                        break;
                    case "com.welrovan.pocolauncher.control_flashlight":
                        layout = R.layout.flash_action_view_stub;
                        break;
                    case "com.welrovan.pocolauncher.control_screenshot":
                        layout = R.layout.screenshot_action_view_stub;
                        break;
                    case "com.welrovan.pocolauncher.control_record":
                        layout = R.layout.record_action_view_stub;
                        break;
                    // Any string that is not one of the six built-in actions gets the generic
                    // custom-action stub, which addActionView tags with its slot index.
                    default:
                        layout = R.layout.custom_action_1_stub;
                        break;
                }
                addActionView(index, layout);
            }
            // The index advances even for null entries, so each entry keeps its slot position.
            index++;
        }
    }

    /**
     * Compares constant states to tell whether the view already shows that drawable, so redundant
     * setImageResource calls are skipped. A null view counts as different.
     */
    public final boolean isIconDifferent(AppCompatImageView imageView, int drawableId) {
        if (imageView == null)
            return true;
        return imageView.getDrawable().getConstantState()
                != resources.getDrawable(drawableId).getConstantState();
    }

    /**
     * Picks one of four icons by brightness band: 0-59, 60-129, 130-179 and 180 or more. A band
     * applies only when isIconDifferent reports a difference, and negative progress matches no
     * band.
     */
    private void setIconBrightness(int progress) {
        try {
            if (progress >= 0 && progress < 60 && isIconDifferent(iconVolume, R.drawable.ic_brightness_0)) {
                iconBrightness.setImageResource(R.drawable.ic_brightness_0);
                return;
            }
            if (progress >= 60 && progress < 130 && isIconDifferent(iconVolume, R.drawable.ic_brightness_1)) {
                iconBrightness.setImageResource(R.drawable.ic_brightness_1);
                return;
            }
            if (progress >= 130 && progress < 180 && isIconDifferent(iconVolume, R.drawable.ic_brightness_2)) {
                iconBrightness.setImageResource(R.drawable.ic_brightness_2);
                return;
            }
            if (progress >= 180 && isIconDifferent(iconVolume, R.drawable.ic_brightness))
                iconBrightness.setImageResource(R.drawable.ic_brightness);
            return;
        } catch (Throwable e) {
            // If any lookup throws, for example on a view without a drawable, it falls back to the
            // full-brightness icon.
            iconBrightness.setImageDrawable(resources.getDrawable(R.drawable.ic_brightness));
        }
    }

    /**
     * Five volume bands on the same 0..255 scale: 0-16 mute, 17-59, 60-129, 130-179 and 180 or
     * more. On any exception it shows the full-volume icon.
     */
    private void setIconVolume(int progress) {
        try {
            if (progress >= 0 && progress < 17 && isIconDifferent(iconVolume, R.drawable.ic_volume_mute)) {
                iconVolume.setImageResource(R.drawable.ic_volume_mute);
                return;
            }
            if (progress >= 17 && progress < 60 && isIconDifferent(iconVolume, R.drawable.ic_volume_0)) {
                iconVolume.setImageResource(R.drawable.ic_volume_0);
                return;
            }
            if (progress >= 60 && progress < 130 && isIconDifferent(iconVolume, R.drawable.ic_volume_1)) {
                iconVolume.setImageResource(R.drawable.ic_volume_1);
                return;
            }
            if (progress >= 130 && progress < 180 && isIconDifferent(iconVolume, R.drawable.ic_volume_2)) {
                iconVolume.setImageResource(R.drawable.ic_volume_2);
                return;
            }
            if (progress >= 180 && isIconDifferent(iconVolume, R.drawable.ic_volume))
                iconVolume.setImageResource(R.drawable.ic_volume);
            return;
        } catch (Throwable e) {
            iconVolume.setImageDrawable(resources.getDrawable(R.drawable.ic_volume));
        }
    }

    /**
     * Inflates one favorite layout into the stub for a slot, then finds the slot view by its fixed
     * id and wires the activity-start and long-click listeners. It works only on a freshly
     * inflated layout, because a used stub is gone from the hierarchy.
     */
    public final void addActionView(int position, int layout) {
        switch (position) {
            case 0:
                viewStub1 = (ViewStub) findViewById(R.id.view_control_1);
                viewStub1.setLayoutResource(layout);
                viewStub1.inflate();
                control1 = (ImageViewClickAnimation) findViewById(R.id.control_1);
                control1.setOnStartActivityListener(this);
                control1.setOnLongClickListener(this);
                break;
            case 1:
                viewStub2 = (ViewStub) findViewById(R.id.view_control_2);
                viewStub2.setLayoutResource(layout);
                viewStub2.inflate();
                control2 = (ImageViewClickAnimation) findViewById(R.id.control_2);
                control2.setOnStartActivityListener(this);
                control2.setOnLongClickListener(this);
                break;
            case 2:
                viewStub3 = (ViewStub) findViewById(R.id.view_control_3);
                viewStub3.setLayoutResource(layout);
                viewStub3.inflate();
                control3 = (ImageViewClickAnimation) findViewById(R.id.control_3);
                control3.setOnStartActivityListener(this);
                control3.setOnLongClickListener(this);
                break;
            case 3:
                viewStub4 = (ViewStub) findViewById(R.id.view_control_4);
                viewStub4.setLayoutResource(layout);
                viewStub4.inflate();
                control4 = (ImageViewClickAnimation) findViewById(R.id.control_4);
                control4.setOnStartActivityListener(this);
                control4.setOnLongClickListener(this);
                break;
            case 4:
                viewStub5 = (ViewStub) findViewById(R.id.view_control_5);
                viewStub5.setLayoutResource(layout);
                viewStub5.inflate();
                control5 = (ImageViewClickAnimation) findViewById(R.id.control_5);
                control5.setOnStartActivityListener(this);
                control5.setOnLongClickListener(this);
                break;
            case 5:
                viewStub6 = (ViewStub) findViewById(R.id.view_control_6);
                viewStub6.setLayoutResource(layout);
                viewStub6.inflate();
                control6 = (ImageViewClickAnimation) findViewById(R.id.control_6);
                control6.setOnStartActivityListener(this);
                control6.setOnLongClickListener(this);
                break;
            case 6:
                viewStub7 = (ViewStub) findViewById(R.id.view_control_7);
                viewStub7.setLayoutResource(layout);
                viewStub7.inflate();
                control7 = (ImageViewClickAnimation) findViewById(R.id.control_7);
                control7.setOnStartActivityListener(this);
                control7.setOnLongClickListener(this);
                break;
            case 7:
                viewStub8 = (ViewStub) findViewById(R.id.view_control_8);
                viewStub8.setLayoutResource(layout);
                viewStub8.inflate();
                control8 = (ImageViewClickAnimation) findViewById(R.id.control_8);
                control8.setOnStartActivityListener(this);
                control8.setOnLongClickListener(this);
                break;
            // Positions outside 0 to 7 are ignored and get no tag.
            default:
                return;
        }
        // only custom actions are tagged with their position
        if (layout != R.layout.custom_action_1_stub)
            return;
        // Only custom actions carry a tag, which is their slot index as a string. Slot 2 gets "2",
        // and built-in layouts stay untagged.
        switch (position) {
            case 0:
                control1.setTag("0");
                return;
            case 1:
                control2.setTag("1");
                return;
            case 2:
                control3.setTag("2");
                return;
            case 3:
                control4.setTag("3");
                return;
            case 4:
                control5.setTag("4");
                return;
            case 5:
                control6.setTag("5");
                return;
            case 6:
                control7.setTag("6");
                return;
            case 7:
                control8.setTag("7");
                return;
            default:
        }
    }

    /**
     * With an overlay or the timeout chooser open, or with no panel, back closes the whole control
     * center at once. Otherwise the panel plays its exit animation, and onAnimationEnd then closes
     * it.
     */
    public final void handleBackKey() {
        try {
            if (screenTimeOutLayout != null && screenTimeOutLayout.getVisibility() == View.VISIBLE
                    || isChildAdded(brightnessPermissionView)
                    || isChildAdded(soundModeView)
                    || isChildAdded(flashView)
                    || isChildAdded(musicExpandedView)
                    || controlLayout == null) {
                hidePanels();
            }
            else if (!animating) {
                // Type 4 fades, types 0 to 3 slide in their own directions, and any other value
                // slides down.
                switch (animationType) {
                    case 4:
                        controlLayout.startAnimation(fadeOutAnimation);
                        break;
                    case 0:
                        controlLayout.startAnimation(slideUpAnimation);
                        break;
                    case 2:
                        controlLayout.startAnimation(slideRightOutAnimation);
                        break;
                    case 1:
                        controlLayout.startAnimation(slideLeftOutAnimation);
                        break;
                    case 3:
                        controlLayout.startAnimation(slideDownAnimation);
                        break;
                    default:
                        controlLayout.startAnimation(slideDownAnimation);
                        break;
                }
            }
        }
        catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * Central close path: cancels the inactivity timer, closes every overlay, and asks the service
     * to close the window. A tap on the root outside the panel, by contrast, closes only the
     * overlays.
     */
    public final void hidePanels() {
        if (hideHandler != null && hideRunnable != null)
            hideHandler.removeCallbacks(hideRunnable);
        if (screenTimeOutLayout != null && screenTimeOutLayout.getVisibility() == View.VISIBLE)
            screenTimeOutLayout.setVisibility(View.GONE);
        if (isChildAdded(brightnessPermissionView))
            removeView(brightnessPermissionView);
        if (isChildAdded(soundModeView))
            removeView(soundModeView);
        if (isChildAdded(flashView))
            removeView(flashView);
        if (isChildAdded(musicExpandedView))
            removeView(musicExpandedView);
        // Without a host the overlays are removed but the window stays.
        if (backKeyListener == null)
            return;
        ((ControlCenterService) backKeyListener).closeControlCenter();
    }

    /**
     * Called with the current screen size, which the drag and spring formulas use. The height is
     * refreshed only while the panel is visible, since a hidden panel may not report a useful
     * height.
     */
    public void updateDimensions(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        if (controlLayout != null && controlLayout.getVisibility() == View.VISIBLE) {
            controlHeight = controlLayout.getHeight();
        }
    }

    /**
     * True only when the view is currently a direct child of this layout. A null view, or any
     * throw, counts as absent.
     */
    public final boolean isChildAdded(View view) {
        if (view != null) {
            try {
                if (indexOfChild(view) != -1)
                    return true;
            }
            catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * Hides the arrow while the toast shows and brings it back 4 s later. Removing the pending
     * fade-in first restarts that countdown, so toasts at 0 s and 2 s bring the arrow back at 6 s.
     */
    public final void showStatusToast(String text) {
        if (arrowDown == null || toastText == null || statusToast == null)
            return;
        arrowDown.animate().alpha(0.0f).setDuration(300L).start();
        arrowDown.removeCallbacks(arrowFadeInRunnable);
        arrowDown.postOnAnimationDelayed(arrowFadeInRunnable, 4000L);
        toastText.setText(text);
        statusToast.show();
    }

    /**
     * Fades the arrow back in over 800 ms. It is run after a toast and at each drag release.
     */
    public Runnable arrowFadeInRunnable = new Runnable() {
        @Override
        public void run() {
            arrowDown.animate().alpha(1.0f).setDuration(800L).start();
        }
    };

    /**
     * Below API 23 there is no policy-access gate, so the check passes whenever the notification
     * service exists.
     */
    public final boolean hasNotificationPolicyAccess() {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager != null && (Build.VERSION.SDK_INT < 23 ||
                notificationManager.isNotificationPolicyAccessGranted());
    }

    /**
     * The write-settings grant exists only from API 23. Earlier versions report true.
     */
    public final boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(context);
    }

    /**
     * Closes the panel first, then starts the permission activity in a new task, with the request
     * type passed as the intent action.
     */
    public final void openPermissionRequest(String permission) {
        try {
            hidePanels();
            Intent intent = new Intent(context, RequestPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(permission);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * The secure setting lists enabled listener components as flattened names separated by colons.
     * The check passes when any of them belongs to this package.
     */
    public final boolean isNotificationListenerEnabled() {
        try {
            String packageName = context.getPackageName();
            String enabledListeners = Settings.Secure.getString(context.getContentResolver(),
                    "enabled_notification_listeners");
            if (!TextUtils.isEmpty(enabledListeners)) {
                // Each part is parsed with unflattenFromString. Malformed parts parse to null and
                // are skipped.
                String[] names = enabledListeners.split(":");
                for (String name : names) {
                    ComponentName componentName = ComponentName.unflattenFromString(name);
                    if (componentName != null && TextUtils.equals(packageName,
                            componentName.getPackageName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * Resets the step tracker to the real volume and moves the icon and bar to match. It requires
     * soundModeController to be set.
     */
    public final void updateVolumeLevel() {
        lastVolumeLevel = soundModeController.getVolumeLevel();
        // The ratio is computed in integer arithmetic before the cast. With maxVolume 15 it is 17,
        // so level 7 gives progress 119; with 10 it is 25, so level 10 gives 250.
        int volumeProgress = (int) (soundModeController.getVolumeLevel() * ((float) (maxBrightness / maxVolume)));
        setIconVolume(volumeProgress);
        seekBarVolume.setProgress(volumeProgress);
    }

    /**
     * Marker with no methods. The implementation is reached by casting to ControlCenterService.
     */
    public interface OnBackKeyPressListener {}

    public void setOnBackKeyPressListener(OnBackKeyPressListener backKeyListener) {
        this.backKeyListener = backKeyListener;
    }

    /**
     * When set, the drag code never changes background alpha and instead calls finishExpand on the
     * service after a spring back.
     */
    public void setUseSamsungFrameworkToBlur(boolean useSamsungFrameworkToBlur) {
        this.useSamsungFrameworkToBlur = useSamsungFrameworkToBlur;
    }

    /**
     * Below API 21 the call is ignored entirely and super is not called. Otherwise the drawable is
     * kept so the drag code can change its alpha.
     */
    @Override
    public void setBackground(Drawable backgroundDrawable) {
        if (Build.VERSION.SDK_INT >= 21) {
            super.setBackground(backgroundDrawable);
            background = backgroundDrawable;
            // Finishes a spring back that could not fade an earlier background, by fading the new
            // one in from 0 to 255 over 300 ms.
            if (background != null && pendingAlphaReset) {
                ObjectAnimator.ofInt(background, "alpha", 0, 255).setDuration(300L).start();
            }
        }
    }

    /**
     * Set by the swipe handling outside this view during a drag, and cleared here on every
     * release.
     */
    public void setControlViewScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Plays the exit animation for the given type. Any value other than 0 to 2 slides down, and
     * the animation's end then closes the panel.
     */
    public void startSlideAnimation(int animationType) {
        // An exit is refused while a slider drag has ended without a new press, or while any
        // overlay or the timeout chooser is open. In that case nothing happens here.
        if (!seekBarTracking && (screenTimeOutLayout == null ||
                screenTimeOutLayout.getVisibility() != View.VISIBLE) && !isChildAdded(brightnessPermissionView)
                && !isChildAdded(soundModeView) && !isChildAdded(flashView)
                && !isChildAdded(musicExpandedView)) {
            if (controlLayout != null) {
                Animation animation;
                switch (animationType) {
                    case 0:
                        animation = slideUpAnimation;
                        break;
                    case 1:
                        animation = slideLeftOutAnimation;
                        break;
                    case 2:
                        animation = slideRightOutAnimation;
                        break;
                    default:
                        animation = slideDownAnimation;
                        break;
                }
                controlLayout.startAnimation(animation);
                return;
            }
            // With no panel to animate, it closes directly.
            hidePanels();
        }
    }
}
