/*
 * Builds the screen-recording settings screen from a preference XML and fills its encoder choices
 * from the device's "video/avc" and "audio/mp4a-latm" encoders. onAttach registers a
 * shared-preference listener and reads the advanced flag. onViewCreated looks up every preference,
 * disables it and starts the codec lookups; onVideoCodecsFound and onAudioCodecsFound then fill
 * the encoder lists and enable items, with advanced-only items enabled only while advanceMode is
 * true. onPreferenceChange vetoes video sizes, rates and bitrates the chosen encoder rejects, and
 * onSharedPreferenceChanged rebuilds the profile, bitrate and sample-rate lists after an encoder
 * or the audio switch changes. setAdvancedVisible, run from onResume and the menu, needs
 * onViewCreated to have set the preference fields first.
 */
package com.solteno.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.pocolauncher.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Locale;

import unnamed.BaseFragment;
import unnamed.CodecProfiles;
import unnamed.PrefsHelper;

/**
 * Listens to two sources: stored-preference writes, through the SharedPreferences listener
 * registered in onAttach, and pending edits on six preferences, through onPreferenceChange, which
 * can reject a value before it is stored.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RecordSetupViewFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    /**
     * Set in onActivityCreated and used by showToast as the toast context and as the thread to
     * post to.
     */
    public Activity activity;
    public Context context;
    /**
     * Taken from PrefsHelper in onAttach and used for every flag read and write here; this
     * fragment is registered on it until onDetach.
     */
    public SharedPreferences preferences;
    /**
     * Filled by onVideoCodecsFound, or listed on demand by findCodecByName if a lookup runs before
     * that callback; the later callback replaces the array.
     */
    public MediaCodecInfo[] videoCodecInfos;
    /**
     * Filled by onAudioCodecsFound, or listed on demand by updateAudioOptions when it is still
     * null.
     */
    public MediaCodecInfo[] audioCodecInfos;

    // general
    public ListPreference videoEncoderPref;
    public ListPreference audioEncoderPref;
    /**
     * Each of these fields is null until onViewCreated finds it by key, so every method that
     * touches them must run after that.
     */
    public ListPreference avcProfilePref;
    public ListPreference aacProfilePref;
    public ListPreference videoBitratePref;
    public ListPreference audioBitratePref;
    public ListPreference audioSampleRatePref;
    public ListPreference audioChannelPref;
    public ListPreference frameRatePref;
    public ListPreference iFrameIntervalPref;
    public ListPreference resolutionPref;
    public ListPreference orientationPref;
    public SwitchPreferenceCompat withAudioPref;

    // category
    public PreferenceScreen recordPreferenceScreen;
    public PreferenceCategory audioConfigCategory;
    public PreferenceCategory videoConfigCategory;

    // advance mode
    public boolean advanceMode = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.record_settings);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Registering here, before any view exists, means a change to a preference field can
        // arrive while those fields are still null; onSharedPreferenceChanged swallows the
        // resulting exception.
        preferences = PrefsHelper.getPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
        advanceMode = getBooleanPref("advance_mode");
    }

    @Override
    public void onDetach() {
        // Paired with the registration in onAttach so the preference store stops calling back into
        // a detached fragment.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for the
        // advanced/basic toggle.
        if (!hasOptionsMenu()) {
            setHasOptionsMenu(true);
        }

        // Fallback for when onAttach has not stored the context.
        if (this.context == null) {
            this.context = getContext();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();

        View view = getView();
        if (view != null) {
            RecyclerView recyclerView = view.findViewById(android.R.id.list);
            if (recyclerView != null) {
                // Stops the preference list from scrolling on its own when it sits inside another
                // scrolling container.
                recyclerView.setNestedScrollingEnabled(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.record_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles any item as the mode toggle. The title is set to the mode the next tap will
        // switch to, so turning advanced off shows "advance". The write also reaches
        // onSharedPreferenceChanged through the registered listener, which refreshes advanceMode.
        // Returning false leaves the event open to other handlers.
        if (item != null) {
            boolean oldValue = getBooleanPref("advance_mode");
            if (oldValue) {
                item.setTitle(R.string.advance);
                putBooleanPref("advance_mode", false);
                setAdvancedVisible(false);
            } else {
                item.setTitle(R.string.basic);
                putBooleanPref("advance_mode", true);
                setAdvancedVisible(true);
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored mode each time the screen returns; onViewCreated has already
        // assigned every preference field by this point.
        setAdvancedVisible(advanceMode);
    }

    public final void putBooleanPref(String key, boolean value) {
        // apply() stores the value asynchronously; any throwable is swallowed, so a failed write
        // leaves the old value without notice.
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Throwable t) {
            t.getMessage();
        }
    }

    public final boolean getBooleanPref(String key) {
        try {
            // An absent key or a failed read yields false, so advanced mode is off by default.
            return preferences.getBoolean(key, false);
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Besides enabling or disabling the advanced items, this physically removes the six video
     * items from their category in basic mode and adds them back in advanced mode. Only the
     * resolution and encoder items stay in basic mode.
     */
    public final void setAdvancedVisible(boolean visible) {
        frameRatePref.setEnabled(visible);
        videoBitratePref.setEnabled(visible);
        iFrameIntervalPref.setEnabled(visible);
        orientationPref.setEnabled(visible);
        avcProfilePref.setEnabled(visible);
        withAudioPref.setEnabled(visible);
        audioEncoderPref.setEnabled(visible);
        audioBitratePref.setEnabled(visible);
        audioSampleRatePref.setEnabled(visible);
        audioChannelPref.setEnabled(visible);
        aacProfilePref.setEnabled(visible);
        if (!visible) {
            videoConfigCategory.removePreference(frameRatePref);
            videoConfigCategory.removePreference(videoBitratePref);
            videoConfigCategory.removePreference(iFrameIntervalPref);
            videoConfigCategory.removePreference(orientationPref);
            videoConfigCategory.removePreference(avcProfilePref);
            videoConfigCategory.removePreference(withAudioPref);
        } else {
            videoConfigCategory.addPreference(frameRatePref);
            videoConfigCategory.addPreference(videoBitratePref);
            videoConfigCategory.addPreference(iFrameIntervalPref);
            videoConfigCategory.addPreference(orientationPref);
            videoConfigCategory.addPreference(avcProfilePref);
            videoConfigCategory.addPreference(withAudioPref);
            // The audio category is added back only when advanced mode is on and withAudioPref
            // is set. The early return skips the removal at the end.
            if (withAudioPref.isChecked()) {
                recordPreferenceScreen.addPreference(audioConfigCategory);
                updateAudioOptions(audioEncoderPref.getValue());
                return;
            }
        }
        // This line is reached when switching to basic mode, and also in advanced mode while
        // withAudioPref.isChecked() is false.
        recordPreferenceScreen.removePreference(audioConfigCategory);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getPreferenceManager() != null) {
            // Every lookup is cast straight to its type, so a key missing from
            // R.xml.record_settings throws here. Each item starts disabled until the codec lists
            // arrive.
            videoConfigCategory = (PreferenceCategory) getPreferenceManager().findPreference("category_video_config");
            videoEncoderPref = (ListPreference) getPreferenceManager().findPreference("preference_video_encode");
            videoEncoderPref.setTitle(R.string.video_encoder);
            videoEncoderPref.setEnabled(false);

            frameRatePref = (ListPreference) getPreferenceManager().findPreference("preference_frame_rate");
            frameRatePref.setTitle(R.string.frame_rate);
            frameRatePref.setEnabled(false);

            videoBitratePref = (ListPreference) getPreferenceManager().findPreference("preference_video_bitrate");
            videoBitratePref.setTitle(R.string.bitrate);
            videoBitratePref.setEnabled(false);

            iFrameIntervalPref = (ListPreference) getPreferenceManager().findPreference("preference_iframe");
            iFrameIntervalPref.setTitle(R.string.iframe_interval);
            iFrameIntervalPref.setEnabled(false);

            resolutionPref = (ListPreference) getPreferenceManager().findPreference("preference_resolution");
            resolutionPref.setTitle(R.string.resolution);
            resolutionPref.setEnabled(false);

            orientationPref = (ListPreference) getPreferenceManager().findPreference("preference_orientation");
            orientationPref.setTitle(R.string.orientation);
            orientationPref.setEnabled(false);

            avcProfilePref = (ListPreference) getPreferenceManager().findPreference("preference_avc_profile");
            avcProfilePref.setTitle(R.string.avc_profile);
            avcProfilePref.setEnabled(false);

            withAudioPref = (SwitchPreferenceCompat) getPreferenceManager().findPreference("record_with_audio");
            recordPreferenceScreen = (PreferenceScreen) getPreferenceManager().findPreference("record_preference_screen");

            audioConfigCategory = (PreferenceCategory) getPreferenceManager().findPreference("category_audio_config");
            audioEncoderPref = (ListPreference) getPreferenceManager().findPreference("preference_audio_encoder");
            audioEncoderPref.setTitle(R.string.audio_encoder);
            audioEncoderPref.setEnabled(false);

            audioBitratePref = (ListPreference) getPreferenceManager().findPreference("preference_audio_bitrate");
            audioBitratePref.setTitle(R.string.bitrate);
            audioBitratePref.setEnabled(false);

            audioSampleRatePref = (ListPreference) getPreferenceManager().findPreference("preference_audio_sample_rate");
            audioSampleRatePref.setTitle(R.string.sample_rate);
            audioSampleRatePref.setEnabled(false);

            audioChannelPref = (ListPreference) getPreferenceManager().findPreference("preference_audio_channel");
            audioChannelPref.setTitle(R.string.channels);
            audioChannelPref.setEnabled(false);

            aacProfilePref = (ListPreference) getPreferenceManager().findPreference("preference_aac_profile");
            aacProfilePref.setTitle(R.string.aac_profile);
            aacProfilePref.setEnabled(false);

            // Six items get change checks; the audio encoder is listed here, but
            // onPreferenceChange accepts it at once.
            videoEncoderPref.setOnPreferenceChangeListener(this);
            resolutionPref.setOnPreferenceChangeListener(this);
            audioEncoderPref.setOnPreferenceChangeListener(this);
            orientationPref.setOnPreferenceChangeListener(this);

            videoBitratePref.setOnPreferenceChangeListener(this);

            frameRatePref.setOnPreferenceChangeListener(this);

            // Both lookups report through callbacks: onVideoCodecsFound and onAudioCodecsFound
            // fill the encoder lists and enable items.
            CodecProfiles.loadCodecs("video/avc", this::onVideoCodecsFound);
            new CodecProfiles.CodecLoader(this::onAudioCodecsFound).execute("audio/mp4a-latm");

            // Builds the profile list from the stored encoder name right away; if the codec array
            // is still null, findCodecByName lists the codecs itself.
            updateAvcProfiles(videoEncoderPref.getValue());

            if (withAudioPref.isChecked()) {
                updateAudioOptions(audioEncoderPref.getValue());
            }

            // Stores true once every lookup and setup step above has run without throwing.
            putBooleanPref("record_setup_success", videoEncoderPref != null);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only four keys are handled; any other key changes nothing. Exceptions, such as a
        // preference field still being null, are swallowed.
        if (key == null) {
            return;
        }
        if (sharedPreferences == null) {
            return;
        }

        try {
            switch (key) {
                case "preference_video_encode":
                    // A new video encoder has its own profile levels, so the AVC profile entries
                    // are rebuilt from the new value.
                    updateAvcProfiles(videoEncoderPref.getValue());
                    break;

                case "preference_audio_encoder":
                    updateAudioOptions(audioEncoderPref.getValue());
                    break;

                case "record_with_audio":
                    // Shows or hides the whole audio category with the switch. When shown, its
                    // lists are rebuilt for the current audio encoder.
                    if (!withAudioPref.isChecked()) {
                        recordPreferenceScreen.removePreference(audioConfigCategory);
                    } else {
                        recordPreferenceScreen.addPreference(audioConfigCategory);
                        updateAudioOptions(audioEncoderPref.getValue());
                    }
                    break;

                case "advance_mode":
                    // Keeps the field in step with writes made by the menu toggle or elsewhere.
                    advanceMode = getBooleanPref(key);
                    break;
            }
        } catch (Throwable t) {
            t.getMessage();
        }
    }

    /**
     * Vetoes, with a toast, a size, frame rate or bit rate that the chosen video encoder cannot
     * do. The size is checked as the recorder will use it, swapped unless landscape.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == audioEncoderPref) {
            return true;
        }
        try {
            // The listener runs before the new value is stored, so the item being changed takes
            // newValue while the others are read from their stored values.
            final String codecName = preference == videoEncoderPref ? (String) newValue : getVideoEncoderValue();
            final MediaCodecInfo codec = findCodecByName(codecName);
            // An encoder name that matches no known codec, including null, lets the change through
            // unchecked.
            if (codec == null) {
                return true;
            }
            int[] resolution = getResolution();
            if (preference == resolutionPref) {
                // The resolution value must be in "WxH" form; a malformed value throws and is
                // caught below, which accepts the change.
                String[] parts = ((String) newValue).split("x");
                resolution = new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
            }
            // Orientation value "2" means landscape and keeps the stored order. Otherwise the pair
            // is swapped: "1920x1080" in portrait is checked as width 1080, height 1920.
            final boolean landscape = preference == orientationPref ? "2".equals(newValue) : isLandscapeSelected();
            final int width = resolution[landscape ? 0 : 1];
            final int height = resolution[landscape ? 1 : 0];
            final MediaCodecInfo.VideoCapabilities caps =
                    codec.getCapabilitiesForType("video/avc").getVideoCapabilities();
            // The size is checked for every item, so changing frame rate or bitrate is also
            // refused while the current size is unsupported.
            if (!caps.isSizeSupported(width, height)) {
                showToast(getString(R.string.unsupported_size), codecName, width, height);
                return false;
            }
            if (preference == frameRatePref
                    && !caps.areSizeAndRateSupported(width, height, Integer.parseInt((String) newValue))) {
                showToast(getString(R.string.unsupported_frame_rate), codecName, newValue, width, height);
                return false;
            }
            if (preference == videoBitratePref
                    && !caps.getBitrateRange().contains(1000 * Integer.parseInt((String) newValue))) {
                showToast(getString(R.string.unsupported_bitrate), codecName, newValue);
                return false;
            }
        } catch (Throwable t) {
            // Any exception, such as a number that fails to parse, falls through to true and lets
            // the change through.
            t.getMessage();
        }
        return true;
    }

    /**
     * Builds a text summary of each encoder for the given type: supported types, then video size,
     * rate, bitrate, AVC profile and color-format details, then audio rates, bitrate and channel
     * count when the codec reports them.
     */
    public static void logCodecInfos(MediaCodecInfo[] codecInfos, String mimeType) {
        for (MediaCodecInfo info : codecInfos) {
            final StringBuilder sb = new StringBuilder(512);
            final MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mimeType);
            sb.append("Encoder '").append(info.getName()).append('\'');
            sb.append("\n  supported : ").append(Arrays.toString(info.getSupportedTypes()));
            final MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();
            if (null != videoCaps) {
                sb.append("\n  Video capabilities:");
                sb.append("\n  Widths: ").append(videoCaps.getSupportedWidths());
                sb.append("\n  Heights: ").append(videoCaps.getSupportedHeights());
                sb.append("\n  Frame Rates: ").append(videoCaps.getSupportedFrameRates());
                sb.append("\n  Bitrate: ").append(videoCaps.getBitrateRange());
                if ("video/avc".equals(mimeType)) {
                    final MediaCodecInfo.CodecProfileLevel[] levels = caps.profileLevels;
                    sb.append("\n  Profile-levels: ");
                    for (MediaCodecInfo.CodecProfileLevel level : levels) {
                        sb.append("\n  ").append(CodecProfiles.profileName(level));
                    }
                }
                sb.append("\n  Color-formats: ");
                for (int c : caps.colorFormats) {
                    sb.append("\n  ");

                    // lookup the constant field of the color format
                    if (CodecProfiles.colorNames.size() == 0) {
                        for (final Field field : MediaCodecInfo.CodecCapabilities.class.getFields()) {
                            final int mod = field.getModifiers();
                            // static or final fields only
                            if ((mod & (Modifier.STATIC | Modifier.FINAL)) != 0) {
                                final String name = field.getName();
                                if (name.startsWith("COLOR_")) {
                                    try {
                                        final int color = field.getInt(null);
                                        CodecProfiles.colorNames.put(color, name);
                                    } catch (final IllegalAccessException e) {
                                    }
                                }
                            }
                        }
                    }

                    // Formats not in the map are shown as hex, so a format value of 255 appears as
                    // "0xff".
                    final int i = CodecProfiles.colorNames.indexOfKey(c);
                    sb.append(i >= 0 ? CodecProfiles.colorNames.valueAt(i)
                            : new StringBuilder("0x").append(Integer.toHexString(c)).toString());
                }
            }
            final MediaCodecInfo.AudioCapabilities audioCaps = caps.getAudioCapabilities();
            if (null != audioCaps) {
                sb.append("\n Audio capabilities:");
                sb.append("\n Sample Rates: ").append(Arrays.toString(audioCaps.getSupportedSampleRates()));
                sb.append("\n Bit Rates: ").append(audioCaps.getBitrateRange());
                sb.append("\n Max channels: ").append(audioCaps.getMaxInputChannelCount());
            }

            sb.toString();
        }
    }

    /**
     * Encoder names serve as both labels and stored values, so the stored value is the codec name
     * that findCodecByName later matches.
     */
    public void onVideoCodecsFound(final MediaCodecInfo[] infos) {
        logCodecInfos(infos, "video/avc");

        this.videoCodecInfos = infos;
        this.videoEncoderPref.setEntries(getCodecNames(infos));
        this.videoEncoderPref.setEntryValues(getCodecNames(infos));
        // With no stored choice, the first encoder becomes the value; the resolution item is
        // always enabled, the advanced items only in advanced mode.
        if (this.videoEncoderPref.getValue() == null) {
            this.videoEncoderPref.setValueIndex(0);
        }
        this.videoEncoderPref.setEnabled(true);
        this.frameRatePref.setEnabled(advanceMode);
        this.videoBitratePref.setEnabled(advanceMode);
        this.iFrameIntervalPref.setEnabled(advanceMode);
        this.resolutionPref.setEnabled(true);
        this.orientationPref.setEnabled(advanceMode);
    }

    public final void showToast(final String msg, Object... args) {
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        // Args are formatted with Locale.US, so numbers in the message use ASCII digits. With no
        // args, msg is shown as it stands.
        final Toast toast = Toast.makeText(activity, args.length != 0 ? String.format(Locale.US, msg, args) : msg, Toast.LENGTH_SHORT);
        // Off the main thread the show is posted to the activity's UI thread.
        if (!isMainThread) {
            activity.runOnUiThread(toast::show);
        } else {
            toast.show();
        }
    }

    public final boolean isLandscapeSelected() {
        // Reads only the stored value, so it is false while the item is missing or unset.
        return orientationPref != null && "2".equals(orientationPref.getValue());
    }

    public static CharSequence[] getCodecNames(final MediaCodecInfo[] infos) {
        // The result has the same length and order as infos; an empty array gives an empty list.
        final CharSequence[] names = new CharSequence[infos.length];
        for (int i = 0; i < infos.length; i++) {
            names[i] = infos[i].getName();
        }
        return names;
    }

    /**
     * Only the encoder and channel items are enabled here; bitrate, sample rate and profile are
     * enabled by updateAudioOptions.
     */
    public void onAudioCodecsFound(final MediaCodecInfo[] infos) {
        logCodecInfos(infos, "audio/mp4a-latm");

        this.audioCodecInfos = infos;
        this.audioEncoderPref.setEntries(getCodecNames(infos));
        this.audioEncoderPref.setEntryValues(getCodecNames(infos));

        if (this.audioEncoderPref.getValue() == null) {
            this.audioEncoderPref.setValueIndex(0);
        }
        this.audioEncoderPref.setEnabled(advanceMode);
        this.audioChannelPref.setEnabled(advanceMode);
    }

    public final String getVideoEncoderValue() {
        return videoEncoderPref == null ? null : videoEncoderPref.getValue();
    }

    /**
     * Expects a stored "WxH" value: "1280x720" gives {1280, 720}. A value without exactly one "x"
     * throws IllegalArgumentException, and a missing item throws IllegalStateException.
     */
    public final int[] getResolution() {
        if (this.resolutionPref != null) {
            String[] parts = this.resolutionPref.getValue().split("x");
            if (parts.length != 2) {
                throw new IllegalArgumentException();
            }
            return new int[]{
                    Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1])
            };
        }
        throw new IllegalStateException();
    }

    /**
     * With profile levels present, entries are "Default" followed by one name per level, so three
     * levels give four entries. Labels and values match. The item stays disabled when the codec is
     * unknown, reports no levels, or advanced mode is off.
     */
    public final void updateAvcProfiles(final String codecName) {
        final MediaCodecInfo info = findCodecByName(codecName);
        if (info == null) {
            avcProfilePref.setEnabled(false);
            return;
        }
        final MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType("video/avc");
        boolean enabled = false;

        final MediaCodecInfo.CodecProfileLevel[] levels = caps.profileLevels;
        if (levels != null && levels.length != 0) {
            CharSequence[] display = new CharSequence[levels.length + 1];
            display[0] = "Default";
            for (int i = 0; i < levels.length; i++) {
                display[i + 1] = CodecProfiles.profileName(levels[i]);
            }
            avcProfilePref.setEntries(display);
            avcProfilePref.setEntryValues(display);
            enabled = advanceMode;
        }
        avcProfilePref.setEnabled(enabled);
    }

    /**
     * Matches by exact codec name, taking the first match in list order. Null or an unknown name
     * gives null, which callers treat as "no checks" or "disable".
     */
    public final MediaCodecInfo findCodecByName(String codecName) {
        if (codecName == null) {
            return null;
        }
        if (videoCodecInfos == null) {
            videoCodecInfos = CodecProfiles.listCodecs("video/avc");
        }
        MediaCodecInfo target = null;
        for (final MediaCodecInfo info : videoCodecInfos) {
            if (info.getName().equals(codecName)) {
                target = info;
                break;
            }
        }

        if (target == null) {
            return null;
        }

        return target;
    }

    /**
     * Rebuilds the bitrate and sample-rate lists from the named AAC encoder's capabilities, then
     * refreshes the profile list. An unknown or null name only disables the profile item.
     */
    public final void updateAudioOptions(String codecName) {
        MediaCodecInfo info = null;
        if (codecName != null) {
            if (audioCodecInfos == null) {
                this.audioCodecInfos = CodecProfiles.listCodecs("audio/mp4a-latm");
            }
            for (final MediaCodecInfo candidate : audioCodecInfos) {
                if (candidate.getName().equals(codecName)) {
                    info = candidate;
                    break;
                }
            }
        }

        if (info == null) {
            aacProfilePref.setEnabled(false);
            return;
        }

        final MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType("audio/mp4a-latm");
        Range<Integer> range = caps.getAudioCapabilities().getBitrateRange();

        // Bitrates are offered in steps equal to the lowest one, itself at least 80 kbps. For a
        // range of 64000 to 256000, min is 80, max 256, and the array holds 256 / 80 = 3 entries:
        // 80, 160 and 240; 320 would exceed max.
        final int minBitrate = Math.max(range.getLower() / 1000, 80);
        final int maxBitrate = range.getUpper() / 1000;
        final int step = minBitrate;
        final CharSequence[] bitrates = new CharSequence[maxBitrate / step];
        for (int b = minBitrate, i = 0; b <= maxBitrate; b += step) {
            bitrates[i++] = String.valueOf(b);
        }
        this.audioBitratePref.setEntries(bitrates);
        this.audioBitratePref.setEntryValues(bitrates);
        // The default is the entry a third of the way in. With the 4 entries above, index 1 gives
        // "160". A stored value the codec offers is kept.
        int index = bitrates.length / 3;
        if (this.audioBitratePref.findIndexOfValue(this.audioBitratePref.getValue()) < 0) {
            this.audioBitratePref.setValueIndex(index);
        }
        this.audioBitratePref.setEnabled(advanceMode);

        // show sample rate, default is 44100Hz, or the first rate when the codec lacks it
        int defIndex = 0;
        // The sample-rate entries are rebuilt from the codec. A stored rate the codec offers is
        // kept; otherwise the value index is chosen from the position of 44100.
        final int[] sampleRates = caps.getAudioCapabilities().getSupportedSampleRates();
        // When 44100 appears more than once the last position wins. Rates {8000, 16000, 44100,
        // 48000} give defIndex 2, so "44100" is chosen when no stored rate matches.
        final CharSequence[] srs = new CharSequence[sampleRates.length];
        for (int b = 0; b < sampleRates.length; b++) {
            final int sr = sampleRates[b];
            if (sr == 44100) {
                defIndex = b;
            }
            srs[b] = String.valueOf(sr);
        }
        this.audioSampleRatePref.setEntries(srs);
        this.audioSampleRatePref.setEntryValues(srs);
        if (this.audioSampleRatePref.findIndexOfValue(this.audioSampleRatePref.getValue()) < 0) {
            this.audioSampleRatePref.setValueIndex(defIndex);
        }
        this.audioSampleRatePref.setEnabled(advanceMode);

        // prepare profiles
        updateAacProfiles();
    }

    /**
     * The entries come from the shared CodecProfiles name table, filled once when empty, in that
     * table's order; the current encoder is not consulted, so every AAC encoder gets the same
     * list.
     */
    public final void updateAacProfiles() {
        if (CodecProfiles.profileNames.size() == 0) {
            CodecProfiles.fillProfileNames();
        }
        final String[] display = new String[CodecProfiles.profileNames.size()];
        for (int i = 0; i < CodecProfiles.profileNames.size(); i++) {
            display[i] = CodecProfiles.profileNames.valueAt(i);
        }
        aacProfilePref.setEntries(display);
        aacProfilePref.setEntryValues(display);
        aacProfilePref.setEnabled(advanceMode);
    }
}
