package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * A thin wrapper over android.app.Notification.Builder. Icon, flags, channel, content intent and
 * category are set on the public fields and applied in build().
 */
public class NotificationBuilder {
    public Notification notification = new Notification();
    public String channelId;
    public PendingIntent contentIntent;
    public String category;
    private final Notification.Builder builder;

    public NotificationBuilder(Context context, String channelId) {
        this.channelId = channelId;
        builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
    }

    public void setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
    }

    public void setContentText(CharSequence text) {
        builder.setContentText(text);
    }

    // Sets or clears a Notification.FLAG_* bit (2 is FLAG_ONGOING_EVENT)
    public void setFlag(int flag, boolean value) {
        if (value) {
            notification.flags |= flag;
        } else {
            notification.flags &= ~flag;
        }
    }

    public Notification build() {
        builder.setSmallIcon(notification.icon);
        builder.setContentIntent(contentIntent);
        builder.setCategory(category);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }
}
