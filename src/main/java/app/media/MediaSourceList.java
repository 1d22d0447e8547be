/*
 * Ordered list of MediaSource entries with plain ArrayList behaviour and nothing added.
 */
package app.media;

import java.util.ArrayList;

public class MediaSourceList extends ArrayList<MediaSource> {

}
