// Stand-in for com.google.firebase.messaging.FirebaseMessagingService of the Firebase SDK: a started
// service; an intent carrying a message (action com.google.android.c2dm.intent.RECEIVE) is turned into a
// RemoteMessage and handed to onMessageReceived on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction()) && intent.getExtras() != null) {
            final RemoteMessage message = new RemoteMessage(intent.getExtras());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onMessageReceived(message);
                }
            }, "FirebaseMessagingService").start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
