/*
 * Robolectric tests of the control-centre panel that ControlCenterService opens. They cover the
 * quick-setting tiles, the screen-timeout chooser, the brightness and volume sliders with their
 * sub-panels, the favourite-action slots, the launcher, flash, record and screenshot tiles, and
 * the gestures that close the panel. Each test calls open(), which asks the service to open the
 * panel and takes its controlView. service.viewAdded then tells whether the panel is still
 * attached; tiles that start another screen are expected to close it. The main looper is paused,
 * so idle(ms) moves its clock forward to run delayed toggles and animations. setUp clears shared
 * static state and runs AsyncTasks inline.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solteno.activity.CaptureScreenActivity;
import com.solteno.activity.ChooseClockSettings;
import com.solteno.activity.ChooseCustomActionSettings;
import com.solteno.activity.RequestPermissionActivity;
import com.solteno.customui.VerticalSeekBar;
import com.solteno.service.ControlCenterService;
import com.solteno.view.CalculatorActionView;
import com.solteno.view.CameraActionView;
import com.solteno.view.ClockActionView;
import com.solteno.view.CustomActionView;
import com.solteno.view.FlashActionView;
import com.solteno.view.RecordActionView;
import com.solteno.view.ScreenshotActionView;
import com.welrovan.pocolauncher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ControlCenterViewTest {

    /**
     * Joins the entries of the "favorite_action_choose" list that the tests write into
     * PreferenceProvider's store.
     */
    static final String SEPARATOR = "\u201a\u2017\u201a";

    Application app;
    ControlCenterService service;
    ControlCenterView view;

    @Before
    public void setUp() {
        // PreferenceProvider.store, RecordActionView.recorder and projectionData are static, so
        // each one is cleared to keep state from leaking between tests.
        PreferenceProvider.store = null;
        RecordActionView.recorder = null;
        ControlCenterService.projectionData = null;
        app = RuntimeEnvironment.getApplication();
        // Running AsyncTask work inline on the caller's thread makes its results visible as soon
        // as the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Only create() is run; the panel itself is built later by open().
        service = Robolectric.buildService(ControlCenterService.class).create().get();
    }

    /** Opens the panel as the service does on a drag from its edge handle. */
    void open() {
        service.openControlCenter();
        view = (ControlCenterView) service.controlView;
        // idle(0) runs only the tasks already due, without moving the clock.
        idle(0);
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock ahead by the given milliseconds and runs every task
        // that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void setCanWriteSettings(boolean allowed) {
        // Sets the app-op for writing system settings on this uid and package; MODE_ERRORED is the
        // denied state.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    String toast() {
        // The latest toast must be the very object the panel holds as statusToast, so a toast from
        // elsewhere fails the test before its text is read.
        assertTrue(ShadowToast.getLatestToast() == view.statusToast);
        return view.toastText.getText().toString();
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same instant, and meta state is 0; recycle returns
        // the event to the pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void wifiBluetoothAndSyncTilesFlipTheirSettingWithAToast() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Each setting starts opposite to the state the test expects: Wi-Fi off to on, Bluetooth
        // off to on, sync on to off.
        wifi.setWifiEnabled(false);
        BluetoothAdapter.getDefaultAdapter().disable();
        ContentResolver.setMasterSyncAutomatically(true);
        open();

        view.wifiAction.performClick();
        assertEquals(app.getString(R.string.wifi_on), toast());
        // The toast shows at once, but the setting is checked only after 300 ms, once the delayed
        // change has run.
        idle(300);
        assertTrue(wifi.isWifiEnabled());

        view.bluetoothAction.performClick();
        assertEquals(app.getString(R.string.bluetooth_on), toast());
        idle(300);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        view.syncAction.performClick();
        assertEquals(app.getString(R.string.sync_off), toast());
        idle(300);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // Flipping these three tiles leaves the panel open.
        assertTrue(service.viewAdded);
    }

    @Test
    public void rotationTileNeedsWriteSettingsPermission() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
        setCanWriteSettings(false);
        open();
        // Showing the system brightness on the slider asks for nothing.
        assertTrue(service.viewAdded);
        // Without the write-settings grant, the tile starts RequestPermissionActivity with the
        // settings action and closes the panel.
        view.rotateAction.performClick();
        Intent request = nextStarted();
        assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("EXTRA_SETTINGS_PERMISSION", request.getAction());
        assertFalse(service.viewAdded);

        setCanWriteSettings(true);
        open();
        // With the grant, the tile changes ACCELEROMETER_ROTATION from 1 to 0 after the delay.
        view.rotateAction.performClick();
        assertEquals(app.getString(R.string.orientation_on), toast());
        idle(300);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
    }

    @Test
    public void silentTileNeedsPolicyAccess() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        open();
        // Without policy access, the tile opens the policy-access settings and closes the panel.
        view.silentAction.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextStarted().getAction());
        assertFalse(service.viewAdded);

        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        open();
        view.silentAction.performClick();
        assertEquals(app.getString(R.string.do_not_disturb_on), toast());
        idle(300);
        // With access, the ringer goes from normal to silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void airplaneTileOpensItsSettingsAndClosesThePanel() {
        open();
        // The airplane tile does not flip anything itself; it opens the system settings and closes
        // the panel.
        view.airplaneAction.performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStarted().getAction());
        assertFalse(service.viewAdded);
    }

    @Test
    public void screenTimeoutChooserStoresThePickedTimeout() {
        setCanWriteSettings(true);
        open();
        view.timeOutAction.performClick();
        // The timeout chooser takes the place of the control layout until a choice is made.
        assertEquals(View.VISIBLE, view.screenTimeOutLayout.getVisibility());
        assertEquals(View.GONE, view.controlLayout.getVisibility());

        view.findViewById(R.id.time_out_2m).performClick();
        // The 2-minute choice stores 2 × 60 × 1000 = 120000 ms and brings the control layout back.
        assertEquals(120000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(View.GONE, view.screenTimeOutLayout.getVisibility());
        assertEquals(View.VISIBLE, view.controlLayout.getVisibility());
    }

    @Test
    public void slidersSetBrightnessAndVolume() {
        setCanWriteSettings(true);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // lastVolumeLevel is static, so it is reset to -1 to keep an earlier test's level out of
        // this one.
        ControlCenterView.lastVolumeLevel = -1;
        open();
        // On opening, the slider shows the system brightness of 10.
        assertEquals(10, view.seekBarBrightness.getProgress());
        assertTrue(service.viewAdded);

        int height = view.seekBarBrightness.getHeight();
        assertTrue(height > 0);
        // A touch at half the slider's height adds the brightness sub-panel on the DOWN event.
        touch(view.seekBarBrightness, MotionEvent.ACTION_DOWN, 10, height / 2f);
        assertTrue(view.isChildAdded(view.brightnessPermissionView));
        touch(view.seekBarBrightness, MotionEvent.ACTION_UP, 10, height / 2f);
        // y = 0 is the top of the vertical volume slider, its maximum.
        touch(view.seekBarVolume, MotionEvent.ACTION_DOWN, 10, 0);
        touch(view.seekBarVolume, MotionEvent.ACTION_UP, 10, 0);
        // Volume changes are applied on volumeThread, so its looper must run before the stream
        // volume is read.
        shadowOf(view.volumeThread.getLooper()).idle();

        int brightness = view.seekBarBrightness.getProgress();
        // Half the height of a 0 to 255 slider gives about 127, and the range allows for rounding
        // around that midpoint.
        assertTrue(brightness > 100 && brightness < 155);
        assertEquals(brightness, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        // The slider reads 255 at the top, and the stream reaches its own maximum, so the slider's
        // 0 to 255 range is scaled to the stream's steps.
        assertEquals(255, view.seekBarVolume.getProgress());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void slotsFollowTheFavouriteActions() {
        open();
        // With no favourites stored, the slots are flash, clock, calculator and camera, and there
        // is no fifth slot.
        assertTrue(view.findViewById(R.id.control_1) instanceof FlashActionView);
        assertTrue(view.findViewById(R.id.control_2) instanceof ClockActionView);
        assertTrue(view.findViewById(R.id.control_3) instanceof CalculatorActionView);
        assertTrue(view.findViewById(R.id.control_4) instanceof CameraActionView);
        assertNull(view.findViewById(R.id.control_5));

        // Three entries give three slots, so the fourth slot disappears; idle(0) lets the panel
        // rebuild from the changed store.
        PreferenceProvider.getPreferenceStore(app).edit().putString("favorite_action_choose", TextUtils.join(SEPARATOR,
                Arrays.asList("com.example.app", "com.welrovan.pocolauncher.control_screenshot",
                        "com.welrovan.pocolauncher.control_record"))).commit();
        idle(0);
        // An entry that names no control becomes a CustomActionView holding that package.
        assertEquals("com.example.app", ((CustomActionView) view.findViewById(R.id.control_1)).selectedPackage);
        assertTrue(view.findViewById(R.id.control_2) instanceof ScreenshotActionView);
        assertTrue(view.findViewById(R.id.control_3) instanceof RecordActionView);
        assertNull(view.findViewById(R.id.control_4));
    }

    static void install(Context context, String packageName) throws Exception {
        // Adds a "<package>.Main" activity with a MAIN/LAUNCHER filter, so the package manager can
        // resolve a launch intent for the package.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void launcherTilesStartTheSavedAppOrTheirChooser() throws Exception {
        install(app, "com.example.calc");
        // The empty clock and camera values mean no app is chosen for them, while the calculator
        // points to the installed package.
        PrefsHelper.getPreferences(app).edit().putString("clock_application", "")
                .putString("calculator_application", "com.example.calc")
                .putString("camera_application", "").commit();
        PreferenceProvider.getPreferenceStore(app).edit().putString("favorite_action_choose", TextUtils.join(SEPARATOR,
                Arrays.asList("com.welrovan.pocolauncher.control_clock", "com.welrovan.pocolauncher.control_calculator",
                        "com.welrovan.pocolauncher.control_camera", "", "com.example.calc"))).commit();
        int[] slots = {R.id.control_1, R.id.control_2, R.id.control_3, R.id.control_4, R.id.control_5};
        // The expected start for each slot: a clock with no app opens its chooser, the calculator
        // opens the installed Main, a camera with no app falls back to the still-image camera
        // action, the empty entry opens the custom-action chooser, and a plain package opens its
        // Main.
        String[] expected = {ChooseClockSettings.class.getName(), "com.example.calc.Main",
                MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, ChooseCustomActionSettings.class.getName(), "com.example.calc.Main"};
        for (int i = 0; i < slots.length; i++) {
            // The panel is reopened for each slot because every click closes it.
            open();
            view.findViewById(slots[i]).performClick();
            idle(400);
            Intent started = nextStarted();
            // Explicit intents are compared by class name, implicit ones by action.
            String target = started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
            assertEquals(expected[i], target);
            assertFalse(service.viewAdded);
        }
    }

    /** A device with a flash (camera "0" has a torch) and the camera permission granted. */
    CameraManager torch() {
        // A torch needs the camera permission, the flash feature and a camera whose
        // characteristics report a flash; camera "0" gets all of these here.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", characteristics);
        return cameras;
    }

    @Test
    public void flashTileTogglesTheTorchOrAsksForTheCamera() {
        CameraManager cameras = torch();
        // The device keeps its flash but loses the permission, so the tap asks for the camera.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        open();
        view.findViewById(R.id.control_1).performClick();
        Intent request = nextStarted();
        assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("EXTRA_CAMERA_PERMISSION", request.getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open();
        view.findViewById(R.id.control_1).performClick();
        idle(0);
        // The first tap turns the torch on and the second turns it off again.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        view.findViewById(R.id.control_1).performClick();
        idle(0);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void backTapOutsideAndDragsCloseOrKeepThePanel() {
        open();
        // The back key closes the panel once its 500 ms exit has run.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);
        assertFalse(service.viewAdded);

        open();
        // A tap near the top-left corner lands above the panel, which rests at the bottom of the
        // screen.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        idle(500);
        assertFalse(service.viewAdded);

        open();
        float top = view.controlLayout.getY();
        float x = view.getWidth() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, top + 60);
        // A drag of 100 pixels downward starts scrolling the panel.
        touch(view, MotionEvent.ACTION_MOVE, x, top + 160);
        assertTrue(view.scrolling);
        // The panel's top is placed at the finger's y, top + 160, not moved by the 100-pixel drag.
        assertEquals(top + 160, view.controlLayout.getY(), 1f);
        // Released after moving down past the slop: the panel leaves.
        touch(view, MotionEvent.ACTION_UP, x, top + 160);
        idle(500);
        assertFalse(service.viewAdded);

        // Released after moving up: it springs back to rest.
        open();
        touch(view, MotionEvent.ACTION_DOWN, x, top + 60);
        // A drag of 40 pixels upward is released, and after 2 s the panel is still attached and
        // back at its rest position of screenHeight - controlHeight.
        touch(view, MotionEvent.ACTION_MOVE, x, top + 20);
        touch(view, MotionEvent.ACTION_UP, x, top + 20);
        idle(2000);
        assertTrue(service.viewAdded);
        assertEquals(view.screenHeight - view.controlHeight, view.controlLayout.getY(), 1f);
    }

    @Test
    public void subPanelSlidersFollowTheDragAndSetBrightnessAndVolume() {
        setCanWriteSettings(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        open();
        // A touch at the top of the brightness slider opens the sub-panel with its slider at 255.
        touch(view.seekBarBrightness, MotionEvent.ACTION_DOWN, 10, 0);
        assertEquals(255, view.brightnessPermissionView.seekBar.getProgress());
        touch(view.seekBarBrightness, MotionEvent.ACTION_UP, 10, 0);
        // The volume thread and the main looper are both run so the sub-panel finishes its setup
        // before it is measured.
        shadowOf(view.volumeThread.getLooper()).idle();
        idle(0);
        VerticalSeekBar brightness = view.brightnessPermissionView.seekBar;
        // The sub-panel's slider is taller than the panel's own slider.
        assertTrue(brightness.getHeight() > view.seekBarBrightness.getHeight());
        touch(brightness, MotionEvent.ACTION_DOWN, 10, brightness.getHeight() / 2f);
        touch(brightness, MotionEvent.ACTION_UP, 10, brightness.getHeight() / 2f);
        int level = brightness.getProgress();
        assertTrue(level > 100 && level < 155);
        // A touch at the middle sets a level near half of 255, and that level is written to the
        // system setting.
        assertEquals(level, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        // a tap beside the sub-panel closes it, and the panel's slider shows the new level
        view.performClick();
        assertEquals(level, view.seekBarBrightness.getProgress());

        touch(view.seekBarVolume, MotionEvent.ACTION_DOWN, 10, 0);
        // The volume sub-panel opens in the same way, at 255 for a touch at the top.
        assertEquals(255, view.soundModeView.seekBar.getProgress());
        touch(view.seekBarVolume, MotionEvent.ACTION_UP, 10, 0);
        shadowOf(view.volumeThread.getLooper()).idle();
        idle(0);
        VerticalSeekBar volume = view.soundModeView.seekBar;
        // y equal to the slider's height is its bottom, so the stream drops to 0.
        touch(volume, MotionEvent.ACTION_DOWN, 10, volume.getHeight());
        touch(volume, MotionEvent.ACTION_UP, 10, volume.getHeight());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        view.performClick();
        assertEquals(0, view.seekBarVolume.getProgress());

        // without the write-settings grant, a drag on the brightness sub-panel asks for it
        touch(view.seekBarBrightness, MotionEvent.ACTION_DOWN, 10, 0);
        touch(view.seekBarBrightness, MotionEvent.ACTION_UP, 10, 0);
        shadowOf(view.volumeThread.getLooper()).idle();
        // The grant is withdrawn only after the sub-panel is open, so the touch inside the
        // sub-panel is the step that asks for it.
        setCanWriteSettings(false);
        touch(brightness, MotionEvent.ACTION_DOWN, 10, brightness.getHeight() / 2f);
        // The request uses the settings-permission action and closes the panel.
        assertEquals("EXTRA_SETTINGS_PERMISSION", nextStarted().getAction());
        assertFalse(service.viewAdded);
    }

    @Test
    public void closingTheStrobeTurnsTheTorchOff() {
        CameraManager cameras = torch();
        open();
        // A long press on the flash tile opens the strobe view instead of toggling the torch.
        view.findViewById(R.id.control_1).performLongClick();
        idle(0);
        // a lit phase of the strobe
        view.flashView.flashController.setTorch(true);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // A click on the panel closes the strobe; after 300 ms the torch is off and the strobe
        // view is gone.
        view.performClick();
        idle(300);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertFalse(view.isChildAdded(view.flashView));
    }

    @Test
    public void flashTileShowsATorchLeftOn() {
        torch();
        open();
        // The torch stays on when the panel closes, so the reopened tile must read its state and
        // show the on drawable.
        view.findViewById(R.id.control_1).performClick();
        idle(0);
        service.closeControlCenter();
        open();
        FlashActionView flash = (FlashActionView) view.findViewById(R.id.control_1);
        assertTrue(flash.flashOn);
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void volumeSliderSetsAStepItSetBefore() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        open();
        // The first drag to the top sets the stream to its maximum.
        touch(view.seekBarVolume, MotionEvent.ACTION_DOWN, 10, 0);
        touch(view.seekBarVolume, MotionEvent.ACTION_UP, 10, 0);
        shadowOf(view.volumeThread.getLooper()).idle();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        service.closeControlCenter();

        // The volume is changed to 4 from outside the panel, so the next drag to the top must
        // write the maximum again even though the slider's target is the same as before.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        open();
        touch(view.seekBarVolume, MotionEvent.ACTION_DOWN, 10, 0);
        touch(view.seekBarVolume, MotionEvent.ACTION_UP, 10, 0);
        shadowOf(view.volumeThread.getLooper()).idle();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    void favorites(String... actions) {
        // Joins the given actions with SEPARATOR into the store the panel reads.
        PreferenceProvider.getPreferenceStore(app).edit().putString("favorite_action_choose",
                TextUtils.join(SEPARATOR, actions)).commit();
    }

    @Test
    public void recordTileOfAReopenedPanelStopsTheRecording() {
        // An "enc.avc" encoder for 1920 by 1920 video/avc is registered and chosen in the
        // preferences, so the recorder has an encoder to use.
        ShadowMediaCodecList.addCodec(ScreenRecorderTest.encoder("enc.avc", MediaFormat.createVideoFormat("video/avc", 1920, 1920), new int[0]));
        PrefsHelper.getPreferences(app).edit().putString("preference_video_encode", "enc.avc").commit();
        // A stored result code and projection grant let recording start without asking for
        // consent.
        ControlCenterService.projectionResultCode = Activity.RESULT_OK;
        ControlCenterService.projectionData = ScreenRecorderTest.projectionGrant();
        favorites("com.welrovan.pocolauncher.control_record");
        open();
        view.findViewById(R.id.control_1).performClick();
        // The click closes the panel and starts recording on the static recorder.
        assertFalse(service.viewAdded);
        assertTrue(RecordActionView.recorder.isRecording());

        open();
        RecordActionView tile = (RecordActionView) view.findViewById(R.id.control_1);
        // While recording, the reopened tile shows the red record drawable, and a tap stops the
        // recording.
        assertEquals(R.drawable.action_record_red, shadowOf(tile.getDrawable()).getCreatedFromResId());
        tile.performClick();
        assertFalse(RecordActionView.recorder.isRecording());
    }

    @Test
    public void screenshotWithoutStorageAccessAsksForItBeforeTheCapture() {
        // Blanking WRITE_EXTERNAL_STORAGE in the package's requested permissions makes the storage
        // check fail; indexOf gives -1 and the write throws if the manifest does not list it.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)] = "";
        favorites("com.welrovan.pocolauncher.control_screenshot");
        open();
        view.findViewById(R.id.control_1).performClick();
        // The capture screen is started only after 300 ms.
        idle(300);
        Intent capture = nextStarted();
        assertEquals(CaptureScreenActivity.class.getName(), capture.getComponent().getClassName());

        // Building the capture activity makes it ask for the record permission first, and then it
        // finishes.
        CaptureScreenActivity activity = Robolectric.buildActivity(CaptureScreenActivity.class, capture).setup().get();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("EXTRA_RECORD_PERMISSION", request.getAction());
        // no capture consent is asked for
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLongPressOnAnAppSlotOpensItsChooser() {
        favorites("com.example.app");
        open();
        // A long press on an app slot opens the custom-action chooser and closes the panel.
        view.findViewById(R.id.control_1).performLongClick();
        assertEquals(ChooseCustomActionSettings.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(service.viewAdded);
    }
}
