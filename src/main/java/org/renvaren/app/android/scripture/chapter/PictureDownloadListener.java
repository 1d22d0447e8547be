/*
 * Download listener that tells the picture fragment when a picture download is cancelled, and only
 * then.
 */
package org.renvaren.app.android.scripture.chapter;

import appcore.lib.base.common.ui.download.DownloadItem;
import appcore.lib.base.common.ui.download.DownloadListener;

import appcore.lib.base.reader.text.model.DownloadAction;

class PictureDownloadListener implements DownloadListener {
    final PictureFragment owner;
    PictureDownloadListener(PictureFragment p){
        owner = p;
    }
    @Override
    public void onProgress(DownloadItem item, int progress, boolean finished) {

    }

    /**
     * Every other download action is ignored, and progress reports in onProgress change nothing.
     */
    @Override
    public void onStateChanged(DownloadItem item, DownloadAction downloadAction) {
        // Let the fragment know when the download was cancelled
        if (downloadAction == DownloadAction.CANCEL)
            owner.onDownloadCancelled();
    }
}
