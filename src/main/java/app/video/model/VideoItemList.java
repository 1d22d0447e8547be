/*
 * Keeps video items in order, gives each new item an unused caption "V<n>", and finds an item by
 * caption, normalized subtitle or URL, ignoring case.
 */
package app.video.model;

import java.util.ArrayList;

import static app.text.TextUtils.normalize;

public class VideoItemList extends ArrayList<VideoItem> {
  private int nextIndex;

  public VideoItemList() {
    super();

    // The list size plus one sets the starting number for a new caption, so an empty list starts
    // at V1.
    nextIndex = 1;
  }

  // First name "V<n>", counting up from start, that no item uses yet.
  private String uniqueName(int start) {
    String name;

    // Each candidate goes through containsItem, which also checks subtitles and URLs. For example,
    // with captions V1 and V3, the search starts at 2 + 1 = 3, finds V3 taken, and returns V4.
    for (int i = start; containsItem(name = "V" + i); i++) ;

    return name;
  }

  public VideoItem addItem() {
    VideoItem item = new VideoItem();

    item.setCaption(uniqueName(size() + nextIndex));
    add(item);

    return item;
  }

  public VideoItem findItem(String s) {
    VideoItem item = null;

    for (VideoItem i : this)
      if ((i.hasCaption() && i.getCaption().equalsIgnoreCase(s)) ||
              (i.hasSubtitle() && normalize(i.getSubtitle()).equalsIgnoreCase(s)) ||
              (i.hasUrl() && i.getUrl().equalsIgnoreCase(s))) {
        item = i;
        break;
      }

    // Stays null when no item matches.
    return item;
  }

  public boolean containsItem(String url) {
    return (findItem(url) != null);
  }
}
