/*
 * Shows a control-center music panel with track name, artist, cover art and previous, play/pause
 * and next buttons, and sends media keys to a player. It can follow playback in two ways, chosen
 * in onAttachedToWindow. If the "music_layout_expand" preference is on and this app's notification
 * listener is enabled, it tracks active media sessions: startMediaSessionTracking feeds
 * bindActiveController, whose callback fills the views through setMediaMetadataToView. Otherwise
 * metadataReceiver listens for player broadcasts. Both paths fall back to AlbumArtLoader for cover
 * art, and a taken key press goes to the bound controller or as an explicit broadcast to the
 * player stored in preferences.
 */
package com.solteno.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.MusicPlayerSettings;
import com.solteno.activity.RequestPermissionActivity;
import com.solteno.customui.ConstraintLayoutClickAnimation;
import com.solteno.customui.ImageViewClickAnimation;
import com.solteno.service.NotificationListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import unnamed.BitmapScaler;
import unnamed.ControlCenterView;
import unnamed.Interpolators;
import unnamed.PlayerInfo;
import unnamed.PreferenceProvider;
import unnamed.PreferenceStore;
import unnamed.ProviderPreferences;

/**
 * NewApi is suppressed for the whole class, so every media-session call has to keep its own
 * SDK_INT check against LOLLIPOP.
 */
