/*
 * Adapts a Picasso Target to a leanback BackgroundManager: a loaded bitmap, or the error drawable
 * on failure, becomes the window background, and the placeholder step does nothing.
 */
package com.garrivia.cookbook;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.app.BackgroundManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PicassoBackgroundManagerTarget implements Target {

	BackgroundManager mBackgroundManager;

    public PicassoBackgroundManagerTarget(BackgroundManager bm) {
        mBackgroundManager = bm;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        mBackgroundManager.setBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        mBackgroundManager.setDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {}

    @Override
    public boolean equals(Object o) {

        // Equality depends only on the wrapped manager, so two targets built over equal managers
        // count as the same target.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PicassoBackgroundManagerTarget that = (PicassoBackgroundManagerTarget) o;

        if (!mBackgroundManager.equals( that.mBackgroundManager)){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, which keeps equal targets on equal hash codes.
        return mBackgroundManager.hashCode();
    }
}
