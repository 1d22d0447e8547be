/*
 * Adapts a VideoItem to EmbedSource by forwarding every overridden method to the wrapped item, so
 * setting the embed URL through the wrapper changes the item itself.
 */
package app.video.model;

import app.text.EmbedSource;

public class VideoItemWrapper extends EmbedSource {
  private VideoItem item;

  public VideoItemWrapper(VideoItem item) {
    this.item = item;
  }

  @Override
  public String getEmbedUrl() {
    return item.getEmbedUrl();
  }

  @Override
  public void setEmbedUrl(String url) {
    item.setEmbedUrl(url);
  }

  @Override
  public String getSubtitle() {
    return item.getSubtitle();
  }

  @Override
  public String getTitle() {
    return item.getTitle();
  }

  @Override
  public boolean hasEmbedUrl() {
    return item.hasEmbedUrl();
  }
}
