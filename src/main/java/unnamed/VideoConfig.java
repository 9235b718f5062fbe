package unnamed;

import android.media.MediaCodecInfo;

/**
 * Settings of the video track: size in pixels, bit rate in bits per second, frame rate, key-frame
 * interval in seconds, the encoder's name, the MIME type and an optional profile level.
 */
public class VideoConfig {

    public int width;
    public int height;
    /**
     * Bits per second, so 6000000 is 6 Mbit/s.
     */
    public int bitrate;
    public int framerate;
    /**
     * In seconds. For example, 1 at 30 fps puts a key frame every 30 frames.
     */
    public int iframeInterval;
    public String codecName;
    public String mimeType;
    public MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    /**
     * Values are stored as given, with no checks.
     */
    public VideoConfig(int width, int height, int bitrate, int framerate, int iframeInterval,
                       String codecName, String mimeType,
                       MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }
}
