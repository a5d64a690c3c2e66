// Stand-in for the Urban Airship push SDK: hands out notification ids, one after another.
package com.urbanairship.util;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationIDGenerator {

    private static final AtomicInteger next = new AtomicInteger(1000);

    public static int nextID() {
        return next.getAndIncrement();
    }
}
