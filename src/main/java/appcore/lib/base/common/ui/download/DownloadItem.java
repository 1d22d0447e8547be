package appcore.lib.base.common.ui.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import appcore.lib.base.reader.text.model.DownloadAction;

/**
 * A file to download: its web address and the place it goes on the device.
 */
public class DownloadItem {
    private final String url;
    private final File file;

    public DownloadItem(String url, File file) {
        this.url = url;
        this.file = file;
    }

    /**
     * Downloads the file, telling the listener its progress in percent; a failed download is cancelled
     * and leaves no file. True when the file is there.
     */
    public boolean download(DownloadListener listener) {
        File partial = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        try {
            URLConnection connection = new URL(url).openConnection();
            long length = connection.getContentLengthLong();
            long total = 0;
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                    total += count;
                    listener.onProgress(this, length > 0 ? (int) (total * 100 / length) : 0, false);
                }
            }
        } catch (IOException e) {
            partial.delete();
            listener.onStateChanged(this, DownloadAction.CANCEL);
            return false;
        }
        listener.onProgress(this, 100, true);
        return partial.renameTo(file);
    }
}
