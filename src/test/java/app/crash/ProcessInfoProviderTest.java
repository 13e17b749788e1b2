/*
 * Checks under Robolectric how ProcessInfoProvider turns the ActivityManager's running-process
 * list into Crashlytics ProcessDetails. Each test first seeds the shadow ActivityManager with a
 * process list, then asks the singleton INSTANCE for the app's processes, the current process, or
 * a freshly built entry. The first test mixes the app's main and remote processes with one under
 * another uid. The second leaves the list empty, so the current process has to come from Process
 * calls alone.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProcessInfoProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Seeding shadowOf(am) changes what this application's ActivityManager reports, which is how
     * each test controls what the provider sees.
     */
    private final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    /**
     * Uid and importance are set after construction because this constructor takes only the name,
     * pid and package list, here null.
     */
    private static RunningAppProcessInfo process(String name, int pid, int uid, int importance) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(name, pid, null);
        info.uid = uid;
        info.importance = importance;
        return info;
    }

    @Test
    public void listsThisAppsProcessesAndFindsTheCurrentOne() {
        int uid = context.getApplicationInfo().uid;
        String main = context.getApplicationInfo().processName;
        // Of these three entries, only the one with uid + 1 belongs to another app, so two are
        // expected back. The remote process is listed first and is expected at index 0, so the
        // provider keeps the list's order. Pids are offset from myPid so that only the main entry
        // has the current pid.
        shadowOf(am).setProcesses(Arrays.asList(
                process(main + ":remote", Process.myPid() + 1, uid, 200),
                process("other.app", Process.myPid() + 2, uid + 1, 100),
                process(main, Process.myPid(), uid, 100)));
        List<ProcessDetails> infos = ProcessInfoProvider.INSTANCE.getAppProcessInfos(context);
        assertEquals(2, infos.size());
        assertEquals(main + ":remote", infos.get(0).getProcessName());
        assertEquals(200, infos.get(0).getImportance());
        assertFalse(infos.get(0).isDefaultProcess());
        assertTrue(infos.get(1).isDefaultProcess());

        // The entry expected back is the seeded one with pid Process.myPid(), and it carries that
        // entry's importance of 100.
        ProcessDetails current = ProcessInfoProvider.INSTANCE.getCurrentProcessInfo(context);
        assertEquals(main, current.getProcessName());
        assertEquals(Process.myPid(), current.getPid());
        assertEquals(100, current.getImportance());
    }

    @Test
    public void buildsTheCurrentProcessWhenItIsNotListed() {
        // With nothing listed, the details are expected to come from Process.myPid and
        // Process.myProcessName, with importance 0 and not marked as the default process.
        shadowOf(am).setProcesses(Collections.emptyList());
        ProcessDetails current = ProcessInfoProvider.INSTANCE.getCurrentProcessInfo(context);
        assertEquals(Process.myPid(), current.getPid());
        assertEquals(Process.myProcessName(), current.getProcessName());
        assertEquals(0, current.getImportance());
        assertFalse(current.isDefaultProcess());
        // For name "p", pid 7 and importance 300, the result is expected to echo the pid and
        // importance and not be marked as the default process.
        ProcessDetails made = ProcessInfoProvider.INSTANCE.createProcessInfo("p", 7, 300);
        assertEquals(7, made.getPid());
        assertEquals(300, made.getImportance());
        assertFalse(made.isDefaultProcess());
    }
}
