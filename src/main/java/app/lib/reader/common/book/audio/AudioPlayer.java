package app.lib.reader.common.book.audio;

/**
 * The audio player of the session.
 */
public class AudioPlayer {
}
