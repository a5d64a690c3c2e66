// Stand-in for the Vitamio media player library: the playback controls. It holds an
// android.widget.MediaController, which widget.VideoView hands to its Android VideoView.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

    private final android.widget.MediaController controller;

    public MediaController(Context context) {
        super(context);
        controller = new android.widget.MediaController(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new android.widget.MediaController(context);
    }

    android.widget.MediaController getAndroidController() {
        return controller;
    }
}
