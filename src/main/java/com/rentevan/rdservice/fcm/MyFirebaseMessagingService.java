package com.rentevan.rdservice.fcm;

import app.database.DatabaseHelper;

import crypto.CryptoHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rentevan.rdservice.HomeActivity;
import com.rentevan.rdservice.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String MESSAGE_CHANNEL_ID = "push_messages";

    @Override
    public void onMessageReceived(RemoteMessage message) {

        try {
            if (message.getNotification() != null) {
                String messageBody = message.getNotification().getBody();
                if (messageBody != null && messageBody.trim().length() > 0) {
                    showNotification(messageBody);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onNewToken(String token) {
        try {
            SharedPreferences tokenPrefs = getSharedPreferences("ManagementClient", Context.MODE_PRIVATE);
            getSharedPreferences("MMCStoreValue", Context.MODE_PRIVATE);
            CryptoHelper cryptoHelper = new CryptoHelper();
            DatabaseHelper databaseHelper = new DatabaseHelper(this);
            tokenPrefs.edit().putString("FCMUpdate", "1").apply();
            tokenPrefs.edit().putString("FCMToken", token).apply();
            databaseHelper.resetDeviceConfigInitTime();
        } catch (Exception ignored) {

        }
    }

    public final void showNotification(String messageBody) {

        try {
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_notification);

            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE :PendingIntent.FLAG_ONE_SHOT);

            Notification.Builder notificationBuilder = newMessageNotification(this);
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(messageBody);
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setContentText(messageBody);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setLargeIcon(icon);
            notificationBuilder.setColor(Color.BLUE);
            notificationBuilder.setLights(Color.BLUE,1000,300);
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            notificationBuilder.setSmallIcon(R.mipmap.ic_notification);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception ignored) {

        }
    }

    // From Android 8 a notification needs a channel; push messages get their own, with sound
    // (SecureService makes its silent one the same way). Returns a builder on that channel.
    public static Notification.Builder newMessageNotification(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(context);
        }
        NotificationChannel channel = new NotificationChannel(MESSAGE_CHANNEL_ID, "Messages",
                NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        return new Notification.Builder(context, MESSAGE_CHANNEL_ID);
    }
}
