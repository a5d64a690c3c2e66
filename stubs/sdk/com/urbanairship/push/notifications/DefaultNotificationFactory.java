// Stand-in for the Urban Airship push SDK: builds the notification shown for a push, a plain
// NotificationCompat notification with the app name as title and the push alert as text.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.urbanairship.push.PushMessage;
import com.urbanairship.util.NotificationIDGenerator;
import com.urbanairship.util.UAStringUtil;

public class DefaultNotificationFactory {

    private final Context context;
    private int color;
    private int smallIconId;
    private int largeIcon;

    public DefaultNotificationFactory(Context context) {
        this.context = context.getApplicationContext();
        this.smallIconId = this.context.getApplicationInfo().icon;
    }

    /** Returns null when the push has no alert: nothing to show. */
    public Notification createNotification(PushMessage message, int notificationId) {
        String alert = message.getAlert();
        if (UAStringUtil.isEmpty(alert)) {
            return null;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(alert)
                .setSmallIcon(smallIconId)
                .setColor(color)
                .setAutoCancel(true);
        builder.extend(createNotificationActionsExtender(message, notificationId));
        return builder.build();
    }

    public int getNextId(PushMessage message) {
        return NotificationIDGenerator.nextID();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    public int getSmallIconId() {
        return smallIconId;
    }

    /** The large icon resource; none is set in this stand-in, so 0. */
    public int getLargeIcon() {
        return largeIcon;
    }

    /** Pushes carry no action buttons here, so the extender leaves the builder as it is. */
    public NotificationCompat.Extender createNotificationActionsExtender(PushMessage message, int notificationId) {
        return new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                return builder;
            }
        };
    }
}
