package app.text;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers over java.io.File. Failures come back as false, null or a printed stack trace,
 * never as a thrown exception.
 */
public class BaseFileUtils {

    /**
     * Writes a text to a file
     * @param text
     * @param filepath
     */
    public static void writeText(final String text, final String filepath) {
        try {
            // FileOutputStream creates or truncates the file, and the text is stored as UTF-8.
            // Closing the PrintWriter flushes buffered output, so nothing may reach disk without
            // it.
            final OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(filepath), "UTF-8");
            final PrintWriter wr = new PrintWriter(w);
            wr.println(text);
            wr.close();
        } catch (IOException ex) {
            // The caller is not told about the failure, for example a missing parent directory.
            ex.printStackTrace();
        }
    }

    /**
     * Writes line to a file
     * @param lines
     * @param filepath
     */
    public static void writeLines(final List<String> lines, final String filepath) {
        try {
            final OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(filepath), "UTF-8");
            final PrintWriter wr = new PrintWriter(w);
            // Every line, including the last, ends with the platform line separator. An empty list
            // leaves an empty file.
            for (final String line : lines) {
                wr.println(line);
            }
            wr.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Can create file on a given path
     * @param path
     * @return
     */
    public static boolean canCreateFile(final String path) {
        boolean result;
        // Making the path absolute keeps getParentFile non-null for a bare name such as "a.txt".
        File file = new File(path).getAbsoluteFile();
        try {
            // Missing parent directories get created and stay in place even after the probe file
            // is deleted.
            result = file.getParentFile().exists() || file.getParentFile().mkdirs();
            if (result) {
                // createNewFile returns false when the file already exists, so an existing file
                // reports false.
                result = file.createNewFile();
                if (result){
                    file.delete();
                }
            }
        } catch (IOException ex) {
            result = false;
        }
        return result;
    }

    /**
     * Delete file on a given path
     * @param path
     * @return
     */
    public static boolean deleteFile(final String path) {
        // Paths rejected by isNotBlank give false without touching the file system.
        return TextUtils.isNotBlank(path) ? new File(path).delete(): false;
    }

    /**
     * Check if a file exists in a given path
     * @param path
     * @return
     */
    public static boolean fileExists(final String path) {
        return TextUtils.isNotBlank(path) ? new File(path).exists(): false;
    }

    /**
     * Check if a file exists in a given path
     * @param path
     * @return
     */
    public static boolean pathExists(final String path) {
        return TextUtils.isNotBlank(path) ? new File(path).exists(): false;
    }

    /**
     * Clean a title: no line breaks or runs of spaces, no spaces at the ends
     * @param text
     * @return
     */
    public static String sanitize(final String text) {
        // Tabs and line breaks become spaces first, so a "\r\n" pair becomes two spaces before
        // collapseSpaces runs.
        return text == null ? null : TextUtils.collapseSpaces(text.replaceAll("[\\r\\n\\t]", " ")).trim();
    }

    /**
     * Check if the path is a folder
     * @param path
     * @return
     */
    public static boolean isDirectory(final String path) {
        return new File(path).isDirectory();
    }

    /**
     * Get the parent path of the given path
     * @param childPath
     * @return
     */
    public static String parentPath(final String childPath) {
        String result = "";
        if (TextUtils.isNotBlank(childPath)) {
            // Only File.separator counts. With "/" as separator, "dir/sub/f.txt" gives "dir/sub",
            // "/f" gives "", and a name with no separator gives "".
            final int pos = childPath.lastIndexOf(File.separator);
            if (pos >= 0) {
                result = childPath.substring(0, pos);
            }
        }
        return result;
    }

    /**
     * Get file length
     * @param filepath
     * @return
     */
    public static long fileLength(final String filepath) {
        // Gives 0 for a file that does not exist.
        return new File(filepath).length();
    }

    /**
     * List files from a given directory
     * @param path
     * @return
     */
    public static List<String> listFiles(final String path) {
        // Gives null, not an empty list, when the path is not a directory or listing fails.
        // Otherwise it returns a fixed-size list of bare names.
        List<String> result = null;
        final File dir = new File(path);
        if (dir.isDirectory()) {
            final String[] all = dir.list(new FileOnlyFilter());
            if (all != null) {
                result = Arrays.asList(all);
            }
        }
        return result;
    }

    /**
     * List directory on a given path
     * @param path
     * @return
     */
    public static List<String> listSubdirectories(final String path) {
        List<String> result = null;
        final File dir = new File(path);
        if (dir.isDirectory()) {
            final String[] all = dir.list(new DirectoryOnlyFilter());
            if (all != null) {
                result = Arrays.asList(all);
            }
        }
        return result;
    }

    /**
     * Create directories
     *
     * @param path the path
     * @return true, if successful
     */
    public static boolean makeDirs(final String path) {
        // Returns false when the directory already exists.
        return new File(path).mkdirs();
    }

    /**
     * Normalize separators.
     *
     * @param path
     * @return
     */
    public static String normalizeSeparators(final String path) {
        // Both separator styles map to the platform's, so "a/b\\c" becomes "a/b/c" where "/" is
        // the separator.
        return path.replace("/", File.separator).replace("\\", File.separator);
    }

    /**
     * Creates the file using a given path
     * @param path
     * @return
     */
    public static boolean createFile(final String path) {
        boolean result;
        // Same as canCreateFile, but the new file is kept.
        final File file = new File(path).getAbsoluteFile();
        try {
            result = file.getParentFile().exists() || file.getParentFile().mkdirs();
            if (result) {
                result = file.createNewFile();
            }
        } catch (final IOException ex) {
            result = false;
        }
        return result;
    }

}
