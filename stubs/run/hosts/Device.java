// The device's activity manager, in the small: a task stack of Robolectric activity controllers that follows
// the activities the app starts and finishes, delivers results, and hands intents no app activity takes
// (the browser, the TTS engine's check) to answers the harness registers.
package hosts;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<ActivityController<? extends Activity>, Request> callers = new LinkedHashMap<>();
    private final Map<String, Function<Intent, ActivityResult>> answers = new LinkedHashMap<>();
    /** Intents that no activity of the app takes and no answer handled, oldest first. */
    public final List<Intent> external = new ArrayList<>();

    public Device() {
        // bindService creates the app's own service and hands its binder over, as Android does.
        System.setProperty("robolectric.bindRealServices", "true");
        online(true);
    }

    static {
        // Retrofit picks its Android platform (callbacks delivered on the main thread) by the VM's name, as on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Device.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private boolean clock;

    /** Lets the device's clock (SystemClock, so delayed messages on every looper) follow real time while it runs. */
    public Device clock(boolean on) {
        clock = on;
        return this;
    }

    /** Advances the clock by the real time passed since last; returns the new mark. */
    private static long tick(long last) {
        long ms = (System.nanoTime() - last) / 1_000_000L;
        if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        return last + ms * 1_000_000L;
    }

    /** Answers intents with this action (or data scheme) that no app activity takes; a null result answers nothing. */
    public Device answer(String actionOrScheme, Function<Intent, ActivityResult> answer) {
        answers.put(actionOrScheme, answer);
        return this;
    }

    /** Puts the device on a validated network, or takes it off. */
    public Device online(boolean on) {
        android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        if (on) shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (on) shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(on ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
        // Android tells receivers registered for connectivity changes (sticky: also those registered later).
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        return this;
    }

    private static final java.util.concurrent.ConcurrentLinkedQueue<Short> microphone = new java.util.concurrent.ConcurrentLinkedQueue<>();

    /**
     * Speaks into the microphone: AudioRecord reads these 16-bit samples next, then silence, at the pace of real time
     * (a read of n samples takes n / rate seconds, as on a device).
     */
    public Device say(short[] samples) {
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 2 * 1000L / record.getSampleRate());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i + 1 < size; i += 2) {
                    Short v = microphone.poll();
                    data[offset + i] = (byte) (v == null ? 0 : v & 0xff);
                    data[offset + i + 1] = (byte) (v == null ? 0 : v >> 8);
                }
                return size;
            }
        });
        for (short v : samples) microphone.add(v);
        return this;
    }

    /** Installs a browser app, as AppAuth looks for one; what it does with a page is the "https" answer. */
    public Device installBrowser() {
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        android.content.ComponentName browser = new android.content.ComponentName("org.example.browser", "org.example.browser.Browser");
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = browser.getPackageName();
        info.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts the intent as if another app had sent it, then runs for ms of real time. */
    public Activity start(Intent intent, long ms) throws Exception {
        open(intent, null);
        run(ms);
        return top();
    }

    /** The user comes back from an outside app (the browser) without finishing there: the app's top activity returns. */
    public void backFromOutside(long ms) throws Exception {
        stack.get(stack.size() - 1).pause().stop().restart().start().resume();
        run(ms);
    }

    /** Lets the main looper and the app's threads run for ms of real time. */
    public void run(long ms) throws Exception {
        runUntil(() -> false, ms);
    }

    /** Runs until the condition holds (checked on the main thread between steps) or ms of real time pass. */
    public boolean runUntil(BooleanSupplier done, long ms) throws Exception {
        long end = System.nanoTime() + ms * 1_000_000L;
        Application app = RuntimeEnvironment.getApplication();
        long last = System.nanoTime();
        while (true) {
            if (clock) last = tick(last);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next, forResult(next));
                continue;
            }
            if (reap()) continue;
            if (done.getAsBoolean()) return true;
            if (System.nanoTime() > end) return false;
            Thread.sleep(20);
        }
    }

    /** An activity's start of another for a result. */
    private static final class Request {
        final Activity from;
        final Intent intent;

        Request(Activity from, Intent intent) {
            this.from = from;
            this.intent = intent;
        }
    }

    /** The request, when the top activity started the intent for a result (Robolectric records starts app-wide). */
    private Request forResult(Intent intent) {
        if (stack.isEmpty()) return null;
        ShadowActivity.IntentForResult r = shadowOf(top()).peekNextStartedActivityForResult();
        if (r == null || r.requestCode < 0 || !r.intent.filterEquals(intent)) return null;
        shadowOf(top()).getNextStartedActivityForResult();
        return new Request(top(), r.intent);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Request request) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty() || !found.get(0).activityInfo.packageName.equals(app.getPackageName())) {
                Function<Intent, ActivityResult> answer = answers.get(intent.getAction());
                if (answer == null && intent.getData() != null) answer = answers.get(intent.getData().getScheme());
                ActivityResult result = answer == null ? null : answer.apply(intent);
                if (answer == null) external.add(intent);
                if (result != null && request != null) deliver(request, result.getResultCode(), result.getResultData());
                return;
            }
            intent = new Intent(intent).setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int flags = intent.getFlags();
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().getClass() == cls && (flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
                while (stack.size() - 1 > i) close(stack.get(stack.size() - 1));
                c.pause().newIntent(intent).resume();
                return;
            }
        }
        if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        if (request != null) callers.put(c, request);
        stack.add(c);
    }

    /** Closes finished activities, delivers their results and brings the one below back. */
    private boolean reap() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            close(c);
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().start().resume();
            any = true;
        }
        return any;
    }

    private void close(ActivityController<? extends Activity> c) {
        stack.remove(c);
        c.pause().stop().destroy();
        Request request = callers.remove(c);
        if (request != null) deliver(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
    }

    private void deliver(Request request, int resultCode, Intent data) {
        if (!request.from.isDestroyed()) shadowOf(request.from).receiveResult(request.intent, resultCode, data);
    }
}
