/*
 * Wraps a media input's path string, readable through getPath.
 */
package app.media;

public class MediaSource {

    private String path;

    public String getPath() {
        return path;
    }

}
