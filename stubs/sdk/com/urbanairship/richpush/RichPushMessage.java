// Stand-in for the Urban Airship push SDK: one message of the rich push inbox.
package com.urbanairship.richpush;

public class RichPushMessage {

    private final String messageId;
    private final String title;

    public RichPushMessage(String messageId, String title) {
        this.messageId = messageId;
        this.title = title;
    }

    String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }
}
