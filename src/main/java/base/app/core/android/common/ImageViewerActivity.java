/*
 * Builds a picture view in code, decodes the asset named by the "image-path" extra into it, and
 * closes the activity when the asset cannot be opened.
 */
package base.app.core.android.common;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.ViewIds;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an illustration of the app (its path in the assets is the extra "image-path").
 */
public class ImageViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setId(ViewIds.imgView);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try (InputStream input = getAssets().open(getIntent().getStringExtra("image-path"))) {
            // decodeStream returns null for data it cannot decode, which leaves the view blank.
            image.setImageBitmap(BitmapFactory.decodeStream(input));
        } catch (IOException e) {
            // finish only schedules the close, so the view below is still set as content.
            finish();
        }
        setContentView(image);
    }
}
