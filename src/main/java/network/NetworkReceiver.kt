package network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/** Registered for connectivity and Wi-Fi state broadcasts; tells its listener whether a network is connected now. */
class NetworkReceiver(private val listener: Listener) : BroadcastReceiver() {
    interface Listener {
        fun onConnected()

        fun onDisconnected()
    }

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (manager.activeNetworkInfo?.isConnected == true) listener.onConnected() else listener.onDisconnected()
    }
}
