package org.renvaren.app.android.scripture.dialog;

import android.view.View;

/**
 * Closes the layout dialog without changing the layout.
 */
class CancelClickListener implements View.OnClickListener {
    final LayoutDialogFragment owner;

    CancelClickListener(LayoutDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
