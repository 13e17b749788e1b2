// Stand-in for the device's side of Firebase Cloud Messaging (Google Play services and the FCM backend): it
// initialises FirebaseApp with local options, as google-services values would, and issues this device's
// registration token the way Play services does: stored where FirebaseMessaging.getToken() reads it, then handed
// to the app's messaging service (onNewToken). Pushes are delivered by calling the service's onMessageReceived.
package com.google.firebase.messaging;

import android.content.Context;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import java.util.UUID;

public final class FcmDevice {
    private FcmDevice() {}

    /** The default FirebaseApp, initialised with local options (sender 424242) when the app has none. */
    public static FirebaseApp firebase(Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:424242:android:" + context.getPackageName().hashCode())
                    .setApiKey("local-api-key").setProjectId("welvonor-local").setGcmSenderId("424242").build());
        }
        return FirebaseApp.getInstance();
    }

    /** Registers the device with FCM: a new registration token for this app and sender, stored and handed to the service. */
    public static String register(Context context, FirebaseMessagingService service) {
        FirebaseApp app = firebase(context);
        String sender = Metadata.getDefaultSenderId(app);
        String token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + Integer.toHexString((context.getPackageName() + sender).hashCode());
        String subtype = FirebaseApp.DEFAULT_APP_NAME.equals(app.getName()) ? "" : app.getPersistenceKey();
        new Store(context).saveToken(subtype, sender, token, new Metadata(context).getAppVersionCode());
        if (service != null) service.onNewToken(token);
        return token;
    }
}
