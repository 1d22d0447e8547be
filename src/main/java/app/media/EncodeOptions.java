/*
 * Holds media encoding settings in which blank text, a non-positive number or the MEDIUM preset
 * each count as unset. The has methods test for that unset state. isCopyAudio is true only when
 * format, bitrate, sample rate and channels are all unset.
 */
package app.media;

import app.text.TextUtils;

public class EncodeOptions {

    private String format = "";
    /**
     * Zero means unset, and hasBitrate needs a value above zero, so negatives also read as unset;
     * channels and sampleRate follow the same rule.
     */
    private int bitrate = 0;
    private int channels = 0;
    private int sampleRate = 0;
    /**
     * MEDIUM doubles as the unset marker, so hasPreset stays false while it is stored.
     */
    private Preset preset = Preset.MEDIUM;
    private String audioCodec = "";
    private String videoCodec = "";
    private String pixelFormat = "";
    /**
     * Both flags start true, so metadata and the enabled flag are on unless they are cleared.
     */
    private boolean metadataEnabled = true;
    private boolean enabled = true;

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setMetadataEnabled(boolean enabled) {
        metadataEnabled = enabled;
    }

    /**
     * Sets whether an existing output file is overwritten.
     */
    public void setEnabled(boolean overwrite) {
        enabled = overwrite;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getFormat() {
        return format;
    }

    public int getChannels() {
        return channels;
    }

    public String getPixelFormat() {
        return pixelFormat;
    }

    public Preset getPreset() {
        return preset;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public boolean hasAudioCodec() {
        return TextUtils.isNotBlank(audioCodec);
    }

    public boolean hasBitrate() {
        return bitrate > 0;
    }

    public boolean hasFormat() {
        return TextUtils.isNotBlank(format);
    }

    public boolean hasChannels() {
        return channels > 0;
    }

    public boolean hasPixelFormat() {
        return TextUtils.isNotBlank(pixelFormat);
    }

    public boolean hasPreset() {
        return preset != Preset.MEDIUM;
    }

    public boolean hasSampleRate() {
        return sampleRate > 0;
    }

    public boolean hasVideoCodec() {
        return TextUtils.isNotBlank(videoCodec);
    }

    public boolean isMetadataEnabled() {
        return metadataEnabled;
    }

    /**
     * Codecs and preset are not checked. For example, bitrate 128000 alone makes this false, while
     * an audio codec set with nothing else leaves it true.
     */
    public boolean isCopyAudio() {
        return !hasFormat()
               && !hasBitrate()
               && !hasSampleRate()
               && !hasChannels();
    }

}
