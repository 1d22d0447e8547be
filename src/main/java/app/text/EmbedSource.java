package app.text;

/**
 * Something that can be shown in the page through an embed URL (a video player, for example).
 */
public abstract class EmbedSource {
    public abstract String getEmbedUrl();

    public abstract void setEmbedUrl(String url);

    public abstract String getSubtitle();

    public abstract String getTitle();

    public abstract boolean hasEmbedUrl();
}
