package push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.rentevan.rdservice.R;
import com.rentevan.rdservice.fcm.MyFirebaseMessagingService;
import com.rentevan.rdservice.receiver.NotificationIntentService;

/**
 * Acts on a data push: the deactivated/blocked scanner lists and handset ids it carries are written
 * to MMCStoreValue, where ScannerReceiver, HomeActivity and RDServiceActivity read them on their next
 * run. Its text is then shown as a notification whose ok/cancel actions NotificationIntentService
 * handles. The action is already done, so both carry ActionPerform and only dismiss it.
 */
public class PayloadHandler {

    public void handle(PushMessage message, Context context) {
        if (message == null) {
            throw new IllegalArgumentException("No payload");
        }
        // Only the keys the payload carries are written; an empty value clears the gate.
        SharedPreferences.Editor editor = context.getSharedPreferences("MMCStoreValue", Context.MODE_PRIVATE).edit();
        if (message.isDeactive != null) editor.putString("isDeactive", message.isDeactive);
        if (message.isBlock != null) editor.putString("isBlock", message.isBlock);
        if (message.DeviceImei != null) editor.putString("DeviceImei", message.DeviceImei);
        if (message.DeviceImeiblocked != null) editor.putString("DeviceImeiblocked", message.DeviceImeiblocked);
        editor.apply();

        if (message.message != null && message.message.trim().length() > 0) {
            int uniqueId = (int) (System.currentTimeMillis() & Integer.MAX_VALUE);
            Notification.Builder builder = MyFirebaseMessagingService.newMessageNotification(context);
            builder.setSmallIcon(R.mipmap.ic_notification);
            builder.setContentText(message.message);
            builder.setStyle(new Notification.BigTextStyle().bigText(message.message));
            builder.addAction(0, "OK", action(context, "ok", message, uniqueId));
            builder.addAction(0, "Cancel", action(context, "cancel", message, uniqueId));
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(uniqueId, builder.build());
        }
    }

    private PendingIntent action(Context context, String action, PushMessage message, int uniqueId) {
        Intent intent = new Intent(context, NotificationIntentService.class).setAction(action);
        intent.putExtra("FCM_PAYLOAD", message);
        intent.putExtra("UNIQUE_ID", uniqueId);
        intent.putExtra("ActionPerform", true);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(context, uniqueId, intent, flags);
    }
}
