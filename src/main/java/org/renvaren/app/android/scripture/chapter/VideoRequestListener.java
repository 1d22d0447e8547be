/*
 * Turns media request events into video actions on the chapter fragment. A start that has video
 * settings plays the video. An update opens it only when those settings report that it is video.
 * The end of a video-type request shows a popup for the request's video settings.
 */
package org.renvaren.app.android.scripture.chapter;

import org.renvaren.app.android.scripture.audio.MediaRequest;
import org.renvaren.app.android.scripture.components.ReaderEventListener;

import text.model.MediaType;

class VideoRequestListener implements ReaderEventListener {
  final ChapterFragment owner;

  VideoRequestListener(ChapterFragment o){
    owner = o;
  }

  @Override
  public void onRequestStart(MediaRequest request) {
    if (request.hasVideoSettings())
      owner.playVideo(request.getVideoSettings());
  }

  @Override
  public void onRequestUpdate(MediaRequest request) {
    if (request.hasVideoSettings() && request.getVideoSettings().isVideo()) {
      owner.openVideo(request.getVideoSettings());
    }
  }

  @Override
  public void onRequestEnd(MediaRequest request) {
    if (request.getMediaType() == MediaType.VIDEO)
      owner.popupLinkListener.showPopup(request.getVideoSettings());
  }

}
