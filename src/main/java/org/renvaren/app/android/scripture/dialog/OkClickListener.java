/*
 * A click handler that makes its owning layout dialog save the chosen layout on any click.
 */
package org.renvaren.app.android.scripture.dialog;

import android.view.View;

/**
 * Saves the chosen layout.
 */
class OkClickListener implements View.OnClickListener {
    final LayoutDialogFragment owner;

    OkClickListener(LayoutDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.saveLayout();
    }
}
