/*
 * Expanded media-control panel: it shows the current track, artist, album art, player icon and
 * playback queue, and sends previous, next and play/pause keys to a music player. When the app is
 * an enabled notification listener, registerSessionListener gathers the active media sessions and
 * updateActiveController binds one of them; that controller's callback then pushes metadata and
 * queue changes into the views. With no bound controller, keys go as ordered ACTION_MEDIA_BUTTON
 * broadcasts to the player component that loadSavedPlayer reads from the "music_player"
 * preference. Missing album art is looked up by a background MediaStore and folder search.
 * activeController, activePackage, playerInfo and isPlaying are shared by the listeners, callbacks
 * and background tasks.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.pocolauncher.R;
import com.solteno.activity.MusicPlayerSettings;
import com.solteno.activity.RequestPermissionActivity;
import com.solteno.customui.CircleImageViewClickAnimation;
import com.solteno.customui.CustomLinearLayoutManager;
import com.solteno.customui.ImageViewClickAnimation;
import com.solteno.service.NotificationListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The view is registered as a preference observer in its constructor, so changes to the saved
 * player or the expand setting re-run player loading and session registration. Both listener
 * fields are cast to ControlCenterView where they are used, so whatever the host passes in must be
 * one.
 */
@TargetApi(24)
public class MusicLayoutExpanded extends FadeConstraintLayout
        implements View.OnClickListener, PreferenceStore.PreferenceChangeListener {
    public String TAG = "MusicLayoutExpanded";

    public Context context;
    public Resources resources;

    /**
     * Read for the "music_player" JSON string and the "music_layout_expand" flag; the constructor
     * casts it to ProviderPreferences to add the observer, so it must be that type.
     */
    public PreferenceStore preferences;

    /**
     * Source of the current and maximum volume that set the seek bar each time the view is
     * attached.
     */
    public SoundModeController volumeController;
    /**
     * Starts at 10 but is replaced by the controller's maximum in the constructor, before
     * onAttachedToWindow divides by it.
     */
    public int maxVolume = 10;
    /**
     * Seek bar range that volume is mapped onto: progress = level * (progressScale / maxVolume).
     */
    public int progressScale = 100;

    public RecyclerView queueRecycler;
    /**
     * Created lazily on the first non-null queue and then refilled in place, so the adapter keeps
     * one list object for its whole life.
     */
    public QueueAdapter queueAdapter;

    // UI of expanded
    public AppCompatImageView iconView;
    public ImageViewClickAnimation playPauseButton;
    public TextView trackText;
    public TextView artistText;
    public CircleImageViewClickAnimation albumArtView;
    public SeekBar seekBar;

    public AudioManager audioManager;

    /**
     * Local guess at the play state: the play/pause click flips it at once, and message 1 later
     * overwrites it with what AudioManager reports.
     */
    public boolean isPlaying = false;

    /**
     * Empty marker type; the click listener casts the registered instance to ControlCenterView to
     * reach its auto-hide timer.
     */
    public interface MusicControlListener {
    }
    public MusicControlListener controlListener;

    /**
     * Handler() binds to the looper of the thread that builds the view, so delayed message 1 runs
     * on the UI thread and can touch the views.
     */
    public Handler uiHandler = new PlaybackUiHandler();

    // ui thread handler
    public class PlaybackUiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; it is posted 3 seconds after a control click.
            switch (msg.what) {
                case 1:
                    // update play/pause button
                    isPlaying = isMusicActive();
                    if (playPauseButton != null) {
                        playPauseButton.setImageResource(isPlaying
                                ? R.drawable.ic_pause : R.drawable.ic_play);
                    }
                    // The album art spins while music plays and stops otherwise, so the icon and
                    // the animation stay in step.
                    if (albumArtView != null) {
                        if (isPlaying) {
                            Animation anim = albumArtView.rotateAnimation;
                            if (anim != null) {
                                albumArtView.startAnimation(anim);
                            }
                        } else {
                            Animation anim = albumArtView.rotateAnimation;
                            if (anim != null) {
                                anim.cancel();
                            }
                        }
                    }
                    break;
            }
        }
    }

    // control buttons listener
    public final class ControlClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Guards against a null view before its id is read.
            if (v == null) {
                return;
            }

            // Play/pause is sent when the clicked view has none of the known ids.
            int keyCodeMedia = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
            // Previous and next map straight to their media key codes; any other id keeps the
            // play/pause default.
            switch (v.getId()) {
                case R.id.previous_expand:
                    keyCodeMedia = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                    break;

                case R.id.next_expand:
                    keyCodeMedia = KeyEvent.KEYCODE_MEDIA_NEXT;
                    break;

                // Flip the icon and flag at once so the tap feels immediate; message 1 corrects
                // them 3 seconds later.
                case R.id.play_pause_expand:
                    if (isPlaying) {
                        playPauseButton.setImageResource(R.drawable.ic_play);
                        isPlaying = false;
                    } else {
                        playPauseButton.setImageResource(R.drawable.ic_pause);
                        isPlaying = true;
                    }
                    // The play/pause button sends the headset hook code rather than play/pause,
                    // after flipping the icon optimistically before the player confirms the state.
                    keyCodeMedia = KeyEvent.KEYCODE_HEADSETHOOK;
                    break;
            }

            // send key event
            sendMediaKey(MusicLayoutExpanded.this, keyCodeMedia);

            // update play/pause button after 3 seconds
            uiHandler.removeMessages(1);
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(1), 3000);

            // reschedule hiding of the control center view
            if (controlListener != null) {
                // Restarting the control-center hide timer keeps the panel open while the user is
                // still tapping.
                ControlCenterView controlCenterView = ((ControlCenterView) controlListener);
                ControlCenterView.hideHandler.removeCallbacks(controlCenterView.hideRunnable);
                ControlCenterView.hideHandler.postDelayed(controlCenterView.hideRunnable,
                        controlCenterView.hideDelay);
            }
        }
    }
    /**
     * One instance serves the previous, next and play/pause buttons; it tells them apart by view
     * id.
     */
    public ControlClickListener controlClickListener = new ControlClickListener();

    // player will launch after click on icon in callback panel
    public String activePackage;
    public MediaSessionManager sessionManager;
    /**
     * Set by updateActiveController, and cleared by the controller callback when the session is
     * destroyed, stopped or has no state.
     */
    public MediaController activeController;
    /**
     * Latest snapshot from the session manager, scanned in list order when choosing a controller.
     */
    public List<MediaController> activeControllers;
    public MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;
    /**
     * Created once and moved from controller to controller, so at most one controller feeds this
     * view at a time.
     */
    public MediaController.Callback controllerCallback;

    public interface ActivityStartListener {

    }
    /**
     * Also cast to ControlCenterView so that hidePanels can be called after launching an activity.
     */
    public ActivityStartListener startListener;

    /**
     * Filled from the saved preference JSON: app label, package name and the class name used as
     * the broadcast component.
     */
    public PlayerInfo playerInfo = new PlayerInfo();

    /**
     * Order matters: the layout is inflated before any findViewById, and loadSavedPlayer runs
     * after trackText and artistText are assigned because it writes to artistText without a null
     * check. Sessions are registered only with notification access, since getActiveSessions needs
     * it.
     */
    public MusicLayoutExpanded(Context context) {
        super(context);

        setId(R.id.layout_music_expanded);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.context = context;

        // Inflated with attachToRoot true, so the XML children become direct children of this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.music_layout_expanded, this, true);
        resources = getResources();
        preferences = PreferenceProvider.getPreferenceStore(this.context);
        ((ProviderPreferences) preferences).addObserver(this);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The default display height in pixels is used only to size the queue list.
        final WindowManager window = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;

        // get the music volume controller
        volumeController = new SoundModeController(context);
        maxVolume = volumeController.getMaxVolume();

        // queue list
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(context);
        queueRecycler = findViewById(R.id.music_layout_expanded_queue);
        queueRecycler.setHasFixedSize(true);
        ViewGroup.LayoutParams params = queueRecycler.getLayoutParams();
        // The queue gets a fixed share of the screen height, e.g. 2000 px / 4.2 = 476.19,
        // truncated to 476 px.
        params.height = (int) (height / 4.2f);
        queueRecycler.setLayoutParams(params);
        queueRecycler.setLayoutManager(layoutManager);
        // A vertical divider is drawn between queue rows.
        queueRecycler.addItemDecoration(new DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL));

        // player icon
        iconView = (AppCompatImageView) findViewById(R.id.icon_music_controller);

        // control buttons
        ImageViewClickAnimation previousButton = findViewById(R.id.previous_expand);
        previousButton.setOnClickListener(controlClickListener);

        ImageViewClickAnimation nextButton = findViewById(R.id.next_expand);
        nextButton.setOnClickListener(controlClickListener);

        playPauseButton = findViewById(R.id.play_pause_expand);
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(controlClickListener);
            // Sets the initial icon from the live audio state, not from a saved value.
            isPlaying = isMusicActive();
            playPauseButton.setImageResource((isPlaying)
                    ? R.drawable.ic_pause : R.drawable.ic_play);
        }

        trackText = findViewById(R.id.music_layout_expanded_track);
        trackText.setOnClickListener(this);
        trackText.setHorizontallyScrolling(true);
        // Selecting the TextView is what lets a marquee ellipsize scroll long text without focus;
        // the artist text below is set up the same way.
        trackText.setSelected(true);

        artistText = findViewById(R.id.music_layout_expanded_artist);
        artistText.setOnClickListener(this);
        artistText.setHorizontallyScrolling(true);
        artistText.setSelected(true);

        albumArtView = findViewById(R.id.music_layout_expanded_icon);
        albumArtView.setOnClickListener(this);

        seekBar = findViewById(R.id.music_layout_expanded_seekBar);
        // Both drawables are null-checked before tinting; the thumb becomes white and the track
        // semi-transparent white.
        if (seekBar.getThumb() != null && seekBar.getProgressDrawable() != null) {
            seekBar.getThumb().setColorFilter(ContextCompat.getColor(this.context, R.color.white),
                    PorterDuff.Mode.SRC_ATOP);
            seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this.context,
                    R.color.white_transparent), PorterDuff.Mode.SRC_ATOP);
        }
        // Seek bar changes go to a separate handler that receives this view.
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));

        // load player app
        loadSavedPlayer();

        // init session
        if (hasNotificationAccess()) {
            registerSessionListener();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Maps volume onto 0..100, e.g. level 5 with maxVolume 15 gives 5 * (100 / 15) = 33.3,
        // truncated to 33; it runs on every attach so external volume changes show up.
        int progress = (int) ((float) volumeController.getVolumeLevel()
                * ((float) progressScale / maxVolume));
        seekBar.setProgress(progress);
        // Refreshes the player icon in case the bound package changed while the view was detached.
        if (iconView != null && activePackage != null) {
            iconView.setImageBitmap(loadAppIcon(activePackage));
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // When shown, the icon is resynced and the rotation restarted if music is active; nothing
        // is cancelled here because detaching handles that.
        if (visibility == View.VISIBLE) {
            boolean isPlay = isMusicActive();
            if (playPauseButton != null) {
                isPlaying = isMusicActive();
                playPauseButton.setImageResource((isPlaying)
                        ? R.drawable.ic_pause : R.drawable.ic_play);
            }
            if (albumArtView != null && isPlay) {
                Animation anim = albumArtView.rotateAnimation;
                if (anim != null) {
                    albumArtView.startAnimation(anim);
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the album-art rotation so it does not keep running after the view leaves the
        // window.
        if (albumArtView != null) {
            Animation anim = albumArtView.rotateAnimation;
            if (anim != null) {
                anim.cancel();
            }
        }
    }

    /**
     * Returns a bitmap of the given package's icon at 15% of its intrinsic size, e.g. 192x192
     * becomes round(28.8) = 29 x 29. If drawing fails (package not found, zero intrinsic size,
     * null name) the ic_settings resource is decoded instead; if only the scaling fails, the
     * full-size drawn bitmap is kept.
     */
    public final Bitmap loadAppIcon(String pkg) {
        Bitmap appIcon;
        try {
            // Drawn into a bitmap, so icons that are not BitmapDrawable (adaptive icons) work too.
            Drawable icon = context.getPackageManager().getApplicationIcon(pkg);
            appIcon = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, appIcon.getWidth(), appIcon.getHeight());
            icon.draw(new Canvas(appIcon));
            try {
                float scale = 0.15f;
                appIcon = Bitmap.createScaledBitmap(appIcon,
                        Math.round(appIcon.getWidth() * scale),
                        Math.round(appIcon.getHeight() * scale),
                        true);
            } catch (Throwable t) {
                t.getMessage();
            }
        } catch (Throwable t) {
            appIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_settings);
        }
        return appIcon;
    }

    public void setOnControlMusicListener(MusicControlListener listener) {
        controlListener = listener;
    }

    // check music is playing
    public boolean isMusicActive() {
        if (audioManager == null) {
            return false;
        }
        return audioManager.isMusicActive();
    }

    // send media key
    public static void sendMediaKey(MusicLayoutExpanded expanded, int keyCode) {
        if (expanded.hasNotificationAccess()) {
            if (expanded.activeController == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    expanded.registerSessionListener();
                }
            }
        }
        if (expanded.activeController != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each event gets a fresh uptime, so the up event is stamped no earlier than the down
            // event.
            long uptime = SystemClock.uptimeMillis();
            expanded.activeController.dispatchMediaButtonEvent(new KeyEvent(uptime
                    , uptime
                    , KeyEvent.ACTION_DOWN
                    , keyCode
                    , 0));
            uptime = SystemClock.uptimeMillis();
            expanded.activeController.dispatchMediaButtonEvent(new KeyEvent(uptime
                    , uptime
                    , KeyEvent.ACTION_UP
                    , keyCode
                    , 0));
        } else {
            // Falls back to the saved player when no session has supplied a package.
            if (expanded.activePackage == null) {
                expanded.activePackage = expanded.playerInfo.packageName;
            }
            // A broadcast needs both package and class name; an empty or null value in either one
            // leads to the settings screen.
            if (expanded.activePackage == null || "".equals(expanded.activePackage)
                    || expanded.playerInfo.className == null || "".equals(expanded.playerInfo.className) ) {
                // start music player setting activity
                expanded.startMusicPlayerSettings();
            } else {
                // An explicit component sends the broadcast only to the saved player's receiver,
                // with no receiver permission required.
                ComponentName componentName = new ComponentName(expanded.activePackage,
                            expanded.playerInfo.className);
                long uptime = SystemClock.uptimeMillis();
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                KeyEvent keyEvent = new KeyEvent(uptime, uptime, KeyEvent.ACTION_DOWN, keyCode, 0);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                intent.setComponent(componentName);
                expanded.context.sendOrderedBroadcast(intent, null);

                uptime = SystemClock.uptimeMillis();
                intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                keyEvent = new KeyEvent(uptime, uptime, KeyEvent.ACTION_UP, keyCode, 0);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                intent.setComponent(componentName);
                expanded.context.sendOrderedBroadcast(intent, null);
            }
        }
        // The icon is refreshed after every key because the bound package may have changed; a null
        // package falls back to the settings icon inside loadAppIcon.
        if (expanded.iconView != null) {
            expanded.iconView.setImageBitmap(expanded.loadAppIcon(expanded.activePackage));
        }
    }

    // update queue list
    @android.annotation.SuppressLint("NewApi")
    private void setQueueToRecyclerView(List<MediaSession.QueueItem> queue) {
        try {
            if (queue == null) {
                queueRecycler.setVisibility(GONE);
            } else {
                queueRecycler.setVisibility(VISIBLE);
                if (queueAdapter == null) {
                    queueAdapter = new QueueAdapter(context, queue, -1);
                    queueRecycler.setAdapter(queueAdapter);
                } else if (queue.size() != 0 && queueAdapter.queue != null) {
                    if (queueAdapter.queue.size() > 0) {
                        queueAdapter.queue.clear();
                    }
                    queueAdapter.queue.addAll(queue);
                    queueAdapter.notifyDataSetChanged();
                }
            }
        } catch (Throwable t) {
            t.getMessage();
        }
    }

    /**
     * Finds the row of the playing title off the UI thread, then marks and scrolls to it on the UI
     * thread.
     */
    public class QueuePositionScroller extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            int index = 0;
            try {
                String musicTitle = (String) params[0];
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (queueAdapter != null && queueAdapter.queue != null) {
                        List queue = queueAdapter.queue;
                        // Takes the first item whose description title equals musicTitle exactly;
                        // with no match index stays 0, so the first row is selected.
                        for (int i = 0; i < queue.size(); i++) {
                            MediaSession.QueueItem queueItem = (MediaSession.QueueItem) queue.get(i);
                            if (queueItem.getDescription() != null
                                    && queueItem.getDescription().getTitle() != null
                                    && queueItem.getDescription().getTitle().equals(musicTitle)) {
                                index = i;
                                break;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.getMessage();
            }
            return index;
        }

        @Override
        public void onPostExecute(Object o) {
            // Unboxes the Integer returned by doInBackground.
            final int position = (int) o;
            try {
                if (queueRecycler != null && queueAdapter != null) {
                    // remember the previous selection and redraw both rows
                    int previous = queueAdapter.previousPosition = queueAdapter.selectedPosition;
                    queueAdapter.selectedPosition = position;
                    queueAdapter.notifyItemRangeChanged(previous, 1, null);
                    queueAdapter.notifyItemRangeChanged(position, 1, null);
                    queueRecycler.smoothScrollToPosition(position);
                }
            }catch (Throwable e) {
                e.getMessage();
            }
        }
    }

    // update album art and track info
    @android.annotation.SuppressLint("NewApi")
    private void setMediaMetadataToView(MediaMetadata metadata) {
        try {
            if (metadata != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String mTitle = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                String mArtist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                String mAlbum = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);

                final String albumArtUri = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);

                // title and artist
                if (mTitle != null && !mTitle.isEmpty()) {
                    trackText.setText(mTitle);
                    // update the position of the selected queue item
                    new QueuePositionScroller().execute(mTitle);
                }
                if (mArtist != null && !mArtist.isEmpty()) {
                    artistText.setText(mArtist);
                }

                // album art
                if (albumArtUri != null && !albumArtUri.isEmpty()) {
                    // set from metadata uri
                    albumArtView.setImageURI(Uri.parse(albumArtUri));
                } else {
                    // set from bitmap
                    Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                    if (albumArt != null) {
                        // Bitmaps are scaled to the album-art dimension resource before being
                        // shown.
                        albumArt = BitmapScaler.scale(albumArt,
                                resources.getDimensionPixelSize(R.dimen.music_photo_art_size));
                        albumArtView.setImageBitmap(albumArt);
                    } else {
                        albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                        if (albumArt != null) {
                            albumArt = BitmapScaler.scale(albumArt,
                                    resources.getDimensionPixelSize(R.dimen.music_photo_art_size));
                            albumArtView.setImageBitmap(albumArt);
                        } else {
                            // Below API 23 permissions are granted at install, so the check is
                            // skipped and the search runs.
                            boolean isStoragePermissionGranted = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int granted = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (granted != PackageManager.PERMISSION_GRANTED) {
                                    isStoragePermissionGranted = false;
                                }
                            }

                            if (isStoragePermissionGranted) {
                                new AlbumArtLoader().execute(mArtist, mAlbum, mTitle);
                            } else {
                                // request permission
                                Intent intent = new Intent(context, RequestPermissionActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The action string is how RequestPermissionActivity receives
                                // which permission to ask for.
                                intent.setAction("EXTRA_STORAGE_PERMISSION");
                                context.startActivity(intent);

                                // close control center panel
                                if (startListener != null) {
                                    ((ControlCenterView) startListener).hidePanels();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.getMessage();
        }
    }

    /**
     * Searches three places in turn and returns the first art found, or Uri.EMPTY. The order is
     * the album row's ALBUM_ART path, then the per-track albumart URI of the first matching track,
     * then cover image files in that track's folder.
     */
    public class AlbumArtLoader extends AsyncTask<String, Void, Uri> {

        AlbumArtLoader() {
        }

        @Override
        public Uri doInBackground(String[] objects) {
            try {
                final String artist = objects[0];
                final String album = objects[1];
                final String title = objects[2];

                // Any missing tag, or the MediaStore "<unknown>" album placeholder, ends the
                // search at once because a match on it would be meaningless.
                if (artist == null || album == null || title == null
                        || album.equals("<unknown>")) {
                    return Uri.EMPTY;
                }
                ContentResolver res = context.getContentResolver();
                Uri artUri = null;
                // album and artist
                String[] projection = {
                        BaseColumns._ID,
                        MediaStore.Audio.AudioColumns.ARTIST,
                        MediaStore.Audio.AlbumColumns.ALBUM,
                        MediaStore.Audio.AlbumColumns.ALBUM_ART
                };
                // Single quotes are doubled so a name such as Don't becomes album ='Don''t' and
                // matches as a literal.
                Cursor cursor = res.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        projection, "album ='" + album.replaceAll("'", "''") + "' AND " + "artist ='" + artist.replaceAll("'", "''") + "'", null, null);
                // Only the first matching album row is used, and its art path only if the file
                // exists on disk.
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
                    if (path != null) {
                        File imgFile = new File(path);
                        if (imgFile.exists()) {
                            artUri = Uri.fromFile(imgFile);
                            cursor.close();
                            return artUri;
                        }
                    }
                }
                // The cursor is closed on every path before being replaced by the track query.
                if (cursor != null) {
                    cursor.close();
                }
                // tracks of album and artist
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM},
                        "album ='" + album.replaceAll("'", "''") + "' AND " + "artist ='" + artist.replaceAll("'", "''") + "'", null, null);
                String musicPath = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int trackId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    musicPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    Uri thumbUri = Uri.parse("content://media/external/audio/media/" + trackId + "/albumart");
                    try {
                        // Opening a read descriptor only probes that art exists; it is closed at
                        // once and the URI itself is returned.
                        ParcelFileDescriptor pfd = context.getContentResolver().
                                openFileDescriptor(thumbUri, "r");
                        if (pfd != null) {
                            try {
                                pfd.close();
                            } catch  (IOException e) {
                                // ignore
                            }
                            cursor.close();
                            return thumbUri;
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // parent folder of track
                if (musicPath != null) {
                    // lastslash > 0 requires a folder part; e.g. /sdcard/Music/A/t.mp3 yields
                    // /sdcard/Music/A/ plus each name below.
                    int lastslash = musicPath.lastIndexOf('/');
                    if (lastslash > 0) {
                        List<String> strings = new ArrayList<>();
                        // common cover image file names in the track folder
                        strings.add(musicPath.substring(0, lastslash + 1) +"AlbumArt.jpg");
                        strings.add(musicPath.substring(0, lastslash + 1) + "albumart.jpg");
                        strings.add(musicPath.substring(0, lastslash + 1) + "AlbumArt.png");
                        strings.add(musicPath.substring(0, lastslash + 1) + "albumart.png");
                        strings.add(musicPath.substring(0, lastslash + 1) + "Folder.jpg");
                        strings.add(musicPath.substring(0, lastslash + 1) + "folder.jpg");
                        strings.add(musicPath.substring(0, lastslash + 1) + "Folder.png");
                        strings.add(musicPath.substring(0, lastslash + 1) + "folder.png");
                        strings.add(musicPath.substring(0, lastslash + 1) + "Cover.jpg");
                        strings.add(musicPath.substring(0, lastslash + 1) + "cover.jpg");
                        strings.add(musicPath.substring(0, lastslash + 1) + "Cover.png");
                        strings.add(musicPath.substring(0, lastslash + 1) + "cover.png");
                        strings.add(musicPath.substring(0, lastslash + 1) + "Album.jpg");
                        strings.add(musicPath.substring(0, lastslash + 1) + "album.jpg");
                        strings.add(musicPath.substring(0, lastslash + 1) + "Album.png");
                        strings.add(musicPath.substring(0, lastslash + 1) + "album.png");
                        for (String path : strings) {
                            File file = new File(path);
                            if (file.exists()) {
                                return Uri.fromFile(file);
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                t.getMessage();
            }
            // Reached when every stage finds nothing or an exception was swallowed.
            return Uri.EMPTY;
        }

        @Override
        public void onPostExecute(Uri uri) {
            // The reference comparison works because doInBackground returns the Uri.EMPTY instance
            // itself; an empty result leaves the current art untouched.
            if (uri != null && uri != Uri.EMPTY) {
                albumArtView.setImageURI(uri);
            }
        }
    }

    // check whether this app is an enabled notification listener
    public final boolean hasNotificationAccess() {
        try {
            String packageName = context.getPackageName();
            String flatNotificationListeners = Settings.Secure.getString(context.getContentResolver(),
                    "enabled_notification_listeners");
            if (!TextUtils.isEmpty(flatNotificationListeners)) {
                String[] names = flatNotificationListeners.split(":");
                for (int i = 0; i < names.length; i++) {
                    ComponentName componentName = ComponentName.unflattenFromString(names[i]);
                    if (componentName != null && TextUtils.equals(packageName, componentName.getPackageName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            t.getMessage();
        }
        return false;
    }

    /**
     * Removing the previous listener first keeps repeated calls from stacking listeners on the
     * session manager. The listener is keyed to this app's NotificationListener component. The
     * immediate getActiveSessions call is needed because the listener fires only on later changes.
     */
    public final void registerSessionListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sessionManager = (MediaSessionManager)
                    context.getSystemService(Context.MEDIA_SESSION_SERVICE);
            if (sessionsListener != null) {
                sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
            }
            ComponentName componentName = new ComponentName(context, NotificationListener.class);
            sessionsListener =
                    new MediaSessionManager.OnActiveSessionsChangedListener() {

                        @Override
                        public void onActiveSessionsChanged(List<MediaController> controllers) {
                            synchronized (this) {
                                activeControllers = controllers;
                                updateActiveController();
                            }
                        }
                    };
            // Each call replaces the previous listener, and this method runs from the
            // constructor, loadSavedPlayer, sendMediaKey and preference changes.
            sessionManager.addOnActiveSessionsChangedListener(sessionsListener, componentName);
            synchronized (this) {
                // getActiveSessions throws SecurityException when notification access is not
                // granted; the constructor, sendMediaKey and preference changes check it first.
                activeControllers = sessionManager.getActiveSessions(componentName);
                updateActiveController();
            }
        }
    }

    // update track info, this method will check which player is in condition to displays on UI
    public final void updateActiveController() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            if (controllerCallback == null) {
                controllerCallback = new MediaController.Callback() {
                    @Override
                    public void onSessionDestroyed() {
                        super.onSessionDestroyed();
                        activeController = null;
                        activePackage = playerInfo.packageName;
                    }

                    @Override
                    public void onSessionEvent(String event, Bundle extras) {
                        super.onSessionEvent(event, extras);
                    }

                    @Override
                    public void onPlaybackStateChanged(PlaybackState state) {
                        // Stopped or no-state sessions unbind the same way; paused sessions stay
                        // bound.
                        if (state != null && (state.getState() == PlaybackState.STATE_STOPPED
                                || state.getState() == PlaybackState.STATE_NONE)) {
                            activeController = null;
                            activePackage = playerInfo.packageName;
                        }
                    }

                    @Override
                    public void onMetadataChanged(MediaMetadata metadata) {
                        // Metadata and queue updates from the bound session go through the same
                        // paths as the initial binding.
                        updateMetadata(MusicLayoutExpanded.this, metadata);
                    }

                    @TargetApi(24)
                    @Override
                    public void onQueueChanged(List<MediaSession.QueueItem> queue) {
                        updateQueue(MusicLayoutExpanded.this, queue);
                    }
                };
            }
            // search controller in sessions
            for (MediaController controller : activeControllers) {
                final String pkg = controller.getPackageName();
                // check controller state playing
                boolean shouldBind = false;
                PlaybackState state = controller.getPlaybackState();
                if (state != null && (state.getState() == PlaybackState.STATE_PLAYING)) {
                    shouldBind = true;
                }
                if (shouldBind == false) {
                    // test in case of previous controller
                    if (activeController == null) {
                        if (pkg.equals(playerInfo.packageName)) {
                            shouldBind = true;
                        }
                    }
                }
                // is active controller ?
                if (shouldBind) {
                    // unregister callback from the previous controller
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (controllerCallback != null && activeController != null) {
                                try {
                                    activeController.unregisterCallback(controllerCallback);
                                } catch (Throwable t) {
                                    t.getMessage();
                                }
                            }
                        }
                    } catch (Throwable t) {
                        t.getMessage();
                    }
                    // set track info
                    activeController = controller;
                    activePackage = pkg;
                    // set it
                    updateMetadata(MusicLayoutExpanded.this, controller.getMetadata());
                    // queue list
                    updateQueue(MusicLayoutExpanded.this, controller.getQueue());
                    // register controller
                    controller.registerCallback(controllerCallback);
                    break;
                }
            }
        } catch (Throwable t) {
            t.getMessage();
        }
    }

    /**
     * Static entry point used from the controller callback to reach the private metadata update.
     */
    public static void updateMetadata(MusicLayoutExpanded musicLayout, MediaMetadata metadata) {
        musicLayout.setMediaMetadataToView(metadata);
    }

    /**
     * Static entry point used from the controller callback to reach the private queue update.
     */
    public static void updateQueue(MusicLayoutExpanded musicLayout,
                                    List<MediaSession.QueueItem> queue) {
        musicLayout.setQueueToRecyclerView(queue);
    }

    /**
     * The preference holds JSON with keys "app", "pkg" and "name". getString throws on a missing
     * key, and the catch then stops the fill part-way: with "name" missing, the app label and
     * package are set but className keeps its old value and no session registration runs. A
     * SecurityException from registerSessionListener when access is missing is caught here too. An
     * empty preference shows a prompt to pick a player.
     */
    public final void loadSavedPlayer() {
        String playerString = preferences.getString("music_player", "");
        // Cleared first so a stale artist does not sit under the new player's name.
        artistText.setText("");
        if (!"".equals(playerString)) {
            try {
                JSONObject jsonObject = new JSONObject(playerString);
                playerInfo.appName = jsonObject.getString("app");
                if (trackText != null) {
                    trackText.setText(playerInfo.appName);
                }
                playerInfo.packageName = jsonObject.getString("pkg");
                activePackage = playerInfo.packageName;
                if (iconView != null) {
                    iconView.setImageBitmap(loadAppIcon(playerInfo.packageName));
                }
                playerInfo.className = jsonObject.getString("name");
                // notify media session player listener
                registerSessionListener();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            if (trackText != null) {
                trackText.setText(context.getString(R.string.choose_music_player_firstly));
            }
        }
    }

    @Override
    public void onPreferenceChanged(String key, String type) {
        if (key == null) {
            return;
        }
        switch (key) {
            case "music_player":
                // music player has changed
                loadSavedPlayer();
                break;
            case "music_layout_expand":
                try {
                    boolean expand = false;
                    try {
                        // A read failure leaves expand false, so sessions are not registered.
                        expand = preferences.getBoolean(key, false);
                    } catch (Throwable t) {
                    }
                    // listen to media sessions
                    if (expand && hasNotificationAccess()) {
                        registerSessionListener();
                    }
                } catch (Throwable t) {
                    t.getMessage();
                }
                break;
        }
    }

    // launch player after user click on icon/artist/track
    @Override
    public void onClick(View v) {
        try {
            if (playerInfo.packageName == null || "".equals(playerInfo.packageName)) {
                startMusicPlayerSettings();
            } else {
                if (activePackage == null) {
                    activePackage = playerInfo.packageName;
                }
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(activePackage);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
                // close panels
                if (startListener != null) {
                    ((ControlCenterView) startListener).hidePanels();
                }
            }
        } catch (Throwable t) {
            t.getMessage();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the start work when the context is not an Activity; the panels
     * are then closed so the settings screen is visible.
     */
    public final void startMusicPlayerSettings() {
        // no player app chosen, just launch media control setting and close panel after that
        Intent intent = new Intent(context, MusicPlayerSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // close control center panel
        if (startListener != null) {
            ((ControlCenterView) startListener).hidePanels();
        }
    }

    public void setOnStartActivityListener(ActivityStartListener listener) {
        startListener = listener;
    }

    /**
     * Called through the parent layout; this view keeps no state that needs resetting.
     */
    @Override
    public void onReset() {
        // nothing to do
    }
}
