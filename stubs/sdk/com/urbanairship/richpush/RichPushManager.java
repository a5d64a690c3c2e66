// Stand-in for the Urban Airship push SDK: gives access to the rich push inbox.
package com.urbanairship.richpush;

public class RichPushManager {

    private final RichPushInbox inbox = new RichPushInbox();

    public RichPushInbox getRichPushInbox() {
        return inbox;
    }
}
