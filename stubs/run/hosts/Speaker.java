// Device stand-in for the loudspeaker, over Robolectric's AudioTrack shadow: takes 16-bit clips written as shorts (handed
// on as the little-endian bytes the shadow's byte writes take, so static tracks get their data) and, once played, reports the notification marker after the clip's real playing time, as the audio hardware does.
package hosts;

import android.media.AudioTrack;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(AudioTrack.class)
public class Speaker extends ShadowAudioTrack {
    /** AudioTrack's event code for a reached marker. */
    private static final int NATIVE_EVENT_MARKER = 3;
    @RealObject private AudioTrack track;
    private volatile int marker;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        ByteBuffer bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(data, offset, size);
        return native_write_byte(bytes.array(), 0, size * 2, format, blocking) / 2;
    }

    @Implementation
    protected int native_set_marker_pos(int frames) {
        marker = frames;
        return 0;
    }

    @Override
    @Implementation
    protected void play() {
        super.play();
        if (marker <= 0) return;
        long ms = marker * 1000L / track.getSampleRate();
        WeakReference<AudioTrack> ref = new WeakReference<>(track);
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                return;
            }
            ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative", ClassParameter.from(Object.class, ref),
                    ClassParameter.from(int.class, NATIVE_EVENT_MARKER), ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
        }, "speaker");
        t.setDaemon(true);
        t.start();
    }
}
