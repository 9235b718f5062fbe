package unnamed;

import android.media.MediaCodecInfo;

/**
 * Turns a stored profile name back into a profile level.
 */
public class CodecUtils {

    /**
     * Reads a name made by CodecProfiles: "AVCProfileHigh-AVCLevel41" for a video profile and
     * level, or an AAC object name such as "AACObjectLC". "Default" and unknown names give null.
     */
    public static MediaCodecInfo.CodecProfileLevel toProfileLevel(String name) {
        if (name == null) {
            return null;
        }
        String[] parts = name.split("-");
        try {
            MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
            level.profile = MediaCodecInfo.CodecProfileLevel.class.getField(parts[0]).getInt(null);
            if (parts.length > 1) {
                level.level = MediaCodecInfo.CodecProfileLevel.class.getField(parts[1]).getInt(null);
            }
            return level;
        } catch (Exception e) {
            return null;
        }
    }
}
