/*
 * Lists the kinds of video source, each with a short lowercase name, and keeps a static table
 * keyed by that name that is filled when the enum loads.
 */
package app.video.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum VideoSourceType {
  NONE("none"),
  MP4("mp4"),
  YOUTUBE("youtube"),
  VIMEO("vimeo"),
  JESUS("jesus"),
  DAILY_MOTION("daily"),
  OTHER("other");

  private static final Map<String, VideoSourceType> BY_NAME = new HashMap<>();

  static {
    // The names are all distinct, so each constant gets its own entry and none overwrites another.
    for (VideoSourceType t : EnumSet.allOf(VideoSourceType.class))
      BY_NAME.put(t.getName(), t);
  }

  private String name;

  VideoSourceType(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
