/*
 * start registers one receiver for both headset connection changes and SCO audio updates, then
 * checks whether a headset is already connected. stop unregisters the receiver and stops an SCO
 * link still marked active. A connected headset gets startBluetoothSco before
 * onBluetoothHeadsetConnected. scoActive is set by SCO broadcasts and gates the SCO-disconnected
 * callback. Callbacks driven by broadcasts run on the main thread, since the receiver is
 * registered without a handler.
 */
package app.support;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches the Bluetooth headset connection and its SCO audio link between start() and stop(). A
 * connected headset gets an SCO link requested; each change is reported to the subclass.
 */
public abstract class EngineStatus {
    private final Context context;
    private final AudioManager audioManager;
    private boolean scoActive;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing state extra defaults to DISCONNECTED and is handled as a disconnect;
                // the connecting and disconnecting states are ignored.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    headsetConnected();
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    audioManager.stopBluetoothSco();
                    onBluetoothHeadsetDisconnected();
                }
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    scoActive = true;
                    onScoAudioConnected();
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED && scoActive) {
                    scoActive = false;
                    onScoAudioDisconnected();
                }
            }
        }
    };

    public EngineStatus(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start() {
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        // The receiver is registered before the state check below, so a connection made right
        // after the check still arrives as a broadcast.
        context.registerReceiver(receiver, filter);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // A headset that was connected before start() sends no broadcast.
            if (adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                headsetConnected();
            }
        } catch (SecurityException e) {
            // Without Bluetooth permission the current state goes unchecked, but the receiver
            // stays registered, so stop is still needed.
            AppLogger.INSTANCE.logError("EngineStatus", "No Bluetooth permission: " + e);
        }
    }

    public void stop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each stop needs a start before it.
        context.unregisterReceiver(receiver);
        if (scoActive) {
            audioManager.stopBluetoothSco();
            scoActive = false;
        }
    }

    public boolean isScoActive() {
        return scoActive;
    }

    private void headsetConnected() {
        // startBluetoothSco works asynchronously; its outcome comes back as an SCO state
        // broadcast, which is what sets scoActive.
        audioManager.startBluetoothSco();
        onBluetoothHeadsetConnected();
    }

    public abstract void onBluetoothHeadsetConnected();

    public abstract void onBluetoothHeadsetDisconnected();

    public abstract void onScoAudioConnected();

    public abstract void onScoAudioDisconnected();
}
