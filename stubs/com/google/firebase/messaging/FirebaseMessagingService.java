// Stand-in for FCM's FirebaseMessagingService: the service base class whose callbacks receive push messages and new tokens.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called for each message that arrives; nothing is delivered by this stand-in itself. */
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