@SuppressLint("NewApi")
@SuppressWarnings("SuspiciousNameCombination")
public class MusicPanelLayout extends ConstraintLayoutClickAnimation
        implements View.OnClickListener, PreferenceStore.PreferenceChangeListener, View.OnTouchListener {

    /**
     * Kept from the constructor and used for every system service, activity start and receiver
     * registration, so it must stay valid for as long as the view is attached.
     */
    public Context context;
    public Resources resources;
    public PreferenceStore preferences;
    public AudioManager audioManager;
    public TextView playerNameView;
    public TextView artistView;
    public ImageViewClickAnimation playerIconView;
    /**
     * Holds the user's chosen player (appName, packageName, className) as parsed by
     * loadPlayerFromPrefs; empty until the "music_player" preference is set.
     */
    public PlayerInfo playerConfig = new PlayerInfo();
    public ImageViewClickAnimation playPauseButton;
    /**
     * A single instance is shared by the previous, play/pause and next buttons and tells them
     * apart by view id.
     */
    public ControlClickListener controlClickListener = new ControlClickListener();
    /**
     * A PlaybackStateHandler, created in the constructor before any click can post to it.
     */
    public Handler handler;

    /**
     * Static, so every panel instance reads and writes the same play state. The click listener
     * flips it at once and PlaybackStateHandler corrects it later from AudioManager.
     */
    public static boolean musicActive;
    /**
     * Must be a ControlCenterView when set, because ControlClickListener casts it to restart that
     * view's auto-hide timer.
     */
    public ControlMusicListener controlMusicListener;

    public MediaSessionManager sessionManager; // MediaSession Manager
    public List<MediaController> controllers; // MediaControllers
    public MediaSessionManager.OnActiveSessionsChangedListener sessionsChangedListener; // Notify when active sessions were enabled or disabled
    public MediaController.Callback controllerCallback; // Notify state, metadata, etc. of active MediaController
    /**
     * Package that gets media keys and app launches. It is a playing session's package once a
     * controller is bound, and is reset to playerConfig.packageName when the session stops or is
     * destroyed.
     */
    public String activePackage;
    /**
     * Session currently bound by bindActiveController; while it is non-null, dispatchMediaKey
     * sends keys to it instead of broadcasting.
     */
    public MediaController activeController;

    /**
     * Builds the panel from R.layout.music_panel, registers itself for preference changes, wires
     * the three control buttons to controlClickListener for keys and to this view for the press
     * animation, and sets the initial play/pause icon from AudioManager. The cast of the
     * preference store to ProviderPreferences requires that implementation, and
     * loadPlayerFromPrefs runs last because it writes into the views found above.
     */
    public MusicPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.music_panel, this, true);
        resources = getResources();
        preferences = PreferenceProvider.getPreferenceStore(context);
        ((ProviderPreferences) preferences).addObserver(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The previous and next buttons are only kept as locals, since nothing later needs to
        // change their images.
        ImageViewClickAnimation previousButton = findViewById(R.id.previous);
        previousButton.setOnClickListener(controlClickListener);
        previousButton.setOnTouchListener(this);
        ImageViewClickAnimation nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(controlClickListener);
        nextButton.setOnTouchListener(this);
        playPauseButton = findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(controlClickListener);
        if (playPauseButton != null) {
            playPauseButton.setOnTouchListener(this);
            // The icon starts from the system's real music state rather than from the shared
            // static, which another panel may have left behind.
            musicActive = isMusicActive();
            playPauseButton.setImageResource(musicActive ? R.drawable.ic_pause : R.drawable.ic_play);
        }

        playerNameView = findViewById(R.id.player_name);
        // Taps on the track name, the artist and the player icon all go to onClick, which opens
        // the player app.
        playerNameView.setOnClickListener(this);
        playerNameView.setHorizontallyScrolling(true);
        // setSelected(true) lets a marquee ellipsize, if the layout sets one, run without the view
        // needing focus.
        playerNameView.setSelected(true);
        artistView = findViewById(R.id.player_artist);
        artistView.setOnClickListener(this);
        artistView.setHorizontallyScrolling(true);
        artistView.setSelected(true);

        playerIconView = findViewById(R.id.player_icon);
        playerIconView.setOnClickListener(this);

        // The handler only gets the AudioManager and the button, through weak references, so a
        // pending delayed message does not keep this view alive.
        handler = new PlaybackStateHandler(audioManager, playPauseButton);
        loadPlayerFromPrefs();
    }

    // Log tag of this panel
    public static String getLogTag() {
        // Constant tag with no state, usable without an instance.
        return "MusicPanelLayout";
    }

    /**
     * Settles the play/pause icon after a key press. The click listener guesses the new state at
     * once, and message 1 arrives three seconds later to read the real state from AudioManager.
     */
    public static class PlaybackStateHandler extends Handler {

        public WeakReference<AudioManager> managerRef;
        public WeakReference<ImageViewClickAnimation> buttonRef;

        public PlaybackStateHandler(AudioManager am, ImageViewClickAnimation button) {
            managerRef = new WeakReference<>(am);
            buttonRef = new WeakReference<>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message code 1 is handled; any other code is ignored.
            switch (msg.what) {
                case 1:
                    // If the AudioManager has been collected, music counts as inactive and the
                    // button shows the play icon.
                    final boolean isActive = managerRef != null
                            && managerRef.get() != null
                            && managerRef.get().isMusicActive();
                    musicActive = isActive;
                    if (buttonRef != null && buttonRef.get() != null) {
                        buttonRef.get().setImageResource(isActive ? R.drawable.ic_pause : R.drawable.ic_play);
                    }
                    break;
            }
        }
    }

    /**
     * Turns a button tap into a media key code, changes the play/pause icon at once, sends the
     * key, and then schedules a check of the real state.
     */
    public final class ControlClickListener implements OnClickListener {

        public void onClick(View view) {
            if (view == null) {
                return;
            }
            // Stays at MEDIA_PLAY_PAUSE for any view id not listed below.
            int keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
            switch (view.getId()) {
                case R.id.next:
                    keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                    break;
                case R.id.play_pause:
                    // The play/pause button sends HEADSETHOOK, not PLAY_PAUSE, and the icon is
                    // toggled before the key goes out. For example, when musicActive is true the
                    // icon becomes play and musicActive becomes false even if the player ignores
                    // the key; message 1 puts it right three seconds later.
                    keyCode = KeyEvent.KEYCODE_HEADSETHOOK;
                    if (musicActive) {
                        playPauseButton.setImageResource(R.drawable.ic_play);
                        musicActive = false;
                    } else {
                        playPauseButton.setImageResource(R.drawable.ic_pause);
                        musicActive = true;
                    }
                    break;
                case R.id.previous:
                    keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                    break;
            }

            MusicPanelLayout.dispatchMediaKey(MusicPanelLayout.this, keyCode);

            // Removing any earlier message first means quick repeated taps lead to one check,
            // three seconds after the last tap.
            handler.removeMessages(1);
            handler.sendMessageDelayed(handler.obtainMessage(1), 3000);

            if (controlMusicListener != null) {
                // This cast throws ClassCastException if the registered listener is not a
                // ControlCenterView.
                ControlCenterView controlCenterView = (ControlCenterView) controlMusicListener;
                ControlCenterView.hideHandler.removeCallbacks(controlCenterView.hideRunnable);
                // Restart the shared auto-hide timer so that tapping a control keeps the control
                // center open for another full hideDelay.
                ControlCenterView.hideHandler.postDelayed(controlCenterView.hideRunnable,
                        controlCenterView.hideDelay);
            }
        }
    }

    /**
     * Sends one press (ACTION_DOWN then ACTION_UP) of keyCode. It uses the bound media session if
     * there is one, and otherwise an explicit ACTION_MEDIA_BUTTON broadcast to the configured
     * player's component. Both events carry fresh uptime timestamps and repeat count 0.
     */
    public static void dispatchMediaKey(MusicPanelLayout panel, final int keyCode) {
        // Session tracking is started lazily here when listener access is granted but nothing is
        // bound yet, for example after the last session stopped and clearMediaSessions ran. If a
        // session is playing or matches the configured player, the key then goes to it straight
        // away.
        if (panel.isNotificationListenerEnabled()
                && panel.activeController == null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            panel.startMediaSessionTracking();
        }
        if (panel.activeController != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long eventTime = SystemClock.uptimeMillis();
            panel.activeController.dispatchMediaButtonEvent(
                    new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0));
            eventTime = SystemClock.uptimeMillis();
            panel.activeController.dispatchMediaButtonEvent(
                    new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keyCode, 0));
        } else { // fallback to the configured player
            // With no bound session, activePackage falls back to the configured package, so the
            // first key press after start-up still has a target.
            if (panel.activePackage == null) panel.activePackage = panel.playerConfig.packageName;
            // A broadcast needs both a package and a receiver class name. If either is null or
            // empty, the user is sent to the player settings and no key is sent.
            if (panel.activePackage == null || "".equals(panel.activePackage)
                    || panel.playerConfig.className == null || "".equals(panel.playerConfig.className)) {
                panel.openMusicPlayerSettings();
                return;
            }
            ComponentName componentName = new ComponentName(panel.activePackage,
                    panel.playerConfig.className);
            long eventTime = SystemClock.uptimeMillis();
            Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            downIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventTime, eventTime,
                    KeyEvent.ACTION_DOWN, keyCode, 0));
            downIntent.setComponent(componentName);
            // Ordered broadcasts with an explicit ComponentName reach only the configured
            // receiver, and the down and up events are sent as two separate intents.
            panel.context.sendOrderedBroadcast(downIntent, null);
            eventTime = SystemClock.uptimeMillis();
            Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            upIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventTime, eventTime,
                    KeyEvent.ACTION_UP, keyCode, 0));
            upIntent.setComponent(componentName);
            panel.context.sendOrderedBroadcast(upIntent, null);
        }
    }

    // open music player settings
    public final void openMusicPlayerSettings() {
        // FLAG_ACTIVITY_NEW_TASK is needed because context is whatever the view was inflated with
        // and may not be an Activity.
        Intent intent = new Intent(context, MusicPlayerSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // The start-activity listener is cast to ControlCenterView so its panels can be hidden
        // while the other activity is in front; any other listener type throws here.
        if (getOnStartActivityListener() != null) {
            ((ControlCenterView) getOnStartActivityListener()).hidePanels();
        }
    }

    /**
     * Reacts to two preference keys; a null key and any other key are ignored.
     */
    @Override
    public void onPreferenceChanged(String key, String type) {
        if (key == null) {
            return;
        }
        switch (key) {
            case "music_player":
                // Re-reading the player also resets activePackage to the new package, so later
                // broadcasts and launches go to the new choice.
                loadPlayerFromPrefs();
                break;
            case "music_layout_expand":
                try {
                    // Only the switch to session tracking is handled here: tracking starts, then
                    // the broadcast receiver is removed. Errors, such as a receiver that was never
                    // registered, are swallowed by the catch below.
                    if (preferences.getBoolean("music_layout_expand", false)
                            && isNotificationListenerEnabled()) {
                        startMediaSessionTracking();
                        unregisterMetadataReceiver();
                    }
                } catch (Throwable err) {
                    err.getMessage();
                }
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Picks the source of track data each time the view is attached. Any exception while
        // reading the preference leaves the flag false, so the broadcast receiver is used.
        super.onAttachedToWindow();
        boolean isNotificationListenerEnabled = false;
        try {
            isNotificationListenerEnabled = preferences.getBoolean("music_layout_expand", false)
                    && isNotificationListenerEnabled();
        } catch (Throwable ignored) {}
        if (isNotificationListenerEnabled) {
            // In the session path no broadcast receiver is registered, so onDetachedFromWindow's
            // unregister call fails and is swallowed.
            startMediaSessionTracking();
        } else {
            // Registers one receiver for a fixed list of "metadata changed", "play state changed"
            // and "playback complete" actions that various music players broadcast. Each
            // addActions call adds four actions to keep the list short.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.android.music.metachanged");
            intentFilter.addAction("com.android.music.playstatechanged");
            intentFilter.addAction("com.android.music.playbackcomplete");
            intentFilter.addAction("com.android.music.queuechanged");
            intentFilter.addAction("com.htc.music.playstatechanged");
            addActions(intentFilter, "com.htc.music.playbackcomplete", "com.htc.music.metachanged",
                    "com.miui.player.playstatechanged", "com.miui.player.playbackcomplete");
            addActions(intentFilter, "com.miui.player.metachanged", "com.rdio.android.metachanged",
                    "com.rdio.android.playstatechanged", "com.rhapsody.playstatechanged");
            addActions(intentFilter, "com.rhapsody.metachanged", "com.tbig.playerpro.metachanged",
                    "com.tbig.playerpro.playstatechanged", "com.tbig.playerprotrial.metachanged");
            addActions(intentFilter, "com.tbig.playerprotrial.playstatechanged",
                    "com.samsung.sec.android.MusicPlayer.playstatechanged",
                    "com.samsung.sec.android.MusicPlayer.playbackcomplete",
                    "com.samsung.sec.android.MusicPlayer.metachanged");
            addActions(intentFilter, "com.sec.android.app.music.playstatechanged",
                    "com.sec.android.app.music.playbackcomplete", "com.sec.android.app.music.metachanged",
                    "com.samsung.music.metachanged");
            addActions(intentFilter, "com.samsung.music.playbackcomplete", "com.samsung.music.playstatechanged",
                    "com.samsung.sec.metachanged", "com.samsung.sec.playbackcomplete");
            addActions(intentFilter, "com.samsung.sec.playstatechanged", "com.samsung.sec.android.metachanged",
                    "com.samsung.sec.android.playbackcomplete", "com.samsung.sec.android.playstatechanged");
            addActions(intentFilter, "com.samsung.MusicPlayer.metachanged",
                    "com.samsung.MusicPlayer.playstatechanged",
                    "com.samsung.MusicPlayer.playbackcomplete", "com.jrtstudio.AnotherMusicPlayer.metachanged");
            addActions(intentFilter, "com.jrtstudio.AnotherMusicPlayer.playstatechanged",
                    "com.jrtstudio.music.metachanged", "com.jrtstudio.music.playstatechanged",
                    "com.doubleTwist.androidPlayer.metachanged");
            addActions(intentFilter, "com.doubleTwist.androidPlayer.playstatechanged",
                    "com.pandora.android.metachanged", "com.pandora.android.playstatechanged", "com.nullsoft.winamp.playstatechanged");
            addActions(intentFilter, "com.nullsoft.winamp.metachanged", "com.e8tracks.playstatechanged",
                    "com.e8tracks.metachanged", "com.jetappfactory.jetaudio.playstatechanged");
            addActions(intentFilter, "com.jetappfactory.jetaudio.metachanged",
                    "com.jetappfactory.jetaudioplus.playstatechanged", "com.jetappfactory.jetaudioplus.metachanged",
                    "com.soundcloud.android.playstatechanged");
            addActions(intentFilter, "com.soundcloud.android.metachanged", "com.apple.android.music.playstatechanged",
                    "com.apple.android.music.metachanged", "com.spotify.music.playbackstatechanged");
            addActions(intentFilter, "com.spotify.music.metachanged", "fm.last.android.metachanged",
                    "com.amazon.mp3.metachanged", "com.andrew.apollo.metachanged");
            addActions(intentFilter, "com.real.IMP.playstatechanged", "com.real.IMP.playbackcomplete",
                    "com.real.IMP.metachanged", "com.sonyericsson.music.metachanged");
            addActions(intentFilter, "com.sonyericsson.music.playbackcontrol.ACTION_PLAYBACK_PLAY",
                    "com.sonyericsson.music.TRACK_COMPLETED", "com.sonyericsson.music.playbackcomplete",
                    "com.sonyericsson.music.playstatechanged");
            addActions(intentFilter, "com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED",
                    "com.sonyericsson.music.playbackcontrol.ACTION_PAUSED", "com.amazon.mp3.playstatechanged",
                    "com.maxmpz.audioplayer.playstatechanged");
            addActions(intentFilter, "fm.last.android.metachanged", "fm.last.android.playbackpaused",
                    "fm.last.android.playbackcomplete", "com.adam.aslfms.notify.playstatechanged");
            intentFilter.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
            // Registered on context, not on the view, so it stays active until
            // unregisterMetadataReceiver is called.
            context.registerReceiver(metadataReceiver, intentFilter);
        }
    }

    @Override
    public void onReset() {
    }

    /**
     * Opens the music app when the track name, artist or icon is tapped. With no player configured
     * it opens player settings instead; otherwise it launches activePackage, which can be a
     * different app that is currently playing.
     */
    @Override
    public void onClick(View v) {
        try {
            if (playerConfig.packageName == null || "".equals(playerConfig.packageName)) {
                openMusicPlayerSettings();
            } else {
                if (activePackage == null) activePackage = playerConfig.packageName;
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(activePackage);
                // A package with no launcher activity starts nothing, but the panels below are
                // still hidden.
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
                if (getOnStartActivityListener() != null) {
                    ((ControlCenterView) getOnStartActivityListener()).hidePanels();
                }
            }
        } catch (Throwable err) {
            // Any failure, such as a missing package or a failed activity start, is swallowed so
            // that a tap can never crash the panel.
            err.getMessage();
        }
    }

    /**
     * Fills the views from the extras of a player broadcast. Track and artist are read under
     * "track" and "artist" first and then under "TRACK_NAME" and "ARTIST_NAME". Cover art comes
     * from a "TRACK_URI" extra if there is one, otherwise from AlbumArtLoader.
     */
    public BroadcastReceiver metadataReceiver = new BroadcastReceiver() {

        public void onReceive(Context receiverContext, Intent intent) {
            if (intent != null) {
                try {
                    Bundle metadata = intent.getExtras();
                    if (metadata != null) {
                        String artist = metadata.getString("artist");
                        String album = metadata.getString("album");
                        String track = metadata.getString("track");
                        if (playerNameView != null) {
                            // When neither track key has a value, the previous title stays on
                            // screen; the artist, by contrast, is cleared below.
                            if (track != null && !track.isEmpty()) {
                                playerNameView.setText(track);
                            } else {
                                track = metadata.getString("TRACK_NAME");
                                if (track != null && !track.isEmpty()) {
                                    playerNameView.setText(track);
                                }
                            }
                        }
                        if (artistView != null) {
                            if (artist != null && !artist.isEmpty()) {
                                artistView.setText(artist);
                            } else {
                                artist = metadata.getString("ARTIST_NAME");
                                if (artist != null && !artist.isEmpty()) {
                                    artistView.setText(artist);
                                } else {
                                    artistView.setText("");
                                }
                            }
                        }

                        // The same Bundle is read again for an artwork URI. A non-empty value is
                        // used directly and the album lookup is skipped.
                        String trackUri = metadata.getString("TRACK_URI");
                        if (trackUri != null && !trackUri.isEmpty()) {
                            Uri uri = Uri.parse(trackUri);
                            try {
                                // The bitmap is decoded only to check that the URI yields an
                                // image. The view then loads the URI itself, and this copy is
                                // recycled straight away to free its pixels.
                                Bitmap audioBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                                if (audioBitmap != null) {
                                    if (uri != null && uri != Uri.EMPTY) {
                                        playerIconView.setImageURI(uri);
                                    }
                                    audioBitmap.recycle();
                                }
                            } catch(Throwable err) {
                                err.getMessage();
                            }
                        } else {
                            // Without READ_EXTERNAL_STORAGE the media store lookup would fail, so
                            // the permission screen is opened instead, and it hides the panels.
                            if (hasStoragePermission()) {
                                // artist here may already hold the "ARTIST_NAME" fallback, while
                                // album is only ever read from "album".
                                new AlbumArtLoader(context, playerIconView).execute(artist, album, track);
                            } else {
                                openPermissionActivity("EXTRA_STORAGE_PERMISSION");
                            }
                        }
                    }
                } catch (Throwable err) {
                    err.getMessage();
                }
            }
        }
    };

    /**
     * Starts RequestPermissionActivity in a new task with the given string as the intent action,
     * then hides the control-center panels the same way openMusicPlayerSettings does.
     */
    public final void openPermissionActivity(String action) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(action);
        context.startActivity(intent);

        if (getOnStartActivityListener() != null) {
            ((ControlCenterView) getOnStartActivityListener()).hidePanels();
        }
    }

    /**
     * Finds a cover image URI for (artist, album, track) off the main thread and shows it in the
     * icon view. The order is the media store's album art path, then the track's own artwork URI,
     * then common cover file names in the track's folder. Uri.EMPTY means nothing was found.
     */
    public static class AlbumArtLoader extends AsyncTask<String, Void, Object> {

        /**
         * Weak references let a finished task run after the panel is gone without holding it in
         * memory.
         */
        public WeakReference<Context> contextRef;
        public WeakReference<ImageViewClickAnimation> imageViewRef;

        public AlbumArtLoader(Context context, ImageViewClickAnimation imageView) {
            contextRef = new WeakReference<>(context);
            imageViewRef = new WeakReference<>(imageView);
        }

        /**
         * Takes exactly three strings: artist, album, track.
         */
        @Override
        public Object doInBackground(String... strings) {
            Uri u = null;
            String trackPath = null;

            try {
                String artist = strings[0];
                String album = strings[1];
                String track = strings[2];

                // A null in any of the three skips the lookup and returns Uri.EMPTY.
                if (artist != null && album != null && track != null) {
                    // An album reported as "<unknown>" gets no lookup at all.
                    if (album.equals("<unknown>")) {
                        return Uri.EMPTY;
                    }

                    // Single quotes are doubled so that they stay inside the SQL string literal.
                    // For example, the album Rock 'n' Roll becomes album ='Rock ''n'' Roll'.
                    String albumSelection = "album ='" + album.replaceAll("'", "''") + "' AND " + "artist ='"
                            + artist.replaceAll("'", "''") + "'";
                    Cursor qAlbumCurs = contextRef.get().getContentResolver().query(
                            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            new String[]{
                                    MediaStore.Audio.Albums._ID,
                                    MediaStore.Audio.Albums.ARTIST,
                                    MediaStore.Audio.Albums.ALBUM,
                                    MediaStore.Audio.Albums.ALBUM_ART
                            }, albumSelection, null, null);
                    // Only the first matching album row is used, and its art path must exist on
                    // disk before it is returned.
                    if ((qAlbumCurs != null) && (qAlbumCurs.moveToFirst())) {
                        String albumArtPath = qAlbumCurs.getString(qAlbumCurs
                                .getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                        if ((albumArtPath != null) && (new File(albumArtPath).exists())) {
                            u = Uri.fromFile(new File(albumArtPath));
                            qAlbumCurs.close();
                            return u;
                        }
                    }
                    if (qAlbumCurs != null) {
                        qAlbumCurs.close();
                    }
                    // The track query uses the same album and artist match as the album query, now
                    // against the audio media table, so that the file path of the first matching
                    // track can be found.
                    String trackSelection = "album ='" + album.replaceAll("'", "''") + "' AND " + "artist ='"
                            + artist.replaceAll("'", "''") + "'";
                    Cursor qTrackCurs = contextRef.get().getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[]{
                                    MediaStore.Audio.Media._ID,
                                    MediaStore.Audio.Media.DATA,
                                    MediaStore.Audio.Media.ARTIST,
                                    MediaStore.Audio.Media.ALBUM
                            }, trackSelection, null, null);
                    if ((qTrackCurs != null) && (qTrackCurs.moveToFirst())) {
                        int id = qTrackCurs.getInt(qTrackCurs.getColumnIndex(MediaStore.Audio.Media._ID));
                        trackPath = qTrackCurs
                                .getString(qTrackCurs.getColumnIndex(MediaStore.Audio.Media.DATA));
                        // This is the media provider's per-track artwork URI. It is only returned
                        // if it can be opened for reading, and the descriptor is closed straight
                        // away because only its existence is checked.
                        Uri sArtworkUri = Uri.parse("content://media/external/audio/media/" + id + "/albumart");
                        ParcelFileDescriptor pfd = null;
                        try {
                            pfd = contextRef.get().getContentResolver().openFileDescriptor(sArtworkUri, "r");
                        } catch (Throwable ignored) {
                            // no embedded artwork for this track
                        }
                        if (pfd != null) {
                            try {
                                pfd.close();
                            } catch (IOException ignored) {}
                            qTrackCurs.close();
                            return sArtworkUri;
                        }
                    }
                    if (qTrackCurs != null) {
                        qTrackCurs.close();
                    }

                    // Reached when neither the album table nor the embedded artwork gave an image
                    // but a track file path is known.
                    if (trackPath != null) {
                        // For /sdcard/Music/A/song.mp3 this yields the folder /sdcard/Music/A/.
                        // posIndex > 0 skips a bare file name, and also a path whose only slash is
                        // the leading one.
                        int posIndex = trackPath.lastIndexOf('/');
                        if (posIndex > 0) {
                            File file;
                            String albumCovPath = trackPath.substring(0, posIndex + 1);
                            ArrayList<String> candidatePaths = new ArrayList<>();

                            // The candidate names are tried in this list order, and the first file
                            // that exists wins, so "AlbumArt.jpg" beats "folder.jpg" in the same
                            // folder.
                            candidatePaths.add(albumCovPath + "AlbumArt.jpg");
                            candidatePaths.add(albumCovPath + "albumart.jpg");
                            candidatePaths.add(albumCovPath + "AlbumArt.png");
                            candidatePaths.add(albumCovPath + "albumart.png");
                            candidatePaths.add(albumCovPath + "Folder.jpg");
                            candidatePaths.add(albumCovPath + "folder.jpg");
                            candidatePaths.add(albumCovPath + "Folder.png");
                            candidatePaths.add(albumCovPath + "folder.png");
                            candidatePaths.add(albumCovPath + "Cover.jpg");
                            candidatePaths.add(albumCovPath + "cover.jpg");
                            candidatePaths.add(albumCovPath + "Cover.png");
                            candidatePaths.add(albumCovPath + "cover.png");
                            candidatePaths.add(albumCovPath + "Album.jpg");
                            candidatePaths.add(albumCovPath + "album.jpg");
                            candidatePaths.add(albumCovPath + "Album.png");
                            candidatePaths.add(albumCovPath + "album.png");

                            Iterator<String> candidates = candidatePaths.iterator();

                            // Loops until a candidate file exists. Running out of candidates
                            // returns Uri.EMPTY from inside the loop.
                            do {
                                String albumCovPathName;

                                if (!candidates.hasNext()) {
                                    return Uri.EMPTY;
                                }

                                albumCovPathName = candidates.next();
                                file = new File(albumCovPathName);
                            } while (!file.exists());

                            return Uri.fromFile(file);
                        }
                    }
                }
            } catch (Throwable err) {
                // A lost context (contextRef.get() returning null) or any query failure ends up
                // here and gives Uri.EMPTY.
                err.getMessage();
            }
            return Uri.EMPTY;
        }

        /**
         * Runs on the main thread. Uri.EMPTY is tested by identity, which works because
         * doInBackground returns that same constant object when it finds nothing.
         */
        @Override
        public void onPostExecute(Object u) {
            try {
                if (imageViewRef != null) {
                    Uri uri = (Uri) u;
                    if (uri != null && uri != Uri.EMPTY) {
                        // The full image is decoded and then scaled to the music_photo_art_size
                        // dimension before it is shown.
                        Bitmap audioBitmap = MediaStore.Images.Media.getBitmap(contextRef.get().getContentResolver(), uri);
                        imageViewRef.get().setImageBitmap(BitmapScaler.scale(audioBitmap,
                                contextRef.get().getResources().getDimensionPixelSize(R.dimen.music_photo_art_size)));
                    }
                }
            } catch(Throwable err) {
                err.getMessage();
            }
        }
    }

    /**
     * Parses the "music_player" preference, a JSON object with keys "app" (shown name), "pkg"
     * (package) and "name" (media button receiver class), into playerConfig and the views. The
     * artist is cleared first.
     */
    public final void loadPlayerFromPrefs() {
        String playerPref = preferences.getString("music_player",
                "");
        artistView.setText("");
        if (!"".equals(playerPref)) {
            try {
                // Fields are set in key order and any failure stops the rest. A missing "name"
                // key, or an app that is not installed (getApplicationIcon throws), leaves
                // className unchanged from before.
                JSONObject playerJson = new JSONObject(playerPref);
                playerConfig.appName = playerJson.getString("app");
                if (playerNameView != null) {
                    playerNameView.setText(playerConfig.appName);
                }
                playerConfig.packageName = playerJson.getString("pkg");
                // Loading a player always makes it the target for keys and launches, replacing any
                // package taken from a media session.
                activePackage = playerConfig.packageName;
                if (playerIconView != null) {
                    playerIconView.setImageDrawable(
                            context.getPackageManager().getApplicationIcon(playerConfig.packageName));
                }
                playerConfig.className = playerJson.getString("name");
            } catch (Throwable ignored) {
                ignored.getMessage();
            }
        } else {
            // An empty preference means no player has been chosen yet, so the title shows a prompt
            // instead.
            if (playerNameView != null) {
                playerNameView.setText(context.getString(R.string.choose_music_player_firstly));
            }
        }
    }

    /**
     * Adds four actions to the filter in one call.
     */
    private void addActions(IntentFilter intentFilter, String action, String action2, String action3, String action4) {
        intentFilter.addAction(action);
        intentFilter.addAction(action2);
        intentFilter.addAction(action3);
        intentFilter.addAction(action4);
    }

    /**
     * Calling this when the receiver is not registered throws IllegalArgumentException, which is
     * swallowed, so it can be called on every detach whichever path was used.
     */
    public final void unregisterMetadataReceiver() {
        try {
            if (context != null && metadataReceiver != null) {
                context.unregisterReceiver(metadataReceiver);
            }
        } catch (Throwable err) {
            err.getMessage();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Dropping pending message 1 stops a delayed icon update from reaching a detached view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        unregisterMetadataReceiver();
        // onAttachedToWindow starts the session tracking again.
        clearMediaSessions(this);

        super.onDetachedFromWindow();
    }

    /**
     * Scales the whole panel, not just the touched button, up on press and back on release. It
     * returns false so that the button's click listener still runs.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Grows to 110% on press and returns to 100% on release or when the gesture
                    // is cancelled.
                    animate().scaleX(1.1f).scaleY(1.1f).setDuration(350).setInterpolator(Interpolators.DEFAULT);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    animate().scaleX(1.0f).scaleY(1.0f).setDuration(350).setInterpolator(Interpolators.DEFAULT);
                    break;
            }
        }
        return false;
    }

    /**
     * Each time the panel becomes visible, the static play state and the icon are refreshed from
     * AudioManager, so a change made outside the panel shows up.
     */
    public void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE && playPauseButton != null) {
            musicActive = isMusicActive();
            playPauseButton.setImageResource(musicActive ? R.drawable.ic_pause : R.drawable.ic_play);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Has no methods; the listener is only used by casting it to ControlCenterView.
     */
    public interface ControlMusicListener {
    }

    public void setOnControlMusicListener(ControlMusicListener listener) {
        controlMusicListener = listener;
    }

    /**
     * Below Android M, permissions are granted at install time, so there is nothing to check at
     * runtime.
     */
    public final boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    public boolean isMusicActive() {
        return audioManager != null && audioManager.isMusicActive();
    }

    /**
     * Reads the secure setting that lists enabled notification listeners as colon-separated
     * flattened component names, for example "a.b/.Listener:c.d/.Other". It returns true if any
     * entry belongs to this app's package. An empty setting, entries that do not parse and any
     * exception all give false.
     */
    public final boolean isNotificationListenerEnabled() {
        try {
            final String pkgName = context.getPackageName();
            final String listenerNames = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            if (!TextUtils.isEmpty(listenerNames)) {
                final String[] names = listenerNames.split(":");
                for (String name : names) {
                    final ComponentName componentName = ComponentName.unflattenFromString(name);
                    if (componentName != null && TextUtils.equals(pkgName, componentName.getPackageName())) {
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
     * Needs listener access, because both the sessions listener and getActiveSessions pass the
     * NotificationListener component. Any earlier sessions-changed listener is removed first, so
     * repeated calls do not stack listeners.
     */
    public final void startMediaSessionTracking() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (sessionsChangedListener != null) {
                sessionManager.removeOnActiveSessionsChangedListener(sessionsChangedListener);
            }
            ComponentName listenerComponentName = new ComponentName(context, NotificationListener.class);
            // Each change to the active sessions replaces the list and binds again, so a player
            // that starts playing later is picked up.
            sessionsChangedListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> mediaControllers) {
                    synchronized (this) {
                        controllers = mediaControllers;
                        bindActiveController();
                    }
                }
            };
            sessionManager.addOnActiveSessionsChangedListener(sessionsChangedListener, listenerComponentName);
            synchronized (MusicPanelLayout.this) {
                // Sessions that are already active are bound at once instead of waiting for the
                // first change.
                controllers = sessionManager.getActiveSessions(listenerComponentName);
                bindActiveController();
            }
        }
    }

    /**
     * Binds at most one session to the shared controllerCallback. It walks controllers in the
     * order given and takes the first that is playing or, while nothing is bound, the first whose
     * package is the configured player.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void bindActiveController() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The callback is created once and reused for every session. clearMediaSessions
                // sets it back to null, so the next bind makes a new one.
                if (controllerCallback == null) {
                    controllerCallback = new MediaController.Callback() {
                        @Override
                        public void onMetadataChanged(MediaMetadata metadata) {
                            MusicPanelLayout.updateMetadata(MusicPanelLayout.this, metadata);
                        }

                        @Override
                        public void onPlaybackStateChanged(PlaybackState state) {
                            // A stopped or empty state tears down all session tracking and points
                            // keys back at the configured package. The next key press or
                            // preference change starts tracking again.
                            try {
                                if (state != null
                                        && (state.getState() == PlaybackState.STATE_STOPPED
                                        || state.getState() == PlaybackState.STATE_NONE)) {
                                    clearMediaSessions(MusicPanelLayout.this);
                                    activeController = null;
                                    activePackage = playerConfig.packageName;
                                }
                            } catch (Throwable e) {
                                e.getMessage();
                            }
                        }

                        // A destroyed session gets the same reset as a stopped one.
                        @Override
                        public void onSessionDestroyed() {
                            super.onSessionDestroyed();
                            clearMediaSessions(MusicPanelLayout.this);
                            activeController = null;
                            activePackage = playerConfig.packageName;
                        }
                    };
                }
                // Example: with [A paused and configured, B playing] and nothing bound, A matches
                // first through the configured-package test and the loop stops, so B is not looked
                // at. Once A is bound, only a playing session can replace it.
                for (MediaController controller : controllers) {
                    final String pkgName = controller.getPackageName();
                    if ((controller.getPlaybackState() != null
                            && controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING)
                            || (activeController == null
                            && pkgName.equals(playerConfig.packageName))) {
                        // The callback is taken off the old session before it moves to the new
                        // one, so events from the previous player stop reaching the views.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                && controllerCallback != null
                                && activeController != null) {
                            try {
                                synchronized (this) {
                                    activeController.unregisterCallback(controllerCallback);
                                }
                            } catch (Throwable e) {
                                e.getMessage();
                            }
                        }

                        activeController = controller;
                        activePackage = pkgName;
                        // The views are filled from the new session's current metadata straight
                        // away, before any change callback arrives.
                        setMediaMetadataToView(activeController.getMetadata());
                        activeController.registerCallback(controllerCallback);
                        break;
                    }
                }
            } catch (Throwable e) {
                e.getMessage();
            }
        }
    }

    /**
     * Static entry point used by the controller callback; it just forwards to
     * setMediaMetadataToView.
     */
    public static void updateMetadata(MusicPanelLayout panel, MediaMetadata metadata) {
        panel.setMediaMetadataToView(metadata);
    }

    /**
     * Shows the title and artist from session metadata, keeping the old text when a value is null
     * or empty. The art source is chosen in this order: art URI string, ART bitmap, ALBUM_ART
     * bitmap, then AlbumArtLoader, or the permission screen if storage access is missing.
     */
    private void setMediaMetadataToView(MediaMetadata metadata) {
        try {
            if (metadata != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String track = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                String album = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
                String uri = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
                if (track != null && !track.isEmpty()) {
                    playerNameView.setText(track);
                }
                if (artist != null && !artist.isEmpty()) {
                    artistView.setText(artist);
                }
                if (uri != null && !uri.isEmpty()) {
                    playerIconView.setImageURI(Uri.parse(uri));
                } else {
                    Bitmap bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                    if (bitmap != null) {
                        playerIconView.setImageBitmap(BitmapScaler.scale(bitmap,
                                resources.getDimensionPixelSize(R.dimen.music_photo_art_size)));
                    } else {
                        Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                        if (albumArt != null) {
                            playerIconView.setImageBitmap(BitmapScaler.scale(albumArt,
                                    resources.getDimensionPixelSize(R.dimen.music_photo_art_size)));
                        } else {
                            if (hasStoragePermission()) {
                                new AlbumArtLoader(context, playerIconView).execute(artist, album, track);
                            } else {
                                openPermissionActivity("EXTRA_STORAGE_PERMISSION");
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * Stops session tracking. It removes the sessions-changed listener, unregisters the shared
     * callback from every known controller, nulls the callback so it will be created again, and
     * empties the controller list. It does not clear activeController; the callers do that.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void clearMediaSessions(MusicPanelLayout panel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (panel.sessionManager != null) {
                    if (panel.sessionsChangedListener != null) {
                        panel.sessionManager
                                .removeOnActiveSessionsChangedListener(panel.sessionsChangedListener);
                    }
                    // The lock on the panel matches the one held while startMediaSessionTracking
                    // loads the first list of sessions.
                    synchronized (panel) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                && panel.controllerCallback != null) {
                            try {
                                for (MediaController controller : panel.controllers) {
                                    controller.unregisterCallback(panel.controllerCallback);
                                }
                                panel.controllerCallback = null;
                            } catch (Throwable err) {
                                err.getMessage();
                            }
                        }
                        // An empty list, not null, is set, so a later loop over controllers runs
                        // zero times.
                        panel.controllers = new ArrayList<>();
                    }
                }
            } catch (Throwable err) {
                err.getMessage();
            }
        }
    }
}
