/*
 * Assembles an ffmpeg command line from encode options, media sources, an optional concat list, an
 * audio file, trim times, extra arguments and an output path. Callers fill these in through the
 * setters, getSources and getOptions, then call build. build resets the argument list and runs
 * appendAll, which emits the overwrite flag, then inputs, then metadata and trim options, then
 * audio and video options, and last the extra arguments and output path. Every argument goes
 * through appendArg, and build joins the results with single spaces.
 */
package app.media;

import app.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FfmpegCommandBuilder {

    private EncodeOptions options;

    private MediaSourceList sources;

    private String concatListPath;

    private String audioPath;

    private String outputPath;

    /**
     * Milliseconds; -1 means no start time, so appendAll adds no -ss.
     */
    private int startTime = -1;

    private int endTime = -1;

    private String extraArgs;

    private StringBuilder commandLine;

    private List<String> argList;

    public FfmpegCommandBuilder() {
        options = new EncodeOptions();
    }

    /**
     * Splits milliseconds into hours, minutes, seconds and millis, e.g. 3723456 gives 1 h, 62-60=2
     * min, 3723-3720=3 s and 456 ms, so "01:02:03.456".
     */
    private String formatTime(long time) {
        return String.format("%02d:%02d:%02d.%03d", TimeUnit.MILLISECONDS.toHours(time)
                , TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time))
                , TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
                , time - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(time)));
    }

    private void appendAudioOptions(EncodeOptions options) {

        // Set the audio codec
        if (options.hasAudioCodec()) {
            appendArg("-acodec", options.getAudioCodec());
        }
        else if (options.isCopyAudio()) {
            appendArg("-acodec", "copy");
        }

        // Optional custom sample rate
        if (options.hasSampleRate()) {
            appendArg("-ar", Integer.toString(options.getSampleRate()));
        }

        // Optional custom channel count
        if (options.hasChannels()) {
            appendArg("-ac", Integer.toString(options.getChannels()));
        }

        // Added every time, whatever codec or format is chosen.
        appendArg("-write_xing", "0");

        if (options.hasBitrate()) {
            double bitrate = options.getBitrate();
            // The bitrate is in bits per second and is printed in kilobits with at most one
            // decimal: 128000 becomes "128k" and 96500 becomes "96.5k".
            String formatted = new DecimalFormat("#.#").format(bitrate / 1000);
            appendArg("-b:a", formatted + "k");
        }

        // The 3gp format gets a fixed 128x96 frame size.
        if (options.hasFormat() && options.getFormat().equals("3gp")) {
            appendArg("-s", "128x96");
        }

    }

    /**
     * Adds a key and value to the command line builder if one exists, otherwise to argList; a
     * blank key or value is skipped, so flags pass an empty value and bare arguments pass an empty
     * key.
     */
    private void appendArg(String key, String value) {
        if (commandLine != null) {
            if (TextUtils.isNotBlank(key)) {
                if (commandLine.length() > 0) {
                    commandLine.append(" ");
                }
                commandLine.append(key);
            }
            if (TextUtils.isNotBlank(value)) {
                commandLine.append(" ");
                if (value.contains(" ")) {
                    commandLine.append("\"");
                }
                commandLine.append(value);
                if (value.contains(" ")) {
                    commandLine.append("\"");
                }
            }
        }
        else {
            if (TextUtils.isNotBlank(key)) {
                argList.add(key);
            }
            if (TextUtils.isNotBlank(value)) {
                // A value with a space is wrapped in quotes so that it stays one token once build
                // joins the list on spaces.
                if (value.contains(" ")) {
                    value = "\"" + value + "\"";
                }
                argList.add(value);
            }
        }
    }

    /**
     * Emits nothing when there are no sources, so an audio-only command carries no video options.
     */
    private void appendVideoOptions(EncodeOptions options) {

        // Add the video options if there is an input
        if (hasSources()) {

            boolean singleSource = isSingleSource();

            if (options.hasVideoCodec()) {
                appendArg("-vcodec", options.getVideoCodec());
            }

            if (options.hasPreset()) {
                appendArg("-preset", options.getPreset().getValue());
            }

            // Optimize video if there is only one image
            if (singleSource) {
                appendArg("-tune", "stillimage");
            }

            // Optionally override the pixel format
            if (options.hasPixelFormat()) {
                appendArg("-pix_fmt", options.getPixelFormat());
            }

            // A fixed quality scale and a fixed output rate of 24 frames per second are added for
            // every video.
            appendArg("-qscale:v", "4");
            appendArg("-r", "24");

            // Stop writing when the shortest input stream ends
            appendFlag("-shortest");

        }

    }

    private void appendFlag(String key) {
        appendArg(key, "");
    }

    /**
     * Order matters to ffmpeg: the input options and -i entries come first, so the input indices
     * used in -map follow the order they are added here.
     */
    private void appendAll() {

        EncodeOptions options = this.options;

        // Overwrite the output file without asking, or never overwrite it
        appendFlag(options.isEnabled() ? "-y" : "-n");

        // If the source is from a concatenated text segment
        if (hasConcatList()) {
            appendArg("-f", "concat");
            appendArg("-safe", "0");
            appendArg("-i", getConcatListPath());
        }

        // Add the image as a video source if one is given
        if (isSingleSource()) {
            // One source is treated as a still image looped at 2 fps; with -shortest from the
            // video options the output stops when the audio stream ends.
            appendArg("-framerate", "2");
            appendArg("-loop", "1");
            appendArg("-i", getSources().get(0).getPath());
        }

        // Add the audio source
        if (hasAudioPath()) {
            appendArg("-i", getAudioPath());
        }

        // Add metadata if it is enabled
        appendArg("-map_metadata", options.isMetadataEnabled() ? "0" : "-1");

        // Optional starting time
        if (startTime > -1) {
            appendArg("-ss", getStartTime());
        }

        if (endTime > -1) {
            appendArg("-to", getEndTime());
            // the still image is input 0 and the audio input 1: both are kept
            if (isSingleSource()) {
                appendArg("-map", "0:v");
            }
            // Example: one image and an audio path give "-map 0:v -map 1:a"; with no single image
            // the audio is taken from input 0.
            appendArg("-map", (isSingleSource() && hasAudioPath() ? "1" : "0") + ":a");
        }

        appendAudioOptions(options);
        appendVideoOptions(options);

        // Append any extra args given manually (not necessarily valid)
        if (TextUtils.isNotBlank(extraArgs)) {
            // Extra args are split on runs of whitespace, so no piece contains a space and none
            // gets quoted.
            for (String arg : extraArgs.trim().split("\\s+")) {
                appendArg("", arg);
            }
        }

        // The output path is added last because ffmpeg reads the final bare argument as the output
        // file.
        if (TextUtils.isNotBlank(outputPath)) {
            appendArg("", outputPath);
        }

    }

    /**
     * Append all necessary options and return the command as a space-separated string.
     */
    public String build() {

        // A fresh list on each call lets build be called repeatedly without arguments piling up;
        // with commandLine null every appendArg goes to the list.
        argList = new ArrayList<>();
        commandLine = null;
        appendAll();

        // Join all arguments on spaces
        StringBuilder builder = new StringBuilder();
        for (String arg : argList) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(arg);
        }
        return builder.toString();

    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    public String getConcatListPath() {
        return concatListPath;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return formatTime(endTime);
    }

    public void setExtraArgs(String extraArgs) {
        this.extraArgs = extraArgs;
    }

    /**
     * Creates the list lazily on first access, so callers can add sources through the returned
     * list.
     */
    public MediaSourceList getSources() {
        if (sources == null) {
            sources = new MediaSourceList();
        }
        return sources;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public EncodeOptions getOptions() {
        return options;
    }

    public String getStartTime() {
        return formatTime(startTime);
    }

    public boolean hasConcatList() {
        return TextUtils.isNotBlank(concatListPath);
    }

    /**
     * Reads the field directly rather than calling getSources, so checking does not create an
     * empty list.
     */
    public boolean hasSources() {
        return sources != null && !sources.isEmpty();
    }

    public boolean hasAudioPath() {
        return TextUtils.isNotBlank(audioPath);
    }

    public boolean isSingleSource() {
        return hasSources() && sources.size() == 1;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }
}
