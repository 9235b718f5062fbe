/*
 * Every step after construction runs as a handler message on the worker looper. MSG_START builds
 * the encoders, the muxer and the virtual display. MSG_DRAIN then reposts itself every 10 ms to
 * feed microphone audio and pass encoded output to the muxer. MSG_STOP flushes both encoders to
 * end of stream and calls finish(). The handler and worker fields are assigned from outside and
 * must be set before MSG_START is sent. The finished latch links the threads: finish() counts it
 * down, quit() waits on it, and the handler ignores every message after that.
 */
package unnamed;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the screen shown through a MediaProjection into an MP4 file. A virtual display draws
 * into the input surface of the video encoder; with an AudioConfig the microphone feeds an AAC
 * encoder as well; a MediaMuxer writes both tracks. All of it runs on the worker thread, started
 * by MSG_START to the handler; quit() ends the recording and returns once the file is finished.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordEngine {

    /**
     * Progress of a recording, called on the worker thread: onStart once, onRecording for each
     * video frame written, onStop at the end (error null) or on a failure.
     */
    public interface Callback {
        void onStart();

        /**
         * presentationTimeUs is the encoder's time stamp of the video sample, in microseconds; it
         * is also reported for samples held back before the muxer starts.
         */
        void onRecording(long presentationTimeUs);

        void onStop(Throwable error);
    }

    /**
     * MSG_DRAIN and MSG_STOP use the encoders that prepare() builds during MSG_START.
     */
    public static final int MSG_START = 0;
    public static final int MSG_DRAIN = 1;
    public static final int MSG_STOP = 2;
    /** Idle polls of 10 ms allowed while waiting for the encoders' end of stream. */
    public static final int EOS_WAIT_POLLS = 50;

    public VideoConfig video;
    public AudioConfig audio;
    public int dpi;
    public MediaProjection projection;
    public String outputPath;

    /**
     * Not created here: they are assigned before MSG_START, and quit() treats a null handler as a
     * recording that never started.
     */
    public HandlerThread worker;
    public RecordHandler handler;
    public Callback callback;

    public MediaCodec videoEncoder;
    public MediaCodec audioEncoder;
    public Surface surface;
    public VirtualDisplay virtualDisplay;
    public AudioRecord audioRecord;
    /**
     * Minimum AudioRecord buffer for the configured format; it is also the largest chunk read per
     * feedAudio call and the encoder's maximum input size.
     */
    public int audioBufferSize;
    /**
     * audioStartUs is the System.nanoTime start in microseconds, and audioSamples counts the
     * frames read so far; together they give every audio time stamp.
     */
    public long audioStartUs;
    public long audioSamples;
    public MediaMuxer muxer;
    /**
     * Each stays -1 until its encoder reports an output format and the track is added.
     */
    public int videoTrack = -1;
    public int audioTrack = -1;
    public boolean muxerStarted;
    public boolean videoEnded;
    public boolean audioEnded;
    /** Samples that arrive before every track is added; written once the muxer starts. */
    public final ArrayList<Object[]> pendingSamples = new ArrayList<>();
    /**
     * quitting lets only the first quit() post MSG_STOP and stops MSG_DRAIN from rescheduling;
     * finished is counted down once, by finish().
     */
    public final AtomicBoolean quitting = new AtomicBoolean();
    public final CountDownLatch finished = new CountDownLatch(1);

    /**
     * prepare() registers this with the worker handler, so quit() runs on the worker looper here
     * and returns without waiting on itself.
     */
    public final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            quit();
        }
    };

    /**
     * Only stores the settings and opens nothing; audio may be null, which gives a video-only
     * file.
     */
    public ScreenRecordEngine(VideoConfig video, AudioConfig audio, int dpi,
                           MediaProjection projection, String dstPath) {
        this.video = video;
        this.audio = audio;
        this.dpi = dpi;
        this.projection = projection;
        this.outputPath = dstPath;
    }

    /**
     * Ends the recording. Called from another thread it waits until the file is finished; called
     * again, or before a start, it does nothing more.
     */
    public void quit() {
        if (handler == null) {
            return;
        }
        // getAndSet lets only the first caller post MSG_STOP; later callers only wait.
        if (!quitting.getAndSet(true)) {
            handler.sendEmptyMessage(MSG_STOP);
        }
        // On the worker thread, waiting would block the looper that has to process MSG_STOP, so
        // quit() returns and the stop runs after the current message.
        if (Looper.myLooper() != handler.getLooper()) {
            try {
                finished.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; quit() then returns before the file is finished.
                Thread.currentThread().interrupt();
            }
        }
    }

    public class RecordHandler extends Handler {

        public RecordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once finish() has run, the latch is zero, so a drain or stop still queued does
            // nothing.
            if (finished.getCount() == 0) {
                return;
            }
            try {
                switch (msg.what) {
                    case MSG_START:
                        prepare();
                        if (callback != null) {
                            callback.onStart();
                        }
                        sendEmptyMessage(MSG_DRAIN);
                        break;
                    case MSG_DRAIN:
                        // After quit() a queued drain ends the loop instead of rescheduling.
                        if (!quitting.get()) {
                            feedAudio(false);
                            drainAll(0);
                            sendEmptyMessageDelayed(MSG_DRAIN, 10);
                        }
                        break;
                    case MSG_STOP:
                        removeMessages(MSG_DRAIN);
                        // Video input comes from the surface, so its end is signalled on the
                        // encoder itself; audio gets an empty end-of-stream buffer from
                        // feedAudio(true).
                        videoEncoder.signalEndOfInputStream();
                        if (audioEncoder != null) {
                            feedAudio(true);
                        }
                        // Drains until every encoder has emitted end of stream. idle counts only
                        // the polls where nothing came out, and each poll waits 10 ms per encoder.
                        // After 50 such polls the file is finished anyway.
                        for (int idle = 0; idle < EOS_WAIT_POLLS
                                && !(videoEnded && (audioEncoder == null || audioEnded)); ) {
                            if (!drainAll(10000)) {
                                idle++;
                            }
                        }
                        finish(null);
                        break;
                }
            } catch (Throwable e) {
                // Any failure in prepare, draining or stopping ends the recording with that error;
                // finish() releases whatever exists at that point.
                finish(e);
            }
        }
    }

    public void prepare() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(video.mimeType, video.width, video.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, video.bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, video.framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, video.iframeInterval);
        // Profile and level are set only on API 23 and later.
        if (video.codecProfileLevel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            format.setInteger(MediaFormat.KEY_PROFILE, video.codecProfileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, video.codecProfileLevel.level);
        }
        videoEncoder = MediaCodec.createByCodecName(video.codecName);
        videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires createInputSurface between configure and start.
        surface = videoEncoder.createInputSurface();
        videoEncoder.start();

        if (audio != null) {
            // channelCount 2 selects stereo and any other value selects mono, while the encoder
            // format below still uses channelCount.
            int channelConfig = audio.channelCount == 2
                    ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            audioBufferSize = AudioRecord.getMinBufferSize(audio.sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, audio.sampleRate,
                    channelConfig, AudioFormat.ENCODING_PCM_16BIT, audioBufferSize * 2);
            MediaFormat audioFormat = MediaFormat.createAudioFormat(audio.mimeType,
                    audio.sampleRate, audio.channelCount);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, audio.profile);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, audio.bitRate);
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, audioBufferSize);
            audioEncoder = MediaCodec.createByCodecName(audio.codecName);
            audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioEncoder.start();
            // Recording starts after the encoder runs, and audioStartUs is taken just after it as
            // the time of the first sample.
            audioRecord.startRecording();
            audioStartUs = System.nanoTime() / 1000;
        }

        // The muxer is not started here; drain() starts it once every track has been added.
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        projection.registerCallback(projectionCallback, handler);
        // Created last: from then on the display draws frames into the encoder's surface.
        virtualDisplay = projection.createVirtualDisplay("ScreenRecorder-display", video.width,
                video.height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
    }

    /**
     * Moves one chunk of microphone PCM into the audio encoder, or the end of stream. Time stamps
     * follow the samples read, so they always increase.
     */
    public void feedAudio(boolean end) {
        if (audioEncoder == null) {
            return;
        }
        // While recording there is no wait for an input buffer; at the end the wait is up to 10
        // ms. If no buffer is free, this call queues nothing.
        int index = audioEncoder.dequeueInputBuffer(end ? 10000 : 0);
        if (index < 0) {
            return;
        }
        // Example: at 44100 Hz, audioSamples 22050 gives audioStartUs + 500000, half a second
        // after the start.
        long ptsUs = audioStartUs + audioSamples * 1000000L / audio.sampleRate;
        if (end) {
            audioEncoder.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return;
        }
        ByteBuffer buffer = audioEncoder.getInputBuffer(index);
        // Reads at most one minimum buffer; a negative error result becomes an empty chunk.
        int read = Math.max(audioRecord.read(buffer, Math.min(buffer.capacity(), audioBufferSize)), 0);
        // 16-bit PCM takes 2 bytes per channel per frame, so 4096 bytes in stereo are 1024 frames.
        audioSamples += read / (2 * audio.channelCount);
        audioEncoder.queueInputBuffer(index, 0, read, ptsUs, 0);
    }

    /**
     * Returns true when either encoder gave something.
     */
    public boolean drainAll(long timeoutUs) {
        boolean any = false;
        while (drain(videoEncoder, true, timeoutUs)) {
            any = true;
        }
        while (audioEncoder != null && drain(audioEncoder, false, timeoutUs)) {
            any = true;
        }
        return any;
    }

    public boolean drain(MediaCodec codec, boolean isVideo, long timeoutUs) {
        // Returns true for a format change, an output buffer or any status other than
        // try-again-later, so drainAll loops until the encoder has nothing left.
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index = codec.dequeueOutputBuffer(info, timeoutUs);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            int track = muxer.addTrack(codec.getOutputFormat());
            if (isVideo) {
                videoTrack = track;
            } else {
                audioTrack = track;
            }
            // The muxer starts only when every expected track has been added; held samples are
            // then written in arrival order.
            if (videoTrack >= 0 && (audioEncoder == null || audioTrack >= 0)) {
                muxer.start();
                muxerStarted = true;
                for (Object[] sample : pendingSamples) {
                    muxer.writeSampleData((Boolean) sample[0] ? videoTrack : audioTrack,
                            (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
                }
                pendingSamples.clear();
            }
            return true;
        }
        if (index < 0) {
            return index != MediaCodec.INFO_TRY_AGAIN_LATER;
        }
        // Codec config data already reaches the muxer through the output format passed to
        // addTrack, so it is not written, but its buffer is still released.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            info.size = 0;
        }
        if (info.size > 0) {
            ByteBuffer data = codec.getOutputBuffer(index);
            data.position(info.offset).limit(info.offset + info.size);
            if (muxerStarted) {
                muxer.writeSampleData(isVideo ? videoTrack : audioTrack, data, info);
            } else {
                // The codec buffer is released below, so a held sample needs its own copy, with
                // offset 0 in the new info.
                ByteBuffer copy = ByteBuffer.allocate(info.size);
                copy.put(data).flip();
                MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
                copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
                pendingSamples.add(new Object[]{isVideo, copy, copyInfo});
            }
            if (isVideo && callback != null) {
                callback.onRecording(info.presentationTimeUs);
            }
        }
        // Every dequeued buffer goes back to the codec, including empty and config ones.
        codec.releaseOutputBuffer(index, false);
        // The end-of-stream buffer can carry data, so its flag is checked after that data is
        // written.
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            if (isVideo) {
                videoEnded = true;
            } else {
                audioEnded = true;
            }
        }
        return true;
    }

    /**
     * Finishes the file and frees everything; each step runs even if one before it fails. Then it
     * reports the end and lets quit() return.
     */
    public void finish(Throwable error) {
        // Each release is guarded or null-checked, because finish() also runs after a start that
        // failed part way.
        try {
            projection.unregisterCallback(projectionCallback);
        } catch (Throwable ignore) {
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Throwable ignore) {
            }
            audioRecord.release();
        }
        for (MediaCodec codec : new MediaCodec[]{videoEncoder, audioEncoder}) {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Throwable ignore) {
                }
                codec.release();
            }
        }
        if (surface != null) {
            surface.release();
        }
        // A muxer may only be stopped after it started; a failure here becomes the reported error
        // when there is no earlier one.
        if (muxer != null) {
            try {
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (Throwable e) {
                if (error == null) {
                    error = e;
                }
            }
            muxer.release();
        }
        // The latch is released and the worker quit even if the callback throws, so a waiting
        // quit() is freed.
        try {
            if (callback != null) {
                callback.onStop(error);
            }
        } finally {
            finished.countDown();
            worker.quitSafely();
        }
    }
}
