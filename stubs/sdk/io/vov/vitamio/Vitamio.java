// Stand-in for the Vitamio media player library: its one-time set-up. Playing is handed to
// Android's own player, so there are no native libraries to unpack; initialize() only records
// that the set-up was done.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    private static volatile boolean initialized;

    public static void initialize(Context context, int rawLibrariesResId) {
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
