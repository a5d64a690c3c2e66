// Stand-in for the Urban Airship push SDK: the push manager. It keeps the channel id and tags
// (in the SharedPreferences file "UAirship") and is where pushes arrive.
//
// Push delivery (what the SDK does when a push comes in from the network): call
//   UAirship.shared().getPushManager().deliverPush(bundle)
// with these Bundle keys (all strings):
//   "alert"                 the notification text
//   "rich_push_message_id"  present for a rich push: an unread message is first added to the
//                           inbox (listeners are told through onUpdateInbox)
//   "rich_push_title"       the title of that inbox message
// The notification is then made by the registered notification factory
// (createNotification(message, getNextId(message))) and posted with Android's NotificationManager
// under that id, when user notifications are enabled.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.urbanairship.push.notifications.DefaultNotificationFactory;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushMessage;
import com.urbanairship.util.UAStringUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    private static final String PREFS = "UAirship";
    private static final String CHANNEL_ID_KEY = "channel_id";
    private static final String TAGS_KEY = "tags";

    private final Context context;
    private final RichPushInbox inbox;
    private final SharedPreferences prefs;
    private DefaultNotificationFactory notificationFactory;
    private boolean userNotificationsEnabled;

    public PushManager(Context context, RichPushInbox inbox) {
        this.context = context.getApplicationContext();
        this.inbox = inbox;
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.notificationFactory = new DefaultNotificationFactory(this.context);
    }

    public void setNotificationFactory(DefaultNotificationFactory factory) {
        notificationFactory = factory;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    /** The channel id is made on first use and kept. */
    public synchronized String getChannelId() {
        String id = prefs.getString(CHANNEL_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(CHANNEL_ID_KEY, id).apply();
        }
        return id;
    }

    public Set<String> getTags() {
        return new HashSet<String>(prefs.getStringSet(TAGS_KEY, new HashSet<String>()));
    }

    public void setTags(Set<String> tags) {
        prefs.edit().putStringSet(TAGS_KEY, new HashSet<String>(tags)).apply();
    }

    /** A push arrives (see the comment at the top of this file). */
    public void deliverPush(Bundle extras) {
        PushMessage message = new PushMessage(extras);

        String richId = message.getRichPushMessageId();
        if (!UAStringUtil.isEmpty(richId)) {
            inbox.addMessage(new RichPushMessage(richId, message.getRichPushTitle()));
        }

        if (!userNotificationsEnabled || notificationFactory == null) {
            return;
        }
        int id = notificationFactory.getNextId(message);
        Notification notification = notificationFactory.createNotification(message, id);
        if (notification != null) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(id, notification);
        }
    }
}
