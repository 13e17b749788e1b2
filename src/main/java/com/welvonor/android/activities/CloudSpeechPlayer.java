/*
 * Plays server-produced speech clips for phrases, in the order their text was queued, keeping at
 * most 20 phrases. Text arrives through enqueueText and audio through onCloudAudio, in either
 * order: audio for an unknown phrase waits in audioCache until its text is enqueued, and each
 * arrival calls scheduleNext. scheduleNext picks the first item still waiting, polls every 750 ms
 * while that item has no audio, and otherwise plays it on an AudioTrack whose end marker calls
 * finishCurrent, which reports the phrase and schedules the next one. Items that wait too long are
 * skipped, and waitForIdle can hold a callback until nothing is left to speak. onCreate must run
 * before anything schedules, since it creates the runnable and listener that scheduleNext and
 * playAudio use.
 */
package com.welvonor.android.activities;

import app.speech.AudioRouteActivity;

import app.support.AppLogger;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

public abstract class CloudSpeechPlayer extends  AudioRouteActivity {

    public static final Companion companion = new Companion(null);
    private final static String TAG = CloudSpeechPlayer.class.getSimpleName();

    /**
     * One queued phrase: its id and text, the time its text was ready, a derived duration, a
     * mutable playback state and the audio bytes once attached. createdAt records when the item
     * was built, so isExpired can measure age from whichever of readyAt and createdAt is later.
     */
    private static final class SpeechItem {
        private final String phraseId;
        private final String text;
        private final long createdAt;
        private final long duration;
        private long readyAt;
        private CloudSpeechState state;
        private byte[] audioData;

        public SpeechItem(String phraseId, String text, long readyAt, long duration) {
            Intrinsics.checkNotNullParameter(phraseId, "phraseId");
            Intrinsics.checkNotNullParameter(text, "text");
            this.phraseId = phraseId;
            this.text = text;
            this.createdAt = System.currentTimeMillis();
            // enqueueText passes readyAt minus startedAt here, so startedAt 1000 and readyAt 4000
            // give a duration of 3000.
            this.duration = duration;
            this.readyAt = readyAt;
            // Every item starts UNSET, meaning no audio has been attached yet.
            this.state = CloudSpeechState.UNSET;
        }

        public final byte[] getAudio() {
            return this.audioData;
        }

        public final long getDuration() {
            return this.duration;
        }

        public final String getPhraseId() {
            return this.phraseId;
        }

        public final long getReadyAt() {
            return this.readyAt;
        }

        public final CloudSpeechState getState() {
            return this.state;
        }

        public final void setAudio(byte[] bArr) {
            this.audioData = bArr;
        }

        public final long getCreatedAt() {
            return this.createdAt;
        }

        public final void setState(CloudSpeechState cloudSpeechState) {
            Intrinsics.checkNotNullParameter(cloudSpeechState, "<set-?>");
            this.state = cloudSpeechState;
        }
    }

    /**
     * Static accessor so the anonymous playback listener in onCreate can log under the same tag.
     */
    public static final String getTag() {
        return TAG;
    }

    private final void attachAudio(SpeechItem speechItem, byte[] bArr) {
        // Only attach audio if we haven't received it already
        if (speechItem.getState()==CloudSpeechState.UNSET) {
            // An empty array marks the phrase SKIPPED so it is never played, while non-empty audio
            // makes it UNSPOKEN, ready for playAudio.
            if (bArr.length==0) {
                speechItem.setState(CloudSpeechState.SKIPPED);

            } else {
                speechItem.setAudio(bArr);
                speechItem.setState(CloudSpeechState.UNSPOKEN);
            }
        }
    }

