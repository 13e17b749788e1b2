/*
 * Tracks whether a wired or Bluetooth headset is connected and posts an event-bus key whenever
 * either state changes. onCreate starts a BluetoothMonitor and registers a WiredHeadsetReceiver
 * for HEADSET_PLUG broadcasts. Each reports a boolean through a callback that stores it in its own
 * flag and then calls updateAudioRoute. That method posts the plugged-in key if either flag is
 * true, and the unplugged key only when both are false. onDestroy stops the monitor and
 * unregisters the receiver.
 */
package app.speech;

import app.support.AppConfig;
import app.support.AppLogger;
import app.support.EngineStatus;
import app.support.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.welvonor.android.activities.WelvonorBaseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public class AudioRouteActivity extends WelvonorBaseActivity  {
    
    /**
     * Gets whether a Bluetooth headset is currently connected
     */
    public final boolean isBluetoothConnected() {
        return this.bluetoothConnected;
    }

    /**
     * Gets whether a wired headset is currently connected.
     */
    public final boolean isWiredConnected() {
        return this.wiredConnected;
    }

    /**
     * Sets whether a Bluetooth headset is currently connected.
     */
    public final void setBluetoothConnected(boolean bluetoothConnected) {
        this.bluetoothConnected = bluetoothConnected;
    }

    /**
     * Sets whether a wired headset is currently connected.
     */
    public final void setWiredConnected(boolean wiredConnected) {
        this.wiredConnected = wiredConnected;
    }

    private final void updateAudioRoute() {
        EventBus eventBus;
        String string;
        // With wired false and Bluetooth true, the plugged-in key is posted. A key is posted on
        // every callback, even when the overall route has not changed.
        if (!this.wiredConnected && !this.bluetoothConnected) {
            eventBus = EventBus.INSTANCE;
            string = (new AppConfig()).getHeadsetUnpluggedKey();
        } else {
            eventBus = EventBus.INSTANCE;
            string = (new AppConfig()).getHeadsetPluggedInKey();
        }

        eventBus.post(string);
    }

    /**
     * The static entry point that both callbacks in onCreate use to recompute and post the route.
     */
    public static final void onAudioStateChanged(AudioRouteActivity activity) {
        activity.updateAudioRoute();
    }

    /**
     * Maps headset connect and disconnect events from EngineStatus to callback values true and
     * false. SCO audio events are only logged and leave the flags unchanged.
     */
    protected static final class BluetoothMonitor extends EngineStatus {
        private final Function1<Boolean, Unit> callback;
        private final String logTag;

        public BluetoothMonitor(Context context, Function1<? super Boolean, Unit> callback) {
            super(context);
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(callback, "callback");
            // The cast lets the stored callback accept Boolean values; the wildcard only widens
            // the type.
            this.callback = (Function1<Boolean, Unit>) callback;
            this.logTag = BluetoothMonitor.class.getSimpleName();
        }

        @Override
        public void onBluetoothHeadsetConnected() {
            AppLogger appLogger = AppLogger.instance;
            String tag = this.logTag;
            Intrinsics.checkNotNullExpressionValue(tag, "tag");
            appLogger.logDebug(tag, "Bluetooth headset connected");
            this.callback.invoke(true);
        }

        @Override
        public void onBluetoothHeadsetDisconnected() {
            AppLogger appLogger = AppLogger.instance;
            String tag = this.logTag;
            Intrinsics.checkNotNullExpressionValue(tag, "tag");
            appLogger.logDebug(tag, "Bluetooth headset disconnected");
            this.callback.invoke(false);
        }

        @Override
        public void onScoAudioConnected() {
            AppLogger appLogger = AppLogger.instance;
            String tag = this.logTag;
            Intrinsics.checkNotNullExpressionValue(tag, "tag");
            appLogger.logDebug(tag, "Bluetooth SCO audio connected");
        }

        @Override
        public void onScoAudioDisconnected() {
            AppLogger appLogger = AppLogger.instance;
            String tag = this.logTag;
            Intrinsics.checkNotNullExpressionValue(tag, "tag");
            appLogger.logDebug(tag, "Bluetooth SCO audio disconnected");
        }
    }

    protected static final class WiredHeadsetReceiver extends BroadcastReceiver {
        private final Function1<Boolean, Unit> callback;
        private final String logTag;

        public WiredHeadsetReceiver(Function1<? super Boolean, Unit> callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");
            this.callback = (Function1<Boolean, Unit>) callback;
            this.logTag = WiredHeadsetReceiver.class.getSimpleName();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or any other action is ignored without invoking the callback.
            if (Intrinsics.areEqual("android.intent.action.HEADSET_PLUG", intent != null ? intent.getAction() : null)) {
                AppLogger appLogger = AppLogger.instance;
                String tag = this.logTag;
                Intrinsics.checkNotNullExpressionValue(tag, "tag");
                appLogger.logDebug(tag, "Wired headset state change intent received " + intent.getAction());
                // A missing extra yields -1 and takes the default branch. Any value other than 0
                // or 1 is therefore reported as unplugged (false).
                int state = intent.getIntExtra("state", -1);
                switch(state) {
                    case 0:
                        tag = this.logTag;
                        Intrinsics.checkNotNullExpressionValue(tag, "tag");
                        appLogger.logDebug(tag, "Wired headset unplugged");
                        this.callback.invoke(false);
                        // Returning here has the same effect as the break in case 1, since nothing
                        // follows the switch.
                        return;
                    case 1:
                        tag = this.logTag;
                        Intrinsics.checkNotNullExpressionValue(tag, "tag");
                        appLogger.logDebug(tag, "Wired headset plugged in");
                        this.callback.invoke(true);
                        break;
                    default:
                        tag = this.logTag;
                        Intrinsics.checkNotNullExpressionValue(tag, "tag");
                        appLogger.logDebug(tag, "Wired headset error, treating as unplugged");
                        this.callback.invoke(false);
                }
            }

        }
    }

    /**
     * Both flags start false, so the route is treated as unplugged until a first callback arrives,
     * and nothing is posted before then.
     */
    private BluetoothMonitor bluetoothMonitor;
    private AudioRouteActivity.WiredHeadsetReceiver wiredReceiver;
    private boolean wiredConnected;
    private boolean bluetoothConnected;
    private final String logTag = AudioRouteActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback sets the flag before calling onAudioStateChanged, so the posted key
        // reflects the new state.
        this.bluetoothMonitor = new AudioRouteActivity.BluetoothMonitor((Context)this, (Function1)(new Function1() {
            public Object invoke(Object value) {
                this.onStateChanged(((Boolean)value).booleanValue());
                return Unit.INSTANCE;
            }

            public final void onStateChanged(boolean connected) {
                AudioRouteActivity.this.setBluetoothConnected(connected);
                onAudioStateChanged(AudioRouteActivity.this);
            }
        }));
        AudioRouteActivity.BluetoothMonitor monitor = this.bluetoothMonitor;
        // The monitor is started only after the field is assigned, so onDestroy can find it and
        // stop it.
        monitor.start();
        this.wiredReceiver = new AudioRouteActivity.WiredHeadsetReceiver((Function1)(new Function1() {
            public Object invoke(Object value) {
                this.onStateChanged(((Boolean)value).booleanValue());
                return Unit.INSTANCE;
            }

            public final void onStateChanged(boolean connected) {
                AudioRouteActivity.this.setWiredConnected(connected);
                onAudioStateChanged(AudioRouteActivity.this);
            }
        }));
        // HEADSET_PLUG is a sticky broadcast, so registering can deliver the current wired state
        // right away.
        this.registerReceiver((BroadcastReceiver)this.wiredReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both shutdown steps share one try block. If stop throws, unregisterReceiver is skipped,
        // and the exception is logged instead of propagating out of onDestroy.
        try {
            EngineStatus monitor = this.bluetoothMonitor;
            if (monitor != null) {
                monitor.stop();
            }

            this.unregisterReceiver((BroadcastReceiver)this.wiredReceiver);
        } catch (Exception e) {
            AppLogger appLogger = AppLogger.instance;
            String tag = this.logTag;
            Intrinsics.checkNotNullExpressionValue(tag, "tag");
            appLogger.logException(tag, "Exception when shutting down audio route monitors: ", e);
        }

    }

    /**
     * Returns null before onCreate has run.
     */
    protected final BluetoothMonitor getBluetoothMonitor() {
        return this.bluetoothMonitor;
    }
}
