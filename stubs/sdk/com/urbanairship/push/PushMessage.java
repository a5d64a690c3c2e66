// Stand-in for the Urban Airship push SDK: one received push, read from the Bundle it came in.
// Bundle keys: "alert" (the text shown), "rich_push_message_id" (set for a rich push; its inbox
// title is under "rich_push_title", read by PushManager).
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    static final String ALERT_KEY = "alert";
    static final String RICH_PUSH_ID_KEY = "rich_push_message_id";
    static final String RICH_PUSH_TITLE_KEY = "rich_push_title";

    private final Bundle extras;

    public PushMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : new Bundle(extras);
    }

    public String getAlert() {
        return extras.getString(ALERT_KEY);
    }

    public String getRichPushMessageId() {
        return extras.getString(RICH_PUSH_ID_KEY);
    }

    String getRichPushTitle() {
        return extras.getString(RICH_PUSH_TITLE_KEY);
    }
}
