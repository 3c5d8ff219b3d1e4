package com.rentevan.rdservice.fcm;

import app.database.DatabaseHelper;

import crypto.CryptoHelper;

import android.app.Notification;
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

import n.o_2;
import n.p_2;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void c(RemoteMessage message) {

        try {
            if (message.h() != null) {
                String messageBody = message.h().a;
                if (messageBody != null && messageBody.trim().length() > 0) {
                    showNotification(messageBody);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void d(String token) {
        try {
            SharedPreferences tokenPrefs;
            tokenPrefs = getSharedPreferences("ManagementClient", Context.MODE_PRIVATE);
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

            p_2 notificationBuilder = new p_2(this, null);
            o_2 bigTextStyle = new o_2();
            bigTextStyle.d(messageBody);
            notificationBuilder.i(bigTextStyle);
            notificationBuilder.c(messageBody);
            notificationBuilder.e(16, true);
            notificationBuilder.h(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notificationBuilder.g = pendingIntent;
            notificationBuilder.f(icon);
            notificationBuilder.p = Color.BLUE;
            notificationBuilder.g(Color.BLUE,1000,300);
            Notification notification = notificationBuilder.v;
            notification.defaults = Notification.DEFAULT_VIBRATE;
            notification.icon = R.mipmap.ic_notification;

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(0, notificationBuilder.a());
        } catch (Exception ignored) {

        }
    }
}
