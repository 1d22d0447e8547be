package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FfmpegCommandBuilderTest
{
    @Test
    public void clipCommandEndsWithItsOutputPath()
    {
        FfmpegCommandBuilder builder = new FfmpegCommandBuilder();
        builder.setAudioPath("/audio/JHN_003.mp3");
        // Times are in milliseconds: 61500 becomes 00:01:01.500, and 3723004 becomes 01:02:03.004
        // (1 h, 2 min, 3.004 s).
        builder.setStartTime(61500);
        builder.setEndTime(3723004);
        builder.setOutputPath("/clips/JHN 3.mp3");

        // The output path holds a space, so it is quoted.
        assertEquals("-y -i /audio/JHN_003.mp3 -map_metadata 0 -ss 00:01:01.500 -to 01:02:03.004 -map 0:a"
            + " -acodec copy -write_xing 0 \"/clips/JHN 3.mp3\"", builder.build());

        builder.getOptions().setEnabled(false);
        // With the options disabled, the leading -y (overwrite) becomes -n.
        assertEquals("-n", builder.build().substring(0, 2));
    }

    @Test
    public void aStillImageKeepsItsVideoAndExtraArgumentsStaySeparate()
    {
        FfmpegCommandBuilder builder = new FfmpegCommandBuilder();
        builder.getSources().add(new MediaSource());
        builder.setAudioPath("/audio/JHN_003.mp3");
        builder.setEndTime(5000);
        builder.setExtraArgs("-movflags +faststart");
        String command = builder.build();

        // With a media source added, video is taken from input 0 and audio from input 1.
        assertTrue(command, command.contains(" -map 0:v -map 1:a "));
        assertTrue(command, command.contains(" -movflags +faststart"));
    }
}
