package lib.app.common.android.base;

import android.content.Context;
import android.os.Environment;

import app.common.TextReader;
import app.text.BaseFileUtils;
import app.ui.util.FileUtils;
import app.ui.util.StorageInfo;
import text.model.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Finds media files on the device's storage: first in the folders where files were found before (a cache
 * per media type, kept in the app's files), then by walking the storage.
 */
public class FileSearch {
    private final Context context;
    /**
     * Per media type, the folders where files were found, in the order they were added.
     */
    private final Map<MediaType, List<String>> cache = new EnumMap<>(MediaType.class);
    /**
     * Types whose cache file has been read; a type with no entry counts as not loaded.
     */
    private final Map<MediaType, Boolean> loaded = new EnumMap<>(MediaType.class);

    public FileSearch(Context context) {
        this.context = context;
    }

    public List<StorageInfo> getStorageRoots() {
        List<StorageInfo> roots = new ArrayList<>();
        // Only the primary external storage is listed, so index 0 in getDirectory always exists.
        roots.add(new StorageInfo(Environment.getExternalStorageDirectory().getPath()));
        return roots;
    }

    /**
     * The folder on the first storage root.
     */
    public String getDirectory(String folder) {
        return FileUtils.joinPath(getStorageRoots().get(0).getPath(), folder);
    }

    /**
     * The lines of an asset, or null.
     */
    public List<String> readAsset(String path) {
        String text = new TextReader(context.getAssets()).readText(path);
        // An empty text gives null, not an empty list; lines may end in LF or CRLF.
        return text.isEmpty() ? null : Arrays.asList(text.split("\r?\n"));
    }

    public List<String> getCachedFiles(MediaType type) {
        List<String> folders = cache.get(type);
        if (folders == null) {
            folders = new ArrayList<>();
            // The list is kept and returned as is, so callers that add to it change the cache.
            cache.put(type, folders);
        }
        return folders;
    }

    public boolean isCacheLoaded(MediaType type) {
        return Boolean.TRUE.equals(loaded.get(type));
    }

    private File cacheFile(MediaType type) {
        // One file per type: "folders-", the lower-case type name, then ".txt".
        return new File(context.getFilesDir(), "folders-" + type.name().toLowerCase() + ".txt");
    }

    public void loadCache(MediaType type) {
        List<String> folders = getCachedFiles(type);
        List<String> lines = TextReader.readLines(cacheFile(type).getPath());
        if (lines != null) {
            for (String folder : lines) {
                // Goes through addCachedFile, so empty lines and folders already present are not
                // added twice.
                addCachedFile(folders, folder);
            }
        }
        // Marked loaded even when no file was read, so it is not read again.
        loaded.put(type, true);
    }

    public void saveCache() {
        for (Map.Entry<MediaType, List<String>> entry : cache.entrySet()) {
            // Only types with a list in the map are written; other types keep their old file.
            BaseFileUtils.writeLines(entry.getValue(), cacheFile(entry.getKey()).getPath());
        }
    }

    public void clearCache() {
        for (MediaType type : MediaType.values()) {
            getCachedFiles(type).clear();
            // Every type is cleared, whether or not it was loaded.
            cacheFile(type).delete();
        }
    }

    public void addCachedFile(List<String> folders, String folder) {
        if (!folder.isEmpty() && !folders.contains(folder)) {
            folders.add(folder);
        }
    }

    /**
     * The file in the first folder that holds it, or null.
     */
    public String findFileInList(String fileName, List<String> folders) {
        for (String folder : folders) {
            String path = FileUtils.joinPath(folder, fileName);
            // Folders are tried in list order; the first that holds the file wins.
            if (BaseFileUtils.fileExists(path)) {
                return path;
            }
        }
        return null;
    }

    /**
     * The file anywhere on the storage, or null.
     */
    public String searchStorage(String fileName) {
        for (StorageInfo root : getStorageRoots()) {
            String found = search(new File(root.getPath()), fileName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String search(File folder, String fileName) {
        File file = new File(folder, fileName);
        // The folder's own file is checked before any subfolder.
        if (file.isFile()) {
            return file.getPath();
        }
        // list() gives null for a folder that cannot be read; such a folder is passed over.
        String[] children = folder.list();
        if (children != null) {
            // Sorting makes the depth-first walk take subfolders in name order, so the same file
            // is found on each run; folders starting with "." are not entered.
            Arrays.sort(children);
            for (String child : children) {
                File sub = new File(folder, child);
                if (sub.isDirectory() && !child.startsWith(".")) {
                    String found = search(sub, fileName);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }
}
