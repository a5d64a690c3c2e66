/*
 * Builds Urban Airship notifications. A push that carries a rich push message id becomes one
 * inbox-style notification listing the alert and unread inbox titles; other pushes go to the
 * default factory. getNextId gives every rich push the same fixed id, so posting under it replaces
 * the earlier inbox notification instead of stacking. Other pushes get fresh ids from
 * NotificationIDGenerator. dismissInboxNotification cancels that shared id, and if the inbox is
 * empty the default notification is built instead.
 */
package com.zalnenor.app.urbanairship;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.util.Log;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.DefaultNotificationFactory;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.util.NotificationIDGenerator;
import com.urbanairship.util.UAStringUtil;

import java.util.List;

/**
 * The Rich Push Notification Factory for Urban Airship.
**/
public class RichPushNotificationFactory extends DefaultNotificationFactory {

    /**
     * Shared id for all inbox notifications; getNextId and dismissInboxNotification must use the
     * same value.
     */
    private final static int INBOX_NOTIFICATION_ID = 9000000;
    /**
     * Caps how many unread message titles are listed under the bold alert line.
     */
    private final static int EXTRA_MESSAGES_TO_SHOW = 2;

    public RichPushNotificationFactory(Context context) {
        super(context);
    }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        Log.d("AppTest", "RichPushNotificationFactory -> createNotification");
        if (!UAStringUtil.isEmpty(message.getRichPushMessageId())) {
            return createInboxNotification(message, notificationId);
        } else {
            return super.createNotification(message, notificationId);
        }
    }

    @Override
    public int getNextId(PushMessage pushMessage) {
        if (!UAStringUtil.isEmpty(pushMessage.getRichPushMessageId())) {
            return INBOX_NOTIFICATION_ID;
        } else {
            return NotificationIDGenerator.nextID();
        }
    }

    private Notification createInboxNotification(PushMessage message, int notificationId) {
        Log.d("AppTest", "RichPushNotificationFactory -> createInboxNotification: " + message.getAlert());
        Context context = UAirship.getApplicationContext();
        String contentText = message.getAlert();

        List<RichPushMessage> unreadMessages = UAirship.shared().getRichPushManager().getRichPushInbox()
                .getUnreadMessages();
        final int totalUnread = unreadMessages.size();

        // If there are no unread messages, just return the default notification
        if (totalUnread == 0) {
            return super.createNotification(message, notificationId);
        }

        Resources res = context.getResources();
        String contentTitle = "Title RichPushNotificationFactory";

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
                .addLine(Html.fromHtml("<b>" + contentText + "</b>"));

        // Example: 5 unread gives extra = 2, so two titles are added and the summary text is set
        // because 5 > 2. With 1 unread, one title is added and there is no summary.
        int extra = Math.min(EXTRA_MESSAGES_TO_SHOW, totalUnread);
        for (int i = 0; i < extra; i++) {
            inboxStyle.addLine(unreadMessages.get(i).getTitle());
        }

        if (totalUnread > EXTRA_MESSAGES_TO_SHOW) {
            inboxStyle.setSummaryText("SummaryText RichPushNotificationFactory");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(contentTitle)
                .setContentText(message.getAlert())

                .setLargeIcon(BitmapFactory.decodeResource(res, getLargeIcon()))
                .setSmallIcon(getSmallIconId())

                .setNumber(totalUnread)
                .setAutoCancel(true)
                .setStyle(inboxStyle)

                // Set sound and vibrate default
                .setDefaults(Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_VIBRATE);

        // Adds the action extender the parent factory builds for this message and notification id
        // to the builder.
        builder.extend(createNotificationActionsExtender(message, notificationId));

        return builder.build();
    }

    /**
     * Removes the inbox notification by cancelling its fixed id; notifications from non-rich
     * pushes use other ids and stay.
     */
    public static void dismissInboxNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(INBOX_NOTIFICATION_ID);
    }
}