    /**
     * Returns the oldest item that is UNSET or UNSPOKEN and not expired, or null when none
     * remains. Expired items met on the way are marked SKIPPED, and once one has been skipped in
     * this pass, later UNSPOKEN items are judged against the shorter 5000 ms limit in isExpired.
     */
    private  SpeechItem nextPendingItem() {
        boolean didSkip = false;
        for (SpeechItem speechItem : this.queue) {
            // Ignore items we've dealt with already
            if (speechItem.getState() != CloudSpeechState.SKIPPED && speechItem.getState() != CloudSpeechState.SPOKEN && speechItem.getState() != CloudSpeechState.SPEAKING) {

                // Drop items that have waited too long
                if (isExpired(speechItem, didSkip)) {
                    speechItem.setState(CloudSpeechState.SKIPPED);
                    didSkip = true;
                } else {
                    // Use the next valid item
                    return speechItem;
                }
            }
        }
        return null;
    }

    /**
     * Closes the playing item with the given final state, clears currentItem, reports the phrase
     * through onPhraseFinished and then calls scheduleNext. The state must change before
     * scheduleNext runs, because isSpeaking looks for a SPEAKING item in the queue rather than at
     * currentItem. With no current item it only schedules.
     */
    private final void finishCurrent(CloudSpeechState cloudSpeechState) {
        SpeechItem speechItem = this.currentItem;
        if (speechItem != null) {
            speechItem.setState(cloudSpeechState);
        }
        SpeechItem speechItem2 = this.currentItem;
        String phraseId = speechItem2 != null ? speechItem2.getPhraseId() : null;
        this.currentItem = null;
        if (phraseId != null) {
            onPhraseFinished(phraseId);
        }
        scheduleNext();
    }

    /**
     * Marking the item SPEAKING is what stops scheduleNext from starting a second clip until
     * finishCurrent changes the state.
     */
    private void startSpeaking(SpeechItem speechItem) {
        speechItem.setState(CloudSpeechState.SPEAKING);
        this.currentItem = speechItem;
    }
    /**
     * True when any queued item is SPEAKING; an empty queue gives false.
     */
    private final boolean isSpeaking() {
        Iterable<SpeechItem> iterable = this.queue;
        boolean z = false;
        if ((iterable instanceof Collection) && ((Collection) iterable).isEmpty()) {
            return false;
        }
        Iterator<SpeechItem> it = iterable.iterator();
        while (it.hasNext()) {
            if (it.next().getState()==CloudSpeechState.SPEAKING) {
                z = true;
                break;
            }
        }
        return z;

    }
    /**
     * Called with the phrase id once its clip reaches its end marker or fails to play.
     */
    public abstract void onPhraseFinished(String str);

    /**
     * Called after playback of a phrase has started.
     */
    public abstract void onPhraseStarted(String str);

    /**
     * Audio that arrived before its phrase's text, keyed by phrase id; enqueueText removes an
     * entry when the matching text arrives.
     */
    private Map<String, byte[]> audioCache;
    private AudioTrack.OnPlaybackPositionUpdateListener audioCompleteListener;
    private AudioTrack audioTrack;
    private SpeechItem currentItem;
    /**
     * Completion stored by waitForIdle; scheduleNext runs it once when no pending item is left,
     * and while it is set isExpired drops items still lacking audio.
     */
    private Function0<Unit> onQueueEmpty;
    private List<SpeechItem> queue;
    /**
     * How long an UNSPOKEN item may wait before it is skipped: 20000 ms, or the duration of the
     * most recently enqueued phrase if that is longer.
     */
    private long unspokenWaitMillis;
    /**
     * Created in onCreate; scheduleNext cancels it before any repost, so at most one poll is
     * pending at a time.
     */
    private Runnable checkSpeechRunnable;
    /**
     * Main-thread handler used for the poll and for AudioTrack position callbacks.
     */
    private Handler handler;

    public CloudSpeechPlayer() {
        this.handler = new Handler(Looper.getMainLooper());
        this.queue = new ArrayList();
        this.audioCache = new LinkedHashMap();
        this.unspokenWaitMillis = 20000L;
    }

