/*
 * Click handler that centers the reader's horizontal text alignment, then refreshes its controls
 * and picture.
 */
package org.renvaren.app.android.scripture.chapter;

import android.view.View;
import text.model.TextAlignment;

class CenterClickListener implements View.OnClickListener {
    final PictureFragment reader;

    CenterClickListener(PictureFragment reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.getTextSettings().setHorizontalAlign(TextAlignment.CENTER);
        // Refreshes run after the alignment change so they read the new setting.
        reader.updateControls();
        reader.updatePicture();
    }
}
