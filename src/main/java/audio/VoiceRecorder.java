/*
 * Captures microphone audio on a dedicated handler thread and splits it into utterances by
 * comparing each buffer's peak amplitude against an adaptive threshold. start posts runStart,
 * which opens a record, sizes a ring of buffers and posts the first read; each processAudio then
 * reads one buffer and posts itself again, so reading continues until the record is gone or the
 * thread quits. A loud buffer outside an utterance fires onSpeechStart and replays about 300 ms of
 * buffered audio, and later buffers go to onVoice. An utterance ends through reportError on two
 * seconds of quiet, a finalize request or a lost record, and reportError also moves the threshold.
 */
package audio;

import app.support.AppLogger;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.welvonor.android.R;
import com.welvonor.android.application.WelvonorApplication;

import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Continuously records audio and notify the given {@link VoiceRecorder.Callback} when it
 * recognizes voice.
 * <p>
 * Call {@link #release()} when finished with the source.
 */
public final class VoiceRecorder {

    private static final String tag = VoiceRecorder.class.getCanonicalName() == null ? "VoiceRecorder" : VoiceRecorder.class.getCanonicalName();

    /**
     * Tried in this order by createAudioRecord; the first rate that gives an initialized record is
     * used.
     */
    private static final int[] sampleRates = new int[]{16000, 11025, 22050, 44100};

    private AudioRecord audioRecord;

    private boolean speaking; // user is speaking
    private long utteranceStart; // time when user started speaking

    private final Callback callback;

    /**
     * Long.MAX_VALUE means no utterance is in progress; otherwise this is the time of the last
     * buffer whose peak beat the threshold.
     */
    private long lastVoiceTime;
    private long lastReadTime;

    /**
     * One reusable slot of the ring; byteCount holds whatever the last read returned, which can be
     * zero or a negative error code.
     */
    private static final class AudioBuffer {
        private byte[] data;
        private int byteCount;

        AudioBuffer(int bufSize) {
            data = new byte[bufSize];
        }

        public byte[] getData() {
            return data;
        }

        public int getByteCount() {
            return byteCount;
        }

        public void setByteCount(int byteCount) {
            this.byteCount = byteCount;
        }

    }

    /**
     * bufferIndex is the next slot to write; filledBuffers counts written slots, capped at
     * historyBuffers + 1, the current buffer plus about 300 ms of history.
     */
    private int historyBuffers;
    private int bufferIndex;
    private int filledBuffers;
    private AudioBuffer[] buffers;

    /**
     * Starts at 0 and moves in steps of 250 inside reportError, so it stays between 0 and 1500.
     */
    private int threshold;

    private HandlerThread thread;
    private Handler handler;
    /**
     * Set from any thread by requestFinalize and taken with getAndSet on the recorder thread, so
     * each request is acted on at most once.
     */
    private final AtomicBoolean finalizeRequested;

    public VoiceRecorder(VoiceRecorder.Callback callback) {
        super();

        this.callback = callback;

        // If starting the thread fails, handler stays null, and start and stop then do nothing.
        thread = new HandlerThread("VoiceRecorder");
        thread.setPriority(Thread.MAX_PRIORITY);
        try {
            if (this.thread != null) {
                this.thread.start();
            }
            Looper looper = this.thread != null ? this.thread.getLooper() : null;
            this.handler = looper != null ? new Handler(looper) : null;
        } catch (Exception e) {
            AppLogger.instance.logException(tag, "Cannot start voice recorder thread", e);
        }

        this.lastVoiceTime = Long.MAX_VALUE;

        finalizeRequested = new AtomicBoolean(false);
    }

    /**
     * Stopping and then releasing before clearing the field makes the next processAudio find no
     * record and stop reposting itself.
     */
    private void stopRecording() {
        AppLogger.instance.logDebug(tag, "stop() :: stopping the voice recorder");

        var audioRecordTemp = this.audioRecord;
        if (audioRecordTemp != null) {
            if (audioRecordTemp != null) {
                audioRecordTemp.stop();
            }

            var audioRecord = this.audioRecord;
            if (audioRecord != null) {
                audioRecord.release();
            }

            this.audioRecord = null;
        }
    }

    /**
     * For each 16-bit sample, the absolute values of the high and low bytes are combined as
     * (|high| << 8) + |low|. For example, low 0x10 and high 0x02 give 528. A trailing odd byte is
     * skipped, a byteCount of 1 or less gives 0, and null data gives -1.
     */
    private int getMaxAmplitude(byte[] data, int byteCount) {
        if (data != null) {
            int amplitude = 0;
            // pos is the index of the low byte within each pair, for the device's byte order, and
            // delta is the index of the high byte.
            int pos = ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN) ? 1 : 0;
            int delta = pos ^ 1;

            for (int i = 0; i < byteCount - 1; i += 2) {
                int highByte = data[i + delta];
                if (highByte < 0) {
                    highByte *= -1;
                }

                int lhs = (highByte << 8) + Math.abs(data[i + pos]);
                amplitude = Math.max(lhs, amplitude);
            }

            return amplitude;
        } else {
            return -1;
        }
    }

    /**
     * A rate is skipped if its minimum size is reported as bad or its record fails to initialize,
     * and the record is released before the next rate. It returns null when every rate fails.
     */
    private AudioRecord createAudioRecord() {
        AppLogger.instance.logDebug(tag, "createAudioRecord()");

        for (int sampleRate : sampleRates) {
            int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (size != AudioRecord.ERROR_BAD_VALUE) {
                // buffer of at least (sampleRate / 1000) * 200 bytes
                int bufferSize = Math.max(size, (sampleRate / 1000) * 200);
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    // At 16000 Hz, bufferSize is max(min, 3200) bytes. If that gives 3200, each
                    // buffer holds 1600 samples, so bufferDuration is 100 ms, i is 50 (about 5 s)
                    // and historyBuffers is 3.
                    int bufferDuration = 1000 * (bufferSize / 2) / sampleRate;
                    int i = 5000 / bufferDuration;
                    historyBuffers = 300 / bufferDuration;

                    AppLogger.instance.logDebug(tag, "Creating  " + (historyBuffers + 1) + " audio buffers to hold 300 milliseconds of audio at " + bufferDuration + "ms/buffer");

                    // The ring gets the larger of the two counts plus one slot, for example 51
                    // slots at 16000 Hz.
                    buffers = new AudioBuffer[Math.max(i, historyBuffers) + 1];

                    for (int j = 0; j < buffers.length; j++) {
                        buffers[j] = new AudioBuffer(bufferSize);
                    }

                    bufferIndex = 0;
                    filledBuffers = 0;

                    return audioRecord;
                }

                audioRecord.release();
            }
        }

        return null;
    }

    /**
     * The threshold is adjusted only when an utterance was in progress. Without beginSpeech it
     * rises by 250 (0 becomes 250), and after beginSpeech it falls by 250. Clearing speaking means
     * beginSpeech must be called again for each utterance.
     */
    private void reportError(String error) {
        if (lastVoiceTime != Long.MAX_VALUE) {
            if (!speaking && threshold < 1500) {
                threshold = threshold + 250;
            } else if (speaking && threshold > 0) {
                threshold = threshold - 250;
            }
        }

        speaking = false;
        lastVoiceTime = Long.MAX_VALUE;
        callback.onError(error);
    }

    /**
     * Returns the slot to fill and advances modulo the ring length, for example from 50 to 0 with
     * 51 slots, so the oldest audio is overwritten.
     */
    private AudioBuffer nextBuffer() {
        assert buffers != null;

        VoiceRecorder.AudioBuffer capturedBuffer = buffers[bufferIndex];
        bufferIndex = (bufferIndex + 1) % buffers.length;

        return capturedBuffer;
    }

    private void processAudio() {
        var audioRecordTemp = this.audioRecord;
        if (audioRecordTemp == null) {
            // The loop ends here without reposting; an open utterance is closed so the listener
            // sees the end.
            if (lastVoiceTime != Long.MAX_VALUE) {
                String message = WelvonorApplication.instance.getString(R.string.audio_not_available);

                reportError(message);
            }

            return;
        }

        if (audioRecordTemp != null) {
            VoiceRecorder.AudioBuffer audioBuffer = nextBuffer();

            var byteData = audioBuffer.getData();
            // The read blocks until data arrives and fills this slot before any amplitude check.
            audioBuffer.setByteCount(audioRecordTemp.read(byteData, 0, byteData.length));

            filledBuffers = Math.min(filledBuffers + 1, historyBuffers + 1);

            long now = System.currentTimeMillis();

            lastReadTime = now;
            // The flag is consumed even when no utterance is open, so such a request is dropped.
            // After a finalize, this same buffer can start a new utterance.
            final boolean final_requested = finalizeRequested.getAndSet(false);
            if (final_requested && lastVoiceTime != Long.MAX_VALUE) {
                String message = WelvonorApplication.instance.getString(R.string.audio_finalize_recording);

                reportError(message);
            }

            int maxAmplitude = getMaxAmplitude(audioBuffer.getData(), audioBuffer.getByteCount());

            if (maxAmplitude > threshold) {
                if (lastVoiceTime == Long.MAX_VALUE) {
                    utteranceStart = now;

                    callback.onSpeechStart();

                    // The replay ends with the buffer just read, so it is not sent again through
                    // onVoice.
                    flushBuffers(filledBuffers, maxAmplitude);
                } else {
                    // Reads that returned zero or an error code are not forwarded.
                    if (audioBuffer.getByteCount() > 0) {
                        callback.onVoice(audioBuffer.getData(), audioBuffer.getByteCount(), maxAmplitude);
                    }
                }

                lastVoiceTime = now;
            } else if (lastVoiceTime != Long.MAX_VALUE) {
                if (audioBuffer.getByteCount() > 0) {
                    callback.onVoice(audioBuffer.getData(), audioBuffer.getByteCount(), maxAmplitude);
                }

                // Quiet buffers keep streaming until more than 2000 ms pass after the last loud
                // one.
                if (now - lastVoiceTime > 2000L) {
                    String message = WelvonorApplication.instance.getString(R.string.audio_listening_timeout);

                    reportError(message);
                }
            }

            // The next read is posted only while the recorder thread is alive; a failed post ends
            // the loop.
            Handler handlerTemp = this.handler;
            if (handlerTemp == null) {
                return;
            }

            Looper looper = handlerTemp.getLooper();
            if (looper == null) {
                return;
            }

            Thread thread = looper.getThread();
            if (thread == null || !thread.isAlive()) {
                return;
            }

            try {
                if (handler != null) {
                    handler.post(() -> runProcessing(this));
                }
            } catch (IllegalStateException e) {
                // do nothing
            }
        }
    }

    /**
     * Replays the last flushedBuffers slots, oldest first, up to bufferIndex. For example, with 51
     * slots, bufferIndex 2 and 4 slots, it sends slots 49, 50, 0 and 1.
     */
    private void flushBuffers(int flushedBuffers, int maxAmplitude) {
        assert buffers != null;

        if (flushedBuffers > 0) {
            int cursorPos = Math.min(flushedBuffers, buffers.length);

            int bufferReadIndex = bufferIndex - cursorPos;
            if (bufferReadIndex < 0)
                bufferReadIndex += buffers.length;

            while (bufferReadIndex != bufferIndex) {
                callback.onVoice(buffers[bufferReadIndex].getData(), buffers[bufferReadIndex].getByteCount(), maxAmplitude);

                bufferReadIndex = (bufferReadIndex + 1) % buffers.length;
            }
        }
    }

    // process audio
    private static void runProcessing(VoiceRecorder voiceRecorder) {
        voiceRecorder.processAudio();
    }

    /**
     * Runs on the recorder thread: recreates the audio record, starts recording and
     * schedules the first read.
     */
    private static void runStart(VoiceRecorder voiceRecorder) {
        AppLogger.instance.logDebug(tag, "start() :: starting the voice recorder");

        // Releases any earlier record, so calling start twice restarts with a fresh ring.
        voiceRecorder.stopRecording();
        try {
            voiceRecorder.audioRecord = voiceRecorder.createAudioRecord();
            if (voiceRecorder.audioRecord == null) {
                // Caught below on the recorder thread and reported through the callback.
                throw new RuntimeException("Cannot instantiate VoiceRecorder");
            }
        } catch (RuntimeException e) {
            AppLogger.instance.logException(tag, "Cannot instantiate VoiceRecorder", e);
            voiceRecorder.reportError(WelvonorApplication.instance.getString(R.string.audio_not_available));
            return;
        }

        // Each start begins outside an utterance with no pending finalize, even if the previous
        // session left one open.
        voiceRecorder.lastVoiceTime = Long.MAX_VALUE;
        voiceRecorder.finalizeRequested.set(false);

        AudioRecord audioRecord = voiceRecorder.audioRecord;
        assert audioRecord != null;

        audioRecord.startRecording();

        AppLogger.instance.logDebug(tag, "start() ::  started recording");

        Handler handlerTemp = voiceRecorder.handler;
        if (handlerTemp != null) {
            // This first read starts the self-posting loop in processAudio.
            handlerTemp.post(() -> runFirstRead(voiceRecorder));
        }
    }

    private static void runFirstRead(VoiceRecorder voiceRecorder) {
        voiceRecorder.processAudio();
    }

    /**
     * Callable from any thread; it takes effect after the next buffer read.
     */
    public final void requestFinalize() {
        finalizeRequested.set(true);
    }

    /**
     * Returns the rate chosen by createAudioRecord, or 0 while no record exists.
     */
    public final int getSampleRate() {
        AudioRecord audioRecordTemp = audioRecord;

        return audioRecordTemp != null ? audioRecordTemp.getSampleRate() : 0;
    }

    /**
     * Makes the next reportError lower the threshold instead of raising it.
     */
    public final void beginSpeech() {
        this.speaking = true;
    }

    private static void runStop(VoiceRecorder voiceRecorder) {
        voiceRecorder.stopRecording();
    }

    /**
     * Stops recording and shuts down the recorder thread.
     */
    public final void release() {
        Handler handlerTemp = handler;
        if (handlerTemp != null) {
            // Queued reads are removed before quitting, the record is stopped on the recorder
            // thread after any running message, and quitSafely lets that message finish.
            // Afterwards start and stop do nothing.
            handlerTemp.removeCallbacksAndMessages(null);
            handlerTemp.post(() -> runStop(this));
        } else {
            this.stopRecording();
        }

        if (thread != null) {
            thread.quitSafely();
        }

        // With the handler cleared, later start and stop calls post nothing.
        this.handler = null;
        this.thread = null;
    }

    /**
     * Starts recording audio.
     *
     * @see #stop()
     */
    @SuppressLint("MissingPermission")
    public final void start() {
        if (handler != null) {
            handler.post(() -> runStart(this));
        }
    }

    /**
     * Stops recording audio on the recorder thread.
     */
    public final void stop() {
        if (handler != null) {
            handler.post(() -> runStop(this));
        }
    }

    /**
     * Callback for monitoring sound data.
     */
    public static abstract class Callback {
        /**
         * Called when the recorder starts hearing voice.
         */
        public abstract void onSpeechStart();

        /**
         * Called when the recorder is hearing voice.
         *
         * @param data The audio data in {@link AudioFormat#ENCODING_PCM_16BIT}.
         * @param size The size of the actual data in {@code data}.
         */
        public abstract void onVoice(byte[] data, int size, int maxAmplitude);

        /**
         * Receives a message from the app's string resources. After a timeout or finalize, reading
         * goes on and a new utterance can begin.
         */
        public abstract void onError(String error);
    }

    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