    /**
     * Central dispatcher, called after every change to the queue. It cancels any pending poll and
     * does nothing while a clip is playing. Otherwise it polls again in 750 ms for an item whose
     * audio has not arrived, plays an item whose audio is ready, or, when no pending item remains,
     * fires and clears the waitForIdle completion.
     */
    private void scheduleNext() {
        Handler handler = this.handler;
        Runnable runnable = this.checkSpeechRunnable;
        // Throws if onCreate has not yet created the runnable.
        if (runnable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("checkSpeechRunnable");
            runnable = null;
        }
        handler.removeCallbacks(runnable);
        if (isSpeaking()) {
            return;
        }
        SpeechItem next = nextPendingItem();
        if (next!=null) {
            // The head item still has no audio, so nothing later is played ahead of it; later
            // polls let isExpired drop it once it is older than 7500 ms.
            if (next.getState()==CloudSpeechState.UNSET) {
                Handler handler2 = this.handler;
                Runnable runnable2 = this.checkSpeechRunnable;
                if (runnable2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("checkSpeechRunnable");
                    runnable2 = null;
                }
                handler2.postDelayed(runnable2, 750L);
            } else {
                playAudio(next);
            }
        } else {
            Function0<Unit> function0 = this.onQueueEmpty;
            if (function0 != null) {
                function0.invoke();
            }
            // Clearing after the call means each stored completion runs only once.
            this.onQueueEmpty = null;
        }
    }

    /**
     * Body of checkSpeechRunnable: a poll simply reruns scheduleNext.
     */
    private static final void checkSpeech(final CloudSpeechPlayer this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.scheduleNext();
    }

    /**
     * Decides whether a waiting item should be skipped. Age counts from the later of readyAt and
     * createdAt: with readyAt 1000, createdAt 1200 and now 9000 the age is 7800 ms, so an UNSET
     * item is expired (over 7500) while an UNSPOKEN one is kept. An UNSPOKEN item expires after
     * unspokenWaitMillis, or after 5000 ms when isSkipping is true; items in other states are
     * never expired here.
     */
    private boolean isExpired(SpeechItem speechItem, boolean isSkipping) {
        boolean z = true;
        // While waitForIdle is waiting, phrases whose audio has not arrived are dropped at once
        // rather than holding up the completion.
        if (speechItem.getState()==CloudSpeechState.UNSET && this.onQueueEmpty!=null) {
            return true;
        }
        long elapsedInChat = System.currentTimeMillis() - Long.max(speechItem.getReadyAt(), speechItem.getCreatedAt());
        if (speechItem.getState()==CloudSpeechState.UNSET && elapsedInChat > 7500) {
            return true;
        }
        if (speechItem.getState()==CloudSpeechState.UNSPOKEN) {
            if (elapsedInChat <= (isSkipping ? 5000L : this.unspokenWaitMillis)) {
                z = false;
            }
        } else {
            z = false;
        }
        return z;
    }

