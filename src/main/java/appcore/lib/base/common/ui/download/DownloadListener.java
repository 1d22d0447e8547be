/*
 * Receives a DownloadItem's progress in percent and, when it fails, a cancel action.
 */
package appcore.lib.base.common.ui.download;

import appcore.lib.base.reader.text.model.DownloadAction;

/**
 * Told how a download goes.
 */
public interface DownloadListener {
    void onProgress(DownloadItem item, int progress, boolean finished);

    void onStateChanged(DownloadItem item, DownloadAction action);
}
