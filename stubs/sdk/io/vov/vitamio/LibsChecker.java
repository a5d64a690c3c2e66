// Stand-in for the Vitamio media player library: tells whether the library was set up with
// Vitamio.initialize. No activity is started.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity activity) {
        return Vitamio.isInitialized();
    }
}
