/*
 * Finds the audio and video files for book sections on device storage, loads them into a
 * MediaPlayer and cuts verse clips with FFmpeg. Lookups go through findAudioFile, which tries
 * three places in order. First it checks the cached file list, then the audio source's folder
 * under each storage root, then a search of whole storage. The "audio-search-all" catalog option
 * gates the cache step, the storage step and any descent into subfolders. The folderSearchEnabled
 * flag is state shared across calls: searchFolders clears it, and getStoredPath or
 * setFolderSearchEnabled set it again.
 */
package org.renvaren.app.android.scripture.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import lib.app.common.android.base.FileSearch;
import app.resources.NotificationApplication;
import app.ui.util.FileUtils;
import lib.app.common.android.base.util.FfmpegRunner;
import app.ui.util.StorageInfo;
import lib.app.common.core.scripture.media.BaseMediaManager;
import app.book.model.BookModel;
import app.book.model.ReaderSession;
import app.book.model.Reference;
import app.book.model.Section;
import lib.app.common.core.scripture.model.Verse;
import app.media.FfmpegCommandBuilder;
import text.model.AudioSource;
import text.model.MediaType;
import lib.app.core.model.common.config.AudioSourceType;
import lib.app.common.core.shared.media.Segment;
import app.text.BaseFileUtils;
import app.text.TextUtils;
import app.video.model.VideoItem;

import java.io.IOException;
import java.util.List;

public class AudioFileManager extends BaseMediaManager
{
    private Context context;
    private FileSearch fileSearch;
    /**
     * Cleared by searchFolders when no storage root contains the source's folder, so later lookups
     * skip the folder scan until getStoredPath or setFolderSearchEnabled sets it again.
     */
    private boolean folderSearchEnabled = true;

    public AudioFileManager(Context context, ReaderSession appSession, FileSearch fileSearch)
    {
        super(appSession, fileSearch);

        this.context = context;
        this.fileSearch = fileSearch;
    }

    /**
     * Splits the verse spec on '-'. One part gives a single verse, so start and end are the same;
     * two parts give a range. For "3-5", the start time comes from verse 3's start and the end
     * time from verse 5's end. Any other part count, or a verse that fails to parse or is empty,
     * leaves the output path and times unset.
     */
    private FfmpegCommandBuilder buildClip(Section section, String fileName, boolean overwrite)
    {
        FfmpegCommandBuilder commandBuilder = new FfmpegCommandBuilder();
        Verse parser = section.getVerse();
        List<String> parts = TextUtils.split(fileName, '-');
        int partsLen = parts.size();
        Verse start = null;
        Verse end = null;

        if (partsLen == 1)
        {
            String val = parts.get(0).trim();
            start = parser.parseVerse(val);
            end = start;
        }
        else if (parts.size() == 2)
        {
            String startStr = parts.get(0).trim();
            String endStr = parts.get(1).trim();
            start = parser.parseVerse(startStr);
            end = parser.parseVerse(endStr);
        }

        if (start != null && end != null && !start.isEmpty() && !end.isEmpty())
        {
            // Provisional output path; runFfmpegClip replaces it with the caller's path after this
            // returns.
            commandBuilder.setOutputPath(section.getBookId() + ":" + fileName);
            commandBuilder.setStartTime(start.getStart().getValue());
            commandBuilder.setEndTime(end.getEnd().getValue());
        }

        // The overwrite argument only sets the enabled state of the builder's options.
        commandBuilder.getOptions().setEnabled(overwrite);

        return commandBuilder;
    }

    /**
     * Returns null at once for a blank file name. Otherwise each step runs only while nothing has
     * been found yet, so the first hit wins.
     */
    private String findAudioFile(MediaType mediaType, BookModel book, AudioSource audio, String fileName)
    {
        String foundFile = null;

        if (TextUtils.isNotBlank(fileName))
        {
            List<String> cachedFiles = listCachedFiles(mediaType);

            Log.i("Audio", "Looking for file: " + fileName);

            if (isSearchAllEnabled())
            {
                // Loads the cache from disk only when it is not marked loaded and the in-memory
                // list is also empty.
                if (!fileSearch.isCacheLoaded(mediaType) && cachedFiles.isEmpty())
                    fileSearch.loadCache(mediaType);
                foundFile = fileSearch.findFileInList(fileName, cachedFiles);
            }

            // Skipped when no audio source is given, as happens when openAudio's index lookup
            // fails.
            if (foundFile == null && audio != null && folderSearchEnabled)
                foundFile = searchFolders(book, audio, fileName);

            if (foundFile == null && isSearchAllEnabled())
                foundFile = fileSearch.searchStorage(fileName);

            if (foundFile != null)
                Log.i("Audio", "File found: " + foundFile);
            else
                Log.i("Audio", "File not found: " + fileName);

            if (foundFile != null)
            {
                // The directory holding the found file is passed to addCachedFile with this media
                // type's list, so later lookups can hit the cache step.
                String path = BaseFileUtils.parentPath(foundFile);
                fileSearch.addCachedFile(cachedFiles, path);
            }
        }

        return foundFile;
    }

