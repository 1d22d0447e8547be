/*
 * A click on the config button asks the chapter fragment's layout listener for a layout.
 */
package org.renvaren.app.android.scripture.chapter;

import android.view.View;

class ConfigButtonClickListener implements View.OnClickListener {
  final ChapterFragment owner;

  ConfigButtonClickListener (ChapterFragment o){
    owner = o;
  }
  @Override
  public void onClick(View v) {
    owner.layoutListener.onLayoutRequested();
  }
}
