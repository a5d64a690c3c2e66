// Stand-in for the OpenX mobile ads SDK: the SDK-wide set-up, prepared once with an activity.
// The stand-in ads need no set-up, so prepare() only notes it in the Android log.
package com.openx.core.sdk;

import android.app.Activity;
import android.util.Log;

public class OXMManagersResolver {

    private static OXMManagersResolver instance;

    private OXMManagersResolver() {
    }

    public static synchronized OXMManagersResolver getInstance() {
        if (instance == null) {
            instance = new OXMManagersResolver();
        }
        return instance;
    }

    public void prepare(Activity activity) {
        Log.d("OXMManagersResolver", "prepare " + activity.getClass().getName());
    }
}
