/*
 * Reports which of the app's running processes is the current one, as Crashlytics ProcessDetails
 * records. getAppProcessInfos asks the ActivityManager for running processes, keeps those whose
 * uid matches the app's uid, and maps each one to a record. A record is marked as the default
 * process when its name equals the application's own processName. getCurrentProcessInfo picks the
 * record whose pid matches this process. If none matches, it builds one from the current process
 * name. The class holds no mutable state and is used through its single INSTANCE.
 */
package app.crash;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.ProcessDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ProcessInfoProvider {
  public static final ProcessInfoProvider INSTANCE = new ProcessInfoProvider();

  private final String getCurrentProcessName() {
    String processName;
    // API 33 and later read the name directly. Older levels fall back to
    // Application.getProcessName, and a null result becomes an empty string so the builder always
    // receives a non-null name.
    if (Build.VERSION.SDK_INT >= 33) {
      processName = android.os.Process.myProcessName();
      Intrinsics.checkNotNullExpressionValue(processName, "{\n      Process.myProcessName()\n    }");
    } else {
      processName = Application.getProcessName();
      if (processName == null) {
        processName = "";
      }
    }
    return processName;
  }

  public final ProcessDetails getCurrentProcessInfo(Context context) {
    Object candidate;
    Intrinsics.checkNotNullParameter(context, "context");
    int myPid = android.os.Process.myPid();
    // The first of the app's processes whose getPid() equals myPid is taken.
    Iterator iterator = getAppProcessInfos(context).iterator();
    while (true) {
      if (!iterator.hasNext()) {
        // No match leaves candidate null. This includes an empty list when the activity service is
        // unavailable.
        candidate = null;
        break;
      }
      candidate = iterator.next();
      if (myPid == ((ProcessDetails) candidate).getPid()) {
        break;
      }
    }
    ProcessDetails currentProcessInfo = (ProcessDetails) candidate;
    // For the fallback, mask 12 is 4|8, so importance defaults to 0 and isDefaultProcess to false.
    // The pid keeps myPid because bit 2 is not set.
    return currentProcessInfo == null ? buildProcessInfo$default(this, getCurrentProcessName(), myPid, 0, false, 12, null) : currentProcessInfo;
  }

  public final List<ProcessDetails> getAppProcessInfos(Context context) {
    Object managerObject;
    Intrinsics.checkNotNullParameter(context, "context");
    // The uid filters the running processes, and the application's processName identifies which
    // entry is the default process.
    int uid = context.getApplicationInfo().uid;
    String processName = context.getApplicationInfo().processName;
    Object systemService = context.getSystemService("activity");
    List runningProcesses = null;
    // A missing or differently typed service yields a null manager, and the code below turns that
    // into an empty list instead of failing.
    if (systemService instanceof ActivityManager) {
      managerObject = systemService;
    } else {
      managerObject = null;
    }
    ActivityManager activityManager = (ActivityManager) managerObject;
    if (activityManager != null) {
      runningProcesses = activityManager.getRunningAppProcesses();
    }
    // A null list from the manager is replaced by an empty one, and null entries are dropped
    // before filtering by uid.
    Iterable processes = CollectionsKt.filterNotNull(runningProcesses != null ? runningProcesses : CollectionsKt.emptyList());
    ArrayList appProcesses = new ArrayList();
    for (Object process : processes) {
      if (((ActivityManager.RunningAppProcessInfo) process).uid == uid) {
        appProcesses.add(process);
      }
    }
    // The list is presized to the number of matching processes.
    ArrayList processInfos = new ArrayList(CollectionsKt.collectionSizeOrDefault(appProcesses, 10));
    Iterator iterator = appProcesses.iterator();
    while (iterator.hasNext()) {
      ActivityManager.RunningAppProcessInfo runningAppProcessInfo = (ActivityManager.RunningAppProcessInfo) iterator.next();
      // The default flag is true only for the entry whose name exactly equals the application's
      // processName; every other process of the same uid gets false.
      processInfos.add(ProcessDetails.builder().setProcessName(runningAppProcessInfo.processName).setPid(runningAppProcessInfo.pid).setImportance(runningAppProcessInfo.importance).setDefaultProcess(Intrinsics.areEqual(runningAppProcessInfo.processName, processName)).build());
    }
    return processInfos;
  }

  /**
   * Builds a single record from explicit values; processName must be non-null or the check throws.
   */
  public final ProcessDetails buildProcessInfo(String processName, int pid, int importance, boolean isDefaultProcess) {
    Intrinsics.checkNotNullParameter(processName, "processName");
    ProcessDetails processInfo = ProcessDetails.builder().setProcessName(processName).setPid(pid).setImportance(importance).setDefaultProcess(isDefaultProcess).build();
    Intrinsics.checkNotNullExpressionValue(processInfo, "builder()\n      .setProc\u2026ltProcess)\n      .build()");
    return processInfo;
  }

  public final ProcessDetails createProcessInfo(String processName, int pid, int importance) {
    Intrinsics.checkNotNullParameter(processName, "processName");
    // Mask 8 defaults only isDefaultProcess, to false, while pid and importance pass through
    // unchanged.
    return buildProcessInfo$default(this, processName, pid, importance, false, 8, null);
  }

  /**
   * Each mask bit replaces one argument with its default: 2 sets pid to 0, 4 sets importance to 0,
   * and 8 sets isDefaultProcess to false. For example, mask 12 keeps the pid and zeroes
   * importance. processName has no bit and is always taken as given.
   */
  public static ProcessDetails buildProcessInfo$default(ProcessInfoProvider processInfoProvider, String processName, int pid, int importance, boolean isDefaultProcess, int mask, Object marker) {
    if ((mask & 2) != 0) {
      pid = 0;
    }
    if ((mask & 4) != 0) {
      importance = 0;
    }
    if ((mask & 8) != 0) {
      isDefaultProcess = false;
    }
    return processInfoProvider.buildProcessInfo(processName, pid, importance, isDefaultProcess);
  }

  /**
   * The private constructor leaves INSTANCE as the only instance.
   */
  private ProcessInfoProvider() {
  }
}
