package unnamed;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Lists the encoders of a MIME type and names their profiles, colour formats and AAC object types
 * after the MediaCodecInfo constants.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CodecProfiles {

    /** Receives the encoders found, on the main thread. */
    public interface Callback {
        void onCodecsFound(MediaCodecInfo[] infos);
    }

    public static SparseArray<String> colorNames = new SparseArray<>();
    public static SparseArray<String> profileNames = new SparseArray<>();

    /**
     * Fills profileNames with the AAC object types, keyed by value.
     */
    public static void fillProfileNames() {
        for (Field field : MediaCodecInfo.CodecProfileLevel.class.getFields()) {
            if (field.getName().startsWith("AACObject")) {
                try {
                    profileNames.put(field.getInt(null), field.getName());
                } catch (IllegalAccessException e) {
                }
            }
        }
    }

    /**
     * "AVCProfile...-AVCLevel..." after the constants; CodecUtils.toProfileLevel reads it back.
     */
    public static String profileName(MediaCodecInfo.CodecProfileLevel level) {
        return constantName("AVCProfile", level.profile) + "-" + constantName("AVCLevel", level.level);
    }

    private static String constantName(String prefix, int value) {
        for (Field field : MediaCodecInfo.CodecProfileLevel.class.getFields()) {
            try {
                if (field.getName().startsWith(prefix) && field.getInt(null) == value) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
            }
        }
        return "0x" + Integer.toHexString(value);
    }

    /**
     * The encoders that accept mimeType; empty when there are none.
     */
    public static MediaCodecInfo[] listCodecs(String mimeType) {
        ArrayList<MediaCodecInfo> result = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    result.add(info);
                    break;
                }
            }
        }
        return result.toArray(new MediaCodecInfo[0]);
    }

    public static void loadCodecs(String mimeType, Callback callback) {
        new CodecLoader(callback).execute(mimeType);
    }

    /**
     * Lists the encoders in the background and hands them to the callback on the main thread.
     */
    public static class CodecLoader extends AsyncTask<String, Void, MediaCodecInfo[]> {

        public Callback callback;

        public CodecLoader(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected MediaCodecInfo[] doInBackground(String... mimeTypes) {
            return listCodecs(mimeTypes[0]);
        }

        @Override
        protected void onPostExecute(MediaCodecInfo[] infos) {
            callback.onCodecsFound(infos);
        }
    }
}
