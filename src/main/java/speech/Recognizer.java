package speech;

import com.google.android.gms.tasks.l_2;

/**
 * Recognizer with a name, reporting through listeners added with addListener.
 */
public interface Recognizer {
    interface Listener {
    }

    void addListener(Listener l);

    l_2<String> getTask();

    String getName();
}
