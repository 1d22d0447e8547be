/*
 * Runnable that puts the fragment's current display bitmap into its image view and then requests a
 * new layout pass.
 */
package org.renvaren.app.android.scripture.chapter;

class PictureBitmapRunnable implements Runnable
{
  final PictureFragment owner;

  PictureBitmapRunnable (PictureFragment p){
    owner = p;
  }

    @Override
    public void run()
    {
        owner.imageView.setImageBitmap(owner.displayBitmap);
        owner.imageView.requestLayout();
    }
}
