package app.video.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import text.model.PreferenceStore;

public class VideoItemTest
{
    @Test
    public void buildsEmbedUrls()
    {
        PreferenceStore prefs = new PreferenceStore();
        prefs.put("video-youtube-related-same-channel", "true");

        // Only the v= id is kept, so t=3 is dropped. autoplay=1 comes from the flag and rel=0 from
        // the same-channel preference.
        assertEquals("https://www.youtube.com/embed/abc-12?autoplay=1&rel=0",
            VideoItem.toEmbedUrl("https://www.youtube.com/watch?v=abc-12&t=3", true, prefs));
        // With autoplay off, no preferences are needed and null is accepted.
        assertEquals("https://www.youtube.com/embed/xyz", VideoItem.toEmbedUrl("https://youtu.be/xyz", false, null));
        assertEquals("https://player.vimeo.com/video/12345?autoplay=1",
            VideoItem.toEmbedUrl("https://vimeo.com/12345", true, prefs));
        // Arclight links keep their query and gain the player style and player parameters.
        assertEquals("https://api.arclight.org/videoPlayerUrl?refId=1&playerStyle=default&player=bc.vanilla5",
            VideoItem.toEmbedUrl("https://api.arclight.org/videoPlayerUrl?refId=1", true, prefs));
    }
}
