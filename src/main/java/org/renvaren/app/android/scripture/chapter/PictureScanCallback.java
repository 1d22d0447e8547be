/*
 * File scan callback that holds the picture fragment together with the file path the scan
 * concerns.
 */
package org.renvaren.app.android.scripture.chapter;

import appcore.lib.base.common.ui.files.FileScanner;

class PictureScanCallback implements FileScanner.ScanCallback {
    final PictureFragment picture;
    final String path;

    PictureScanCallback(PictureFragment p, String path) {
        this.picture = p;
        this.path = path;
    }
}
