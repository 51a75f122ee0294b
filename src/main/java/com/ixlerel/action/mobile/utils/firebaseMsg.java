/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * reads an optional "id" from the data payload into the compId field. sendNotification then picks
 * the tap target from compId: MainActivity with the id as an extra when one was found, otherwise
 * SplashActivity. A message with both a data payload and a notification payload leads to two
 * notify calls, and because both use id 0, the second replaces the first. Each payload is handled
 * in its own try block, so a failure in one does not stop the other.
 */
package com.ixlerel.action.mobile.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixlerel.action.mobile.MainActivity;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.SplashActivity;

import java.util.Map;

import org.json.JSONObject;

public class firebaseMsg extends FirebaseMessagingService {

    public firebaseMsg() {
    }

    public static final String TAG = "MyFirebaseMessaging";
    /**
     * The id of the message being handled; a message whose payload has no "id" leaves it empty.
     */
    private String compId="";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Reset for each message, so an id left from an earlier message cannot change this
        // message's tap target.
        compId = "";

        try {
            // A missing or unreadable "id" is swallowed, so the notification is still sent with
            // an empty compId.
            if (remoteMessage.getData().size() > 0) {
                try {
                    Map<String, String> params = remoteMessage.getData();
                    // The string map becomes a JSON object, and getString throws when "id" is
                    // absent.
                    JSONObject object = new JSONObject(params);
                    compId = object.getString("id");
                    Log.e("JSON_OBJECT", object.toString());
                } catch (Exception e) {}

                // The notification text comes from the "data_body" entry, which is null if the
                // payload has no such key.
                sendNotification(remoteMessage.getData().get("data_body"));

            }

            Log.i(TAG, "Message data payload: " + remoteMessage.getData());
        }
        catch (Exception e){
            e.printStackTrace();
        }


        try {
            // A notification payload produces its own notification with the payload's body as
            // text, reusing whatever compId the data block set.
            if (remoteMessage.getNotification() != null)
                sendNotification(remoteMessage.getNotification().getBody());
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

    private void sendNotification(String messageBody) {


        try {
            Intent intent;

            // A non-empty id opens MainActivity with the flag and id as extras, and otherwise the
            // app opens at SplashActivity.
            if (!compId.equals("")) {
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("b_notification", true);
                intent.putExtra("compId", compId);
            } else {
                intent = new Intent(this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // FLAG_ONE_SHOT lets this pending intent be used only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The channel id "Id" must match the channel created below on Android 8 and later.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Id")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Android 8 and later show a notification only on a channel that exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificationManager.createNotificationChannel(
                    new NotificationChannel("Id", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

            // The fixed id 0 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
