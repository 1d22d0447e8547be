package appcore.lib.base.reader.text.model;

/**
 * What became of a download.
 */
public enum DownloadAction {
    CANCEL
}
