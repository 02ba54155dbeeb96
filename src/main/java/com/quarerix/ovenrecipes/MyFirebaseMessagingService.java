/*
 * Handles incoming Firebase Cloud Messaging messages by logging the sender, the data payload when
 * it is non-empty and the notification body when present, and keeps the data's recipe value in
 * recipeId.
 */
package com.quarerix.ovenrecipes;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String recipeId;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        // recipeId is overwritten by each message and becomes null when the data has no recipe
        // entry.
        recipeId = remoteMessage.getData().get("recipe");
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

}
