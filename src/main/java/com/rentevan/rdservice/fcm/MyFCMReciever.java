package com.rentevan.rdservice.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import push.PushMessage;

import push.PayloadHandler;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import java.util.HashMap;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

public class MyFCMReciever extends BroadcastReceiver {

    public Context context ;
    @Override
    public void onReceive(Context context, Intent intent) {
         this.context = context ;
        try {
            if (intent.getExtras() != null) {
                Bundle message = new Bundle();
                Map< String, String > data = new HashMap<>();

                final String destination = "MyFirebaseMessagingService" ;
                if (TextUtils.isEmpty(destination)) {
                    throw new IllegalArgumentException("Invalid to: ");
                } else {
                    message.putString("google.to",destination);
                }
                for (String key : intent.getExtras().keySet()) {
                    data.put(key, String.valueOf(intent.getExtras().get(key)));
                }
                Bundle dataBundle = new Bundle();
                for(Map.Entry< String, String > entry : data.entrySet()){
                    dataBundle.putString(entry.getKey(), entry.getValue());
                }
                dataBundle.putAll(message);
                message.remove("from");
                dispatchMessage(new RemoteMessage(dataBundle));
            }

        }
        catch (Exception ignored){

        }

    }

    public void dispatchMessage(final RemoteMessage remoteMessage) {
        try {
            if (remoteMessage.getData().size() > 0) {
                JSONObject jsonObject = new JSONObject(remoteMessage.getData());
                PushMessage pushMessage = new Gson().fromJson(jsonObject.toString(),PushMessage.class) ;
                new PayloadHandler().handle(pushMessage, context);
            }
        } catch (JsonSyntaxException ignored) {
        }
    }
}
