// Stand-in for the Urban Airship push SDK: the rich push inbox, filled by the push manager when a
// rich push arrives (newest message first). Nothing marks a message read, so every message is
// unread.
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.List;

public class RichPushInbox {

    public interface Listener {
        void onUpdateInbox();
    }

    private final List<RichPushMessage> messages = new ArrayList<RichPushMessage>();
    private final List<Listener> listeners = new ArrayList<Listener>();

    public synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized List<RichPushMessage> getUnreadMessages() {
        return new ArrayList<RichPushMessage>(messages);
    }

    /** Adds a received message (a repeated id replaces the earlier one) and tells the listeners. */
    public void addMessage(RichPushMessage message) {
        List<Listener> toTell;
        synchronized (this) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMessageId().equals(message.getMessageId())) {
                    messages.remove(i);
                    break;
                }
            }
            messages.add(0, message);
            toTell = new ArrayList<Listener>(listeners);
        }
        for (Listener listener : toTell) {
            listener.onUpdateInbox();
        }
    }
}
