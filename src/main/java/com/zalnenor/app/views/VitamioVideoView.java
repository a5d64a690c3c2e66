package com.zalnenor.app.views;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.widget.VideoView;

/**
 * The Vitamio video surface of VimeoVideoActivity, named in its layout; playback is left to the
 * Vitamio VideoView.
 */
public class VitamioVideoView extends VideoView {

    public VitamioVideoView(Context context) {
        super(context);
    }

    public VitamioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VitamioVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