    /**
     * Searches the immediate subdirectories of currentPath in three passes and returns the first
     * existing file path, or null. A null directory listing also gives null.
     */
    private String findFileInPaths(BookModel book, String fileName, String currentPath)
    {
        String foundFile = null;

        List<String> paths = BaseFileUtils.listSubdirectories(currentPath);
        if (paths != null)
        {
            // First check paths with book properties
            if (book != null)
            {
                for (String path : paths)
                {
                    // With a null book, as getVideoPath passes, this pass is skipped and the plain
                    // pass runs first.
                    if (path.contains(book.getSourceId()) || path.contains(book.getLanguage())
                            || path.contains(book.getSubject()))
                    {
                        foundFile = FileUtils.buildPath(currentPath, path, fileName);
                        if (!BaseFileUtils.fileExists(foundFile))
                            foundFile = null;
                        if (foundFile != null)
                            break;
                    }
                }
            }

            // Then check each folder for file
            if (foundFile == null)
            {
                for (String path : paths)
                {
                    foundFile = FileUtils.buildPath(currentPath, path, fileName);
                    if (!BaseFileUtils.fileExists(foundFile))
                        foundFile = null;
                    if (foundFile != null)
                        break;
                }
            }

            // If file is still not found, check sub-folders recursively
            if (foundFile == null)
            {
                // Depth-first descent: each subdirectory's whole three-pass search finishes before
                // the next sibling is tried.
                for (String path : paths)
                {
                    foundFile = findFileInPaths(book, fileName, FileUtils.joinPath(currentPath, path));
                    if (foundFile != null)
                        break;
                }
            }
        }

        return foundFile;
    }

    private List<String> listCachedFiles(MediaType mediaType)
    {
        return fileSearch.getCachedFiles(mediaType);
    }

    /**
     * Leaves the segment untouched when it is already resolved, its source is missing or
     * unavailable, or no file is found. Only a non-blank result marks it found and stores the
     * path.
     */
    private void resolveSegmentFile(BookModel book, Segment sec)
    {
        if (!sec.isResolved())
        {
            AudioSource audio = getIndex().lookup(sec);
            if (audio != null && audio.isAvailable())
            {
                String fileName = sec.getFileName();
                String file = findAudio(book, audio, fileName);
                if (TextUtils.isNotBlank(file))
                {
                    sec.setFound(true);
                    sec.setFilePath(file);
                }
            }
        }
    }

    /**
     * For each storage root, joins the root with the source's folder. If that is a directory, it
     * checks for the file directly inside it, then, with search-all on, in its subfolders. Stops
     * at the first root that yields the file.
     */
    private String searchFolders(BookModel book, AudioSource audio, String fileName)
    {
        String foundFile = null;
        String audioPath;

        boolean checkFolder = false;
        List<StorageInfo> storageRoots = fileSearch.getStorageRoots();
        if (storageRoots != null)
        {
            for (StorageInfo storageInfo : storageRoots)
            {
                audioPath = FileUtils.joinPath(storageInfo.getPath(), audio.getFolder());

                if (BaseFileUtils.isDirectory(audioPath))
                {
                    Log.i("Audio", "Looking in folder: " + audioPath);
                    checkFolder = true;
                    foundFile = FileUtils.joinPath(audioPath, fileName);
                    if (!BaseFileUtils.fileExists(foundFile))
                        foundFile = null;
                    if (foundFile == null && isSearchAllEnabled())
                        foundFile = findFileInPaths(book, fileName, audioPath);
                }
                else
                    Log.i("Audio", "Folder not found: " + audioPath);

                if (foundFile != null)
                    break;
            }
        }

        // Cleared only when no root held the folder at all. If the folder exists but lacks the
        // file, folder search stays on.
        if (!checkFolder)
            folderSearchEnabled = false;

        return foundFile;
    }

    private NotificationApplication getScriptureApp()
    {
        // Casts the application context; a different Application class throws ClassCastException.
        return (NotificationApplication) context.getApplicationContext();
    }

    private FfmpegRunner getFfmpegRunner()
    {
        return getScriptureApp().getFfmpegRunner();
    }

