/*
 * Media scanner callback that writes the scanned file path, then the content URI the scan
 * produced, to the log under the Image tag.
 */
package org.renvaren.app.android.scripture.chapter;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

class ImageScanLogger implements MediaScannerConnection.OnScanCompletedListener {
  final PictureFragment owner;

  ImageScanLogger(PictureFragment o){
    owner = o;
  }
  @Override
  public void onScanCompleted(String path, Uri uri) {
    // Print the media scan details to the log.
    Log.i("Image", "Scanned " + path + ":");
    Log.i("Image", "-> uri=" + uri);
  }
}