    /**
     * Plays an item's audio as 16-bit mono PCM on a static AudioTrack; an item without audio is
     * left untouched. Any exception is logged and ends the item as SKIPPED through finishCurrent,
     * which also moves on to the next item.
     */
    private void playAudio(SpeechItem speechItem) {
        try {
            byte[] audio = speechItem.getAudio();
            if (audio!=null) {
                startSpeaking(speechItem);
                ByteBuffer order = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN);
                // The 32-bit little-endian value at byte offset 24 is used as the sample rate, and
                // the value at byte 40, halved, gives i2, the count of 16-bit samples to play; for
                // example 32000 at offset 40 gives 16000 samples.
                int i = order.getInt(24);
                int i2 = order.getInt(40) / 2;
                // The whole byte array is copied into shorts, header included; the write below
                // starts at short index 22, which is byte 44, so the first 44 bytes are not
                // played.
                short[] sArr = new short[audio.length / 2];
                order.asShortBuffer().get(sArr);
                // The numeric arguments are Android constants: content type 1 is speech, usage 1
                // is media, channel mask 4 is mono output, encoding 2 is 16-bit PCM, and transfer
                // mode 0 is static, where the whole clip is written before play.
                AudioAttributes attributes = new AudioAttributes.Builder().setContentType(1).setUsage(1).build();
                AudioFormat format = new AudioFormat.Builder().setChannelMask(4).setEncoding(2).setSampleRate(i).build();
                AudioTrack build = new AudioTrack.Builder().setAudioAttributes(attributes).setAudioFormat(format).setTransferMode(0).setBufferSizeInBytes(i2 * 2).build();
                this.audioTrack = build;
                if (build != null) {
                    build.write(sArr, 22, i2);
                }
                AudioTrack audioTrack = this.audioTrack;
                if (audioTrack != null) {
                    // With mono 16-bit audio one frame is one sample, so the marker at i2 fires
                    // once the last written sample has played, which triggers
                    // audioCompleteListener.
                    audioTrack.setNotificationMarkerPosition(i2);
                }
                AudioTrack audioTrack2 = this.audioTrack;
                if (audioTrack2 != null) {
                    AudioTrack.OnPlaybackPositionUpdateListener onPlaybackPositionUpdateListener = this.audioCompleteListener;
                    if (onPlaybackPositionUpdateListener == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("audioCompleteListener");
                        onPlaybackPositionUpdateListener = null;
                    }
                    // Callbacks arrive on the main-thread handler, the same thread the poll runs
                    // on.
                    audioTrack2.setPlaybackPositionUpdateListener(onPlaybackPositionUpdateListener, this.handler);
                }
                AudioTrack audioTrack3 = this.audioTrack;
                if (audioTrack3 != null) {
                    audioTrack3.play();
                }
                AppLogger logger = AppLogger.instance;
                String tag = TAG;
                Intrinsics.checkNotNullExpressionValue(tag, "tag");
                logger.logDebug(tag, "Playing cloud speech for " + speechItem.getPhraseId());
                onPhraseStarted(speechItem.getPhraseId());
            }
        } catch (Exception exc) {
            AppLogger logger2 = AppLogger.instance;
            String tag2 = TAG;
            Intrinsics.checkNotNullExpressionValue(tag2, "tag");
            logger2.logException(tag2, "Audio player error:", exc);
            finishCurrent(CloudSpeechState.SKIPPED);
        }
    }

    /**
     * Receives the audio for a phrase. If the phrase is already queued, the audio goes to the
     * first item with an equal phraseId and playback is rescheduled. Otherwise it is stored in
     * audioCache under the phrase id, replacing any earlier audio for that id, until enqueueText
     * adds the phrase.
     */
    public final void onCloudAudio(String phraseId, byte[] audio) {
        Intrinsics.checkNotNullParameter(phraseId, "phraseId");
        Intrinsics.checkNotNullParameter(audio, "audio");
        SpeechItem foundItem = null;
        Iterator<SpeechItem> it = this.queue.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            SpeechItem next = it.next();
            if (Intrinsics.areEqual(next.getPhraseId(), phraseId)) {
                foundItem = next;
                break;
            }
        }
        SpeechItem matchingItem = foundItem;
        if (matchingItem!=null) {
            attachAudio(matchingItem, audio);
            scheduleNext();
            AppLogger logger = AppLogger.instance;
            String tag = TAG;
            Intrinsics.checkNotNullExpressionValue(tag, "tag");
            logger.logDebug(tag, "Enqueued speech: " + phraseId);
            return;
        }
        this.audioCache.put(phraseId, audio);
        AppLogger logger2 = AppLogger.instance;
        String tag2 = TAG;
        Intrinsics.checkNotNullExpressionValue(tag2, "tag");
        logger2.logDebug(tag2, "Cached speech: " + phraseId);
    }

    /**
     * Adds a phrase to the end of the queue; if one with the same phraseId is already queued, the
     * call does nothing. Audio cached by onCloudAudio is attached at once and triggers
     * scheduleNext. The queue is capped at 20 by dropping its oldest item, and unspokenWaitMillis
     * is reset from this phrase: startedAt 1000 and readyAt 31000 give 30000 ms, while any
     * duration under 20000 ms leaves the floor of 20000.
     */
    public final void enqueueText(String phraseId, String text, long startedAt, long readyAt) {
        Intrinsics.checkNotNullParameter(phraseId, "phraseId");
        Intrinsics.checkNotNullParameter(text, "text");
        Iterable<SpeechItem> iterable = this.queue;
        boolean z = false;
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            if (collection.isEmpty() || !collection.isEmpty()) {
                Iterator<SpeechItem> it = iterable.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (Intrinsics.areEqual(it.next().getPhraseId(), phraseId)) {
                        z = true;
                        break;
                    }
                }
            }
        } else {
            Iterator<SpeechItem> it2 = iterable.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                } else if (Intrinsics.areEqual(it2.next().getPhraseId(), phraseId)) {
                    z = true;
                    break;
                }
            }
        }
        if (z) {
            return;
        }
        SpeechItem speechItem = new SpeechItem(phraseId, text, readyAt, readyAt - startedAt);
        this.queue.add(speechItem);
        byte[] bArr = this.audioCache.get(phraseId);
        if (bArr != null) {
            attachAudio(speechItem, bArr);
            byte[] remove = this.audioCache.remove(phraseId);
            scheduleNext();
        }
        if (this.queue.size() > 20) {
            CollectionsKt.removeFirst(this.queue);
        }
        this.unspokenWaitMillis = Long.max(20000L, speechItem.getDuration());
        AppLogger logger = AppLogger.instance;
        String tag = TAG;
        Intrinsics.checkNotNullExpressionValue(tag, "tag");
        logger.logDebug(tag, "Enqueued text: " + phraseId + " - " + startedAt + " " + readyAt);
    }

    /**
     * Silences the current clip without stopping it, so it still reaches its end marker and the
     * queue continues; skipUnspoken restores full volume. A clip started later gets a new
     * AudioTrack, which this call does not touch.
     */
    public final void mute() {
        AudioTrack audioTrack = this.audioTrack;
        if (audioTrack != null) {
            audioTrack.setVolume(0.0f);
        }
    }

    /**
     * Restores volume and, if nothing is playing, marks queued items SKIPPED except the run of
     * UNSPOKEN items at the newest end. Walking from newest to oldest, the flag stays true while
     * items are UNSPOKEN; the first other item and everything older become SKIPPED. For example,
     * states UNSPOKEN, UNSET, UNSPOKEN, UNSPOKEN (oldest to newest) keep the last two and skip the
     * first two. scheduleNext runs either way.
     */
    public final void skipUnspoken() {
        AudioTrack audioTrack = this.audioTrack;
        if (audioTrack != null) {
            audioTrack.setVolume(1.0f);
        }
        if (!isSpeaking()) {
            boolean skipped = true;
            int size = this.queue.size();
            for (int i = 0; i < size; i++) {
                List<SpeechItem> list = this.queue;
                SpeechItem speechItem = list.get((list.size() - i) - 1);
                if (skipped && speechItem.getState()==CloudSpeechState.UNSPOKEN) {
                    skipped = true;
                } else {
                    speechItem.setState(CloudSpeechState.SKIPPED);
                    skipped = false;
                }
            }
        }
        scheduleNext();
    }

    /**
     * Runs completion now if no item is SPEAKING or UNSPOKEN; otherwise stores it for scheduleNext
     * to run once no pending item is left. Items still waiting for audio do not count as pending,
     * and once a completion is stored isExpired drops them. A new call replaces any earlier stored
     * completion, which is then discarded.
     */
    public final void waitForIdle(Function0<Unit> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        Iterable<SpeechItem> iterable = this.queue;
        boolean pending = false;
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            if (collection.isEmpty() || !collection.isEmpty()) {
                Iterator<SpeechItem> it = iterable.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    CloudSpeechState state = it.next().getState();
                    if (state==CloudSpeechState.SPEAKING || state==CloudSpeechState.UNSPOKEN) {
                        pending = true;
                        break;
                    }
                }
            }
        } else {
            Iterator<SpeechItem> it2 = iterable.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                CloudSpeechState state = it2.next().getState();
                if (state==CloudSpeechState.SPEAKING || state==CloudSpeechState.UNSPOKEN) {
                    pending = true;
                    break;
                }
            }
        }
        if (pending) {
            this.onQueueEmpty = completion;
        } else {
            this.onQueueEmpty = null;
            completion.invoke();
        }
    }

    /**
     * Creates the playback-end listener and the poll runnable; scheduleNext and playAudio throw if
     * they run before these exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.audioCompleteListener = new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack track) {
                Intrinsics.checkNotNullParameter(track, "track");
                AppLogger logger = AppLogger.instance;
                String tag = CloudSpeechPlayer.getTag();
                Intrinsics.checkNotNullExpressionValue(tag, "access$getTag$cp(...)");
                logger.logDebug(tag, "End of audio track");
                // The finished track is released and the field cleared before finishCurrent can
                // start the next clip on a new track.
                track.release();
                audioTrack = null;
                finishCurrent(CloudSpeechState.SPOKEN);
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {
                Intrinsics.checkNotNullParameter(track, "track");
            }
        };
        this.checkSpeechRunnable = new Runnable() {
            @Override
            public final void run() {
                CloudSpeechPlayer.checkSpeech(CloudSpeechPlayer.this);
            }
        };
    }

    /**
     * Stops and releases any playing track and cancels the poll; failures are logged, not
     * rethrown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            AudioTrack audioTrack = this.audioTrack;
            if (audioTrack != null) {
                audioTrack.stop();
            }
            AudioTrack audioTrack2 = this.audioTrack;
            if (audioTrack2 != null) {
                audioTrack2.release();
            }
            this.audioTrack = null;

            Handler handler = this.handler;
            Runnable runnable = this.checkSpeechRunnable;
            if (runnable == null) {
                Intrinsics.throwUninitializedPropertyAccessException("checkSpeechRunnable");
                runnable = null;
            }
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            AppLogger logger = AppLogger.instance;
            String tag = TAG;
            Intrinsics.checkNotNullExpressionValue(tag, "tag");
            logger.logException(tag, "Exception when shutting down TTS engine: ", e);
        }
    }

    /**
     * Each start begins with an empty queue and cache, no current item, a 20000 ms wait and no
     * pending poll.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Handler handler = this.handler;
        Runnable runnable = this.checkSpeechRunnable;
        if (runnable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("checkSpeechRunnable");
            runnable = null;
        }
        handler.removeCallbacks(runnable);

        this.currentItem = null;
        this.queue = new ArrayList();
        this.audioCache = new LinkedHashMap();
        this.unspokenWaitMillis = 20000L;
    }

    /**
     * Stops and releases the track, cancels the poll and drops all queued and cached phrases;
     * onStop itself does not call onPhraseFinished for the phrase that was playing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AudioTrack audioTrack = this.audioTrack;
        if (audioTrack != null) {
            audioTrack.stop();
        }
        AudioTrack audioTrack2 = this.audioTrack;
        if (audioTrack2 != null) {
            audioTrack2.release();
        }
        this.audioTrack = null;

        Handler handler = this.handler;
        Runnable runnable = this.checkSpeechRunnable;
        if (runnable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("checkSpeechRunnable");
            runnable = null;
        }
        handler.removeCallbacks(runnable);
        this.currentItem = null;
        this.queue = new ArrayList();
        this.audioCache = new LinkedHashMap();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Life cycle of a SpeechItem: UNSET until audio arrives, then UNSPOKEN, SPEAKING while its
     * clip plays and SPOKEN at its end marker. SKIPPED is the end state for empty audio, expiry,
     * skipUnspoken and playback errors.
     */
    private enum CloudSpeechState {
        UNSET,
        UNSPOKEN,
        SKIPPED,
        SPEAKING,
        SPOKEN,
    }
}