    private boolean isSearchAllEnabled()
    {
        // Read from the catalog on every call, so a changed option takes effect on the next
        // lookup.
        return getSession().getCatalog().isOptionSet("audio-search-all");
    }

    /**
     * Besides returning the directory the file search gives for the source's folder, re-enables
     * the folder scan that searchFolders may have turned off.
     */
    public String getStoredPath(AudioSource audio)
    {
        String path = fileSearch.getDirectory(audio.getFolder());
        folderSearchEnabled = true;

        return path;
    }

    /**
     * Once a video has been resolved, its description holds the file path and autoPlay is true, so
     * later calls return that path without searching. Otherwise the title is used as the audio
     * source id and the subtitle as the file name. Returns null for a null video, an unavailable
     * source or a file that is not found.
     */
    public String getVideoPath(VideoItem video)
    {
        String path = null;

        if (video != null)
        {
            if (video.getAutoPlay())
                path = video.getDescription();
            else
            {
                AudioSource audio = getIndex().getById(video.getTitle());
                if (audio != null && audio.isAvailable())
                {
                    String fileName = video.getSubtitle();
                    String file = findAudioFile(MediaType.VIDEO, null, audio, fileName);
                    if (TextUtils.isNotBlank(file))
                    {
                        video.setAutoPlay(true);
                        video.setDescription(file);
                        path = file;
                    }
                }
            }
        }

        return path;
    }

    /**
     * Gives the player the section's audio file (from the assets for an assets source, else found on the
     * device) and prepares it.
     */
    public void openAudio(MediaPlayer player, BookModel book, Section section) throws IOException
    {
        Segment segment = section.getSegment();
        AudioSource source = getIndex().lookup(segment);
        // Only ASSETS sources are read from the app's packaged assets. Every other case, including
        // a null source, goes through the device search.
        if (source != null && source.getType() == AudioSourceType.ASSETS)
        {
            // try-with-resources closes the descriptor right after the data source is set, before
            // prepare runs.
            try (AssetFileDescriptor file = context.getAssets().openFd(source.getFolder() + "/" + segment.getFileName()))
            {
                player.setDataSource(file);
            }
        }
        else
        {
            player.setDataSource(findAudio(book, source, segment.getFileName()));
        }
        // MediaPlayer.prepare is synchronous, so the caller blocks until the player is ready or an
        // IOException is thrown.
        player.prepare();
    }

    @Override
    public String findAudio(BookModel book, AudioSource audio, String fileName)
    {
        return findAudioFile(MediaType.AUDIO, book, audio, fileName);
    }

    @Override
    public String getMediaFolder(String mediaFolder)
    {
        return FileUtils.resolvePath(context, mediaFolder, "audio");
    }

    /**
     * Null and inactive sections are skipped. Each remaining segment may trigger a full search
     * chain, so the time taken grows with the number of sections.
     */
    public void resolveAllSegments(BookModel book)
    {
        List<Section> sections = book.getSections();

        for (Section sec : sections)
        {
            if (sec != null && sec.isActive())
            {
                resolveSegmentFile(book, sec.getSegment());
            }
        }
    }

    /**
     * The reference's start verse, as formatted by formatStartVerse, is the spec given to
     * buildClip. The caller's outputPath then overrides the provisional path buildClip set. Parent
     * directories are created before the command is built, and the result is reported through the
     * listener.
     */
    public void runFfmpegClip(Reference ref, Section section, String path, String outputPath, FfmpegRunner.ResultCallback listener, boolean overwrite)
    {
        FfmpegCommandBuilder builder = buildClip(section, ref.formatStartVerse(), overwrite);
        builder.setAudioPath(path);
        builder.setOutputPath(outputPath);

        BaseFileUtils.makeDirs(BaseFileUtils.parentPath(outputPath));
        String command = builder.build();

        Log.i("FFmpeg", "ffmpeg " + command);

        FfmpegRunner runner = getFfmpegRunner();
        runner.execute(getScriptureApp(), command, listener);
    }

    public void setFolderSearchEnabled(boolean val)
    {
        folderSearchEnabled = val;
    }

    public void addNoMediaMarker(String path)
    {
        // Creates a .nomedia marker only if absent; Android's media scanner skips directories
        // containing one.
        String fileName = FileUtils.joinPath(path, ".nomedia");
        if (!BaseFileUtils.fileExists(fileName))
            BaseFileUtils.createFile(fileName);
    }

    /**
     * Persists the file search cache.
     */
    public void saveCache()
    {
        fileSearch.saveCache();
    }

    /**
     * Clears the file search cache.
     */
    public void clearPathCache()
    {
        fileSearch.clearCache();
    }
}
