package unnamed;

/**
 * Settings of the audio track: the encoder's name, the MIME type, bit rate in bits per second,
 * sample rate in Hz, channel count and the AAC object type.
 */
public class AudioConfig {

    public String codecName;
    public String mimeType;
    public int bitRate;
    public int sampleRate;
    public int channelCount;
    public int profile;

    /**
     * bitRate and sampleRate are adjacent ints, so swapped arguments still compile.
     */
    public AudioConfig(String codecName, String mimeType, int bitRate, int sampleRate,
                       int channelCount, int profile) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.profile = profile;
    }
}
