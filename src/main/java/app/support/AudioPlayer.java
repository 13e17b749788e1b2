/*
 * Plays the app's R.raw.silent resource through a MediaPlayer and restarts it each time it
 * finishes, so playback repeats until stop() is called. play() starts the first round and swallows
 * setup errors, while the completion listener starts each later round through playUnchecked(),
 * which rethrows them. The single mediaPlayer field holds the current player. A new player
 * replaces it on each round, and stop() or the listener releases it.
 */
package app.support;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import com.welvonor.android.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class AudioPlayer {
   @NotNull
    private final Context context;
    /**
     * Null when nothing is playing. A new instance is assigned at the start of each play() or
     * playUnchecked(), and stop() or the completion listener sets it back to null after release.
     */
    @Nullable
    private MediaPlayer mediaPlayer;
    @NotNull
    private final MediaPlayer.OnCompletionListener completionListener;

    public AudioPlayer(@NotNull Context mContext) {
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        this.context = mContext;
        // When a round ends, the finished player is released and dropped, and a fresh one is built
        // and started. A failure while restarting is rethrown from inside this callback rather
        // than printed.
        this.completionListener = (MediaPlayer.OnCompletionListener) (new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Intrinsics.checkNotNull(mediaPlayer);
                mediaPlayer.release();
                mediaPlayer = null;
                // start playback again
                playUnchecked();
            }
        });
    }

    /**
     * Builds, prepares and starts a new player for the resource. Failures from setDataSource,
     * prepare or start are only printed, so the caller gets no signal that playback did not begin.
     */
    public final void play() {
        try {
            Uri myUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.silent);
            mediaPlayer = new MediaPlayer();
            Intrinsics.checkNotNull(mediaPlayer);
            mediaPlayer.setAudioAttributes((new android.media.AudioAttributes.Builder()).setContentType(2).setUsage(1).build());
            MediaPlayer player = mediaPlayer;
            Intrinsics.checkNotNull(player);
            player.setDataSource(this.context, myUri);
            player = mediaPlayer;
            Intrinsics.checkNotNull(player);
            // prepare() is synchronous and has to finish before start(). The completion listener
            // is attached after start, so it is in place before the round can end.
            player.prepare();
            player = mediaPlayer;
            Intrinsics.checkNotNull(player);
            player.start();
            player = mediaPlayer;
            Intrinsics.checkNotNull(player);
            player.setOnCompletionListener(this.completionListener);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the same steps as play(), but any failure, including the checked IOException, is
     * rethrown unchanged through sneakyThrow instead of being printed.
     */
    public final void playUnchecked() {
        try {
            Uri myUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.silent);
            mediaPlayer = new MediaPlayer();
            Intrinsics.checkNotNull(mediaPlayer);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(2).setUsage(1).build());
            MediaPlayer player = mediaPlayer;
            Intrinsics.checkNotNull(player);
            player.setDataSource(this.context, myUri);
            player = mediaPlayer;
            Intrinsics.checkNotNull(player);
            player.prepare();
            player = mediaPlayer;
            Intrinsics.checkNotNull(player);
            player.start();
            player = mediaPlayer;
            Intrinsics.checkNotNull(player);
            player.setOnCompletionListener(this.completionListener);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Does nothing when no player exists. Setting the field to null afterwards makes a second
     * stop() call a no-op and lets a later play() start cleanly.
     */
    public final void stop() {
        if(mediaPlayer != null) {
            Intrinsics.checkNotNull(mediaPlayer);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
