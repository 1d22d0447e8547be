/*
 * Glide request listener for picture bitmaps: a successful load is stored on the fragment and then
 * shown, while a failed load shows the fragment's placeholder instead.
 */
package org.renvaren.app.android.scripture.chapter;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class PictureLoadListener implements RequestListener<Bitmap> {
    final PictureFragment owner;

    PictureLoadListener (PictureFragment p){
        owner = p;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                               DataSource dataSource, boolean isFirstResource) {
        // Keep the loaded image and display it
        owner.loadedBitmap = resource;
        owner.displayImage(owner.loadedBitmap);
        // Returning false lets Glide carry on with its normal handling of the result, such as
        // setting it on the target.
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                               Target<Bitmap> target, boolean isFirstResource) {
        // Display the placeholder if the picture cannot be loaded.
        owner.displayImage(owner.placeholder);
        // Returning false here likewise leaves Glide's own failure handling in place.
        return false;
    }
};
