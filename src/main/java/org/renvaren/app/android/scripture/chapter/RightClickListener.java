/*
 * Click handler that right-aligns the reader's horizontal text, then refreshes its controls and
 * redraws the picture.
 */
package org.renvaren.app.android.scripture.chapter;

import android.view.View;
import text.model.TextAlignment;

class RightClickListener implements View.OnClickListener {
    final PictureFragment reader;

    RightClickListener(PictureFragment reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.getTextSettings().setHorizontalAlign(TextAlignment.RIGHT);
        // Both refreshes come after the setting change so they reflect right alignment.
        reader.updateControls();
        reader.updatePicture();
    }
}
