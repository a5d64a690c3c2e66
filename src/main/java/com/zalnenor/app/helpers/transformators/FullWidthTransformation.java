package com.zalnenor.app.helpers.transformators;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;

/**
 * Picasso transformation that scales the bitmap to the width of the target ImageView and keeps
 * its aspect ratio. For example a 400x300 source for a 1080 px wide view becomes 1080x810.
 */
public class FullWidthTransformation implements Transformation {

    /**
     * Weak, so a pending request does not keep a recycled list row alive.
     */
    private final WeakReference<ImageView> targetReference;

    public FullWidthTransformation(ImageView target) {
        this.targetReference = new WeakReference<ImageView>(target);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int targetWidth = getTargetWidth();

        // Before layout the width is 0; the source is then returned unchanged.
        if (targetWidth <= 0 || source.getWidth() <= 0 || source.getWidth() == targetWidth) {
            return source;
        }

        double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
        int targetHeight = Math.max(1, (int) Math.round(targetWidth * aspectRatio));

        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    /**
     * The width is part of the key, so the same image cached for another width is not reused.
     */
    @Override
    public String key() {
        return "FullWidthTransformation(width=" + getTargetWidth() + ")";
    }

    private int getTargetWidth() {
        ImageView target = targetReference.get();
        return target != null ? target.getWidth() : 0;
    }
}
