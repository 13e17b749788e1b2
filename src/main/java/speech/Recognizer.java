/*
 * Declares a named recognizer that exposes a result task and accepts listeners.
 */
package speech;

import com.google.android.gms.tasks.Task;

public interface Recognizer {
    interface Listener {
    }

    void addListener(Listener l);

    Task<String> getTask();

    String getName();
}
