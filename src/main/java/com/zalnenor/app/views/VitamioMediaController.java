package com.zalnenor.app.views;

import android.content.Context;

import io.vov.vitamio.widget.MediaController;

/**
 * Playback controls for VitamioVideoView in VimeoVideoActivity; the controls are the Vitamio
 * MediaController's own.
 */
public class VitamioMediaController extends MediaController {

    public VitamioMediaController(Context context) {
        super(context);
    }
}
