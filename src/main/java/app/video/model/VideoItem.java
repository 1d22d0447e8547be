/*
 * VideoItem holds one video's details: an online URL, or for a local video a title, subtitle file
 * name and on-device path kept in description. Its static helpers sort a URL into a source type by
 * substring and turn it into a player embed address. Instance queries such as getType, isMp4 and
 * isVideo call detectType on the current url each time, so they follow setUrl at once. The track
 * list is created only when getTracks is first called.
 */
package app.video.model;

import text.model.PreferenceStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static app.text.TextUtils.isNotBlank;

public class VideoItem {
  private String url;
  private String subtitle;
  private String title;
  private String thumbnail;
  private String poster;
  private String embedUrl;
  private String description;
  private String caption = "";
  private int startTime;
  private int width;
  private boolean ready;
  private boolean autoPlay;
  private int index;
  private AnnotationList tracks;

  /**
   * Tracks stay null here, so hasTracks reports false until getTracks creates a list.
   */
  public VideoItem() {
    autoPlay = false;
    startTime = 0;
    width = 0;
    ready = true;
    index = -1;
    tracks = null;
  }

  // Only YouTube, Vimeo, Jesus film and .mp4 URLs are recognised here.
  public static VideoSourceType detectType(String url) {
    VideoSourceType result = VideoSourceType.NONE;

    if (isNotBlank(url))
      if (url.contains("youtube") || url.contains("youtu.be"))
        result = VideoSourceType.YOUTUBE;
      else if (url.contains("vimeo"))
        result = VideoSourceType.VIMEO;
      else if (url.contains("api.arclight.org"))
        result = VideoSourceType.JESUS;
      else if (url.toLowerCase().endsWith(".mp4"))
        result = VideoSourceType.MP4;

    return result;
  }

  public static String toEmbedUrl(String url, boolean autoPlay, PreferenceStore prefStore) {
    String result = url;

    VideoSourceType sourceType = detectType(url);

    switch (sourceType) {
      case YOUTUBE:
        String youtubeId = extractYoutubeId(url);

        if (isNotBlank(youtubeId)) {
          result = "https://www.youtube.com/embed/" + youtubeId;

          // Records whether "?" is already present, so rel=0 is joined with "&" or "?".
          boolean playing = false;

          if (autoPlay) {
            result += "?autoplay=1";

            playing = true;
          }

          if ((prefStore != null) && prefStore.getBoolean("video-youtube-related-same-channel"))
            result += (playing ? "&" : "?") + "rel=0";
        }
        break;

      case VIMEO:
        Pattern pattern = compile("https://(?:www\\.)?vimeo\\.(\\w+)/([0-9]+)");
        Matcher m = pattern.matcher(url);

        if (m.find()) {
          String id = m.group(2);
          result = "https://player.vimeo.com/video/" + id;

          if (autoPlay)
            result += "?autoplay=1";
        }
        break;

      case DAILY_MOTION:
        pattern = compile("https?://dai\\.ly/(.+)");
        m = pattern.matcher(url);

        if (m.find()) {
          String id = m.group(1);
          result = "https://www.dailymotion.com/embed/video/" + id;
        }
        break;

      // playerStyle is appended only when missing, so converting an already converted URL adds
      // nothing again.
      case JESUS:
        result = url;

        if (!result.contains("playerStyle"))
          result += "&playerStyle=default&player=bc.vanilla5";
        break;
    }

    return result;
  }

  /**
   * Tries the watch?v= form first, then the youtu.be short form, and returns "" when neither
   * matches. In the watch form v must be the first query parameter. The ID's character class stops
   * at "&", so "watch?v=abc&t=5" gives "abc".
   */
  public static String extractYoutubeId(String url) {
    String id = "";

    Pattern pattern = compile("https://(?:www\\.)?youtube\\.(?:\\w+)/watch\\?v=([a-zA-Z0-9-_]+)(&.+)*");
    Matcher m = pattern.matcher(url);

    if (m.find())
      id = m.group(1);
    else {
      pattern = compile("https://(?:www\\.)?youtu\\.be/([a-zA-Z0-9-_]+)(&.+)*");
      m = pattern.matcher(url);

      if (m.find())
        id = m.group(1);
    }

    return id;
  }

  private static Pattern compile(String pattern) {
    return Pattern.compile(pattern, 0);
  }

  public String getCaption() {
    return caption;
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * True for a video file of an audio source (the title names the source, the subtitle the file).
   */
  public boolean isLocal() {
    return isNotBlank(title) && isNotBlank(subtitle);
  }

  public boolean isOnline() {
    return hasUrl();
  }

  /**
   * The video file's path in the app's assets.
   */
  public String getAssetFilename() {
    return "video/" + subtitle;
  }

  /**
   * True once the file was found on the device (its path is then the description).
   */
  public boolean isDownloaded() {
    return isNotBlank(description);
  }

  public String getLocalPath() {
    return description;
  }

  public boolean isVideo() {
    // A local video counts when its subtitle file name ends in .mp4, even with no URL.
    return detectType(url) != VideoSourceType.NONE || (subtitle != null && subtitle.toLowerCase().endsWith(".mp4"));
  }

  public boolean getAutoPlay() {
    return autoPlay;
  }

  public void setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  public AnnotationList getTracks() {
    // Creating on first use lets callers add tracks to the returned list directly.
    if (tracks == null)
      tracks = new AnnotationList();

    return tracks;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public boolean hasUrl() {
    return isNotBlank(url);
  }

  public String getPoster() {
    return poster;
  }

  public void setPoster(String poster) {
    this.poster = poster;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }

  public boolean hasThumbnail() {
    return isNotBlank(thumbnail);
  }

  public String getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public boolean hasSubtitle() {
    return isNotBlank(subtitle);
  }

  public String getEmbedUrl() {
    return embedUrl;
  }

  public void setEmbedUrl(String embedUrl) {
    this.embedUrl = embedUrl;
  }

  public boolean hasEmbedUrl() {
    return isNotBlank(embedUrl);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean hasCaption() {
    return isNotBlank(caption);
  }

  public boolean hasTracks() {
    // Checks null first, so asking never creates a list.
    return (tracks != null) && !tracks.isEmpty();
  }

  public boolean isMp4() {
    return getType() == VideoSourceType.MP4;
  }

  public VideoSourceType getType() {
    return detectType(url);
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setStartTime(int startTime) {
    this.startTime = startTime;
  }

  public void setIndex(int index) {
    this.index = index;
  }
}
